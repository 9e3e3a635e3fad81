package com.quavodor.modules.live_classes_free.controller.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.live_classes_free.controller.AllFreemiumLiveClassesFragment;

/**
 * Pages of the free live classes screen, in tab order: page 0 lists the upcoming classes, page 1
 * the past ones.
 */
public class AllFreemiumLiveClassPagerAdapter extends FragmentStatePagerAdapter {

    private final int noOfTabs;

    /**
     * The pages need nothing of the context; noOfTabs is the number of tabs on the screen.
     */
    public AllFreemiumLiveClassPagerAdapter(Context context, FragmentManager fm, int noOfTabs) {
        super(fm);
        this.noOfTabs = noOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return AllFreemiumLiveClassesFragment.newInstance(AllFreemiumLiveClassesFragment.ClassType.UPCOMING_CLASSES);
        }
        return AllFreemiumLiveClassesFragment.newInstance(AllFreemiumLiveClassesFragment.ClassType.PAST_CLASSES);
    }

    @Override
    public int getCount() {
        return noOfTabs;
    }
}
