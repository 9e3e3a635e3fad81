/*
 * Feeds a list of StateData into spinner rows, each showing the state's name. Rows are inflated
 * once and then reused, with a ViewHolder kept in the view's tag so the TextView is not looked up
 * again.
 */
package com.quavodor.modules.purchase.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.purchase.model.data.StateData;

import java.util.ArrayList;

public class StateAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StateData> stateArrayList;
    private LayoutInflater mInflater;

    public StateAdapter(Context context, ArrayList<StateData> stateArrayList) {
        this.context = context;
        this.stateArrayList = stateArrayList;
        // The inflater is fetched once here and shared by every getView call.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The list must be non-null; a null list throws on the first count.
        return stateArrayList.size();
    }

    @Override
    public StateData getItem(int postion) {
        return stateArrayList.get(postion);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not state ids, so they shift if the list is reordered.
        return position;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A recycled view already carries its ViewHolder in its tag, so only new views are
        // inflated and tagged.
        if (view == null) {
            view = mInflater.inflate(R.layout.e_spinner_text_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvTitle.setText(getItem(position).getStateName());

        return view;
    }

    /**
     * Caches the title view so recycled rows only need setText.
     */
    static class ViewHolder {
        TextView tvTitle;

        public ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }// End ViewHolder
}
