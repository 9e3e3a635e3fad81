/*
 * Supplies the two question tabs for a ViewPager. Positions 0 and 1 each get a new
 * DocQuestionFragment created with that position. getItem returns null for any other position,
 * while getCount reports the tab count given to the constructor.
 */
package com.quavodor.modules.doc.controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.modules.doc.controller.fragments.DocQuestionFragment;

import java.util.HashMap;

public class QuestionViewPagerAdapter extends FragmentStatePagerAdapter {
        int noofTabs;
        /**
         * Holds the most recently created fragment under "open" for position 0 and "close" for
         * position 1. Each new getItem call for a position replaces the earlier entry.
         */
        HashMap<String, DocQuestionFragment> fragmentHashMap = new HashMap<>();

        public QuestionViewPagerAdapter(FragmentManager fm,
                                        int noofTabs) {
            super(fm);
            this.noofTabs = noofTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    DocQuestionFragment frag = DocQuestionFragment.newInstance(position);
                    fragmentHashMap.put("open", frag);
                    return frag;
                case 1:
                    DocQuestionFragment fragClose = DocQuestionFragment.newInstance(position);
                    fragmentHashMap.put("close", fragClose);
                    return fragClose;
            }
            return null;
        }

        @Override
        public int getCount() {
            return noofTabs;
        }
    }
