package com.quavodor.modules.ana.controller;

/**
 * Called by a paging list adapter when the user has scrolled to its end, so the host can fetch the
 * next page.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
