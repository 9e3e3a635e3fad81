/*
 * Shows popular videos as rows with a chapter title, a subject name and a thumbnail, and plays the
 * chosen video on tap. Binding builds the thumbnail URL and hands it to setThumbnail. setThumbnail
 * serves the bitmap from the application's LRU cache, or loads it and then fills the cache. A tap
 * first sends a VIEW_VIDEO internal tracking event, then opens SingleVideoPlayerActivity with the
 * video's path, title and ids in a Bundle. The context must be a BaseActivity because the click
 * handler casts it to one.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.content.controller.activities.SingleVideoPlayerActivity;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;

public class PopularVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    ArrayList<VideoData> videoDataArrayList;

    public PopularVideosAdapter(Context context, ArrayList<VideoData> videoDataArrayList) {
        this.context = context;
        this.videoDataArrayList = videoDataArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_view_popular_videos_layout, parent, false);
        return new PopularVideosAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvholder, final int position) {
        final PopularVideosAdapter.ViewHolder holder = (PopularVideosAdapter.ViewHolder) rvholder;

        holder.chapterNamePopularVideosTv.setText(videoDataArrayList.get(position).getTitle());
        holder.subjectNamePopularVideosTv.setText(videoDataArrayList.get(position).getSubject_name());
        // The thumbnail URL is the item's base path joined directly to its thumbnail name with no
        // separator added, so a base of videos/ and a thumbnail of a.jpg give videos/a.jpg.
        final String thumbnailUrl = videoDataArrayList.get(position).getFull_video_path() + videoDataArrayList.get(position).getThumbnail();
        setThumbnail(holder.popularVideosThumbIv, thumbnailUrl);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ids arrive as strings and are parsed with a default of 0, so a missing or
                // non-numeric id is tracked as 0 instead of failing the tap.
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance()
                        .getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                        .setVideoId(AppUtils.parseInt(videoDataArrayList.get(position).getVideo_id(), 0))
                        .setSubjectId(AppUtils.parseInt(videoDataArrayList.get(position).getSubjectId(), 0))
                        .setSloId(AppUtils.parseInt(videoDataArrayList.get(position).getSlo_id(), 0))
                        .setFeatureId("F7"));

                Bundle bundle = new Bundle();
                // The playable path uses the same base as the thumbnail, followed by the file
                // name.
                bundle.putString("VIDEO_PATH", videoDataArrayList.get(position).getFull_video_path()
                        + videoDataArrayList.get(position).getFile_name());
                bundle.putString("VIDEO_TITLE", videoDataArrayList.get(position).getTitle());
                bundle.putString("VIDEO_ID", videoDataArrayList.get(position).getVideo_id());
                bundle.putString("SUBJECT_NAME", videoDataArrayList.get(position).getSubject_name());
                bundle.putString("SUBJECT_ID", videoDataArrayList.get(position).getSubjectId());
                bundle.putString("SLO_ID", videoDataArrayList.get(position).getSlo_id());
                ((BaseActivity) context).openActivity(SingleVideoPlayerActivity.class, bundle);
            }
        });

    }

    private void setThumbnail(final ImageView view, final String url) {
        // The view is tagged with the URL it should show now; each bind retags a recycled view,
        // which lets a late load detect that its bitmap is no longer wanted.
        view.setTag(url);
        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(url) == null) {
            // On a cache miss the old bitmap is cleared, so a recycled view does not show another
            // video's thumbnail while the new one loads.
            view.setImageDrawable(null);
            QuavodorApplication.getInstance().loadImage(url, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (view != null) {
                        // The bitmap is drawn only if the view still wants this URL, but it is
                        // cached either way, so the next bind for the same URL hits the cache.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(url, bitmap);
                    }
                }
            });
        } else {
            // On a cache hit the bitmap is set at once, with no network request.
            view.setImageBitmap(QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(url));
        }
    }


    @Override
    public int getItemCount() {
        // The count is read straight from the list, so the list given to the constructor must not
        // be null.
        return videoDataArrayList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView popularVideosThumbIv;
        public TextView chapterNamePopularVideosTv;
        public TextView subjectNamePopularVideosTv;

        public ViewHolder(View itemView) {
            super(itemView);
            chapterNamePopularVideosTv = (TextView) itemView.findViewById(R.id.chapterNamePopularVideosTv);
            subjectNamePopularVideosTv = (TextView) itemView.findViewById(R.id.subjectNamePopularVideosTv);
            popularVideosThumbIv = (ImageView) itemView.findViewById(R.id.popularVideosThumbIv);

        }
    }
}
