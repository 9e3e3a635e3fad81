package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;

/**
 * Lists a chapter's videos with thumbnail and title. A tap only reports the row position to the
 * listener, which decides whether the video may be played.
 */
public class ChapterVideosAdapter extends RecyclerView.Adapter<ChapterVideosAdapter.ViewHolder> {

    private ArrayList<VideoData> videoDataArrayList;
    private OnItemSelected onItemSelected;

    public ChapterVideosAdapter(Context context, ArrayList<VideoData> videoDataArrayList, OnItemSelected onItemSelected) {
        this.videoDataArrayList = videoDataArrayList;
        this.onItemSelected = onItemSelected;
    }

    /**
     * Appends the videos after the ones already shown, so positions match the caller's list when
     * the adapter started empty.
     */
    public void addItems(ArrayList<VideoData> videos) {
        videoDataArrayList.addAll(videos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_video, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        VideoData videoData = videoDataArrayList.get(position);
        holder.tvVideoTitle.setText(videoData.getTitle());
        holder.ivVideoThumb.setImageResource(R.drawable.fallback_popular_video);
        // Same thumbnail address as the popular videos: the video path joined with the thumbnail
        // name.
        setThumbnail(holder.ivVideoThumb, videoData.getFull_video_path() + videoData.getThumbnail());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                if (onItemSelected != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemSelected.onSelected(adapterPosition);
                }
            }
        });
    }

    /**
     * Uses the app-wide bitmap cache keyed by the URL, loading and caching the image on a miss.
     * The view's tag guards against a recycled row getting another row's image.
     */
    private void setThumbnail(final ImageView view, final String url) {
        view.setTag(url);
        Bitmap cached = QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        QuavodorApplication.getInstance().loadImage(url, new ImageLoadResponse() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(url, bitmap);
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoDataArrayList != null ? videoDataArrayList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivVideoThumb;
        TextView tvVideoTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ivVideoThumb = itemView.findViewById(R.id.ivVideoThumb);
            tvVideoTitle = itemView.findViewById(R.id.tvVideoTitle);
        }
    }
}
