/*
 * Supplies the city names of a list of CityData to an adapter view, one text row per city. Each
 * row is inflated once, and its title view is cached in a ViewHolder kept as the view's tag for
 * reuse.
 */
package com.quavodor.modules.purchase.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.purchase.model.data.CityData;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CityData> cityArrayList;
    private LayoutInflater mInflater;

    public CityAdapter(Context mainActivity, ArrayList<CityData> cityArrayList) {

        this.context = mainActivity;
        this.cityArrayList = cityArrayList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cityArrayList.size();
    }

    @Override
    public CityData getItem(int position) {
        return cityArrayList.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable if the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated; a recycled one already carries its ViewHolder in the tag,
        // which saves a view lookup on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.e_spinner_text_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(getItem(position).getCityName());

        return convertView;
    }

    /**
     * Holds the title view found once at inflation, so binding a recycled row only sets its text.
     */
    static class ViewHolder {
        TextView tvTitle;

        public ViewHolder(View mView) {
            tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        }

    }

}
