/*
 * Builds the detail screen for one free live class by chaining network requests, with each
 * response arriving in onAPIResponse under its request tag and starting the next call. The chain
 * runs from class detail (the intent extras) to the first session's professor, then to its
 * enrolled count, which draws the list once. It then goes on to that professor's testimonials and
 * their authors' profiles, which rebuild the list again. Every draw goes through setAdapter and
 * setupDataList, which turn the shared sessionDataList, selectedLiveClass and
 * passedAllFreemiumLiveClasses state into a card list for a freshly created adapter. A broadcast
 * receiver, registered only when the intent carried extras and removed in onDestroy, patches cards
 * and the enrol button as live-class notifications arrive.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumAdapter;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassCard;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.data.TestimonialsData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class FreeLiveClassDetailActivity extends BaseActivity implements OnAPIResponseListener, LiveClassNotificationListener {
    private ProgressBar progressBar;
    private TextView tvEnrollMe;
    private CardView cvEnrollMe;
    private RecyclerView rcvLiveClassDetail;
    private LiveClassFreemiumAdapter classFreemiumAdapter;
    /**
     * Cards in display order, holding session clones and numbered FreeLiveClassCard markers;
     * setAdapter clears and refills it on every draw, so indexes are only valid until the next
     * draw.
     */
    private ArrayList<FreeLiveClassItem> freeLiveClassItemList = new ArrayList<>();
    /**
     * Response of the class-detail request; only element 0 is ever read, and it is the source of
     * every cloned card.
     */
    private List<FreemiumFreeLiveClassData> sessionDataList;
    /**
     * Other classes used for the upcoming section and tagged with professor data by
     * setProfessorDataDetail; it stays null unless a SESSION_DATA_BY_COURSEID response arrives.
     */
    private ArrayList<FreemiumFreeLiveClassData> passedAllFreemiumLiveClasses;
    /**
     * Same object as sessionDataList.get(0), so enrol status and counts written to one are seen
     * through the other.
     */
    private FreemiumFreeLiveClassData selectedLiveClass;
    private ArrayList<TestimonialsData> testimonialsDataArrayList;
    private FreemiumFreeLiveClassData whatYouWillLearnData;
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;
    private boolean isShowCardAnimation = true;
    private String allTestIds;

    /**
     * Grid width on 10-inch tablets; half-width cards take SPAN_COUNT / 2 = 3 spans, so two fit
     * per row.
     */
    int SPAN_COUNT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is cleared before the layout is inflated, so no card can survive into a fresh
        // draw.
        freeLiveClassItemList.clear();
        intiUi();
        // Registration and the screen-view event happen only when extras exist, because
        // getLiveClassDetail has already called finish() otherwise.
        if (getLiveClassDetail()){
            registerReceiverForNotification();
            sendWEScreenView("Freemium Live class");
        }
    }

    private void intiUi() {
        setContentView(R.layout.activity_live_classes_teacher_profile_detail);
        rcvLiveClassDetail = findViewById(R.id.rcvLiveClassDetail);
        tvEnrollMe = findViewById(R.id.tvEnrollMe);
        cvEnrollMe = findViewById(R.id.cvEnrollMe);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvLiveClassDetail.setLayoutManager(layoutManager);
        // The animator set here is replaced by null on the next line, so the list ends up with no
        // item animator and refreshes without change animations.
        rcvLiveClassDetail.setItemAnimator(new DefaultItemAnimator());
        rcvLiveClassDetail.setItemAnimator(null);
        rcvLiveClassDetail.setNestedScrollingEnabled(true);
        rcvLiveClassDetail.setHasFixedSize(false);
        progressBar = findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(this,progressBar);
    }

    private boolean getLiveClassDetail() {
        // The progress bar stays up until onAPIResponse or an error callback hides it.
        showProgressBar(progressBar);
        if (getIntent().getExtras() != null) {
            // Bundle.getInt yields 0 for an absent key, so a missing id reaches the request as 0
            // rather than failing here.
            int classId = getIntent().getExtras().getInt("classId");
            int courseId = getIntent().getExtras().getInt("courseId");
            int subjectId = getIntent().getExtras().getInt("subjectId");
            //Get class details
            new FreeLiveClassManager(new FreeLiveClassParser(), this).getLiveClassesDetail("req_tag_live_class_details", classId, courseId, subjectId);
            return true;
        } else {
            showLongToast("Invalid Bundle");
            finish();
            return false;
        }
    }

    private void getLiveClassProfProfileDetail() {
        showProgressBar(progressBar);
        // Requires a non-empty sessionDataList; the only caller runs after the empty case has been
        // rejected.
        int professorId = sessionDataList.get(0).getProfessorId();
        new FreeLiveClassManager(new FreeLiveClassParser(), this).getLiveClassDetailAndTeacherProfile(professorId, "req_tag_get_live_class_teacher_profile_V2");

    }

    private void getEnrolledStudet() {
        Set<Integer> classIds = new HashSet<>();
        classIds.add(selectedLiveClass.getClassId());
        // The parser is given the set of class ids to expect, while the request sends the same
        // single id as a string; the reply comes back under GET_ENROLLED_STUDENT_COUNT.
        new FreeLiveClassManager(new FreeLiveClassParser(classIds), this).getEnrolledStudentsInClasses("GET_ENROLLED_STUDENT_COUNT", selectedLiveClass.getClassId() + "");
    }

    private void getTestStats() {

        String subjectId = QuavodorApplication.getInstance().getLoggedInUserId() + "";
        TestManager testManager = new TestManager(new TestParser(), this);

    }

    private void getProfessorProfile() {
        if (passedAllFreemiumLiveClasses != null && !passedAllFreemiumLiveClasses.isEmpty()) {
            // Orders classes by ascending start time so the professor ids below are collected in
            // the order their classes begin.
            Collections.sort(passedAllFreemiumLiveClasses, new Comparator<FreemiumFreeLiveClassData>() {
                @Override
                public int compare(FreemiumFreeLiveClassData o1, FreemiumFreeLiveClassData o2) {
                    Date o1Time = new Date(o1.getStartTime());
                    Date o2Time = new Date(o2.getStartTime());
                    return o1Time.compareTo(o2Time);
                }
            });
            List<Integer> teachersId = new ArrayList<>();
            // Deduplicates while keeping first-seen order, e.g. professors [7, 3, 7] give the list
            // [7, 3] and the string "7,3".
            for (FreemiumFreeLiveClassData freemiumFreeLiveClassData : passedAllFreemiumLiveClasses) {
                if (!teachersId.contains(freemiumFreeLiveClassData.getProfessorId()))
                    teachersId.add(freemiumFreeLiveClassData.getProfessorId());
            }
            String professorIds = "";
            if (!teachersId.isEmpty())
                professorIds = TextUtils.join(",", teachersId);
            if (!TextUtils.isEmpty(professorIds)) {
                showProgressBar(progressBar);
                // The reply is handled under req_tag_get_live_class_teacher_profile_v2_deteail,
                // which fills in professor data for every listed class and then redraws.
                new FreeLiveClassManager(new FreeLiveClassParser(), this).getLiveClassTeacherProfile(professorIds, "req_tag_get_live_class_teacher_profile_v2_deteail");
            }
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        // Hidden once on every response; each branch that starts another request shows it again,
        // so the bar tracks the chain until it ends.
        hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "req_tag_live_class_details":
                        sessionDataList = (List<FreemiumFreeLiveClassData>) appData.getData();

                        if (sessionDataList == null || sessionDataList.isEmpty()) {
                            showShortToast("Invalid class");
                            // An empty detail result closes the screen, and the chain stops here.
                            onBackPressed();
                        } else {
                            selectedLiveClass = sessionDataList.get(0);
                            getLiveClassProfProfileDetail();
                        }
                        break;

                    case "req_tag_get_live_class_teacher_profile_V2":
                        // Attaches the professor to the first session before the count request,
                        // because getTestimonialsData later needs that professor's teacher id.
                        setProfessorData(appData);
                        showProgressBar(progressBar);
                        getEnrolledStudet();
                        break;

                    case "GET_ENROLLED_STUDENT_COUNT":
                        handleEnrolledStudentCount(appData);
                        break;

                    case "req_tag_enroll_me":
                        if (selectedLiveClass != null) {
                            // The response object itself is cast to EnrollMe rather than its
                            // getData() value.
                            EnrollMe enrollMe = (EnrollMe) appData;
                            showShortToast("Congratulations! You have successfully Registered.");
                            setEnrollBtnStatus();
                            hideButton();
                            // Redraws only the selected class's card in the existing adapter
                            // instead of rebuilding the whole list.
                            classFreemiumAdapter.refreshData(selectedLiveClass.getClassId(), null);
                        }
                        break;
                    case "req_tag_live_class_quiz_ids":
                        getTestList((String) appData.getData());
                        break;
                    case "get_test_list_tag":
                        handleTestListResponse(appData);
                        break;
                    case "get_test_stats_tag":
                        onTestStatsApiResponse(appData);
                        // Testimonials are requested only after the test stats reply has been
                        // passed on.
                        getTestimonialsData();
                        break;
                    case "SESSION_DATA_BY_COURSEID":
                        passedAllFreemiumLiveClasses = (ArrayList<FreemiumFreeLiveClassData>) appData.getData();
                        getProfessorProfile();
                        break;
                    case "REQ_TAG_TESTIMONIALS":
                        testimonialsDataArrayList = (ArrayList<TestimonialsData>) appData.getData();
                        if (testimonialsDataArrayList != null && !testimonialsDataArrayList.isEmpty()) {
                            ArrayList<Integer> userIds = new ArrayList<>();
                            for (TestimonialsData testimonialData : testimonialsDataArrayList) {
                                userIds.add(testimonialData.getUserId());
                            }
                            // User ids keep duplicates, since one author may have several
                            // testimonials; the request is sent with the id list itself.
                            String usersIds = TextUtils.join(",", userIds);
                            showProgressBar(progressBar);
                            new FreeLiveClassManager(new FreeLiveClassParser(), this).getUserBasicProfile("REQ_TAG_USER_BASIC_PROFILE", userIds);
                        } else {
                            // With no testimonials there are no profiles to fetch, so the list is
                            // redrawn directly.
                            getAllFreemiumLiveClasses();
                        }
                        break;
                    case "REQ_TAG_USER_BASIC_PROFILE":
                        HashMap<Integer, NewProfileData> newProfileMap = (HashMap<Integer, NewProfileData>) appData.getData();
                        // Profiles are matched back by user id; an id missing from the map sets a
                        // null profile on that testimonial.
                        for (int index = 0; index < testimonialsDataArrayList.size(); index++) {
                            TestimonialsData testimonialsData = testimonialsDataArrayList.get(index);
                            testimonialsData.setUserProfileData(newProfileMap.get(testimonialsData.getUserId()));
                        }
                        getAllFreemiumLiveClasses();
                        break;
                    case "req_tag_get_live_class_teacher_profile_v2_deteail":
                        // Professor data is attached before the redraw so the upcoming-class cards
                        // built by setupDataList carry it.
                        setProfessorDataDetail(appData);
                        setAdapter();
                        break;
                }
            } else {
                if (requestTag == "req_tag_live_class_quiz_ids") {
                    showProgressBar(progressBar);
                    getTestimonialsData();
                } else {
                    handleCommonErrors(appData);
                }
            }
        }
    }

    private void getTestIdsFromQuizIds() {

    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        // Network and parse failures end the request chain here: the bar is hidden and nothing
        // further is requested.
        hideProgressBar(progressBar);
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressBar(progressBar);
        showShortToast(e.getMessage());
    }

    private void handleEnrolledStudentCount(AppData appData) {
        HashMap<Integer, Integer> enrolledStudentMap = (HashMap<Integer, Integer>) appData.getData();
        if (enrolledStudentMap != null && !enrolledStudentMap.isEmpty()) {
            // Counts are written onto the sessionDataList objects, and setupDataList clones them,
            // so the new values reach every card built afterwards.
            for (FreemiumFreeLiveClassData liveClassData : sessionDataList) {
                Integer iEnrolledStudentCount = enrolledStudentMap.get(liveClassData.getClassId());
                if (iEnrolledStudentCount != null) {
                    // At or below 10% enrolment, show a tenth of the attendee limit instead
                    if (liveClassData.getAttendeeLimit() > 0 && (iEnrolledStudentCount * 100)/liveClassData.getAttendeeLimit() <= 10) {
                        // With a limit of 200 and 15 enrolled, 15 * 100 / 200 = 7 in integer math,
                        // which is at most 10, so the count shown becomes 200 / 10 = 20. With a
                        // limit of 8 the ratio test can pass but the count is left as it is. A
                        // limit of 0 skips the test and avoids dividing by zero.
                        if (liveClassData.getAttendeeLimit() > 10) {
                            iEnrolledStudentCount = (liveClassData.getAttendeeLimit() / 10);
                        }
                    }
                        liveClassData.setInterestedStudentCount(iEnrolledStudentCount);
                }
            }
        }
        // First draw of the list, made once professor and enrolment data are known.
        setAdapter();
        // The second chain: testimonials, then their authors' profiles, then the list again.
        getTestimonialsData();
    }

    private void setProfessorData(AppData appData) {
        HashMap<Integer, ProfessorData> professorMap = (HashMap<Integer, ProfessorData>) appData.getData();
        if (professorMap != null && !professorMap.isEmpty()) {
            if (sessionDataList != null && !sessionDataList.isEmpty()) {
                FreemiumFreeLiveClassData liveClassData = sessionDataList.get(0);
                // Only the first session gets a professor, and only when its id is positive; an id
                // absent from the map sets null.
                if (liveClassData != null && liveClassData.getProfessorId() > 0)
                    liveClassData.setProfessorData(professorMap.get(liveClassData.getProfessorId()));
            }
        }

    }

    private FreemiumFreeLiveClassData cloneSessionData(FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        // Builds a separate object so each card can carry its own card type without changing the
        // card type of the shared session entry it was copied from.
        FreemiumFreeLiveClassData tempData = new FreemiumFreeLiveClassData();
        tempData.setClassId(freemiumFreeLiveClassData.getClassId());
        tempData.setBatchId(freemiumFreeLiveClassData.getBatchId());
        tempData.setTitle(freemiumFreeLiveClassData.getTitle());
        tempData.setDuration(freemiumFreeLiveClassData.getDuration());
        tempData.setStartTime(freemiumFreeLiveClassData.getStartTime());
        tempData.setClassEndTimeInMillis(freemiumFreeLiveClassData.getClassEndTimeInMillis());
        tempData.setCurrentTimeInMillis(freemiumFreeLiveClassData.getCurrentTimeInMillis());
        tempData.setChapterName(freemiumFreeLiveClassData.getChapterName());
        tempData.setResRecordingUrl(freemiumFreeLiveClassData.getResRecordingUrl());
        tempData.setMnRecordingUrl(freemiumFreeLiveClassData.getMnRecordingUrl());
        tempData.setCourseId(freemiumFreeLiveClassData.getCourseId());
        tempData.setSubjectId(freemiumFreeLiveClassData.getSubjectId());
        tempData.setChapterId(freemiumFreeLiveClassData.getChapterId());
        tempData.setDescription(freemiumFreeLiveClassData.getDescription());
        tempData.setImage(freemiumFreeLiveClassData.getImage());
        tempData.setProfessorId(freemiumFreeLiveClassData.getProfessorId());
        tempData.setSmapId(freemiumFreeLiveClassData.getSmapId());
        tempData.setSmapClassId(freemiumFreeLiveClassData.getSmapClassId());
        tempData.setSmapAttendeeUrl(freemiumFreeLiveClassData.getSmapAttendeeUrl());
        tempData.setAttendeeLimit(freemiumFreeLiveClassData.getAttendeeLimit());
        tempData.setInterestedStudentCount(freemiumFreeLiveClassData.getInterestedStudentCount());
        tempData.setStudentMapToClass(freemiumFreeLiveClassData.getStudentMapToClass());
        tempData.setQuizId(freemiumFreeLiveClassData.getQuizId());
        // The professor value read here is passed straight to the new object, so the clone shows
        // whatever professor data the source had when it was cloned.
        tempData.setProfessorData(freemiumFreeLiveClassData.getProfessorData());
        tempData.setCardType(freemiumFreeLiveClassData.getCardType());
        tempData.setGuestUrl(freemiumFreeLiveClassData.getGuestUrl());
        tempData.setNotesUrl(freemiumFreeLiveClassData.getNotesUrl());
        tempData.setDesktopThumbnailUrl(freemiumFreeLiveClassData.getDesktopThumbnailUrl());
        tempData.setHasMnRecording(freemiumFreeLiveClassData.getHasMnRecording());
        tempData.setClassLanguage(freemiumFreeLiveClassData.getClassLanguage());
        tempData.setBatchName(freemiumFreeLiveClassData.getBatchName());
        return tempData;
    }

    private void setupDataList() {
        freeLiveClassItemList.clear();
        // Two copies of the same session head the list, as the detail card and the enrolment card.
        FreemiumFreeLiveClassData freemiumFreeLiveClassData = cloneSessionData(sessionDataList.get(0));
        freemiumFreeLiveClassData.setCardType(LiveClassFreemiumItemType.TEACHER_PROFILE_DETAIL_CARD);
        freeLiveClassItemList.add(freemiumFreeLiveClassData);
        freemiumFreeLiveClassData = cloneSessionData(sessionDataList.get(0));
        freemiumFreeLiveClassData.setCardType(LiveClassFreemiumItemType.LIVE_CLASS_COURSE_ENROLMENT_CARD);
        freeLiveClassItemList.add(freemiumFreeLiveClassData);

        FreeLiveClassManager FreeLiveClassManager = new FreeLiveClassManager();
        String liveClassStatus = FreeLiveClassManager.getLiveClassStatus(sessionDataList.get(0));
        // A status card (type 11) is added only when the manager reports exactly "Enter class" for
        // this session.
        if (!TextUtils.isEmpty(liveClassStatus) && liveClassStatus.equals("Enter class")) {
            FreeLiveClassCard freeLiveClassCard = new FreeLiveClassCard(11);
            freeLiveClassItemList.add(freeLiveClassCard);
        }

        FreeLiveClassCard tncFreeLiveClassCard = new FreeLiveClassCard(4);

        FreeLiveClassCard termAndConditionFreeLiveClassCard = new FreeLiveClassCard(5);
        // Either card 4 is shown when the class has been attended, or card 5 is shown for an
        // unattended class that is no longer upcoming. An unattended upcoming class gets neither.
        if (sessionDataList.get(0).getClassAttendedStatus() > 0) {
            freeLiveClassItemList.add(tncFreeLiveClassCard);
        } else {
            if (!isUpcomingClass(sessionDataList.get(0))) {
                freeLiveClassItemList.add(termAndConditionFreeLiveClassCard);
            }
        }
        // Kept in a field because the adapter receives it separately; on 10-inch tablets it is not
        // put into the list itself.
        whatYouWillLearnData = cloneSessionData(sessionDataList.get(0));
        if (!checkIsTablet10Inch()) {
            whatYouWillLearnData.setCardType(LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION);
            freeLiveClassItemList.add(whatYouWillLearnData);
        }
        freemiumFreeLiveClassData = cloneSessionData(sessionDataList.get(0));
        freemiumFreeLiveClassData.setCardType(LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD);
        freeLiveClassItemList.add(freemiumFreeLiveClassData);

        Bundle bundle = getIntent().getExtras();
        if (passedAllFreemiumLiveClasses != null && !passedAllFreemiumLiveClasses.isEmpty()) {
            // The upcoming section needs at least two passed classes. The current class is
            // filtered out below, which alone cannot leave a single-element list with anything to
            // show.
            if (passedAllFreemiumLiveClasses.size() > 1) {
                List<FreemiumFreeLiveClassData> upcomingFreeLiveClassList = new ArrayList<FreemiumFreeLiveClassData>();
                int currentClassId = selectedLiveClass.getClassId();
                for (int i = 0; i < passedAllFreemiumLiveClasses.size(); i++) {
                    if (passedAllFreemiumLiveClasses.get(i) != null) {
                        FreemiumFreeLiveClassData FreemiumFreeLiveClassData = passedAllFreemiumLiveClasses.get(i);
                        // Keeps only dashboard-type entries that have not ended and that are not
                        // the class already shown at the top.
                        if (isLiveClassCard(FreemiumFreeLiveClassData) && isUpcomingClass(FreemiumFreeLiveClassData) && currentClassId != FreemiumFreeLiveClassData.getClassId())
                            upcomingFreeLiveClassList.add(FreemiumFreeLiveClassData);
                    }
                }

                if (!upcomingFreeLiveClassList.isEmpty()) {
                    Collections.sort(upcomingFreeLiveClassList, new Comparator<FreemiumFreeLiveClassData>() {
                        @Override
                        public int compare(FreemiumFreeLiveClassData o1, FreemiumFreeLiveClassData o2) {
                            Date o1Time = new Date(o1.getStartTime());
                            Date o2Time = new Date(o2.getStartTime());
                            return o1Time.compareTo(o2Time);
                        }
                    });

                    // Card 8 heads the upcoming section, followed by the remaining classes sorted
                    // by ascending start time.
                    FreeLiveClassCard freeLiveClassCardLiveClass = new FreeLiveClassCard(8);
                    freeLiveClassItemList.add(freeLiveClassCardLiveClass);
                    freeLiveClassItemList.addAll(upcomingFreeLiveClassList);

                }
            }
        }
    }

    private boolean isLiveClassCard(FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        // An entry qualifies when either its card type or its item type is the dashboard type.
        return freemiumFreeLiveClassData.getCardType() == LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD
                || freemiumFreeLiveClassData.getLiveClassItemType() == LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD;
    }

    private boolean isUpcomingClass(FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        // Both instants come from the class data itself rather than the device clock. With current
        // 1000 and end 5000 the result is true, so a class still running counts as upcoming until
        // its end time.
        Date currentDate = new Date(freemiumFreeLiveClassData.getCurrentTimeInMillis());
        Date futureDate = new Date(freemiumFreeLiveClassData.getClassEndTimeInMillis());
        return currentDate.before(futureDate);
    }

    private void setAdapter() {
        hideProgressBar(progressBar);
        // setupDataList clears the list too; together they guarantee every draw starts from an
        // empty list.
        freeLiveClassItemList.clear();
        setupDataList();
        rcvLiveClassDetail.setNestedScrollingEnabled(true);
        // Set again on each draw after the list is rebuilt; the earlier false from intiUi applies
        // only until the first draw.
        rcvLiveClassDetail.setHasFixedSize(true);
        if (!freeLiveClassItemList.isEmpty()) {
            setLayoutManager();
            // A new adapter is created on every draw, so any adapter reference held from an
            // earlier draw no longer drives the screen.
            classFreemiumAdapter = new LiveClassFreemiumAdapter("DetailPage", rcvLiveClassDetail, FreeLiveClassDetailActivity.this, freeLiveClassItemList, isShowCardAnimation, selectedLiveClass, testimonialsDataArrayList, whatYouWillLearnData);
            rcvLiveClassDetail.setAdapter(classFreemiumAdapter);
            if (isShowCardAnimation)
                animateRecyclerView(rcvLiveClassDetail);
        }
        // Runs even when the list is empty, so the enrol button always reflects the selected class
        // after a draw.
        setEnrollBtnStatus();
    }

    public void setEnrollBtnStatus() {
        // Both views are made visible first, and the rules below then hide the card where needed,
        // so an earlier hide never carries over.
        cvEnrollMe.setVisibility(View.VISIBLE);
        tvEnrollMe.setVisibility(View.VISIBLE);
        if (selectedLiveClass != null && selectedLiveClass.getStudentMapToClass() > 0) {
            tvEnrollMe.setText(getResources().getString(R.string.enrolled));
            cvEnrollMe.setVisibility(View.GONE);
        } else {
            tvEnrollMe.setText(getResources().getString(R.string.enroll_now));
        }

        // The card is also hidden for a past class or a full class. With a limit of 100 and 100
        // interested it hides; because of the count inflation, a limit of 200 with 15 enrolled
        // compares 20 against 200 and stays visible.
        if (new FreeLiveClassManager().isPastClass(selectedLiveClass) || selectedLiveClass.getInterestedStudentCount() >= selectedLiveClass.getAttendeeLimit()) {
            cvEnrollMe.setVisibility(View.GONE);
        }
    }

    public void hideButton() {
        findViewById(R.id.cvEnrollMe).setVisibility(View.GONE);
    }

    private void setLayoutManager() {
        // The layout manager is chosen per draw because setupDataList also changes the card set on
        // 10-inch tablets.
        if (checkIsTablet10Inch()) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(FreeLiveClassDetailActivity.this, SPAN_COUNT);
            rcvLiveClassDetail.setLayoutManager(gridLayoutManager);
            // setAdapter can run several times, so the spacing decoration is added only once to
            // avoid stacking gaps.
            if (rcvLiveClassDetail.getItemDecorationCount() == 0)
                rcvLiveClassDetail.addItemDecoration(new GridSpaceItemDecoration(10));
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int noOfColumn = 1;
                    // An out-of-range position yields -1, which falls to the default branch and
                    // takes the full width.
                    int cardType = getLiveClassItemType(position);
                    switch (cardType) {
                        case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                        case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT:
                        case LiveClassFreemiumItemType.LIVE_CLASS_ATTEND:
                        case LiveClassFreemiumItemType.LIVE_CLASS_NOT_ATTEND:
                        case LiveClassFreemiumItemType.LIVE_CLASS_DOWNLOADS_NOTES:
                            return SPAN_COUNT / 2;
                        default:
                            // noOfColumn is 1, so every other card spans all 6 columns.
                            return SPAN_COUNT / noOfColumn;
                    }
                }
            });
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rcvLiveClassDetail.setLayoutManager(layoutManager);
        }
    }

    public void onClickEnrollMe(View view) {
        if (selectedLiveClass == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        // A request is sent only while the student is not mapped to the class; its reply arrives
        // under req_tag_enroll_me.
        if (selectedLiveClass.getStudentMapToClass() == 0) {
            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
            freeLiveClassManager.enrollMe(selectedLiveClass.getBatchId(), selectedLiveClass.getClassId(), "req_tag_enroll_me");
        }

    }

    private void getTestList(String allTestIds) {
        this.allTestIds = allTestIds;
        // An empty id string skips the test steps and moves straight on to testimonials.
        if (!TextUtils.isEmpty(allTestIds)) {
            showProgressBar(progressBar);
        } else {
            getTestimonialsData();
        }

    }

    public void onTestStatsApiResponse(AppData appData) {

    }

    private void handleTestListResponse(AppData appData) {
        getAllFreemiumLiveClasses();
    }

    private void getTestimonialsData() {
        if (sessionDataList != null && !sessionDataList.isEmpty()) {
            FreemiumFreeLiveClassData freemiumFreeLiveClassData = sessionDataList.get(0);
            // Nothing is requested when the first session has no professor data, which happens
            // when setProfessorData found no match; the chain then ends at the list already drawn.
            if (freemiumFreeLiveClassData != null && freemiumFreeLiveClassData.getProfessorData() != null) {
                showProgressBar(progressBar);
                String teacherId = freemiumFreeLiveClassData.getProfessorData().getTeacherId();
                new FreeLiveClassManager(new FreeLiveClassParser(), this).getTestimonialsData("REQ_TAG_TESTIMONIALS", teacherId);
            }
        }
    }

    private int getLiveClassItemType(int position) {
        try {
            // Reads from the activity's own list, which matches the adapter's positions only
            // because both come from the same draw.
            return freeLiveClassItemList.get(position).getLiveClassItemType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void registerReceiverForNotification() {
        // The listener is attached before registering, so the first matching broadcast already
        // reaches onUpdateLiveClassCard.
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addLiveClassNotificationListener(this);
        IntentFilter intentFilter = new IntentFilter("study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD");
        registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);
    }

    private void unRegisterReceiverForNotification() {
        // The receiver exists only when onCreate got extras, so this guard covers screens that
        // finished early.
        if (appNotificationBridgeBroadcastReceiver != null) {
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
        if (bundle != null) {
            FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) bundle.getSerializable("LiveClassData");
            if (liveClassData != null) {
                // For the class shown on this screen, the button state is recomputed and the card
                // is then hidden unconditionally.
                if (selectedLiveClass != null && selectedLiveClass.getClassId() == liveClassData.getClassId()) {
                    setEnrollBtnStatus();
                    hideButton();
                }
                if (classFreemiumAdapter != null)
                    classFreemiumAdapter.invalidateAdapter(liveClassData.getClassId());
                if (bundle.containsKey("liveClassStatus")) {
                    String status = bundle.getString("liveClassStatus");
                    // The status is compared ignoring case; only "Watch Recording" is treated as
                    // the end of the class.
                    if (status != null && status.equalsIgnoreCase("Watch Recording")) {
                        onLiveClassEnd(bundle, liveClassData);
                    }
                }
            }
        }
    }

    @Override
    public void onLiveClassStart(Bundle bundle) {
    }

    public void onLiveClassEnd(Bundle bundle, FreemiumFreeLiveClassData liveClassData) {
        // Only the first session-type card with this class id is updated. For the selected class
        // that is the detail card at index 0, since it is a clone of that class.
        for (int i = 0; i < freeLiveClassItemList.size(); i++) {
            if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) freeLiveClassItemList.get(i);
                if (freemiumFreeLiveClassData.getClassId() == liveClassData.getClassId()) {
                    classFreemiumAdapter.triggerBroadcast(freemiumFreeLiveClassData, "Watch Recording");
                    classFreemiumAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so the receiver stops delivering to this activity.
        unRegisterReceiverForNotification();
    }

    private void getAllFreemiumLiveClasses() {
        // Every path into the final draw comes through here after testimonials and profiles are
        // ready.
        setAdapter();
    }

    private void setProfessorDataDetail(AppData appData) {
        HashMap<Integer, ProfessorData> professorMap = (HashMap<Integer, ProfessorData>) appData.getData();
        if (professorMap != null && !professorMap.isEmpty()) {
            if (passedAllFreemiumLiveClasses != null && !passedAllFreemiumLiveClasses.isEmpty()) {
                for (int i = 0; i < passedAllFreemiumLiveClasses.size(); i++) {
                    FreemiumFreeLiveClassData freemiumFreeLiveClassData = passedAllFreemiumLiveClasses.get(i);
                    // Classes without a positive professor id, or whose id the reply does not
                    // contain, keep the professor data they already had.
                    if (freemiumFreeLiveClassData != null && freemiumFreeLiveClassData.getProfessorId() > 0) {
                        ProfessorData professorData = professorMap.get(freemiumFreeLiveClassData.getProfessorId());
                        if (professorData != null)
                            freemiumFreeLiveClassData.setProfessorData(professorData);
                    }
                }

            }

        }
    }
}
