/*
 * Shows live class records as clickable cards in a RecyclerView. Each bind fills a card with the
 * record's title, description, start date, a start–end time range and chapter label, and loads the
 * chapter thumbnail over the network on top of a gradient background. Tapping a card reads the
 * class id of the item currently at that card's position and opens the class detail screen through
 * the hosting activity, so the context passed in must be a BaseActivity.
 */
package com.quavodor.modules.dashboard.controller.adapters;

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

public class UpcomingLiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The constructor replaces this list with the caller's reference, so it may end up null;
     * getItemCount then reports zero items.
     */
    private List<LiveClassData> liveClassList = new ArrayList<>();
    /**
     * Cast to BaseActivity in the card click handler, so an activity of another type makes the
     * click fail with a ClassCastException.
     */
    private Context context;

    public UpcomingLiveClassAdapter(Context context, List<LiveClassData> liveClassList) {
        this.context = context;
        this.liveClassList = liveClassList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paid_live_class_card, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        LiveClassData liveClassData = getItem(position);

        setImageUrl(viewHolder.nivChapterThumbnail, liveClassData);

        // Appending an empty string turns a null title into the text "null".
        viewHolder.tvClassTitle.setText(liveClassData.getClassTitle() + "");
        viewHolder.tvClassDescription.setText(liveClassData.getClassDescription()+ "");
        viewHolder.tvDate.setText(AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "MMM dd, yyyy") + "");

        // Both times use a 12-hour pattern with an AM/PM marker, giving a range such as "09:30 AM
        // - 10:30 AM".
        String startTime = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "hh:mm aa");
        String endTime = AppUtils.getFormattedDateTime(liveClassData.getEndTime(), "hh:mm aa");
        viewHolder.tvTime.setText(startTime + " - " + endTime);

        viewHolder.tvChapterName.setText("Chapter : " + liveClassData.getChapterName());
    }

    private void setImageUrl(NetworkImageView imageView, LiveClassData liveClassData) {
        // The background is reset on every bind so it shows behind the thumbnail while the image
        // loads. Because the start and center colours are equal, the blue holds for the first half
        // of the gradient and then darkens toward the end colour.
        setGradient(imageView, Color.parseColor("#2B4D91"), Color.parseColor("#2B4D91"), Color.parseColor("#1F2B31"));

        imageView.setImageUrl(liveClassData.getChapterImageUrl(), QuavodorApplication.getInstance().getImageLoader());
    }

    private void setGradient(View view, int startColor, int centerColor, int endColor) {
        // BL_TR draws the colours from the bottom-left corner toward the top-right corner.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{startColor, centerColor, endColor});
        view.setBackgroundDrawable(gradientDrawable);
    }

    private LiveClassData getItem(int position) {
        return liveClassList.get(position);
    }

    @Override
    public int getItemCount() {
        return liveClassList != null ? liveClassList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvClassTitle;
        public TextView tvClassDescription;
        public TextView tvChapterName;
        public TextView tvDate;
        public TextView tvTime;
        public ImageView subjectIcon;
        public NetworkImageView nivChapterThumbnail;
        public CardView cvContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            tvClassTitle = itemView.findViewById(R.id.tvClassTitle);
            tvClassDescription = itemView.findViewById(R.id.tvClassDescription);
            tvChapterName = itemView.findViewById(R.id.tvChapterName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTime = itemView.findViewById(R.id.tvTime);
            subjectIcon = itemView.findViewById(R.id.subjectIcon);
            nivChapterThumbnail = itemView.findViewById(R.id.nivChapterThumbnail);
            cvContainer = itemView.findViewById(R.id.cvContainer);

            // The listener is attached once per holder, not per bind. It looks up the position
            // when the card is clicked, so a recycled card reports the item it currently shows.
            cvContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail screen reads the class id from the bundle under this key, so the
                    // two must match.
                    bundle.putLong("passed_live_class_id", liveClassList.get(getAdapterPosition()).getClassId());
                    ((BaseActivity) context).openActivity(LiveClassDetailActivity.class, bundle);
                }
            });
        }
    }
}
