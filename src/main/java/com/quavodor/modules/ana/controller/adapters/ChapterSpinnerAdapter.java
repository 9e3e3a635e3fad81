/*
 * Feeds ChapterData into a spinner whose entries are either textbook headings or chapters.
 * Textbook entries show the textbook name in bold italic, centered; chapters show the chapter name
 * in the normal style with no gravity. getView and getDropDownView apply the same rules, so the
 * closed spinner and its list match.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.content.model.data.ChapterData;

import java.util.List;

public class ChapterSpinnerAdapter extends ArrayAdapter<ChapterData> {
	/**
	 * resource must be a layout whose root is a TextView with id tvTitle, because this
	 * ArrayAdapter constructor binds text to the root view.
	 */
	public ChapterSpinnerAdapter(Context context, int resource,
			List<ChapterData> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		ChapterData data = getItem(position);
		// Both branches set the typeface and gravity because rows are reused; without this reset,
		// a chapter drawn into a former textbook row would stay bold italic and centered.
		if(data.getIsTextBook()){
			tv.setTypeface(null, Typeface.BOLD_ITALIC);
			tv.setGravity(Gravity.CENTER);
			tv.setText(data.getTextbookName());
		}else{
			tv.setTypeface(null, 0);
			tv.setGravity(Gravity.NO_GRAVITY);
			tv.setText(data.getChapterName());
		}
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		ChapterData data = getItem(position);
		if(data.getIsTextBook()){
			tv.setTypeface(null, Typeface.BOLD_ITALIC);
			tv.setGravity(Gravity.CENTER);
			tv.setText(data.getTextbookName());
		}else{
			tv.setTypeface(null, 0);
			tv.setGravity(Gravity.NO_GRAVITY);
			tv.setText(data.getChapterName());
		}
		return view;
	}
}
