/*
 * Lists recently studied quick links as cards with a title, a subtitle and a thumbnail, and
 * reopens the content when a card is tapped. Binding reads the item and derives its subtitle with
 * getSubTitle. It then points the NetworkImageView at the item's image through the shared Volley
 * ImageLoader, taken from the application when the adapter is built. A tap passes the context and
 * the item to QuickLinkManager for redirection, then records a WebEngage event.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;

import java.util.ArrayList;

public class RecentStudiedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<QuickLinkData> quickLinkDataArrayList;
    /**
     * Obtained once per adapter at construction and reused by every row.
     */
    ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();


    public RecentStudiedAdapter(Context context, ArrayList<QuickLinkData> quickLinkDataArrayList) {
        this.context = context;
        this.quickLinkDataArrayList = quickLinkDataArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_recent_item, parent, false);
        return new RecentStudiedAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecentStudiedAdapter.ViewHolder viewHolder = (RecentStudiedAdapter.ViewHolder) holder;

        final QuickLinkData quickLinkData = getItem(position);
        viewHolder.tvTitle.setText(quickLinkData.getTitle());
        viewHolder.tvSubTitle.setText(getSubTitle(quickLinkData));

        // The default resource is set before the URL, so it shows while the image loads and
        // whenever no URL is given.
        viewHolder.ivThumb.setDefaultImageResId(R.drawable.fallback_gradeint);
        if (!TextUtils.isEmpty(quickLinkData.getImageUrl())) {
            viewHolder.ivThumb.setImageUrl(quickLinkData.getImageUrl(), imageLoader);
        } else {
            // Passing null drops any request left from the row's previous item, so a recycled card
            // shows the default image instead of a stale one.
            viewHolder.ivThumb.setImageUrl(null, imageLoader);
        }

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The redirect runs before the tracking call and uses the adapter's context, not
                // the view's.
                new QuickLinkManager().redirect(context, quickLinkData);

                //THIS IS TRACKING FOR WEBENGAGE
                AppUtils.trackWebEngageEvent("SS_Recently_Studied");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero cards.
        return (quickLinkDataArrayList != null && !quickLinkDataArrayList.isEmpty()) ? quickLinkDataArrayList.size() : 0;
    }

    /**
     * There is no bounds or null check; the position comes from RecyclerView and stays below
     * getItemCount.
     */
    private QuickLinkData getItem(int position) {
        return quickLinkDataArrayList.get(position);
    }

    /**
     * Only a null subtitle falls back to a label, so an empty subtitle is shown as empty. Known
     * content types map to fixed labels, for example CHAPTER_TEST gives "Chapter Tests".
     */
    private String getSubTitle(QuickLinkData quickLinkData) {
        if (quickLinkData.getSubTitle() != null) {
            return quickLinkData.getSubTitle();
        } else {
            switch (quickLinkData.getContentType()) {
                case QuickLinkData.CONTENT_TYPE.STUDY_MATERIAL_CHAPTER:
                    return "Study Material";
                case QuickLinkData.CONTENT_TYPE.CHAPTER_TEST:
                    return "Chapter Tests";
                case QuickLinkData.CONTENT_TYPE.NCERT_CHAPTER:
                    return "NCERT Solutions";
                case QuickLinkData.CONTENT_TYPE.REVISION_NOTES_CHAPTER:
                    return "Revision Notes";
                case QuickLinkData.CONTENT_TYPE.TEXTBOOK_SOLUTION_CHAPTER:
                    return "Textbook Solutions";
                // Other content types get the generic label.
                default:
                    return "Recently Studied";
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvSubTitle;
        public NetworkImageView ivThumb;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
            ivThumb = (NetworkImageView) itemView.findViewById(R.id.ivThumb);
            cardView = (CardView) itemView.findViewById(R.id.container);
        }

    }
}
