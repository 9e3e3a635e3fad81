/*
 * Builds and updates the scrolling dashboard for the current course. onViewCreated reads the paid
 * live-class flag, wires the views, toolbar and drawer, loads subjects from the local store, then
 * waits for the promotional banner callback. That callback builds an ordered list of cards, some
 * of them placeholder loader cards, and hands it to DashboardAdapter before the other requests
 * start. The free-trial, popular-video, live-class, active-test and attendance requests answer
 * through this fragment's OnAPIResponseListener methods or lambdas. Each one finds its placeholder
 * by card type with getIndexOfCard and either converts it in place or removes it, notifying the
 * adapter by index. The card list, the attendance result being assembled and the ongoing-class
 * fields are shared between these callbacks and the scroll listener that drives the sticky
 * ongoing-class bar.
 */
package com.quavodor.modules.dashboard.controller.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.activities.AnASearchActivity;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.constants.DashboardConstants.DashboardItemType;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.controller.adapters.DashboardAdapter;
import com.quavodor.modules.dashboard.model.data.AttendanceCard;
import com.quavodor.modules.dashboard.model.data.AttendanceData;
import com.quavodor.modules.dashboard.model.data.PromotionalData;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes.model.parser.LiveClassParser;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassCard;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardTestQuestionFragment;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestUtils;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * <pre>
 * This is Dashboard Fragment.
 * <pre/>
 * <ul>
 *     <li><b>Purpose:<b/> </li>
 *     <ol>
 *     <li> This class is used for show dashboard data. </li>
 *     <li> Shows recently studied,Live Class, popular videos etc.</li>
 *     <ol/> <br/>
 * <ul/>
 */
public class DashboardFragment extends DashboardNavigationDrawerFragment implements OnAPIResponseListener, DashboardAdapter.AttendanceReportListener {
    /**
     * Single-column list that hosts every dashboard card; its bottom padding follows the sticky
     * in-app notification height reported to iniViews.
     */
    private RecyclerView rvDashboard;
    /**
     * Card list shared with DashboardAdapter, which receives this same reference, so every
     * insertion, in-place change and removal here must be followed by the matching notify call
     * with the same index. Being a CopyOnWriteArrayList, each remove copies the backing array and
     * a scan already in progress keeps reading its own snapshot.
     */
    private List<AppData> dashboardItemsList = new CopyOnWriteArrayList<>();
    private DashboardAdapter dashboardAdapter;
    /**
     * Subjects of the current course from the local store; fetchDataFromDb replaces this list and
     * it becomes the data of the SUBJECT card.
     */
    private ArrayList<Subject> subjectsList = new ArrayList<>();
    /**
     * Assembled across three chained attendance responses: created by the first, filled by the
     * second and third, then handed to the ATTENDANCE card.
     */
    private AttendanceData attendanceData;
    /**
     * Purchased live-class subject ids for the course, set only when the course has subjects, and
     * sent with every attendance request.
     */
    private String subjectIds;
    private LinearLayout llOngoingView;
    private ImageView mIconSearchIv;
    private ImageView ivProfile;
    private NetworkImageView ivClassImage;
    private Button btnEnterClass;
    private TextView tvChapterName;
    private Toolbar toolbar;
    private ProgressBar progressBarRv;
    /**
     * Ongoing paid class shown in the sticky bottom bar; the scroll listener in setAdapter reads
     * it together with showOnGoingClassBottomView.
     */
    private LiveClassData ongoingClassData;
    /**
     * Computed once in onViewCreated before the card list is built; decides whether the attendance
     * loader card is added, whether attendance is fetched and which live-class path runs.
     */
    boolean isLiveClassPaidUser;
    /**
     * Stays false until an ongoing paid class has replaced the live-class loader card, so the
     * bottom bar cannot appear before that.
     */
    private boolean showOnGoingClassBottomView = false;

    /**
     * Shared by the search icon and the profile image; the clicked view's id picks the
     * destination, and any other id does nothing.
     */
    private View.OnClickListener mClickListener = v -> {
        switch (v.getId()) {
            case R.id.searchIconIv:
                openActivity(AnASearchActivity.class, new Bundle());
                break;
            case R.id.ivProfile:
                openActivity(NavigationProfileActivity.class, null);
                break;
        }
    };

