/*
 * A screen with a two-column grid of live classes and a radio group that switches between upcoming
 * and past classes. When the view is created, the fragment finds its views, sets up the grid and
 * the radio listener, and reads COMING_FROM and the ids from its arguments. It then fetches both
 * lists from LiveClassManager and builds an UpcomingPastLiveClassAdapter that holds both.
 * ScreenItemType decides whether lookups are scoped by course and subject or by course, subject
 * and chapter. A radio change records the chosen tab, switches the adapter's active list, and
 * shows either the grid or the empty view.
 */
package com.quavodor.modules.live_classes.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.live_classes.controller.adapters.UpcomingPastLiveClassAdapter;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;

import java.util.List;

public class UpcomingPastLiveClassFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {


    private View emptyView;
    private FrameLayout containerLayout;
    private RecyclerView list;
    UpcomingPastLiveClassAdapter adapter;
    private ProgressBar progressBar;
    private Context context;
    RadioGroup radioGroup;
    private RadioButton rb_upcoming_classes;
    private RadioButton rb_past_classes;
    /**
     * Scope ids read from the arguments, defaulting to 0 when a key is absent. chapterId is read
     * only for CHAPTER.
     */
    private int subjectId, courseId, chapterId;
    /**
     * Holds a ScreenItemType value that selects the LiveClassManager overloads. Any other value
     * leaves both lists null, and the adapter then counts zero items.
     */
    private int comingFrom;

    List<LiveClassData> upcomingClasses;
    List<LiveClassData> pastClasses;
    /**
     * The tab the adapter starts on when it is built; the radio listener keeps it up to date.
     */
    boolean selectUpcoming = true;

    /**
     * Writes COMING_FROM into the caller's own Bundle before attaching it, so the caller's extras
     * object is modified and must not be null.
     */
    public static UpcomingPastLiveClassFragment newInstance(Bundle extras, int coming_from) {
        UpcomingPastLiveClassFragment fragment = new UpcomingPastLiveClassFragment();
        extras.putInt("COMING_FROM", coming_from);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming_past_live_class, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run first, because the later steps use the views it finds. getBundleExtras
        // must run before the list load, because the lookups depend on comingFrom and the ids.
        initUi(view);
        initDataAndViews(view);

        getBundleExtras();
        getUpcomingPastLiveClassList();
    }

    private void initUi(View view) {
        containerLayout = (FrameLayout) view.findViewById(R.id.containerLayout);
        list = (RecyclerView) view.findViewById(R.id.list);

        emptyView = view.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        radioGroup = (RadioGroup) view.findViewById(R.id.rl_past_upcoming_bottom_tab);
        rb_upcoming_classes = (RadioButton) view.findViewById(R.id.rb_upcoming_classes);
        rb_past_classes = (RadioButton) view.findViewById(R.id.rb_past_classes);
    }

    private void initDataAndViews(View view) {
        setListViewSpacing(view);
        setViewListeners();

        if (getBaseActivity() != null) {
            CommonUtils.setProgressBarColor(getActivity(), (ProgressBar) view.findViewById(R.id.progressBar));
        }
    }

    private void getUpcomingPastLiveClassList() {
        if (getBaseActivity() == null) {
            return;
        }
        // The screen starts in the empty state with a spinner showing. Both lookups return their
        // lists directly, and setAdapter then hides the spinner and shows the grid if the active
        // list has items.
        setEmptyView(true);
        showProgressBar(progressBar);
        getAllUpcomingClasses();
        getAllPastClasses();
        setAdapter();

    }

    private void getBundleExtras() {
        Bundle extras = getArguments();
        if (extras != null) {
            comingFrom = extras.getInt("COMING_FROM");
            // When COMING_FROM is missing, getInt returns 0, which equals SUBJECT.
            if (comingFrom == ScreenItemType.SUBJECT) {
                subjectId = extras.getInt("subjectId", 0);
                courseId = extras.getInt("courseId", 0);
            } else if (comingFrom == ScreenItemType.CHAPTER) {
                subjectId = extras.getInt("subjectId", 0);
                courseId = extras.getInt("courseId", 0);
                chapterId = extras.getInt("chapter1d", 0);
            }
        }
    }

    private void setViewListeners() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void setListViewSpacing(View view) {
        if (getBaseActivity() == null) {
            return;
        }

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Lays out two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    /**
     * Returns null once the fragment is detached. The cast assumes the host activity is a
     * BaseActivity.
     */
    private BaseActivity getBaseActivity() {
        if (getActivity() == null) {
            return null;
        }
        return (BaseActivity) getActivity();
    }

    public void showProgressBar(ProgressBar media_video_item_loader) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().showProgressBar(media_video_item_loader);
    }

    public void hideProgressBar(ProgressBar media_video_item_loader) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().hideProgressBar(media_video_item_loader);
    }

    private void getAllUpcomingClasses() {
        LiveClassManager manager;
        // Only SUBJECT and CHAPTER assign the field. For any other comingFrom, the field keeps its
        // previous value.
        if (comingFrom == ScreenItemType.SUBJECT) {
            manager = new LiveClassManager();
            upcomingClasses = manager.getAllUpComingClasses(courseId, subjectId);
        } else if (comingFrom == ScreenItemType.CHAPTER) {
            manager = new LiveClassManager();
            upcomingClasses = manager.getAllUpComingClasses(courseId, subjectId, chapterId);
        }
    }

    private void getAllPastClasses() {

        LiveClassManager manager;

        if (comingFrom == ScreenItemType.SUBJECT) {
            manager = new LiveClassManager();
            pastClasses = manager.getAllPastClasses(courseId, subjectId);
        } else if (comingFrom == ScreenItemType.CHAPTER) {
            manager = new LiveClassManager();
            pastClasses = manager.getAllPastClasses(courseId, subjectId, chapterId);
        }


    }

    private void setAdapter() {

        hideProgressBar(progressBar);

        // setIsUpcoming must come before the count check, because the adapter's active list stays
        // empty until it is called.
        adapter = new UpcomingPastLiveClassAdapter(context, upcomingClasses, pastClasses);
        adapter.setIsUpcoming(selectUpcoming);

        if (adapter.getItemCount() > 0) {
            setEmptyView(false);
        } else {
            setEmptyView(true);
        }

        list.setAdapter(adapter);
    }

    private void setEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case records the chosen tab in selectUpcoming. notifyDataSetChanged then points the
        // existing adapter at the matching list and recomputes the empty state.
        switch (checkedId) {
            case R.id.rb_past_classes:
                getAllPastClasses();
                selectUpcoming = false;

                notifyDataSetChanged(false);
                break;
            case R.id.rb_upcoming_classes:
                getAllUpcomingClasses();
                selectUpcoming = true;

                notifyDataSetChanged(true);
                break;
        }
    }

    private void notifyDataSetChanged(boolean isUpcoming) {
        // Returns early if the view is gone or no adapter has been set yet, so a radio event that
        // arrives before setAdapter changes nothing.
        if (getView() == null) {
            return;
        }
        UpcomingPastLiveClassAdapter adapter = (UpcomingPastLiveClassAdapter) list.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.setIsUpcoming(isUpcoming);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() > 0) {
            setEmptyView(false);
        } else {
            setEmptyView(true);
        }
    }

    /**
     * Values for COMING_FROM: SUBJECT scopes lookups by course and subject, and CHAPTER by course,
     * subject and chapter.
     */
    public interface ScreenItemType {
        public static final int SUBJECT = 0;
        public static final int CHAPTER = 1;
    }


}
