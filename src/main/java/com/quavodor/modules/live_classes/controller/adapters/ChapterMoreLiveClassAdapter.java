/*
 * Lists a chapter's live classes as numbered rows ("Class 1", "Class 2", ...) and draws the row at
 * the selected index in bold at a larger size. onBindViewHolder fetches the row's item through
 * getItem, which returns null for a missing list or an out-of-range index, and leaves such rows
 * unbound; otherwise the private setData fills the row. Each row view is tagged with its position,
 * and a click reads that tag back, fetches the item again and hands both to the OnRowClick
 * listener. setData(list) and setSelected only replace fields, so the caller must refresh the
 * RecyclerView itself.
 */
package com.quavodor.modules.live_classes.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.live_classes.model.data.LiveClassData;

import java.util.ArrayList;

public class ChapterMoreLiveClassAdapter extends RecyclerView.Adapter<ChapterMoreLiveClassAdapter.ViewHolder> {

    Context mContext;
    ArrayList<LiveClassData> mTextbookList;
    OnRowClick onRowClickListener;
    /**
     * Index of the highlighted row; it defaults to 0, so the first row is bold until setSelected
     * is called.
     */
    private int mSelectedItem = 0;

    public ChapterMoreLiveClassAdapter(ArrayList<LiveClassData> mTextbookList, Context context, OnRowClick onRowClickListener) {
        this.mContext = context;
        this.mTextbookList = mTextbookList;
        this.onRowClickListener = onRowClickListener;
    }

    /**
     * Swaps the backing list without calling any notify method, so rows already on screen keep
     * their old content until the adapter is refreshed.
     */
    public void setData(ArrayList<LiveClassData> mTextbookList){
        this.mTextbookList = mTextbookList;
    }


    /**
     * Takes effect only on the next bind; rows already drawn keep their old style until they are
     * rebound.
     */
    public void setSelected(int position){
        this.mSelectedItem = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chapter_live_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LiveClassData data = getItem(position);
        if (data == null) {
            return;
        }
        setData(data, holder, position);
    }

    private void setData(LiveClassData data, ViewHolder holder, int position) {
        if (data == null) {
            return;
        }


        // The title comes from the position, not from the item: position 0 shows "Class 1" and
        // position 2 shows "Class 3".
        String name = "Class "  + (position + 1);
        holder.tvTextbookName.setText(name);
        // The tag lets the click handler recover the tapped row. It is rewritten on every bind
        // because a recycled view can move to a new position.
        holder.mView.setTag(position);

        Typeface typeface;

        // The color is the same in both branches; only the font file and size differ, 16sp regular
        // versus 18sp bold. getDimension already returns pixels, so the size is set with
        // COMPLEX_UNIT_PX.
        if(!(position==mSelectedItem)) {
            typeface = Typeface.createFromAsset(mContext.getResources().getAssets(), "fonts/Roboto-Regular.ttf");
            holder.tvTextbookName.setTypeface(typeface);
            holder.tvTextbookName.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
            holder.tvTextbookName.setTextSize(TypedValue.COMPLEX_UNIT_PX ,mContext.getResources().getDimension(R.dimen.mn_16sp));
        }

        else{
            typeface = Typeface.createFromAsset(mContext.getResources().getAssets(), "fonts/Roboto-Bold.ttf");
            holder.tvTextbookName.setTypeface(typeface);
            holder.tvTextbookName.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
            holder.tvTextbookName.setTextSize(TypedValue.COMPLEX_UNIT_PX ,mContext.getResources().getDimension(R.dimen.mn_18sp));
        }

        // A start time of -1 means the class has no schedule, so the date line is hidden.
        // Otherwise the line reads "Date: dd/MM/yyyy, Duration: 45 min" for a 45-minute class.
        if(data.getStartTime()!=-1){
            String date = DateTimeUtils.getDate(data.getStartTime(), "dd/MM/yyyy");
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText("Date: " + date + ", " + "Duration: " + data.getDuration() + " min");
        }
        else{
            holder.tvTime.setVisibility(View.GONE);
        }

        if (onRowClickListener != null) {
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onRowClickListener != null) {
                        // This local position shadows the bind parameter and is read from the tag
                        // at click time, so it reflects the latest bind of this view.
                        int position = (int) v.getTag();
                        onRowClickListener.onRowItemClick(getItem(position), position);
                    }
                }
            });
        }

    }

    /**
     * A bounds-checked lookup: a null list, a negative index or an index of size or more each
     * yield null instead of throwing.
     */
    public LiveClassData getItem(int position) {
        if (mTextbookList == null) {
            return null;
        }
        if (position >= mTextbookList.size() || position < 0) {
            return null;
        }

        return mTextbookList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which matches getItem's null handling.
        if (mTextbookList == null)
            return 0;
        else
            return mTextbookList.size();

    }

    public interface OnRowClick {
        public void onRowItemClick(LiveClassData item, int position);
    }

    /**
     * Holds the row's root view, which carries the tag and the click listener, and its two text
     * views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tvTextbookName;
        public TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvTextbookName = (TextView) itemView.findViewById(R.id.tv_textbook_name);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }
}