    /**
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance() {
        // No arguments are needed, because everything is read from the application instance once
        // the view is created.
        return new DashboardFragment();
    }

    /**
     * OnCreateView is called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * Now instantiate the view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the card list is built and before any request, because setUpDataList and the
        // live-class and attendance paths all branch on it.
        isLiveClassPaidUser = new ProductManager().isPaidForAnyLiveClass();
        // Views must be found before setUpDataList installs the adapter on rvDashboard.
        iniViews(view);
        setUpToolbar(view);
        // Loads subjectsList and subjectIds synchronously so they are ready when the banner
        // callback builds the SUBJECT card and the attendance requests go out; with no subjects it
        // opens authentication instead.
        fetchDataFromDb();
        // The card list is built only once the banner callback returns, and the API calls start
        // after it. This order matters because the responses look up placeholder cards such as
        // POPULAR_VIDEOS_LOADER by index. Fetching earlier would find no placeholder (index -1),

        // and the result would be dropped.
        new DashboardManager().getPromotionalBanner(list -> {
            setUpDataList(list);
            getDataFromAPI();
        });
    }

    private void getDataFromAPI() {
        // The requests are started together and answer independently; each card response looks up
        // its own placeholder by type, so their arrival order does not matter.
        getFreeTrialDetails();
        getPopularVideosList();
        getLiveClasses();
        getActiveTests();
        getStudyAnalyticsData();
    }

    private void getFreeTrialDetails() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        // Only users with a subscription status of zero or less ask for trial details, and a true
        // bypass_free_trial remote flag skips the request; the same two checks gate the trial
        // header card in setUpDataList.
        if (data.getSubscriptionStatus() <= 0 && !FirebaseRemoteConfig.getInstance().getBoolean("bypass_free_trial")) {
            new AuthManager(new AuthParser(), this).getFreeTrialDetails("GET_FREE_TRIAL_DETAILS");
        }
    }

    private void getStudyAnalyticsData() {
        // Attendance is fetched only for paid live-class users, matching the
        // ATTENDANCE_SHIMMER_LOADER card that setUpDataList adds only for them.
        if (isLiveClassPaidUser)
            getCurrentMonthAttendance();
    }

    private void getLiveClasses() {
        // The live-class lookup starts only once the server time has arrived through this
        // callback.
        ServerTimerHelper.getInstance().getCurrentTimeInMillis(this::fetchUpComingClasses);
    }

    /**
     * The paid and free paths both rewrite the LIVE_CLASS_LOADER card. If no card of that type is

     * in the list, index is -1 and the response is ignored.
     */
    private void fetchUpComingClasses(long currentOnScreenTime){
        // Paid users reuse cached class data when the manager reports it fresh for the course and
        // otherwise download the list first; either way showOnGoingOrUpcomingPaidClasses then
        // reads the classes through the manager.
        if (isLiveClassPaidUser) {
            if(!new LiveClassManager().isClassDataFresh(QuavodorApplication.getInstance().getCourseId()))
                new LiveClassManager().getPaidLiveClassList(success -> {
                    if (success) {
                        showOnGoingOrUpcomingPaidClasses();
                    } else {
                        // If the paid class request fails, the LIVE_CLASS_LOADER card is removed

                        // rather than left as an empty placeholder.
                        int index = getIndexOfCard(DashboardItemType.LIVE_CLASS_LOADER);
                        if(index != -1 && dashboardItemsList!=null){
                            dashboardItemsList.remove(index);
                            dashboardAdapter.notifyItemRemoved(index);
                        }
                    }
                });
            else
                showOnGoingOrUpcomingPaidClasses();
        } else {
            // Free users always query upcoming freemium classes, with no freshness check.
            new FreeLiveClassManager().getUpComingFreemiumClasses(upComingClasses -> {
                int indexForUserType = getIndexOfCard(DashboardItemType.LIVE_CLASS_LOADER);
                if (indexForUserType != -1 && dashboardItemsList != null) {
                    // A null or empty result removes the loader card, leaving no empty section
                    // behind.
                    if(upComingClasses == null || upComingClasses.isEmpty()){
                        // remove item as there are no upcoming free classes
                        dashboardItemsList.remove(indexForUserType);
                        dashboardAdapter.notifyItemRemoved(indexForUserType);
                    }else{
                        ArrayList<AppData> upComingClassesList = new ArrayList<>();
                        // At most five classes are kept, in the order returned; for example eight
                        // classes give five class items plus the view-all card, six items in
                        // total.
                        for(int i = 0;i< upComingClasses.size() && i<5;i++){
                            upComingClassesList.add(upComingClasses.get(i));
                        }
                        // The view-all card is appended only after at least one class has been
                        // copied.
                        if(!upComingClassesList.isEmpty()){
                            upComingClassesList.add(new FreeLiveClassCard(LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD));
                        }
                        // This cast requires the card at this index to be a SectionCard. The list

                        // is then reused as FREE_UPCOMING_LIVE_CLASS in place, so only one item change

                        // is notified.
                        SectionCard card = (SectionCard) dashboardItemsList.get(indexForUserType);
                        card.setMnCardType(DashboardItemType.FREE_UPCOMING_LIVE_CLASS);
                        card.setSectionItems(upComingClassesList);
                        dashboardAdapter.notifyItemChanged(indexForUserType);
                    }
                }
            });
        }
    }

