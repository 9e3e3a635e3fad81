/*
 * Binds feed posts to rows: author, story, relative time, like, comment and share counts, a grid
 * of up to four image thumbnails with a "+N" tile for the rest, an optional link to the first PDF,
 * and a like icon tinted by state. Each bind sets new click listeners that capture that row's
 * position. Like goes to the ActionInterface, comment opens a bottom sheet, share sends the story
 * as text, and the image tiles open the image viewer at an index. updateItem and updateComment
 * then change the stored counts and refresh the list. Click handlers cast the context to
 * BaseActivity, so the adapter needs one.
 */
package com.quavodor.modules.medtalk.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.medtalk.controller.fragments.SocialCommentBottomSheetFragment;
import com.quavodor.modules.medtalk.model.data.FeedData;
import com.quavodor.modules.medtalk.model.data.Images;
import com.quavodor.modules.medtalk.model.data.LikeData;
import com.quavodor.modules.medtalk.model.data.Pdfs;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list by reference; addItem, clear, updateItem and updateComment all change it
     * in place.
     */
    private List<FeedData> feedDataList;
    /**
     * Used for color lookups and cast to BaseActivity in every click handler that opens a sheet or
     * an activity.
     */
    private Context context;
    /**
     * May be null, in which case like taps do nothing.
     */
    private ActionInterface actionInterface;

    public FeedAdapter(Context context, List<FeedData> feedDataList, ActionInterface actionInterface) {
        this.context = context;
        this.feedDataList = feedDataList;
        this.actionInterface = actionInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the item layout's root layout_ attributes are not applied;
        // RecyclerView gives the view its own layout params when it attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.med_talk_feed_item, null);
        return new ViewHolderForFeed(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedData feedData = feedDataList.get(position);
        final ViewHolderForFeed viewHolderForFeed = (ViewHolderForFeed) holder;

        viewHolderForFeed.userName.setText(feedData.getName());
        viewHolderForFeed.story.setText(feedData.getStory());
        try {
            // On a formatting exception the time view keeps the text from the row this view showed
            // before.
            viewHolderForFeed.created.setText(CommonUtils.getAskedQuestionTimeInteval(feedData.getCreated()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts are kept as strings; updateItem and updateComment parse them as integers.
        viewHolderForFeed.likeCount.setText(feedData.getLikeCount());
        viewHolderForFeed.commentCount.setText(feedData.getCommentCount());
        viewHolderForFeed.shareCount.setText(feedData.getShareCount());

        // Runs after the story text is set and hides the view for an empty story; a null story
        // throws here.
        arrangeStory(feedData.getStory(), viewHolderForFeed.story);
        arrangeImages(viewHolderForFeed, feedData.getImages());
        arrangePdfs(feedData.getPdfs(), viewHolderForFeed);
        // Listeners are replaced on every bind, so a recycled view never keeps handlers for its
        // previous post; each one holds the position from this bind.
        setControllerListener(viewHolderForFeed, feedData.getImages(), position);
        setLikeStatus(viewHolderForFeed.likeIcon,feedData.isLiked());

        // Shows the default profile drawable first, because this setThumbnail leaves the old image
        // in place on a cache miss.
        viewHolderForFeed.userImage.setImageResource(R.drawable.profile);
        setThumbnail(viewHolderForFeed.userImage, feedData.getUserImage());
    }

    private void setLikeStatus(ImageView likeIcon, int status) {

        // Only the value 1 counts as liked; any other value gets the grey tint.
        if (status == 1){
            likeIcon.setColorFilter(ContextCompat.getColor(context,R.color.md_material_blue_600), PorterDuff.Mode.SRC_IN);

        }else {
            likeIcon.setColorFilter(ContextCompat.getColor(context,R.color.gray_1), PorterDuff.Mode.SRC_IN);

        }

    }


    /**
     * Shows only the first PDF, with its label built as dir + "/" + file, for example "files" and
     * "a.pdf" give "files/a.pdf"; a null or empty array hides the whole block.
     */
    private void arrangePdfs(Pdfs[] pdfs, ViewHolderForFeed viewHolderForFeed) {
        if (pdfs != null && pdfs.length > 0) {
            viewHolderForFeed.pdfLayout.setVisibility(View.VISIBLE);
            viewHolderForFeed.fileName.setText(pdfs[0].getResourceDir() + "/" + pdfs[0].getResourceFile());
        } else {
            viewHolderForFeed.pdfLayout.setVisibility(View.GONE);
        }
    }


    private void setControllerListener(final ViewHolderForFeed viewHolder, final Images[] images, final int position) {

        viewHolder.layLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current flag at tap time: not 1 asks to like (true), 1 asks to unlike
                // (false). Nothing changes locally until the caller calls updateItem.
                if (actionInterface != null) {
                    if (feedDataList.get(position).isLiked() != 1)
                        actionInterface.onLike(true, position, feedDataList.get(position).getId());
                    else
                        actionInterface.onLike(false, position, feedDataList.get(position).getId());
                }
            }
        });

        viewHolder.layComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment sheet for this post's id and the position captured at bind
                // time.
                SocialCommentBottomSheetFragment bottomDialog = SocialCommentBottomSheetFragment.newInstance(feedDataList.get(position).getId(), position);
                bottomDialog.show(((BaseActivity) context).getSupportFragmentManager(),
                        "bottomSheetDialog");
            }
        });

        viewHolder.layShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = feedDataList.get(position).getStory();
                // A null or empty story is replaced by a fixed text so the share intent always
                // carries some text.
                if ((shareBody != null && shareBody.isEmpty()) || shareBody == null) {
                    shareBody = "Story not available...";
                }
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                ((BaseActivity) context).openActivity(sharingIntent);
            }
        });

        // Each tile opens the viewer with the full-size URLs of all images (the resource file, not
        // the thumbnail) and the index of the tapped tile, here 0.
        viewHolder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, bundle);
            }
        });
        viewHolder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 1);
                bundle.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, bundle);
            }
        });
        viewHolder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                ArrayList<String> imagesUrls = new ArrayList<>();
                bundle.putInt("position", 2);
                bundle.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, bundle);
            }
        });
        viewHolder.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 3);
                bundle.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, bundle);
            }
        });
        // The "+N" tile opens the viewer at index 4, the fifth image and the first one not shown
        // in the grid.
        viewHolder.fourPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 4);
                bundle.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, bundle);
            }
        });

        viewHolder.pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the PDFs again at tap time and opens dir + "/" + file of the first one as
                // a view intent.
                if (feedDataList.get(position).getPdfs() != null && feedDataList.get(position).getPdfs().length > 0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedDataList.get(position).getPdfs()[0].getResourceDir() + "/" + feedDataList.get(position).getPdfs()[0].getResourceFile()));
                    // Any exception while starting the viewer is caught and printed, so the tap
                    // does nothing visible.
                    try {
                        ((BaseActivity) context).openActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds "dir/file" for every image in order. It is reached only from image taps, and the
     * image grid is hidden when images is null or empty.
     */
    private ArrayList<String> makeImagesList(Images[] images) {
        ArrayList<String> imagesUrls = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            imagesUrls.add(images[i].getResourceDir() + "/" + images[i].getResourceFile());
        }
        return imagesUrls;
    }


    private void arrangeStory(String story, View itemView) {
        // Hides the story view when the text is empty so it takes no space; non-empty text makes
        // it visible again after recycling.
        if (story.isEmpty()) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
    }

    private void arrangeImages(ViewHolderForFeed viewHolderForFeed, Images[] images) {
        // A null array counts as zero images and takes case 0.
        int totalImages = 0;
        if (images != null) {
            totalImages = images.length;
        }


        // Width fills the parent and height 0 lets the dimension ratio set the height, so the
        // grid's height follows its width.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // Each case sets the visibility of every tile, because a recycled row may still show tiles
        // from a post with another count.
        switch (totalImages) {
            case 0:
                viewHolderForFeed.imagesLayout.setVisibility(View.GONE);
                layoutParams.dimensionRatio = "1:1";
                break;
            case 1:
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setVisibility(View.GONE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.GONE);
                viewHolderForFeed.image3.setVisibility(View.GONE);
                viewHolderForFeed.image4.setVisibility(View.GONE);
                // The loading placeholder goes in first; setThumbnail replaces it at once on a
                // cache hit, or later when the load finishes.
                resetImage(viewHolderForFeed.image1);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                layoutParams.dimensionRatio = "1:1";
                break;

            case 2:
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setVisibility(View.GONE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.VISIBLE);
                viewHolderForFeed.image3.setVisibility(View.GONE);
                viewHolderForFeed.image4.setVisibility(View.GONE);
                // Two images sit side by side at width:height 2:1, for example 1080 wide gives 540
                // high; every other count is square.
                layoutParams.dimensionRatio = "2:1";
                resetImage(viewHolderForFeed.image1);
                resetImage(viewHolderForFeed.image2);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                setThumbnail(viewHolderForFeed.image2, images[1].getResourceDir() + "/" + images[1].getResourceThumb());
                break;
            case 3:
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setVisibility(View.GONE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.VISIBLE);
                viewHolderForFeed.image3.setVisibility(View.VISIBLE);
                viewHolderForFeed.image4.setVisibility(View.GONE);
                resetImage(viewHolderForFeed.image1);
                resetImage(viewHolderForFeed.image2);
                resetImage(viewHolderForFeed.image3);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                setThumbnail(viewHolderForFeed.image2, images[1].getResourceDir() + "/" + images[1].getResourceThumb());
                setThumbnail(viewHolderForFeed.image3, images[2].getResourceDir() + "/" + images[2].getResourceThumb());
                layoutParams.dimensionRatio = "1:1";
                break;
            case 4:
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setVisibility(View.GONE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.VISIBLE);
                viewHolderForFeed.image3.setVisibility(View.VISIBLE);
                viewHolderForFeed.image4.setVisibility(View.VISIBLE);
                resetImage(viewHolderForFeed.image1);
                resetImage(viewHolderForFeed.image2);
                resetImage(viewHolderForFeed.image3);
                resetImage(viewHolderForFeed.image4);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                setThumbnail(viewHolderForFeed.image2, images[1].getResourceDir() + "/" + images[1].getResourceThumb());
                setThumbnail(viewHolderForFeed.image3, images[2].getResourceDir() + "/" + images[2].getResourceThumb());
                setThumbnail(viewHolderForFeed.image4, images[3].getResourceDir() + "/" + images[3].getResourceThumb());
                layoutParams.dimensionRatio = "1:1";

                break;
            // For example 7 images give the label "+3", and only images[0] to images[3] get
            // thumbnails.
            default:
                // More than four images: show the first four and a "+N" overlay
                viewHolderForFeed.fourPlus.setVisibility(View.VISIBLE);
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.VISIBLE);
                viewHolderForFeed.image3.setVisibility(View.VISIBLE);
                viewHolderForFeed.image4.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setText("+" + (totalImages - 4));
                resetImage(viewHolderForFeed.image1);
                resetImage(viewHolderForFeed.image2);
                resetImage(viewHolderForFeed.image3);
                resetImage(viewHolderForFeed.image4);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                setThumbnail(viewHolderForFeed.image2, images[1].getResourceDir() + "/" + images[1].getResourceThumb());
                setThumbnail(viewHolderForFeed.image3, images[2].getResourceDir() + "/" + images[2].getResourceThumb());
                setThumbnail(viewHolderForFeed.image4, images[3].getResourceDir() + "/" + images[3].getResourceThumb());
                layoutParams.dimensionRatio = "1:1";
        }
        // The params are set again on each bind so a recycled row takes the ratio for its own
        // image count.
        viewHolderForFeed.imagesLayout.setLayoutParams(layoutParams);
    }

    private void resetImage(ImageView imageView) {
        // The placeholder is centered unscaled; setThumbnail switches to CENTER_CROP once a real
        // bitmap is set.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.feed_loading_placeholder);
    }

    @Override
    public int getItemCount() {
        return feedDataList.size();
    }

    public void addItem(List<FeedData> feedDataList) {
        // Appends to the shared list and redraws all rows.
        this.feedDataList.addAll(feedDataList);
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the caller's list too, since it is the same object.
        this.feedDataList.clear();
        this.notifyDataSetChanged();
    }

    class ViewHolderForFeed extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView story;
        public TextView created;
        public TextView likeCount;
        public TextView commentCount;
        public TextView shareCount;
        public TextView fourPlus;
        public ImageView image1, image2, image3, image4, likeIcon, commentIcon, shareIcon;
        public ImageView userImage;
        public ConstraintLayout imagesLayout;
        public LinearLayout layLike;
        public LinearLayout layComment;
        public LinearLayout layShare;
        public LinearLayout pdfLayout;
        TextView fileName;

        public ViewHolderForFeed(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            story = itemView.findViewById(R.id.story);
            created = itemView.findViewById(R.id.created);

            likeCount = itemView.findViewById(R.id.likeCount);
            commentCount = itemView.findViewById(R.id.commentCount);
            shareCount = itemView.findViewById(R.id.shareCount);

            fourPlus = itemView.findViewById(R.id.fourPlus);
            image1 = itemView.findViewById(R.id.image1);
            image2 = itemView.findViewById(R.id.image2);
            image3 = itemView.findViewById(R.id.image3);
            image4 = itemView.findViewById(R.id.image4);
            imagesLayout = itemView.findViewById(R.id.imagesLayout);

            layLike = itemView.findViewById(R.id.layLike);
            layComment = itemView.findViewById(R.id.layComment);
            layShare = itemView.findViewById(R.id.layShare);

            likeIcon = itemView.findViewById(R.id.likeIcon);
            commentIcon = itemView.findViewById(R.id.commentIcon);
            shareIcon = itemView.findViewById(R.id.shareIcon);

            pdfLayout = itemView.findViewById(R.id.pdfLayout);
            fileName = itemView.findViewById(R.id.fileName);
        }
    }

    private void setThumbnail(ImageView imageView, String thumbnailPath) {
        Log.e("thumbnail", "" + thumbnailPath);
        // An unkeyed tag holding the path this view should show now; a later bind of the recycled
        // view overwrites it.
        imageView.setTag(thumbnailPath);
        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath) == null) {
            QuavodorApplication.getInstance().loadImage(thumbnailPath, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (imageView != null) {
                        // A null path never matches, so a null-path load never sets a bitmap on
                        // the view.
                        if (thumbnailPath != null && thumbnailPath.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        // Cached whether or not the view still wants this path, so the next bind
                        // of that path is a cache hit.
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailPath, bitmap);
                    }
                }
            });
        } else {
            imageView.setImageBitmap(QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public interface ActionInterface {
        /**
         * status is true to ask for a like and false to ask for an unlike; postion is the row
         * captured at bind time.
         */
        void onLike(boolean status, int postion, String feedId);
    }

    /**
     * Applies a like result: status 1 adds one to the count, anything else subtracts one but not
     * below zero. For example "5" with status 1 becomes "6", and "0" with status 0 stays "0". The
     * flag is then stored so the next bind tints the icon and the next tap toggles the other way.
     */
    public void updateItem(LikeData likeData) {

        if (likeData != null && likeData.getPosition() < feedDataList.size()) {
            FeedData feedData = feedDataList.get(likeData.getPosition());
            // The stored count must be a decimal integer string, or parseInt throws
            // NumberFormatException.
            int likeCount = Integer.parseInt(feedData.getLikeCount());
            if (likeData.getLikeStatus() == 1) {

                feedData.setLikeCount(++likeCount + "");
            } else {
                if (likeCount > 0)
                feedData.setLikeCount(--likeCount + "");
            }
            // Storing the new status is what makes the next tap on this row send the opposite
            // request.
            feedData.setLiked(likeData.getLikeStatus());
            feedDataList.set(likeData.getPosition(), feedData);
            notifyDataSetChanged();
        }

    }

    /**
     * Adds one to the comment count of the post at position, for example "2" becomes "3", then
     * redraws; a position at or beyond the list size is ignored.
     */
    public void updateComment(int position) {

        if (position < feedDataList.size()) {
            FeedData feedData = feedDataList.get(position);
            // The stored count must parse as an integer, or parseInt throws.
            int commentCount = Integer.parseInt(feedData.getCommentCount());
            feedData.setCommentCount(++commentCount + "");
            feedDataList.set(position, feedData);
            notifyDataSetChanged();
        }
    }
}
