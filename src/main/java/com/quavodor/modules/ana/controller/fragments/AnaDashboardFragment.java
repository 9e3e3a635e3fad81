package com.quavodor.modules.ana.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnASearchActivity;

/**
 * The Ask-and-Answer tab of DashboardActivity. It pages through the question feeds (latest,
 * popular, expert answered, and the user's own questions and answers) and offers text search,
 * voice search and asking a new question from its toolbar. Each feed page starts its own filter
 * and add-answer screens and receives their results itself.
 */
public class AnaDashboardFragment extends BaseFragment {

    /**
     * Tab types understood by AnaDashboardTabFragment.newInstance.
     */
    private static final int TAB_EXPERT_ANSWERED = 0, TAB_MY_QNA = 1, TAB_LATEST = 2;

    private static final String[] TAB_TITLES = {"Latest", "Popular", "Expert Answered", "My Q&A"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ana_dashboard, container, false);
        initToolbarActions(view);
        setUpTabs(view);
        return view;
    }

    private void initToolbarActions(View view) {
        view.findViewById(R.id.tvSearchQuestion).setOnClickListener(v -> openActivity(AnASearchActivity.class, new Bundle()));
        view.findViewById(R.id.ivVoiceSearch).setOnClickListener(v -> {
            // AnASearchActivity opens the speech recognizer at once when given this extra.
            Bundle bundle = new Bundle();
            bundle.putBoolean("voiceSearch", true);
            openActivity(AnASearchActivity.class, bundle);
        });
        view.findViewById(R.id.tvAskQuestion).setOnClickListener(v -> openActivity(AnAPostActivity.class));
    }

    /**
     * The pages live in the child fragment manager, so they are kept while the dashboard swaps
     * this fragment out and back in.
     */
    private void setUpTabs(View view) {
        ViewPager viewPager = view.findViewById(R.id.anaViewPager);
        TabLayout tabLayout = view.findViewById(R.id.anaTabs);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return AnaDashboardTabFragment.newInstance(TAB_LATEST);
                    case 1:
                        // "0" for subject, textbook and chapter: popular questions of the whole
                        // grade.
                        return PopularQuestionsFragment.newInstance("0", "0", "0");
                    case 2:
                        return AnaDashboardTabFragment.newInstance(TAB_EXPERT_ANSWERED);
                    default:
                        return AnaDashboardTabFragment.newInstance(TAB_MY_QNA);
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }
}
