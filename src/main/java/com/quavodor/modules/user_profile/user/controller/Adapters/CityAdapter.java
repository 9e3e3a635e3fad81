/*
 * Adapts a list of Place items to rows that show each place's value in the tvTitle view. Tapping a
 * row built by getView reports that place's key and value to the callback through getCity;
 * drop-down rows only get the text.
 */
package com.quavodor.modules.user_profile.user.controller.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.listeners.InterfaceGetValue;

import java.util.List;

public class CityAdapter extends ArrayAdapter<Place> {

    List<Place> places;
    private InterfaceGetValue mCallback;

    /**
     * The resource layout must contain a TextView with id tvTitle, since both view methods look it
     * up and cast it.
     */
    public CityAdapter(Context context, int resource, List<Place> objects, InterfaceGetValue callback) {
        super(context, resource, objects);
        this.mCallback = callback;
        this.places = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses convertView and fills in its own text, which the next
        // lines replace with the place's value.
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v.findViewById(R.id.tvTitle);
        tv.setText(getItem(position).getValue());
        // A new listener is set on every bind, so a recycled row reports the position it now
        // shows, not the one it was first built for.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.getCity(getItem(position).getKey(), getItem(position).getValue());

            }
        });

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Drop-down rows get the text but no listener, so picking one does not reach getCity
        // through this adapter.
        View v = super.getDropDownView(position, convertView, parent);

        TextView tv = (TextView) v.findViewById(R.id.tvTitle);
        tv.setText(getItem(position).getValue());

        return v;
    }


}
