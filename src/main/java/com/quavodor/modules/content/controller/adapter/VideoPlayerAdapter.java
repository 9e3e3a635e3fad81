/*
 * Builds a mixed video list in which each VideoData item picks its own row layout through
 * getItemType: video entries, a description row with vote buttons, and static up-next, more and
 * blank rows. getItemViewType reads that type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills only the video and description rows. Taps go to OnItemSelected and
 * votes go to FeedbackListener. Video thumbnails load through setThumbnail, which checks the
 * application's bitmap cache before fetching. addItem, replaceItems and clear change the
 * constructor's list in place, and each of them redraws the whole list.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.content.model.data.FeedbackListener;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;

public class VideoPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<VideoData> videoDataArrayList;
    private FeedbackListener feedbackListener;
    /**
     * Either listener may be null; every click handler checks it before calling.
     */
    private final OnItemSelected onItemSelected;

    public VideoPlayerAdapter(Context context, ArrayList<VideoData> videoDataArrayList, OnItemSelected onItemSelected, FeedbackListener feedbackListener) {
        this.mContext = context;
        this.videoDataArrayList = videoDataArrayList;
        this.onItemSelected = onItemSelected;
        this.feedbackListener = feedbackListener;
    }

    // View types: 0 categorized video, 1 description, 2 up next, 3 more, 4 blank
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only when viewType is outside 0 to 4, and in that case null is returned.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_cat_video, parent, false);
                return new CategorizedVideoViewHolder(view);
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.video_detail_layout, parent, false);
                return new DescriptionViewHolder(view);
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.up_next, parent, false);
                return new UpNext(view);
            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.more, parent, false);
                return new More(view);
            // Blank rows reuse the More holder, because neither binds any data.
            case 4:
                view = LayoutInflater.from(mContext).inflate(R.layout.blank, parent, false);
                return new More(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The data fixes the row layout, so each item's type must be one of the values handled in
        // onCreateViewHolder.
        return videoDataArrayList.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 0:
                CategorizedVideoViewHolder categorizedVideoViewHolder = (CategorizedVideoViewHolder) holder;
                // The listener captures the position at bind time. Every list change in this
                // adapter calls notifyDataSetChanged, which rebinds the rows, so the captured
                // position matches the list after such changes.
                categorizedVideoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemSelected != null) {
                            onItemSelected.onSelected(position);
                        }
                    }
                });
                categorizedVideoViewHolder.sloTitle.setText(videoDataArrayList.get(position).getSlo_title());
                categorizedVideoViewHolder.description.setText(videoDataArrayList.get(position).getTitle());
                // The thumbnail URL is the video path joined directly to the thumbnail name, with
                // no separator added between them.
                setThumbnail(categorizedVideoViewHolder.thumbnail, videoDataArrayList.get(position).getFull_video_path() + videoDataArrayList.get(position).getThumbnail());
                categorizedVideoViewHolder.itemView.setVisibility(View.VISIBLE);
                break;
            case 1:
                DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder) holder;
                if (videoDataArrayList != null) {
                    if (videoDataArrayList.get(position) != null) {
                        if (videoDataArrayList.get(position).getTitle() != null)
                            descriptionViewHolder.title.setText(Html.fromHtml(videoDataArrayList.get(position).getTitle()));

                        // An isVote of "1" tints up-vote dark and down-vote gray, and "0" does the
                        // reverse; any other non-empty value grays both. A null or empty value
                        // leaves both tints as they were.
                        if (videoDataArrayList.get(position).getIsVote() != null && !videoDataArrayList.get(position).getIsVote().isEmpty()) {
                            if (videoDataArrayList.get(position).getIsVote().equals("1")) {
                                descriptionViewHolder.upVote.setColorFilter(ContextCompat.getColor(mContext, R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
                            } else {
                                descriptionViewHolder.upVote.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                            }

                            if (videoDataArrayList.get(position).getIsVote().equals("0")) {
                                descriptionViewHolder.downVote.setColorFilter(ContextCompat.getColor(mContext, R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
                            } else {
                                descriptionViewHolder.downVote.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                            }
                        }
                    }
                }
                // The vote codes match isVote: 0 for down, 1 for up. The click itself changes no
                // tint; tints follow isVote only on the next bind.
                descriptionViewHolder.downVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (feedbackListener != null) {
                            feedbackListener.vote(0);
                        }
                    }
                });
                descriptionViewHolder.upVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (feedbackListener != null) {
                            feedbackListener.vote(1);
                        }
                    }
                });
                break;
            // Up-next, more and blank rows have static layouts, so nothing is bound for them.
            case 2:
                UpNext upNext = (UpNext) holder;
                break;
            case 3:
            case 4:
                More more = (More) holder;
                break;
        }
    }

    private void setThumbnail(final ImageView imageView, final String thumbUrl) {

        // The tag records which URL this view wants now, so a late download can tell whether the
        // view has since been reused.
        imageView.setTag(thumbUrl);
        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbUrl) == null) {
            // The old picture is cleared so a recycled view does not show the previous video's
            // thumbnail while this one loads.
            imageView.setImageDrawable(null);
            QuavodorApplication.getInstance().loadImage(thumbUrl,
                    new ImageLoadResponse() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (imageView != null) {
                                // The bitmap is set only if the view still carries this URL; a
                                // view recycled for another video keeps its own image.
                                if (thumbUrl.equals(imageView.getTag())) {
                                    imageView.setImageBitmap(bitmap);
                                }
                                // The bitmap is cached even when the view has moved on, so the
                                // next bind of this URL is a cache hit.
                                QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbUrl, bitmap);
                            }
                        }
                    });
        } else {
            Bitmap bitmap = QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbUrl);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return videoDataArrayList.size();
    }

    public static class DescriptionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public ImageView upVote;
        public ImageView downVote;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            downVote = itemView.findViewById(R.id.downVote);
            upVote = itemView.findViewById(R.id.upVote);
        }
    }

    public static class UpNext extends RecyclerView.ViewHolder {
        public UpNext(View itemView) {
            super(itemView);
        }
    }

    public static class More extends RecyclerView.ViewHolder {
        public More(View itemView) {
            super(itemView);
        }
    }

    public static class CategorizedVideoViewHolder extends RecyclerView.ViewHolder {
        public final TextView sloTitle;
        public final TextView description;
        public final ImageView thumbnail;

        public CategorizedVideoViewHolder(View itemView) {
            super(itemView);
            sloTitle = itemView.findViewById(R.id.sloTitle);
            description = itemView.findViewById(R.id.description);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }

    public void addItem(int index, VideoData videoData) {
        // An index equal to the size appends, and a larger index is ignored without any change. A
        // negative index makes ArrayList.add throw IndexOutOfBoundsException.
        if (index <= videoDataArrayList.size()) {
            videoDataArrayList.add(index, videoData);
            notifyDataSetChanged();
        }
    }

    public void replaceItems(ArrayList<VideoData> videoData) {

        // The list cleared here is the one passed to the constructor, so other holders of that
        // list see the change. Passing the adapter's own list leaves it empty, because it is
        // cleared before it is copied.
        videoDataArrayList.clear();
        videoDataArrayList.addAll(videoData);
        notifyDataSetChanged();
    }

    public ArrayList<VideoData> getVideoDataArrayList() {
        // Returns the live list rather than a copy, so changes made through it need a notify call
        // before they are drawn.
        return videoDataArrayList;
    }

    public void clear() {
        videoDataArrayList.clear();
        notifyDataSetChanged();
    }
}
