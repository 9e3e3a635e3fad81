/*
 * Shows the live-test dashboard: a toolbar and a ViewPager with four tabs, Active, Upcoming,
 * Missed and Completed. When the view is created, a remote-config flag picks the path. If the flag
 * is set, exam types are fetched first, and their ids, led by 0, are joined into a comma list for
 * the live-test list request. Otherwise that request is sent with no exam type. The tabs are built
 * when the list request reports success with attempt history, or reports no data.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.adapters.LtsTestPagerAdapter;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestExamTypeData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class DashboardTestFragment extends TestBaseFragment implements TestManager.TestDataFetchListener, OnAPIResponseListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    /**
     * Holds the exam types from the latest exam-type response; each response replaces the whole
     * list.
     */
    private ArrayList<TestExamTypeData> testExamTypeDataList = new ArrayList<>();

    public DashboardTestFragment() {
        // Required empty public constructor
    }
    public static DashboardTestFragment newInstance() {
        DashboardTestFragment fragment = new DashboardTestFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_test, container, false);
        return rootView;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setUpToolBar(view);
        // FirebaseRemoteConfig returns false for a key with no value, so in that case the list is
        // fetched without exam types.
        if (FirebaseRemoteConfig.getInstance().getBoolean("is_call_exam_type_api_for_neet_pg_plus_app")) {
            getExamTypeIdsFromApi();
        } else {
            getLTSTestList(null);
        }

    }

    private void setUpToolBar(View view) {
        DashboardActivity activity = (DashboardActivity) getActivity();
        activity.setTheme(0);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("Live Test");
        }

    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        viewPager = view.findViewById(R.id.view_pager_dashboard_test);
        tabLayout = view.findViewById(R.id.tab_layout_dashboard_test);
    }


    /**
     * The course id is sent as a string, together with both request tags, the fixed arguments "2"
     * and 3, and the exam-type ids, which are null on the path without exam types. Results return
     * through the TestDataFetchListener methods.
     */
    private void getLTSTestList(String examTypeId) {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);
        int courseId = QuavodorApplication.getInstance().getCourseId();
        new TestManager().fetchDashboardLtsTestListData(this,
                "get_test_list_tag", "get_test_stats_lts_tag",
                "" + courseId, "2", 3,
                examTypeId);
    }


    /**
     * Fetches the exam types from the API.
     */
    private void getExamTypeIdsFromApi() {
        if (getBaseActivity() == null) {
            return;
        }
        showProgressBar(progressBar);
        TestParser testParser = new TestParser();
        TestManager testManager = new TestManager(testParser, this);
        testManager.getExamTypeFromApi("request_tag_get_exam_type");
    }

    /**
     * Each call builds a fresh pager adapter with the four titles in a fixed order and links the
     * tab strip to the pager. Running the setup again replaces the previous adapter.
     */
    private void setUpTabs() {
        List<String> listTitleTab = new ArrayList<>();
        listTitleTab.add(LtsTestTabTitle.ACTIVE);
        listTitleTab.add(LtsTestTabTitle.UPCOMING);
        listTitleTab.add(LtsTestTabTitle.MISSED);
        listTitleTab.add(LtsTestTabTitle.COMPLETED);
        LtsTestPagerAdapter ltsTestPagerAdapter = new LtsTestPagerAdapter(getChildFragmentManager(), listTitleTab);
        viewPager.setAdapter(ltsTestPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This overload only hides the spinner, so the tabs are not built on this path.
     */
    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListData) {
        hideProgressBar(progressBar);
    }

    @Override
    public void onSuccessTestListingDataFetch(List<TestListingData> testListData, HashMap<String, List<AttemptHistoryData>> map) {
        hideProgressBar(progressBar);
        setUpTabs();
    }

    /**
     * When there is no data, the tabs are still built, so the tab set still appears instead of a
     * blank screen.
     */
    @Override
    public void onDataNotFound() {
        hideProgressBar(progressBar);
        setUpTabs();
    }

    /**
     * On failure only a toast is shown, and the tabs stay unbuilt.
     */
    @Override
    public void onFailureTestListingDataFetch(String message) {
        hideProgressBar(progressBar);
        showShortToast(message);
    }

    @Override
    public void onHandleCommonError(AppData data) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().handleCommonErrors(data);
    }

    /**
     * Only the exam-type tag is handled; successful responses under any other tag are ignored once
     * the spinner is hidden.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (tag) {
                    case "request_tag_get_exam_type":
                        onExamTypeApiResponse(appData);
                        break;

                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * The first argument is the text shown in the toast.
     */
    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        getBaseActivity().showShortToast(errorMessage);
    }


    @Override
    public void onAPIParsingException(JSONException jsonException, String errorMessage) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        getBaseActivity().showShortToast(jsonException.getMessage());
    }

    /**
     * The id list always starts with 0, so the request never gets an empty value. For example,
     * exam types with ids 4 and 7 give "0,4,7", while a null or empty response gives just "0".
     */
    private void onExamTypeApiResponse(AppData appData) {
        ArrayList<Integer> examTypeId = new ArrayList<>();
        examTypeId.add(0);
        testExamTypeDataList = (ArrayList<TestExamTypeData>) appData.getData();
        if (testExamTypeDataList != null && !testExamTypeDataList.isEmpty()) {
            for (TestExamTypeData testExamTypeData : testExamTypeDataList) {
                examTypeId.add(testExamTypeData.getExamNameTypeId());
            }
        }
        String listString = TextUtils.join(",", examTypeId);
        getLTSTestList(listString);
    }

    /**
     * These constants are the tab titles, and setUpTabs adds them to the pager adapter in
     * declaration order.
     */
    public interface LtsTestTabTitle {
        String ACTIVE = "ACTIVE";
        String UPCOMING = "UPCOMING";
        String MISSED = "MISSED";
        String COMPLETED = "COMPLETED";

    }
}
