/*
 * Supplies the pages of a tabbed test view, one page per tab title. Every page is a fresh
 * DashboardLtsTestListingFragment created with a null argument, whatever its position. Each tab's
 * label is read from the title list.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.test.main_test.controller.fragments.DashboardLtsTestListingFragment;

import java.util.ArrayList;
import java.util.List;

public class TestPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> tabsTitleList = new ArrayList<>();


    public TestPagerAdapter(FragmentManager fm, List<String> tabsTitleList) {
        super(fm);
        this.tabsTitleList = tabsTitleList;
    }

    @Override
    public Fragment getItem(int position) {
        return DashboardLtsTestListingFragment.newInstance(null);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty title list gives an empty label.
        return tabsTitleList != null && !tabsTitleList.isEmpty() ? tabsTitleList.get(position) : "";
    }

    @Override
    public int getCount() {
        // A null title list gives no pages.
        return (tabsTitleList != null) ? tabsTitleList.size() : 0;
    }
}
