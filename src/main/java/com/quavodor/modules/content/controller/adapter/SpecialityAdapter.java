/*
 * Shows one card per textbook in a RecyclerView, filling each card with the textbook name, counts
 * of topics, videos, tests and revision notes, and a network thumbnail. onBindViewHolder fetches
 * the item and hands it to setSubjectDetailData to fill the labels. It then wires a card click
 * that asks the hosting SubjectDetailActivity to open the textbook's chapter sheet and logs an
 * analytics event. The textbook list is held by reference and read on every bind, so changes to it
 * show up once the caller notifies the adapter.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.data.Textbook;

import java.util.ArrayList;

public class SpecialityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Textbook> textbookArrayList;
    /**
     * Image loader taken from the application singleton once, when the adapter is built, and used
     * for every thumbnail request.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle, tvSubTitle, tvViewAll, tvVideos, tvTests, tvNotes;
        public NetworkImageView ivThumb;
        public CardView cardView;


        /**
         * Each child view is looked up once per inflated row, so binding does not search the view
         * tree again.
         */
        public ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
            tvViewAll = (TextView) view.findViewById(R.id.tvViewAll);
            tvVideos = (TextView) view.findViewById(R.id.tvVideos);
            tvTests = (TextView) view.findViewById(R.id.tvTests);
            tvNotes = (TextView) view.findViewById(R.id.tvNotes);
            ivThumb = (NetworkImageView) view.findViewById(R.id.ivThumb);
            cardView = (CardView) view.findViewById(R.id.container);
        }
    }


    public SpecialityAdapter(Context context, ArrayList<Textbook> textbookArrayList) {
        this.context = context;
        this.textbookArrayList = textbookArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subject_speciality_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // getItem returns null only for a null or empty list, and getItemCount is then 0, so no
        // bind happens for such a list.
        final Textbook textbook = getItem(position);

        setSubjectDetailData(viewHolder, textbook);

        // A new listener is set on each bind so a click always refers to the textbook shown now,
        // even after the holder is recycled for another row. The cast requires the adapter's
        // context to be a SubjectDetailActivity, otherwise the click throws ClassCastException.
        // The analytics event is sent after the sheet is requested.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SubjectDetailActivity) context).showChapterListBottomSheet(textbook);
                AppUtils.trackWebEngageEvent("SS_Textbook");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so the RecyclerView asks for no rows.
        return textbookArrayList != null && !textbookArrayList.isEmpty() ? textbookArrayList.size() : 0;
    }

    private Textbook getItem(int position) {
        return textbookArrayList != null && !textbookArrayList.isEmpty() ? textbookArrayList.get(position) : null;
    }

    private void setSubjectDetailData(ViewHolder holder, Textbook textbook) {
        holder.tvTitle.setText(textbook.getTextbookName());
        // All four count labels are made visible first because holders are reused. Without this, a
        // label hidden for a zero count in an earlier row would stay hidden here.
        holder.tvSubTitle.setVisibility(View.VISIBLE);
        holder.tvVideos.setVisibility(View.VISIBLE);
        holder.tvTests.setVisibility(View.VISIBLE);
        holder.tvNotes.setVisibility(View.VISIBLE);

        int numberOfTopics = textbook.getChapterCount();
        // getQuantityString picks the plural form for the count and also passes the count as the
        // format argument, so a textbook with 1 chapter gets the singular text and one with 4 gets
        // the plural text.
        String numberofTopic = textbook != null && !textbookArrayList.isEmpty() ? context.getResources().getQuantityString(R.plurals.topics_txt, numberOfTopics, numberOfTopics
        ) : "";

        holder.tvSubTitle.setText(numberofTopic);

        // A zero count hides the subtitle instead of showing a zero-topic text.
        if (numberOfTopics == 0) {
            holder.tvSubTitle.setVisibility(View.GONE);
        }

        // The video label counts three kinds together; for example 2 + 3 + 0 gives 5 videos. It is
        // hidden only when all three are zero.
        int numberOfVideos = textbook.getLpVideoCount() + textbook.getNcertVideoCount() + textbook.getSolvedPaperVideoCount();
        String videos = QuavodorApplication.getInstance().getResources().getQuantityString(R.plurals.video_txt, numberOfVideos, numberOfVideos);
        holder.tvVideos.setText(videos);

        if (numberOfVideos == 0) {
            holder.tvVideos.setVisibility(View.GONE);
        }

        // Tests and notes follow the same pattern: build a plural text from the count, then hide
        // the label when the count is zero.
        int numberOfTests = textbook.getChapterTestCount();
        String tests = QuavodorApplication.getInstance().getResources().getQuantityString(R.plurals.test_txt, numberOfTests, numberOfTests);
        holder.tvTests.setText(tests);

        if (numberOfTests == 0) {
            holder.tvTests.setVisibility(View.GONE);
        }

        int numberOfNotes = textbook.getRevisionNotesCount();
        String notes = QuavodorApplication.getInstance().getResources().getQuantityString(R.plurals.rn_txt, numberOfNotes, numberOfNotes);
        holder.tvNotes.setText(notes);

        if (numberOfNotes == 0) {
            holder.tvNotes.setVisibility(View.GONE);
        }

        // The fallback drawable is set before any URL, so it shows while loading. With an empty
        // URL the previous URL is cleared and only the fallback is shown.
        holder.ivThumb.setDefaultImageResId(R.drawable.fallback_gradeint);
        if (!TextUtils.isEmpty(textbook.getImageUrl()))
            holder.ivThumb.setImageUrl(textbook.getImageUrl(), imageLoader);
        else
            holder.ivThumb.setImageUrl(null, imageLoader);

    }
}
