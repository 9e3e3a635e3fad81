/*
 * Shows live-class cards from one of two lists, upcoming or past. Both lists are passed in at
 * construction, and setIsUpcoming chooses which one backs the adapter. getItem, getItemCount and
 * the card click all read mCurrentDataSet, which starts as an empty list, so no cards appear until
 * setIsUpcoming has been called. Binding fills in the title, description, chapter name, date and
 * time range, and loads the chapter image over a gradient through the application's shared image
 * loader. Tapping a card puts the class id under "passed_live_class_id" and asks the hosting
 * BaseActivity to open LiveClassDetailActivity.
 */
package com.quavodor.modules.live_classes.controller.adapters;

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

public class UpcomingPastLiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LiveClassData> mUpComingClasses = new ArrayList<>();
    private List<LiveClassData> mPassedClasses = new ArrayList<>();
    /**
     * The constructor never assigns this list. It stays empty until setIsUpcoming points it at one
     * of the two lists.
     */
    private List<LiveClassData> mCurrentDataSet = new ArrayList<>();
    /**
     * Defaults to true, but setIsUpcoming must still be called, because mCurrentDataSet is
     * assigned only there.
     */
    boolean mIsUpcoming = true;
    @Override
    public UpcomingPastLiveClassAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_past_paid_live_class_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Keeps the caller's list references rather than copies, so changes the caller makes to those
     * same lists show up after a notify.
     */
    public UpcomingPastLiveClassAdapter(Context context, List<LiveClassData> upcomingClasses, List<LiveClassData> completeClasses){
        this.context = context;
        this.mUpComingClasses = upcomingClasses;
        this.mPassedClasses = completeClasses;
    }

    /**
     * Only switches which list is active. The caller must call notifyDataSetChanged for the
     * RecyclerView to redraw.
     */
    public void setIsUpcoming(boolean mIsUpcoming) {
        this.mIsUpcoming = mIsUpcoming;
        if (this.mIsUpcoming) {
            mCurrentDataSet = mUpComingClasses;
        } else {
            mCurrentDataSet = mPassedClasses;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        // getItem has no bounds or null check, so the position must fall inside the active list.
        final LiveClassData item = getItem(position);

        setImageUrl(viewHolder.nivChapterThumbnail, item);

        // Concatenating with "" turns a null title or description into the text "null" instead of
        // passing null to setText.
        viewHolder.tvClassTitle.setText("" + item.getClassTitle());
        viewHolder.tvClassDescription.setText("" + item.getClassDescription());

        // A start time of -1 marks an unscheduled class, shown as "Coming Soon" with the time row
        // hidden. Otherwise the date uses MMM dd, yyyy and the time row shows a 12-hour range such
        // as "10:00 AM - 11:30 AM".
        if(item.getStartTime()==-1){
            viewHolder.tvDate.setText("Coming Soon");
            viewHolder.tvTime.setVisibility(View.GONE);
        }
        else {
            viewHolder.tvDate.setText("" + AppUtils.getFormattedDateTime(item.getStartTime(), "MMM dd, yyyy"));
            String formatedStartTime = AppUtils.getFormattedDateTime(item.getStartTime(), "hh:mm aa");
            String formatedEndTime = AppUtils.getFormattedDateTime(item.getEndTime(), "hh:mm aa");
            viewHolder.tvTime.setText(formatedStartTime + " - " + formatedEndTime);
            // The row is set visible again because a recycled card may have hidden it for an
            // unscheduled class.
            viewHolder.tvTime.setVisibility(View.VISIBLE);
        }

        viewHolder.tvChapterName.setText("Chapter : " + item.getChapterName());
    }
    private void setImageUrl(NetworkImageView subjectImageView, LiveClassData item) {
        // The gradient is set as the view's background, so it shows behind the network image,
        // which is drawn on top.
        setGradient(subjectImageView, Color.parseColor("#2B4D91"), Color.parseColor("#2B4D91"), Color.parseColor("#1F2B31"));
        subjectImageView.setImageUrl(item.getChapterImageUrl(), QuavodorApplication.getInstance().getImageLoader());
    }

    private void setGradient(View view, int centerColor, int endColor, int startColor) {
        // The colors run in array order from the bottom-left corner to the top-right corner.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{centerColor, endColor, startColor});
        view.setBackgroundDrawable(gradientDrawable);
    }

    private LiveClassData getItem(int position) {
        return mCurrentDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        // Null-safe count, so a null active list is treated as empty.
        return mCurrentDataSet != null ? mCurrentDataSet.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvClassTitle;
        public TextView tvClassDescription;
        public TextView tvChapterName;
        public TextView tvDate,tvTime;
        public ImageView subjectIcon;
        public NetworkImageView nivChapterThumbnail;
        public CardView cvPaidLiveClass;

        public ViewHolder(View v) {
            super(v);
            tvClassTitle = (TextView) v.findViewById(R.id.tvClassTitle);
            tvClassDescription = (TextView) v.findViewById(R.id.tvClassDescription);
            tvChapterName = (TextView) v.findViewById(R.id.tvChapterName);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            subjectIcon = (ImageView) v.findViewById(R.id.subjectIcon);
            nivChapterThumbnail = (NetworkImageView) v.findViewById(R.id.nivChapterThumbnail);
            cvPaidLiveClass = (CardView)v.findViewById(R.id.cvPaidLiveClass);

            // getAdapterPosition is read at click time, so the id matches the card's current
            // position rather than its position when it was created. The context must be a
            // BaseActivity for the cast to succeed.
            cvPaidLiveClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("passed_live_class_id",mCurrentDataSet.get(getAdapterPosition()).getClassId());
                    ((BaseActivity) context).openActivity(LiveClassDetailActivity.class , bundle);
                }
            });

        }
    }
}
