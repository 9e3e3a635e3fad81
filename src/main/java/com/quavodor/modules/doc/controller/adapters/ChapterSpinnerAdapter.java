/*
 * Spinner adapter over chapter entries, some of which stand for a textbook rather than a chapter.
 * Textbook entries show the textbook name bold-italic and centred, and other entries show the
 * chapter name in normal style with no gravity. The closed spinner view and every drop-down row
 * apply the same rule to the row that the base ArrayAdapter builds.
 */
package com.quavodor.modules.doc.controller.adapters;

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

    public ChapterSpinnerAdapter(Context context, int resourceId, List<ChapterData> items){
        super(context, resourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the layout given to the constructor, and that layout
        // has to contain R.id.tvTitle for the lookup below to find a view.
        View view = super.getView(position, convertView, parent);

        TextView textView = view.findViewById(R.id.tvTitle);
        ChapterData chapterData = getItem(position);
        // Both branches set typeface, gravity and text, because convertView may be a recycled row
        // styled for the other kind of entry. Setting only one of these would leave stale styling
        // behind.
        if(chapterData.getIsTextBook()){
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
            textView.setGravity(Gravity.CENTER);
            textView.setText(chapterData.getTextbookName());
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setGravity(Gravity.NO_GRAVITY);
            textView.setText(chapterData.getChapterName());
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The same styling is repeated here because the drop-down list builds its rows separately
        // from the closed spinner view.
        View view = super.getDropDownView(position, convertView, parent);

        TextView textView = view.findViewById(R.id.tvTitle);
        ChapterData chapterData = getItem(position);
        if(chapterData.getIsTextBook()){
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
            textView.setText(chapterData.getTextbookName());
            textView.setGravity(Gravity.CENTER);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setText(chapterData.getChapterName());
            textView.setGravity(Gravity.NO_GRAVITY);
        }
        return view;
    }
}
