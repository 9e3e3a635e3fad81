package com.quavodor.modules.content.controller.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.modules.content.controller.fragments.BoardPaperQuesFragment;
import com.quavodor.modules.content.controller.fragments.FragmentChapterRevisionNotes;
import com.quavodor.modules.content.controller.fragments.FragmentPaidContentWithChat;
import com.quavodor.modules.content.controller.fragments.VideosFragment;
import com.quavodor.modules.live_classes.controller.fragments.UpcomingPastLiveClassFragment;
import com.quavodor.modules.test.main_test.controller.fragments.ChapterTestListingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per chapter feature, in the order of the tab names ChapterDetailActivity passes. Every
 * page gets the chapter screen's extras as its arguments. The NOTES page shows the notes only
 * with chapter access or the "has_access_chapter_revision_notes" remote flag; otherwise it shows
 * the paid-content page.
 */
public class ChapterFeaturePagerAdapter extends FragmentStatePagerAdapter {

    private Bundle bundle;
    private List<String> tabNames = new ArrayList<>();

    public ChapterFeaturePagerAdapter(FragmentManager fm, Bundle bundle, List<String> tabNames) {
        // The one-argument constructor keeps setUserVisibleHint calls, which the pages use to
        // record the chapter as recently studied.
        super(fm);
        this.bundle = bundle;
        this.tabNames = tabNames;
    }

    @Override
    public Fragment getItem(int position) {
        switch (tabNames.get(position)) {
            case "VIDEOS":
                return VideosFragment.newInstance(bundle);
            case "LIVE CLASS":
                return UpcomingPastLiveClassFragment.newInstance(bundle, UpcomingPastLiveClassFragment.ScreenItemType.CHAPTER);
            case "TESTS":
                return ChapterTestListingFragment.newInstance(bundle);
            case "NOTES":
                if (bundle.getInt("hasAccess") != 0 || FirebaseRemoteConfig.getInstance().getBoolean("has_access_chapter_revision_notes")) {
                    return FragmentChapterRevisionNotes.newInstance(bundle);
                }
                return FragmentPaidContentWithChat.newInstance(bundle);
            // "Board Paper Questions", the only other name ChapterDetailActivity adds.
            default:
                return BoardPaperQuesFragment.newInstance(bundle);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // setupWithViewPager replaces the activity's tabs with these titles.
        return tabNames.get(position);
    }

    @Override
    public int getCount() {
        return tabNames != null ? tabNames.size() : 0;
    }
}
