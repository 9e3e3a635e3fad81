/*
 * Shows a list of comment records as rows with the author name, the comment text, a relative
 * creation time and a round avatar. The adapter keeps the caller's list by reference, so addItem,
 * addComment and clear change that same list, and each one then redraws every row. Avatars go
 * through setThumbnail: a bitmap found in the app-wide cache is set at once; otherwise the image
 * is cleared and loaded in the background. The view's tag records which path a recycled row should
 * show by the time the load finishes.
 */
package com.quavodor.modules.medtalk.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.medtalk.model.data.CommentData;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same object the caller passed in, so changes made here or by the caller show in both places.
     */
    private List<CommentData> commentsDataList;
    private Context context;

    public CommentsAdapter(Context context, List<CommentData> feedDataList) {
        this.context = context;
        this.commentsDataList = feedDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the item layout's own layout_ attributes;
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.med_talk_comment_item, parent, false);
        return new CommentsAdapter.ViewHolderForFeed(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentData commentData = commentsDataList.get(position);
        final ViewHolderForFeed viewHolderForFeed = (ViewHolderForFeed) holder;

        viewHolderForFeed.userName.setText(commentData.getName());
        viewHolderForFeed.story.setText(commentData.getComment());
        try {
            // If formatting the date throws, the error is printed and the time text keeps whatever
            // an earlier bind of this recycled view left there.
            viewHolderForFeed.created.setText(CommonUtils.getAskedQuestionTimeInteval(commentData.getCreated()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setThumbnail(viewHolderForFeed.userImage, commentData.getUserImage());

    }

    @Override
    public int getItemCount() {
        return commentsDataList.size();
    }

    public void addItem(List<CommentData> feedDataList) {
        this.commentsDataList.addAll(feedDataList);
        // A full refresh rebinds every row, not only the appended range.
        notifyDataSetChanged();
    }

    public void addComment(CommentData commentData) {
        commentsDataList.add(commentData);
        notifyDataSetChanged();
    }

    public void clear() {
        this.commentsDataList.clear();
        this.notifyDataSetChanged();
    }

    class ViewHolderForFeed extends RecyclerView.ViewHolder {
        public TextView userName, story, created;
        public CircleImageView userImage;

        public ViewHolderForFeed(View itemView) {
            super(itemView);

            userName = itemView.findViewById(R.id.userName);
            story = itemView.findViewById(R.id.story);
            userImage = itemView.findViewById(R.id.userImage);
            created = itemView.findViewById(R.id.created);
        }
    }

    private void setThumbnail(ImageView imageView, String thumbnailPath) {
        // Marks this view with the path it is now meant to show; a recycled view gets a new tag on
        // each bind, which lets an older pending load find out it is stale.
        imageView.setTag(R.id.userImage, thumbnailPath);
        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath) == null) {
            // Clearing here stops a recycled row from showing the previous comment's avatar while
            // this one loads.
            imageView.setImageDrawable(null);
            QuavodorApplication.getInstance().loadImage(thumbnailPath, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // This runs later in a callback. The view it sets is the one captured when the
                    // row was bound, and only while that view still shows this path.
                    if (imageView != null) {
                        Object tag = imageView.getTag(R.id.userImage);
                        // Null-safe comparison: a null path matches only a null tag, and any other
                        // path matches only an equal string.
                        if (thumbnailPath == null ? tag == null : thumbnailPath.equals(tag)) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        // The bitmap is cached even when the view has moved on to another path, so
                        // binding that path later is a cache hit.
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailPath, bitmap);
                    }
                }
            });
        } else {
            // Cache hit: the bitmap is set synchronously, with no placeholder step.
            imageView.setImageBitmap(QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
