/*
 * Shows a list of free live classes, either upcoming or past, chosen by the "ClassType" argument
 * given to newInstance. In upcoming mode the manager's callback fills both lists and calls
 * setAdapter directly. In past mode two API calls run in sequence through onAPIResponse. The first
 * loads the course's sessions and the second loads their professors' profiles. The sessions are
 * then split on each one's end time, and the past ones are displayed. A broadcast receiver lives
 * from onCreate to onDestroy and forwards live class card updates to the adapter.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.GridSpaceItemDecoration;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

public class AllFreemiumLiveClassesFragment extends Fragment implements OnAPIResponseListener, LiveClassNotificationListener {
    private RecyclerView rcvFreemiumLiveClass;
    LiveClassFreemiumDashboardAdapter liveClassFreemiumDashboardAdapter;
    /**
     * Used only on 10-inch tablets: type-0 items take SPAN_COUNT / 2 = 3 columns, so two fit per
     * row, and other types take 1.
     */
    private int SPAN_COUNT = 6;
    /**
     * The list handed to the adapter and shown. In upcoming mode it holds the upcoming classes; in
     * past mode it holds only the sessions whose end time has passed.
     */
    private ArrayList<FreeLiveClassItem> liveClassList = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Passed to the adapter as its own argument, apart from liveClassList. In past mode it
     * receives the sessions that have not yet ended.
     */
    private ArrayList<FreeLiveClassItem> upComingLiveClassList = new ArrayList<>();
    private boolean isShowCardAnimation = true;
    private View emptyView;
    /**
     * Set from the session response and sorted in place by getProfessorProfile, so professors are
     * later attached to the same objects that end up in the display lists.
     */
    private ArrayList<FreemiumFreeLiveClassData> sessionDataList;
    private ArrayList<FreemiumFreeLiveClassData> pastSessionDataList = new ArrayList<>();
    private ArrayList<FreemiumFreeLiveClassData> upcomingSessionDataList = new ArrayList<>();

    /**
     * getData compares the "ClassType" argument with these values and treats a missing argument as
     * UPCOMING_CLASSES.
     */
    public interface ClassType{
        int UPCOMING_CLASSES = 1;
        int PAST_CLASSES = 2;
    }
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;

    /**
     * The class type goes into the arguments Bundle rather than a field, so getData can still read
     * it after the system recreates the fragment.
     */
    public static AllFreemiumLiveClassesFragment newInstance(int classType) {
        AllFreemiumLiveClassesFragment fragment = new AllFreemiumLiveClassesFragment();
        Bundle args = new Bundle();
        args.putInt("ClassType", classType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the receiver to the fragment's
        // lifetime rather than its view's, so each fragment instance registers once.
        registerReceiverForNotification();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_freemium_live_classes, null, false);
        initUi(view);
        // Starts an asynchronous load. The progress bar that initUi shows stays visible until
        // setAdapter or one of the API callbacks hides it.
        getData();
        return view;
    }

    /**
     * Returns null once the fragment is detached. Every UI call in this class checks it first,
     * because API callbacks can arrive after the fragment has left its activity.
     */
    private BaseActivity getBaseActivity() {
        if (getActivity() == null) {
            return null;
        }
        return ((BaseActivity) getActivity());
    }

    public void initUi(View view) {
        rcvFreemiumLiveClass = (RecyclerView) view.findViewById(R.id.rcvFreemiumLiveClass);
        setLayoutManager();
        // With no item animator, the notifyItemChanged call in onLiveClassEnd rebinds the card in
        // place without a change animation.
        rcvFreemiumLiveClass.setItemAnimator(null);
        rcvFreemiumLiveClass.setNestedScrollingEnabled(true);
        rcvFreemiumLiveClass.setHasFixedSize(false);
        progressBar = view.findViewById(R.id.progressBar);
        if (getBaseActivity() != null) {
            CommonUtils.setProgressBarColor(getActivity(), progressBar);
            getBaseActivity().showProgressBar(progressBar);
        }
        emptyView = view.findViewById(R.id.empty_view);

    }

    /**
     * Builds a new adapter only when there is something to show. With an empty list any earlier
     * adapter is kept but hidden behind the empty view, and the progress bar is hidden in both
     * cases.
     */
    private void setAdapter() {
        if (getBaseActivity() == null) {
            return;
        }
        rcvFreemiumLiveClass.setNestedScrollingEnabled(true);
        rcvFreemiumLiveClass.setHasFixedSize(true);
        if (!liveClassList.isEmpty()) {
            // Each call creates a fresh adapter over the current lists, so the entry animation
            // plays again whenever data is reloaded while isShowCardAnimation is true.
            liveClassFreemiumDashboardAdapter = new LiveClassFreemiumDashboardAdapter("view_all_class_page", rcvFreemiumLiveClass, getActivity(), liveClassList, false, isShowCardAnimation, null, upComingLiveClassList);
            rcvFreemiumLiveClass.setAdapter(liveClassFreemiumDashboardAdapter);
            if (isShowCardAnimation && getBaseActivity() != null) {
                getBaseActivity().animateRecyclerView(rcvFreemiumLiveClass);
            }
        }
        if (getBaseActivity() != null)
            getBaseActivity().hideProgressBar(progressBar);

        if (liveClassList != null && !liveClassList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            rcvFreemiumLiveClass.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's space in the layout while the empty view is shown.
            rcvFreemiumLiveClass.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiverForNotification();
    }


    /**
     * Called once per view from initUi. A grid is used only when the activity reports a 10-inch
     * tablet; otherwise the list is a single vertical column. Each call adds another spacing
     * decoration.
     */
    private void setLayoutManager() {
        if (getBaseActivity() == null) {
            return;
        }
        if (((BaseActivity) getActivity()).checkIsTablet10Inch()) {
            GridLayoutManager manager = new GridLayoutManager(getActivity(), SPAN_COUNT);
            rcvFreemiumLiveClass.setLayoutManager(manager);
            rcvFreemiumLiveClass.addItemDecoration(new GridSpaceItemDecoration(10));
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // item type 0 spans half the grid, every other type a single column
                    if (getLiveClassItemType(i) == 0) {
                        // With SPAN_COUNT 6 this returns 3. A position the list no longer holds
                        // makes getLiveClassItemType return -1, so that cell takes 1 column.
                        return SPAN_COUNT / 2;
                    }
                    return 1;
                }
            });
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            rcvFreemiumLiveClass.setLayoutManager(manager);
        }
    }

    /**
     * Any exception, such as an index out of range while the layout asks about a position during a
     * list change, is logged and mapped to -1, which the span lookup treats as a one-column item.
     */
    private int getLiveClassItemType(int i) {
        try {
            return liveClassList.get(i).getLiveClassItemType();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
        if (bundle != null) {
            FreemiumFreeLiveClassData freemiumClassData = (FreemiumFreeLiveClassData) bundle.getSerializable("LiveClassData");
            if (freemiumClassData != null) {
                if (liveClassFreemiumDashboardAdapter != null) {
                    liveClassFreemiumDashboardAdapter.invalidateAdapterData(freemiumClassData.getClassId());
                    liveClassFreemiumDashboardAdapter.refreshList(freemiumClassData.getSubjectId(), freemiumClassData.getBatchId());
                }
                if (bundle.containsKey("liveClassStatus")) {
                    String status = bundle.getString("liveClassStatus");
                    if (!status.equalsIgnoreCase("Enter class") && status.equalsIgnoreCase("Watch Recording")) {
                        onLiveClassEnd(bundle, freemiumClassData);
                    }
                }
            }

        }
    }

    @Override
    public void onLiveClassStart(Bundle bundle) {
    }

    /**
     * Searches liveClassList linearly for the first class data with the same class id. It hands
     * that entry to the adapter's triggerBroadcast with "Watch Recording" and redraws only that
     * row. Later duplicates are left alone because of the break.
     */
    public void onLiveClassEnd(Bundle bundle,FreemiumFreeLiveClassData freemiumFreeLiveClassData) {

        for (int i = 0; i < liveClassList.size(); i++) {
            if (liveClassList.get(i) instanceof FreemiumFreeLiveClassData) {
                FreemiumFreeLiveClassData classData = (FreemiumFreeLiveClassData) liveClassList.get(i);
                if (classData.getClassId() == (freemiumFreeLiveClassData.getClassId())) {
                    liveClassFreemiumDashboardAdapter.triggerBroadcast(classData, "Watch Recording");
                    liveClassFreemiumDashboardAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
    /**
     * The receiver hears only the one fixed action. RECEIVER_NOT_EXPORTED means broadcasts from
     * other apps are not delivered to it.
     */
    private void registerReceiverForNotification() {
        if (getContext() == null) {
            return;
        }

        // addLiveClassNotificationListener returns the receiver itself, which is what lets
        // creation and listener setup share one line.
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addLiveClassNotificationListener(this);
        // create intent filter
        String action = "study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD";
        IntentFilter intentFilter = new IntentFilter(action);
        // register receiver for action
        ContextCompat.registerReceiver(getContext(), appNotificationBridgeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unRegisterReceiverForNotification() {
        if (getContext() == null) {
            return;
        }
        if (appNotificationBridgeBroadcastReceiver != null) {
            // The listener is removed before unregistering, so the receiver drops its link to this
            // fragment.
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            getContext().unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }
    private void getData() {
        // Any value other than 1, including PAST_CLASSES, takes the past path. When the key is
        // missing, the default of 1 selects upcoming.
        if(getArguments().getInt("ClassType",1) == ClassType.UPCOMING_CLASSES){
            getUpcomingFreemiumLiveClasses();
        }else{
            getPastFreemiumLiveClasses();
        }
    }

    private void getUpcomingFreemiumLiveClasses() {
        FreeLiveClassManager manager = new FreeLiveClassManager();
        manager.getUpComingFreemiumClasses(freemiumFreeLiveClassItems -> {
            // A null or empty result leaves both lists as they were, which is empty on first load.
            // setAdapter then shows the empty view, and both lists hold the same items when data
            // arrives.
            if(freemiumFreeLiveClassItems!=null && !freemiumFreeLiveClassItems.isEmpty()){
                upComingLiveClassList.clear();
                upComingLiveClassList.addAll(freemiumFreeLiveClassItems);
                liveClassList.clear();
                liveClassList.addAll(freemiumFreeLiveClassItems);
            }
           setAdapter();
        });

    }

    private void getPastFreemiumLiveClasses() {
        // The course id is turned into a string by concatenation. The response comes back to
        // onAPIResponse under the "SESSION_DATA_BY_COURSEID" tag.
        String courseId = QuavodorApplication.getInstance().getCourseId() + "";
        new FreeLiveClassManager(new FreeLiveClassParser(), this).getFreemiumLiveClasses("SESSION_DATA_BY_COURSEID", courseId);

    }

    /**
     * Sorts the sessions by start time, then collects the distinct professor ids in order of first
     * appearance. For example, ids 12, 7, 12 give "12,7". One profile request is made for all of
     * them. An empty or missing session list goes straight to setAdapter, which shows the empty
     * view.
     */
    private void getProfessorProfile() {
        if (sessionDataList != null && !sessionDataList.isEmpty()) {
            Collections.sort(sessionDataList, (new Comparator<FreemiumFreeLiveClassData>() {
                @Override
                public int compare(FreemiumFreeLiveClassData data1, FreemiumFreeLiveClassData data2) {
                    return new Date(data1.getStartTime()).compareTo(new Date(data2.getStartTime()));
                }
            }));
            String professorsId = "";
            ArrayList<Integer> list = new ArrayList<>();

            for (FreemiumFreeLiveClassData freemiumFreeLiveClassData : sessionDataList) {
                if (!list.contains(freemiumFreeLiveClassData.getProfessorId())) {
                    list.add(freemiumFreeLiveClassData.getProfessorId());
                }
            }

            if (!list.isEmpty()) {
                professorsId = TextUtils.join(",", list);
            }

            if (!TextUtils.isEmpty(professorsId)) {
                if (getBaseActivity() != null)
                    getBaseActivity().showProgressBar(progressBar);

                new FreeLiveClassManager(new FreeLiveClassParser(), this).getLiveClassTeacherProfile(professorsId, "req_tag_get_live_class_teacher_profile_V2");

            }


        } else {
            setAdapter();
        }
    }

    private void setProfessorData(AppData data) {
        // The profile response is a map keyed by professor id. A session whose id is not in the
        // map gets null as its professor data.
        HashMap<Integer, ProfessorData> hashMap = (HashMap<Integer, ProfessorData>) data.getData();
        if (hashMap != null && !hashMap.isEmpty()) {
            if (sessionDataList != null && !sessionDataList.isEmpty()) {
                for (int i = 0; i < sessionDataList.size(); i++) {
                    FreemiumFreeLiveClassData freemiumFreeLiveClassData = sessionDataList.get(i);
                    // Only sessions with a positive professor id are looked up, so those with 0 or
                    // a negative id keep whatever professor data they already had.
                    if (freemiumFreeLiveClassData != null && freemiumFreeLiveClassData.getProfessorId() > 0) {
                        freemiumFreeLiveClassData.setProfessorData(hashMap.get(freemiumFreeLiveClassData.getProfessorId()));
                    }
                }
            }
        }
        // The lists are built even when the profile map is empty.
        setUpDataList();
    }

    /**
     * Splits sessions on the current time against class end time. Before the end means upcoming;
     * at or after it means past. Upcoming sessions are sorted earliest first, past ones most
     * recent first. Both lists are cleared first, so each call replaces what earlier calls put in
     * them.
     */
    private void setUpDataList() {
        // With no sessions nothing is rebuilt and setAdapter is not called from here. In the
        // current flow this method is reached only after getProfessorProfile found sessions.
        if (sessionDataList != null && !sessionDataList.isEmpty()) {
            upcomingSessionDataList.clear();
            pastSessionDataList.clear();
            for (int i = 0; i < sessionDataList.size(); i++) {
                FreemiumFreeLiveClassData freemiumFreeLiveClassData = sessionDataList.get(i);
                // Each session carries its own current time, so the split does not read the device
                // clock. With a current time of 10:00, an end of 10:30 is upcoming, while an end
                // of exactly 10:00 is past because before() is false for equal times.
                Date date = new Date(freemiumFreeLiveClassData.getCurrentTimeInMillis());
                Date classEndTime = new Date(freemiumFreeLiveClassData.getClassEndTimeInMillis());
                if (date.before(classEndTime)) {
                    upcomingSessionDataList.add(freemiumFreeLiveClassData);
                } else {
                    pastSessionDataList.add(freemiumFreeLiveClassData);
                }
            }
            Collections.sort(upcomingSessionDataList, (new Comparator<FreemiumFreeLiveClassData>() {
                @Override
                public int compare(FreemiumFreeLiveClassData data1, FreemiumFreeLiveClassData data2) {
                    return new Date(data1.getStartTime()).compareTo(new Date(data2.getStartTime()));
                }
            }));

            Collections.sort(pastSessionDataList, (new Comparator<FreemiumFreeLiveClassData>() {
                @Override
                public int compare(FreemiumFreeLiveClassData data1, FreemiumFreeLiveClassData data2) {
                    Date date = new Date(data1.getStartTime());
                    return new Date(data2.getStartTime()).compareTo(date);
                }
            }));
            upComingLiveClassList.clear();
            upComingLiveClassList.addAll(upcomingSessionDataList);
            liveClassList.clear();
            // In this mode only past sessions are displayed; the upcoming ones reach the adapter
            // only through its separate list argument.
            liveClassList.addAll(pastSessionDataList);
            setAdapter();

        }
    }


    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        if (getBaseActivity() != null)
            getBaseActivity().hideProgressBar(progressBar);

        if (data != null) {
            if (data.isSucceeded()) {
                switch (requestTag) {
                    case "SESSION_DATA_BY_COURSEID":
                        sessionDataList = (ArrayList<FreemiumFreeLiveClassData>) data.getData();
                        getProfessorProfile();
                        break;
                    case "req_tag_get_live_class_teacher_profile_V2":
                        setProfessorData(data);
                        break;
                }
            } else {
                if (getBaseActivity() != null)
                    getBaseActivity().handleCommonErrors(data);
            }
        }

    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        if (getBaseActivity() != null) {
            getBaseActivity().hideProgressBar(progressBar);
            getBaseActivity().showShortToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        if (getBaseActivity() != null) {
            getBaseActivity().hideProgressBar(progressBar);
            getBaseActivity().showShortToast(e.getMessage());
        }
    }
}