    /**
     * An ongoing class takes priority over upcoming ones. It turns the LIVE_CLASS_LOADER card into

     * PAID_ONGOING_LIVE_CLASS with exactly one item and enables the sticky bottom bar. Without it,

     * the card shows up to 3 upcoming classes as PAID_UPCOMING_LIVE_CLASS, or is removed if there

     * are none.
     */
    private void showOnGoingOrUpcomingPaidClasses(){
        // Both branches read through the manager rather than the network, so this behaves the same
        // after a fresh download or on cached data.
        LiveClassData ongoingClass = new LiveClassManager().getOnGoingClass(QuavodorApplication.getInstance().getCourseId());
        if(ongoingClass != null){
            int onGoingIndex = getIndexOfCard(DashboardItemType.LIVE_CLASS_LOADER);
                // If the loader card is already gone, the ongoing class is not stored and the
                // bottom bar stays disabled.
                if(onGoingIndex != -1 && dashboardItemsList !=null) {
                    SectionCard card = (SectionCard) dashboardItemsList.get(onGoingIndex);
                    card.setMnCardType(DashboardItemType.PAID_ONGOING_LIVE_CLASS);
                    List<AppData> list = new ArrayList<>();
                    list.add(ongoingClass);
                    card.setSectionItems(list);
                    dashboardAdapter.notifyItemChanged(onGoingIndex);
                    // These two fields are set together and only here; the scroll listener needs
                    // both before it shows the bar.
                    ongoingClassData = ongoingClass;
                    showOnGoingClassBottomView = true;
                }
            } else {
            // Unlike the free path, no view-all card is appended to these classes.
            List<LiveClassData> upComingClasses = new LiveClassManager().getUpComingClasses(QuavodorApplication.getInstance().getCourseId(), 3L);
            int index = getIndexOfCard(DashboardItemType.LIVE_CLASS_LOADER);
            if(index != -1 && dashboardItemsList !=null) {
                if(!upComingClasses.isEmpty()){
                    SectionCard card = (SectionCard) dashboardItemsList.get(index);
                    card.setMnCardType(DashboardItemType.PAID_UPCOMING_LIVE_CLASS);
                    card.setSectionItems(upComingClasses);
                    dashboardAdapter.notifyItemChanged(index);
                }
                else {
                    // remove if there is no upcoming classes
                    dashboardItemsList.remove(index);
                    dashboardAdapter.notifyItemRemoved(index);
                }
            }
        }
    }

    private void getPopularVideosList() {
        // The course id is sent as a string; success arrives in onAPIResponse under
        // GET_POPULAR_VIDEOS, and errors under the same tag go to removeItem.
        new DashboardManager(new DashboardParser(), this).getPopularVideosList("GET_POPULAR_VIDEOS", "" + QuavodorApplication.getInstance().getCourseId());
    }

    private void getActiveTests() {
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // The string 2 is passed to the manager as is; the answer comes back as
        // get_active_test_list_tag and is applied by onActiveTestApiResponse.
        new TestManager(new TestParser(), this).getActiveTestForCourse("get_active_test_list_tag", courseId, "2");
    }

