/*
 * Feeds GradeData into a spinner, showing each grade's name in both the closed view and the
 * drop-down list by overwriting the tvTitle text of the row that ArrayAdapter inflates or reuses.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.app_init_auth.model.data.GradeData;

import java.util.List;

public class GradeSpinnerAdapter extends ArrayAdapter<GradeData>{

	/**
	 * resource must be a layout whose root is a TextView with id tvTitle, since this ArrayAdapter
	 * constructor binds text to the root view.
	 */
	public GradeSpinnerAdapter(Context context, int resource,List<GradeData> objects) {
		super(context, resource, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		tv.setText(getItem(position).getGradeName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		tv.setText(getItem(position).getGradeName());
		return view;
	}
}
