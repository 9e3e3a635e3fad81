/*
 * Lists a subject's live classes and switches between an upcoming list and a passed list, both
 * supplied at construction. setIsUpcoming points mCurrentDataSet at one of the two lists, and
 * counting, binding and click handling all read that current set. Until setIsUpcoming is called,
 * the current set is the empty list created at field initialisation, so no rows appear even though
 * mIsUpcoming starts as true. Each row shows the title, description, date, time range and chapter
 * over a gradient background with the chapter thumbnail. A tap opens the class detail screen with
 * the class id.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.live_classes.controller.LiveClassDetailActivity;
import com.quavodor.modules.live_classes.model.data.LiveClassData;

import java.util.ArrayList;
import java.util.List;

public class SubjectUpcomingLiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The constructor replaces these initial lists with its arguments; only mCurrentDataSet keeps
     * its empty initial list until setIsUpcoming runs.
     */
    private List<LiveClassData> mUpComingClasses = new ArrayList<>();
    private List<LiveClassData> mPassedClasses = new ArrayList<>();
    private List<LiveClassData> mCurrentDataSet = new ArrayList<>();
    boolean mIsUpcoming = true;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cvPaidLiveClass;
        public NetworkImageView nivChapterThumbnail;
        public TextView tvClassTitle, tvClassDescription, tvChapterName,
                tvDate, tvTime;
        public ImageView subjectIcon;

        public ViewHolder(View view) {
            super(view);
            tvClassTitle = (TextView) view.findViewById(R.id.tvClassTitle);
            tvClassDescription = (TextView) view.findViewById(R.id.tvClassDescription);
            tvChapterName = (TextView) view.findViewById(R.id.tvChapterName);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            subjectIcon = (ImageView) view.findViewById(R.id.subjectIcon);
            nivChapterThumbnail = (NetworkImageView) view.findViewById(R.id.nivChapterThumbnail);

            cvPaidLiveClass = (CardView) view.findViewById(R.id.cvPaidLiveClass);

            // The listener is set once per holder and reads getAdapterPosition at click time, so
            // it resolves the row the holder shows now rather than the row it was created for.
            cvPaidLiveClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The id goes under the key "passed_live_class_id" for both upcoming and
                    // passed classes. The context must be a BaseActivity for openActivity to be
                    // reached.
                    bundle.putLong("passed_live_class_id", mCurrentDataSet.get(getAdapterPosition()).getClassId());
                    ((BaseActivity) context).openActivity(LiveClassDetailActivity.class,bundle);
                }
            });
        }
    }

    public SubjectUpcomingLiveClassAdapter(Context context, List<LiveClassData> upComingClasses, List<LiveClassData> passedClasses) {
        this.context = context;
        this.mUpComingClasses = upComingClasses;
        this.mPassedClasses = passedClasses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subject_paid_live_class_card, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Only the reference is swapped; notifyDataSetChanged is not called, so the caller must notify
     * the adapter for the RecyclerView to redraw with the other list.
     */
    public void setIsUpcoming(boolean isUpcoming) {
        this.mIsUpcoming = isUpcoming;
        if (mIsUpcoming)
            mCurrentDataSet = mUpComingClasses;
        else
            mCurrentDataSet = mPassedClasses;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        LiveClassData liveClassData = getItem(position);
        setImageUrl(viewHolder.nivChapterThumbnail, liveClassData);

        // Appending "" means a null title or description is shown as the text "null" instead of
        // passing null to setText.
        viewHolder.tvClassTitle.setText(liveClassData.getClassTitle() + "");
        viewHolder.tvClassDescription.setText(liveClassData.getClassDescription() + "");
        viewHolder.tvDate.setText(AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "MMM dd, yyyy") + "");

        String startTime = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "hh:mm aa");
        String endTime = AppUtils.getFormattedDateTime(liveClassData.getEndTime(), "hh:mm aa");

        // Both times use the same pattern, and the label reads as "start - end".
        String time = startTime + " - " + endTime;

        viewHolder.tvTime.setText(time);

        viewHolder.tvChapterName.setText("Chapter : " + liveClassData.getChapterName());
    }

    private void setImageUrl(NetworkImageView networkImageView, LiveClassData liveClassData) {

        // The first two stops share one colour. With the BL_TR orientation, the lower-left half is
        // a flat colour that blends into the third colour toward the top-right.
        String color1 = "#2B4D91";
        String color2 = "#2B4D91";
        String color3 = "#1F2B31";
        setGradient(networkImageView, Color.parseColor(color1), Color.parseColor(color2), Color.parseColor(color3));

        // The gradient is the view's background, so it stays visible behind the image while the
        // thumbnail loads or when no image is drawn.
        networkImageView.setImageUrl(liveClassData.getChapterImageUrl(), QuavodorApplication.getInstance().getImageLoader());

    }

    private void setGradient(View horizontalGradient, int startColor, int centerColor, int endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{startColor, centerColor, endColor});
        horizontalGradient.setBackgroundDrawable(gradientDrawable);
    }

    private LiveClassData getItem(int position) {
        return mCurrentDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        // A null current set counts as zero rows.
        return mCurrentDataSet != null ? mCurrentDataSet.size() : 0;
    }
}