    private void getCurrentMonthAttendance() {
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // First of three chained attendance requests: its response creates attendanceData and
        // triggers fetchCurrentMonthAttendanceTillDate, whose response in turn triggers
        // fetchTotalAttendance.
        new LiveClassManager(new LiveClassParser(), this).getCurrentMonthAttendance("get_current_month_attendance", courseId + "", subjectIds);
    }

    private void fetchCurrentMonthAttendanceTillDate() {
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // Second step; it is called only from the get_current_month_attendance response, so
        // attendanceData already exists when its own response arrives.
        new LiveClassManager(new LiveClassParser(), this).fetchAttendanceTillDate("GET_CURRENT_MONTH_ATTENDANCE_TILLDATE_TAG", courseId + "", subjectIds);
    }

    private void fetchTotalAttendance() {
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // Last step; its response completes attendanceData and converts the attendance loader
        // card.
        new LiveClassManager(new LiveClassParser(), this).fetchTotalAttendance("attendence_request_tilldate_tag", courseId + "", subjectIds);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, when the adapter may not exist yet because
        // the card list waits for the banner callback; the null check below skips the refresh in
        // that case.
        refreshRecentlyStudied();
    }

    //Refreshes the recently studied card whenever the screen is resumed.
    private void refreshRecentlyStudied() {
        if (dashboardAdapter != null)
            dashboardAdapter.refreshRecentStudied();
    }

    /**
     * Here we are initialize UI elements with xml id
     *
     * @param view parent tree view
     */
    private void iniViews(View view) {
        // Every id here must exist in fragment_dashboard, because the click and scroll listeners
        // use these views without null checks.
        rvDashboard = view.findViewById(R.id.rvDashboard);
        progressBarRv = view.findViewById(R.id.progressBarRv);
        mIconSearchIv = view.findViewById(R.id.searchIconIv);
        ivProfile = view.findViewById(R.id.ivProfile);
        llOngoingView = view.findViewById(R.id.llOngoingView);
        ivClassImage = view.findViewById(R.id.ivClassImage);
        btnEnterClass = view.findViewById(R.id.btnEnterClass);
        tvChapterName = view.findViewById(R.id.tvChapterName);
        // After the listeners are set, the host is cast to DashboardActivity, so this fragment
        // must be hosted by that activity.
        setOnClickListeners();
        ((DashboardActivity) getActivity()).showStickyInAppNotification(new DashboardActivity.DashboardCardChange() {
            @Override
            public void onChange(int bottomPadding) {
                // The padding callback can arrive after the fragment has left its activity, so
                // both the activity and the list are checked first.
                if (getActivity() != null && rvDashboard != null) {
                    // Only the bottom padding changes, letting the last cards scroll clear of the
                    // notification.
                    rvDashboard.setPadding(0, 0, 0, bottomPadding);
                }
            }
        });
    }

    private void setOnClickListeners() {
        mIconSearchIv.setOnClickListener(mClickListener);
        ivProfile.setOnClickListener(mClickListener);
    }

