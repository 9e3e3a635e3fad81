/*
 * Supplies the pages of a tab pager whose page count and titles both come from the title list
 * given to the constructor. Each position builds a new listing fragment from a fixed status
 * string: 0 ACTIVE, 1 UPCOMING, 2 MISSED, 3 COMPLETED. Any other position falls back to ACTIVE, so
 * a list longer than four entries repeats the ACTIVE listing.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.test.main_test.controller.fragments.DashboardLtsTestListingFragment;

import java.util.ArrayList;
import java.util.List;

public class LtsTestPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> tabsTitleList = new ArrayList<>();

    public LtsTestPagerAdapter(FragmentManager fm, List<String> tabsTitleList) {
        super(fm);
        this.tabsTitleList = tabsTitleList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return DashboardLtsTestListingFragment.newInstance("ACTIVE");
            case 1:
                return DashboardLtsTestListingFragment.newInstance("UPCOMING");
            case 2:
                return DashboardLtsTestListingFragment.newInstance("MISSED");
            case 3:
                return DashboardLtsTestListingFragment.newInstance("COMPLETED");
            default:
                return DashboardLtsTestListingFragment.newInstance("ACTIVE");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (null != tabsTitleList && !tabsTitleList.isEmpty()) {
            return tabsTitleList.get(position);
        } else {
            return "";
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so the pager never asks this adapter for an item or a
        // title.
        if (null != tabsTitleList) {
            return tabsTitleList.size();
        } else {
            return 0;
        }
    }
}
