package com.quavodor.modules.test.main_test.model.data;

/**
 * One chip of the test filter sheet: the filter id and its caption.
 */
public class LtsTestFilterData {

    private int filterId;
    private String filterName;

    public LtsTestFilterData(int filterId, String filterName) {
        this.filterId = filterId;
        this.filterName = filterName;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getFilterName() {
        return filterName;
    }
}
