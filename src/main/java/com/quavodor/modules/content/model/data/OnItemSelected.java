package com.quavodor.modules.content.model.data;

/**
 * Receives the position of the list item the user tapped.
 */
public interface OnItemSelected {

    void onSelected(int position);
}