    private void setUpToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setNavigationIcon(R.drawable.ic_dashboard_menu);
        // mSpinnerTv is an inherited field, assigned from inside the toolbar before the toolbar is
        // handed to the inherited navigation setup.
        mSpinnerTv = toolbar.findViewById(R.id.tvSpinnerText);
        setUpNavigationView(view, toolbar);
        setCoursesInNavigationViewMenu();
    }

    /**
     * Get Subject List which is previously store in db
     * If not exist then open the authentication screen.
     */

    private void fetchDataFromDb() {
        // The course id is turned into a string for this lookup, and the result may be null or
        // empty.
        subjectsList = new ContentManager().getSubjectsForCourse(QuavodorApplication.getInstance().getCourseId() + "");
        if (subjectsList!=null&&!subjectsList.isEmpty()) {
            int courseId= QuavodorApplication.getInstance().getCourseId();
            subjectIds = new ProductManager().getPurchasedLiveClassSubjectIds(courseId);
        } else {
            // subjectIds is left unset on this path.
            openActivityClearTask(AuthenticationActivity.class, null);
        }
    }

    /**
     * Prepare data as per UI and show on list item
     */
    private void setUpDataList(ArrayList<PromotionalData> promotionalDataArrayList) {
        // Runs once, inside the banner callback, and appends to dashboardItemsList; the adapter is
        // created only at the end, so no notify calls are needed while building.
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        // The trial header needs the bypass flag off, a subscription status of zero or less, and
        // both stored trial start and end times non-empty.
        if (!FirebaseRemoteConfig.getInstance().getBoolean("bypass_free_trial") && data.getSubscriptionStatus() <= 0 && !TextUtils.isEmpty(SharedPrefUtils.getFreeTrialStartTime()) && !TextUtils.isEmpty(SharedPrefUtils.getFreeTrialEndTime())) {
            AppData freeTrialData = new AppData();
            freeTrialData.setMnCardType(DashboardItemType.TOP_HEADER_FREE_TRIAl);
            dashboardItemsList.add(freeTrialData);
        }
        // The order in which cards are added is the order shown: free trial, live-class loader,
        // attendance loader (paid live-class users only), recently studied, course, subjects,
        // banner, question of the day, active-test loader, popular-video loader, expert help,
        // more-features header, share, rate.
        SectionCard liveClassCard = new SectionCard<LiveClassData>();
        // Every live-class path looks for this card type, so it is added whether or not the user
        // has paid.
        liveClassCard.setMnCardType(DashboardItemType.LIVE_CLASS_LOADER);
        dashboardItemsList.add(liveClassCard);
        if (isLiveClassPaidUser) {
            // Only paid live-class users get this placeholder; onAttendanceApiRsponse later finds
            // it by type.
            AttendanceCard attendanceCard = new AttendanceCard();
            attendanceCard.setMnCardType(DashboardItemType.ATTENDANCE_SHIMMER_LOADER);
            dashboardItemsList.add(attendanceCard);
        }
        // Up to five recent items are requested, and the card is left out when none exist.
        ArrayList<QuickLinkData> recentStudiesList = getRecentStudied();
        //if Recently Studied videos is not empty or null than show it
        if (recentStudiesList != null && recentStudiesList.size() > 0) {
            SectionCard sectionItem = new SectionCard<QuickLinkData>();
            sectionItem.setMnCardType(DashboardItemType.RECENTLY_STUDIED);
            sectionItem.setSectionItems(recentStudiesList);
            dashboardItemsList.add(sectionItem);
        }

        AppData myCourseAppData = new AppData();
        myCourseAppData.setMnCardType(DashboardItemType.SUBJECT_HEADER);
        AppData subjectsAppData = new AppData();
        subjectsAppData.setMnCardType(DashboardItemType.SUBJECT);
        // The SUBJECT card carries the subject list loaded by fetchDataFromDb.
        subjectsAppData.setData(subjectsList);

        //Add Course card and subject card in list
        dashboardItemsList.add(myCourseAppData);
        //Add subject in to adapter data
        dashboardItemsList.add(subjectsAppData);

        //Add Promotional banner
        if (promotionalDataArrayList != null && promotionalDataArrayList.size() > 0) {
            // The banner card appears only when the callback supplied at least one promotion.
            SectionCard sectionItem = new SectionCard<PromotionalData>();
            sectionItem.setMnCardType(DashboardItemType.PREMIUM_COURSES);
            sectionItem.setSectionItems(promotionalDataArrayList);
            dashboardItemsList.add(sectionItem);
        }

        //add QOD card
        TestQuestionData qodCardData = getQuestionOfTheDayCardData();
        // Added only when a cached question exists and is inside its validity window.
        if (qodCardData != null) {
            dashboardItemsList.add(qodCardData);
        }

        // Placeholder for onActiveTestApiResponse, which finds it by ACTIVE_TESTS_SHIMMER_LOADER.
        SectionCard activeTestCard = new SectionCard<AppData>();
        activeTestCard.setMnCardType(DashboardItemType.ACTIVE_TESTS_SHIMMER_LOADER);
        dashboardItemsList.add(activeTestCard);

        //add loader to load pop videos
        SectionCard sectionItem = new SectionCard<PromotionalData>();
        // Placeholder converted by the GET_POPULAR_VIDEOS response; each loader type must be
        // distinct because getIndexOfCard returns only the first match.
        sectionItem.setMnCardType(DashboardItemType.POPULAR_VIDEOS_LOADER);
        dashboardItemsList.add(sectionItem);

        AppData expertHelpAppData = new AppData();
        expertHelpAppData.setMnCardType(DashboardItemType.ON_DEMAND_FEATURE);
        dashboardItemsList.add(expertHelpAppData);

        AppData toolsAppData = new AppData();
        toolsAppData.setMnCardType(DashboardItemType.MORE_FEATURE_HEADER);
        AppData shareAppData = new AppData();
        shareAppData.setMnCardType(DashboardItemType.MORE_FEATURE_SHARE);
        AppData rateAppData = new AppData();
        rateAppData.setMnCardType(DashboardItemType.MORE_FEATURE_RATE);
        //Add in data list
        dashboardItemsList.add(toolsAppData);
        dashboardItemsList.add(shareAppData);
        dashboardItemsList.add(rateAppData);

        //initialize adaper to RecyclerView
        setAdapter();
    }

    /**
     * @return Recently studied from Database
     */
    private ArrayList<QuickLinkData> getRecentStudied() {
        List<QuickLinkData> recentlyStudied = new QuickLinkManager().getRecentStudied(5L);
        // The cast needs the manager to return an ArrayList or null; any other List type throws
        // ClassCastException.
        return recentlyStudied != null ? (ArrayList<QuickLinkData>) recentlyStudied : null;
    }

    private void setAdapter() {
        setLayoutManager(initializeLayoutManager());
        // The adapter gets the same list reference the callbacks edit, which is why they notify it
        // by index after each change.
        dashboardAdapter = new DashboardAdapter(getActivity(), dashboardItemsList, this);
        rvDashboard.setAdapter(dashboardAdapter);
        // Always true after setLayoutManager installed a GridLayoutManager; the check only guards
        // the cast.
        if (rvDashboard.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager gridLManager = (GridLayoutManager) rvDashboard.getLayoutManager();
            // Added once, when the adapter is created.
            rvDashboard.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // While the first card is visible the bar is hidden; further down it shows
                    // only once an ongoing paid class has been stored.
                    if(gridLManager.findFirstVisibleItemPosition() == 0) {
                        llOngoingView.setVisibility(View.GONE);
                    }
                    else if(ongoingClassData != null && showOnGoingClassBottomView) {
                        // Text, image and click listener are set again on every scroll event while
                        // the bar is shown.
                        llOngoingView.setVisibility(View.VISIBLE);
                        tvChapterName.setText(ongoingClassData.getClassTitle());
                        ivClassImage.setImageUrl(ongoingClassData.getChapterImageUrl(),QuavodorApplication.getInstance().getImageLoader());
                        btnEnterClass.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the ongoing class's attendee URL in a custom tab.
                                AppUtils.openCustomTabs(ongoingClassData.getsMapAttendeeURL(),getContext());
                            }
                        });
                    }
                }
            });
        }
    }

    private void setLayoutManager(GridLayoutManager manager) {
        // Fixed size tells RecyclerView that card changes do not alter the list's own dimensions.
        rvDashboard.setNestedScrollingEnabled(true);
        rvDashboard.setHasFixedSize(true);
        rvDashboard.setLayoutManager(manager);
    }

    private GridLayoutManager initializeLayoutManager() {
        // Six spans, with every card taking all six, so the grid lays cards out as a single
        // full-width column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                getDashboardItemType(position);
                // every card takes the full width
                return 6;
            }
        });
        return layoutManager;
    }

    private int getDashboardItemType(int position) {
        // Stays -1 when the position is out of range or reading the card type throws.
        int mItemType = -1;
        try {
            mItemType = dashboardItemsList.get(position).getMnCardType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mItemType;
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Popular-video, active-test and attendance failures are handled here. Removing the loader
        // card keeps the spinner from running forever. Other tags are ignored.
        switch (tag) {
            // removeItem takes a card type and removes the first card of that type, so this
            // argument is matched against getMnCardType values, not used as a position.
            case "GET_POPULAR_VIDEOS":
                removeItem(19);
                break;
            default:
                // Every other tag goes to removeTestOrAttendanceLoader, which ignores the tags it
                // does not list.
                removeTestOrAttendanceLoader(tag);
                break;
        }
    }

    private void removeTestOrAttendanceLoader(String tag) {
        // The three attendance tags share one removal, so a failure at any step of the chain drops
        // the same card.
        switch (tag) {
            case "get_active_test_list_tag":
                removeItem(10);
                break;
            case "get_current_month_attendance":
            case "GET_CURRENT_MONTH_ATTENDANCE_TILLDATE_TAG":
            case "attendence_request_tilldate_tag":
                removeItem(20);
                break;
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Parsing failures get the same per-tag handling as server errors.
        switch (tag) {
            case "GET_POPULAR_VIDEOS":
                removeItem(19);
                break;
            default:
                removeTestOrAttendanceLoader(tag);
                break;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // A null response is ignored entirely, leaving any placeholder in place.
        if (appData != null) {
            if (appData.isSucceeded()) {

                // Tags with no case here, such as the free-trial request, do nothing on success.
                switch (tag) {
                    case "GET_POPULAR_VIDEOS":
                        // The parsed data must be an ArrayList for this tag; a non-empty list
                        // turns the loader into POPULAR_VIDEOS in place, an empty one removes it.
                        List popularVideos = (ArrayList) appData.getData();
                        int popularVideosIndex = getIndexOfCard(DashboardItemType.POPULAR_VIDEOS_LOADER);
                        if (popularVideosIndex != -1 && dashboardItemsList != null) {
                            if (!popularVideos.isEmpty()) {
                                SectionCard card = (SectionCard) dashboardItemsList.get(popularVideosIndex);
                                card.setMnCardType(DashboardItemType.POPULAR_VIDEOS);
                                card.setSectionItems(popularVideos);
                                dashboardAdapter.notifyItemChanged(popularVideosIndex);
                            } else {
                                //remove tabs if there is no videos
                                dashboardItemsList.remove(popularVideosIndex);
                                dashboardAdapter.notifyItemRemoved(popularVideosIndex);
                            }
                        }
                        break;
                    case "get_active_test_list_tag":
                        onActiveTestApiResponse(appData);
                        break;
                    case "get_current_month_attendance":
                        // A fresh AttendanceData replaces any earlier one, so a repeated chain
                        // starts clean.
                        attendanceData = new AttendanceData();
                        LinkedHashMap currentMonthAttendanceDataHashMap = (LinkedHashMap) appData.getData();
                        attendanceData.setCurrentMonthAttendanceDataHashMap(currentMonthAttendanceDataHashMap);
                        // The next request is sent only after this part is stored, which keeps the
                        // three parts in order.
                        fetchCurrentMonthAttendanceTillDate();
                        break;
                    case "GET_CURRENT_MONTH_ATTENDANCE_TILLDATE_TAG":
                        LinkedHashMap currentMonthAttendanceTillDateDataHashMap = (LinkedHashMap) appData.getData();
                        // attendanceData was created by the previous step, the only place this
                        // request is sent from.
                        attendanceData.setCurrentMonthAttendanceTillDateDataHashMap(currentMonthAttendanceTillDateDataHashMap);
                        fetchTotalAttendance();
                        break;
                    case "attendence_request_tilldate_tag":
                        LinkedHashMap totalAttendanceDataHashMap = (LinkedHashMap) appData.getData();
                        attendanceData.setTotalAttendanceDataHashMap(totalAttendanceDataHashMap);
                        // All three maps are set at this point, so the card can be converted.
                        onAttendanceApiRsponse(attendanceData);
                        break;
                    // The report response is accepted and the dashboard is left unchanged.
                    case "GET_STUDENT_ATTENDANCE_REPORT":
                        break;

                }
            } else {
                // On an unsuccessful response only the test and attendance loaders are removed by
                // tag, then the response goes to the inherited handleCommonErrors.
                removeTestOrAttendanceLoader(tag);
                handleCommonErrors(appData);
            }
        }
    }

    private int getIndexOfCard(int cardType) {
        // Linear scan that returns the first card of the given type, or -1 when none exists or the
        // list is null; with cards LIVE_CLASS_LOADER, SUBJECT_HEADER, SUBJECT, a lookup of SUBJECT
        // returns 2.
        int index = -1;
        if (dashboardItemsList != null) {
            for (int i = 0; i < dashboardItemsList.size(); i++) {
                if (dashboardItemsList.get(i).getMnCardType() == cardType) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void onActiveTestApiResponse(AppData appData) {
        // Unchecked cast: the parser must put an ArrayList or null in the data.
        ArrayList<AppData> activeTestList = (ArrayList<AppData>) appData.getData();
        // A non-empty response turns the active-test placeholder into ACTIVE_TESTS. A null or
        // empty list removes it.
        int activeTestCardIndex = getIndexOfCard(DashboardItemType.ACTIVE_TESTS_SHIMMER_LOADER);
        // If no placeholder remains, the response is dropped.
        if (activeTestCardIndex != -1) {
            if (activeTestList == null || activeTestList.isEmpty()) {
                //remove card
                dashboardItemsList.remove(activeTestCardIndex);
                dashboardAdapter.notifyItemRemoved(activeTestCardIndex);
            } else {
                // The card keeps its position and only its type and items change, so one
                // notifyItemChanged is enough.
                SectionCard card = (SectionCard) dashboardItemsList.get(activeTestCardIndex);
                card.setMnCardType(DashboardItemType.ACTIVE_TESTS);
                card.setSectionItems(activeTestList);
                dashboardAdapter.notifyItemChanged(activeTestCardIndex);
            }
        }
    }

    private void onAttendanceApiRsponse(AttendanceData attendanceData) {
        // The attendance placeholder becomes ATTENDANCE once all three attendance parts have
        // arrived.
        int index = getIndexOfCard(DashboardItemType.ATTENDANCE_SHIMMER_LOADER);
        // Found by type because earlier removals can shift positions.
        if (index != -1) {
            if (attendanceData == null) {
                //remove card
                dashboardItemsList.remove(index);
                dashboardAdapter.notifyItemRemoved(index);
            } else {
                // The placeholder was created as an AttendanceCard in setUpDataList, which this
                // cast relies on.
                AttendanceCard studyAnalyticsCard = (AttendanceCard) dashboardItemsList.get(index);
                studyAnalyticsCard.setMnCardType(DashboardItemType.ATTENDANCE);
                studyAnalyticsCard.setAttendancData(attendanceData);
                dashboardAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void getAttendanceReport() {
        // Called by the adapter through AttendanceReportListener; the answer comes back under
        // GET_STUDENT_ATTENDANCE_REPORT.
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // Sends the current time in milliseconds as a string, followed by 0 and 10.
        new LiveClassManager(new LiveClassParser(), this).getStudentAttendanceReport("GET_STUDENT_ATTENDANCE_REPORT", courseId + "", subjectIds, String.valueOf(System.currentTimeMillis()), 0, 10);

    }

    private void removeItem(int cardType) {
        // The card is looked up by type each time, so calling this for a card already removed does
        // nothing.
        int index = getIndexOfCard(cardType);
        // Removal needs both the list and the adapter; if either is missing nothing happens.
        if (index != -1 && dashboardItemsList != null && dashboardAdapter != null) {
            dashboardItemsList.remove(index);
            dashboardAdapter.notifyItemRemoved(index);
        }
    }

    private TestQuestionData getQuestionOfTheDayCardData() {
        TestQuestionData questionOfTheDayData = null;
        try {
            // Reads the question cached by DashboardTestQuestionFragment from its cache file; an
            // IOException leaves the result null and the card is left out.
            questionOfTheDayData = (TestQuestionData) new TestManager().getDeSerializedBeanObject(getActivity(), DashboardTestQuestionFragment.DASHBOARD_TEST_QUESTION_CACHE_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The cached question is shown only while TestUtils reports it valid for its start and end
        // dates; otherwise null is returned.
        if (questionOfTheDayData != null && TestUtils.getTestValidityStatus(questionOfTheDayData.getStartDate(), questionOfTheDayData.getEndDate())) {
            questionOfTheDayData.setMnCardType(DashboardItemType.QUESTION_OF_THE_DAY);
            return questionOfTheDayData;
        } else
            return null;
    }
}
