package com.quavodor.modules.user_profile.user.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

/**
 * Attaches itself to a country, state or city picker field. As soon as the user types into the
 * focused field, its list is shown filtered by the text, from the first character on (an
 * AutoCompleteTextView alone waits for its threshold). Cleared text shows nothing, so the screens
 * can reset a field without opening a stale list.
 */
public class CustomTextWatcher implements TextWatcher {

    private final AutoCompleteTextView autoCompleteTextView;

    /**
     * @param context the hosting screen; the watcher needs nothing from it.
     */
    public CustomTextWatcher(AutoCompleteTextView autoCompleteTextView, Context context) {
        this.autoCompleteTextView = autoCompleteTextView;
        autoCompleteTextView.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ListAdapter adapter = autoCompleteTextView.getAdapter();
        if (!TextUtils.isEmpty(s) && autoCompleteTextView.hasFocus() && adapter != null && !adapter.isEmpty()
                && autoCompleteTextView.getWindowToken() != null) {
            if (!autoCompleteTextView.enoughToFilter() && adapter instanceof Filterable) {
                ((Filterable) adapter).getFilter().filter(s.toString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if (autoCompleteTextView.hasFocus() && autoCompleteTextView.getWindowToken() != null) {
                            autoCompleteTextView.showDropDown();
                        }
                    }
                });
            } else {
                autoCompleteTextView.showDropDown();
            }
        }
    }
}
