/*
 * Builds the etutor and content API requests for free live classes and runs a chained lookup that
 * yields the upcoming free classes of the current course. A caller starts the chain with
 * getUpComingFreemiumClasses. Each step sends its request through a fresh manager whose response
 * listener is this object, so every reply comes back to onAPIResponse here, keyed by request tag.
 * The session list, the set of collected class ids and the caller's listener are fields that every
 * step shares, and each reply adds professor data, enrolment flags or student counts to the same
 * list items before the next request goes out. The chain ends in returnUpComingFreemiumClasses,
 * which filters and sorts the list and hands it to the listener; error callbacks also lead to that
 * method.
 */
package com.quavodor.modules.live_classes_free.model.manager;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.school.modules.live_class.freemium.model.data.FreeClassEnrollInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Acts both as a request builder, through the inherited getData and postData calls, and as the
 * response listener for the chain it starts. returnUpComingFreemiumClasses builds one with the
 * no-argument constructor and uses it only for list filtering.
 */
public class FreeLiveClassManager extends Manager implements OnAPIResponseListener {

    private static final String API_LIVE_CLASS_DETAIL = "https://api.learning.example/etutorapi/v1/classes/";

    private final String API_FREEMIUM_USER_LIVE_CLASS_DATA = "https://api.learning.example/etutorapi/v1/classes/?projection=freemium&filter[course_id]=";
    private final String API_LIVE_CLASS_TEACHER_PROFILE = "https://api.learning.example/etutorapi/v2/professors?type=details&filters[prof_id]=";
    private final String API_LIVE_CLASS_ENROLL_ME = "https://api.learning.example/etutorapi/v2/batches/";
    private final String API_TESTIMONIALS_DATA = "https://api.learning.example/etutorapi/v1/class_feedback?projection=average,details&filter[professor_id]=";
    private final String API_USERS_BASIC_PROFILE = "https://api.learning.example/userapi/v1/search";
    /**
     * Holds the sessions of the running chain. It is cleared when a new session reply arrives,
     * filled again, then enriched in place by the professor, enrolment and count replies.
     */
    private List<FreemiumFreeLiveClassData> upcomingSessionDataList = new ArrayList<>();
    /**
     * Set by either getUpComingFreemiumClasses overload. A later call replaces it, so only the
     * latest caller hears the result of a chain still running on this instance.
     */
    private UpComingClassListener upComingClassListener;
    /**
     * Class ids collected in setProfessorData. They are joined with commas for the enrolment query
     * and passed as a set to the count query and its parser.
     */
    private Set<Integer> allUpComingClassIds = new HashSet<>();

    public FreeLiveClassManager() {
    }

    /**
     * Requests made through this instance are parsed by the given parser and reported to the given
     * listener; the chain passes itself as that listener.
     */
    public FreeLiveClassManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    /**
     * @param requestTag
     * @param courseId   mandatory parameter...returns list of free live classes available
     *                   for course
     */
    public void getFreemiumLiveClasses(String requestTag, String courseId) {
        // No date or subject filter is added here; only the course id and source id narrow the
        // query.
        String url = "https://api.learning.example/etutorapi/v1/classes/?projection=freemiumV2&filter[course_id]="
                + courseId + "&filter[source_id]=1";
        getData(url, null, requestTag);
    }

    /**
     * @param requestTag gets up coming free classes of current course id
     */
    private void getFreemiumUpcomingClasses(String requestTag, String courseId) {
        getFreemiumUpcomingClasses(requestTag, courseId, 0);
    }

    /**
     * @param requestTag gets up coming free classes based on course id and mapped subject
     */
    private void getFreemiumUpcomingClasses(String requestTag, String courseId, int subjectId) {
        // The day boundary is built from ServerTimerHelper's time, not the device clock.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Local midnight of the server day, divided by 1000 to give the seconds value sent in the
        // dt filter.
        long todayTimeStamp = calendar.getTimeInMillis() / 1000;

        String tempQueryUrl = "https://api.learning.example/etutorapi/v1/classes?projection=freemiumV2&filter[course_id]=" + courseId;
        // A positive subject id adds a subject filter before the date filter; zero, as the
        // two-argument overload passes, keeps the query course-wide. Example: course 4 and subject
        // 12 give
        // filter[course_id]=4&filter[subject_id]=12&filter[dt]=<seconds>&filter[source_id]=1.
        if (subjectId > 0) {
            tempQueryUrl += "&filter[subject_id]=" + subjectId + "&filter[dt]=" + todayTimeStamp;
        } else {
            tempQueryUrl += "&filter[dt]=" + todayTimeStamp;
        }
        String url =
                tempQueryUrl +
                        "&filter[source_id]=1";
        getData(url, null, requestTag);
    }

    /**
     * @param requestTag gets professor profile from professor api based on professor id list
     */
    public void getLiveClassTeacherProfile(String professorId, String requestTag) {
        // professorId may be one id or a comma-joined list, which is what getProfessorProfile
        // sends.
        String url = API_LIVE_CLASS_TEACHER_PROFILE + professorId;
        getData(url, null, requestTag);
    }

    /**
     * @param requestTag enrolls student in ongoing live class
     */
    public void enrollMe(int batchId, int classId, String requestTag) {
        // The logged-in user id appears both in the path and again as the students field of the
        // body, next to the class id and the freemium batch type.
        String url = API_LIVE_CLASS_ENROLL_ME + batchId + "/" + "students" + "/" + QuavodorApplication.getInstance().getLoggedInUserId();

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("class_id", classId + "");
        postParams.put("students", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        postParams.put("batchType", "freemium");

        postData(url, null, postParams, requestTag);
    }

    public void getLiveClassesDetail(String requestTag, int liveClassId, int courseId, int subjectId) {
        // The class id forms the path segment after the classes base URL, and the course and
        // subject ids become query filters.
        String url = API_LIVE_CLASS_DETAIL + liveClassId + "?projection=freemium&filter[course_id]=" + courseId + "&filter[subject_id]=" + subjectId;
        getData(url, null, requestTag);
    }


    /**
     * @param requestTag gets professor email and professor profile pick
     */
    public void getLiveClassDetailAndTeacherProfile(int profId, String requestTag) {
        // Hits the same professor endpoint as getLiveClassTeacherProfile, but takes a single
        // numeric id.
        String url = "https://api.learning.example/etutorapi/v2/professors?type=details&filters[prof_id]=" + profId;
        getData(url, null, requestTag);
    }

    /**
     * @param requestTag get testimonials data
     */
    public void getTestimonialsData(String requestTag, String profesorId) {
        // The professor id is appended as given to the professor_id filter, and the projection
        // asks for both the average and the details.
        String url = API_TESTIMONIALS_DATA + profesorId;
        getData(url, null, requestTag);
    }

    /**
     * @param requestTag gets users basic profile like user name and user profile pick
     */
    public void getUserBasicProfile(String requestTag, ArrayList<Integer> userIdList) {
        Map<String, String> postParam = new HashMap<String, String>();
        for (int i = 0; i < userIdList.size(); i++) {
            postParam.put("user_id[]", userIdList.get(i) + "");
        }
        postData(API_USERS_BASIC_PROFILE, null, postParam, requestTag);
    }

    /**
     * @param requestTag gets test ids from quix ids
     */
    public void getTestIdsFromQuizIds(String requestTag, String quizIds) {
        // quizIds is inserted as given, so it may be one id or an already joined list. The
        // projection limits the fields returned for each test.
        String url = "https://api.learning.example/contentapi/v1/tests/?filters[id]=" + quizIds + "&projection=id,name,displayName,testStcMapId,marks,noOfQuestions,duration,instructions";
        getData(url, null, requestTag);
    }

    public void getClassRecordingUrl(String requestTag, int classId) {
        // The current time in milliseconds, sent as q, makes each request URL differ from the
        // previous one.
        String url = "https://api.learning.example/etutorapi/v1/classes/" + classId + "?projection=recording&q=" + System.currentTimeMillis();
        getData(url, null, requestTag);
    }

    /**
     * Checks User is FreeMiumUser or not
     *
     * @return true if user is freemium false otherwise
     */
    public boolean isLiveClassFreemiumUser() {
        // A new ProductManager is built on each call. The result is true exactly when that manager
        // reports no paid live class.
        ProductManager productManager = new ProductManager();
        return !productManager.isPaidForAnyLiveClass();
    }

    /**
     * Get live class status based on current time class timings
     * @return Watch recording status, class start time within x min status and enter class status
     */
    public String getLiveClassStatus(FreemiumFreeLiveClassData item) {
        // Returns one of three status strings or null. Every date comparison uses strict before
        // and after, so equal instants fail both tests.
        long startTime = item.getStartTime();
            Date todayStartDate, todayEndDate, classStartDate, classEndDate, currentDate;
            long classEndTime;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            todayStartDate = cal.getTime();

            cal = Calendar.getInstance();
            cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 59);
            todayEndDate = cal.getTime();

            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // After setTimeInMillis, classStartDate holds the exact start instant of the class.
            cal.setTimeInMillis(startTime);
            classStartDate = cal.getTime();

            // The end is the start plus the duration in minutes converted to milliseconds; a
            // 45-minute class starting at 10:00 ends at 10:45.
            classEndTime = classStartDate.getTime() + (item.getDuration()*60*1000);
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.setTimeInMillis(classEndTime);
            classEndDate = cal.getTime();

            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
            currentDate = cal.getTime();

        // A class counts as today only when its start lies strictly between today's 00:00:00.000
        // and 23:59:59.059. Example, a 60-minute class today at 10:00: at 09:30 the result is the
        // timer status, at 10:30 "Enter class", at 11:30 "Watch Recording".
        if (classStartDate.after(todayStartDate) && classStartDate.before(todayEndDate)) {
            if (currentDate.after(classEndDate)) {
                return "Watch Recording";
            } else {
                if (currentDate.after(classStartDate)) {
                    return "Enter class";
                } else {
                    return "class_starts_in_timer";
                }
            }
        } else {
            // A class on another day gets a status only once it has ended. A class on a later day,
            // or one from an earlier day that is still running, gives null.
            if (currentDate.after(classEndDate)) {
                return "Watch Recording";
            }
        }
        return null;
    }

    /**
     * Sets the class date and start time on the card views, hiding both views for the
     * placeholder start time
     */
    public void setLiveClassDateTime(FreemiumFreeLiveClassData item, TextView dateTxtView, TextView timeTxtView) {
        // INVISIBLE keeps the layout space of both views. Any other start time shows the date and
        // the start time, both formatted by AppUtils.
        if(item.getStartTime() != 2524663800000L) {
            dateTxtView.setVisibility(View.VISIBLE);
            timeTxtView.setVisibility(View.VISIBLE);
            dateTxtView.setText(AppUtils.getFormattedDateTime(item.getStartTime(), "MMM dd, yyyy"));
            String timeText = AppUtils.getFormattedDateTime(item.getStartTime(), "hh:mm aa");
            AppUtils.getFormattedDateTime(item.getStartTime() + (item.getDuration() * 60000L),"hh:mm aa");
            timeTxtView.setText(timeText);
        } else {
            dateTxtView.setVisibility(View.INVISIBLE);
            timeTxtView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isPastClass(FreemiumFreeLiveClassData item) {
        // Uses the same day window and end time as getLiveClassStatus, and returns true exactly
        // when that method would return "Watch Recording"; a class that is running or not yet
        // started gives false.
        long startTime = item.getStartTime();
            Date todayStartDate, todayEndDate, classStartDate, classEndDate, currentDate;
            long classEndTime;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            todayStartDate = cal.getTime();

            cal = Calendar.getInstance();
            cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 59);
            todayEndDate = cal.getTime();

            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.setTimeInMillis(startTime);
            classStartDate = cal.getTime();

            classEndTime = classStartDate.getTime() + (item.getDuration() * 60 * 1000);
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.setTimeInMillis(classEndTime);
            classEndDate = cal.getTime();

            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
            currentDate = cal.getTime();

        if (classStartDate.after(todayStartDate) && classStartDate.before(todayEndDate)) {
            if (currentDate.after(classEndDate)) {
                return true;
            } else {
                if (currentDate.after(classStartDate)) {
                    return false;
                }
            }
        } else {
            if (currentDate.after(classEndDate)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnGoingClass(FreemiumFreeLiveClassData item) {
        // Returns true only where getLiveClassStatus would return "Enter class": the class starts
        // today, has started and has not ended. A class from an earlier day that is still running
        // after midnight gives false.
        long startTime = item.getStartTime();
        Date todayStartDate, todayEndDate, classStartDate, classEndDate, currentDate;
        long classEndTime;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        todayStartDate = cal.getTime();

        cal = Calendar.getInstance();
        cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 59);
        todayEndDate = cal.getTime();

        cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.setTimeInMillis(startTime);
        classStartDate = cal.getTime();

        classEndTime = classStartDate.getTime() + (item.getDuration() * 60 * 1000);
        cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.setTimeInMillis(classEndTime);
        classEndDate = cal.getTime();

        cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        currentDate = cal.getTime();

        if (classStartDate.after(todayStartDate) && classStartDate.before(todayEndDate)) {
            if (currentDate.after(classEndDate)) {
                return false;
            } else {
                if (currentDate.after(classStartDate)) {
                    return true;
                }
            }
        } else {
            if (currentDate.after(classEndDate)) {
                return false;
            }
        }
        return false;
    }

    /**
     * Removes duplicate subject class data from list based on student mapping,
     * mapped subject Id and maximum student limit, sorted by start time
     */
    public List<FreemiumFreeLiveClassData> manipulateUpcomingFreemiumClassesList(List<FreemiumFreeLiveClassData> fetchedItems) {
        // Null or empty input is returned as is rather than as a new list, so the caller gets back
        // the same reference.
        if (fetchedItems != null && !fetchedItems.isEmpty()) {
            List<FreemiumFreeLiveClassData> finalList = new ArrayList<>();
            // The first pass collects the subjects the student is already mapped to through at
            // least one class.
            Set<Integer> paidSubjectIdSet = new HashSet<>();
            for (FreemiumFreeLiveClassData item : fetchedItems) {
                if (item.getStudentMapToClass() > 0) {
                    paidSubjectIdSet.add(item.getSubjectId());
                }
            }
            // The second pass keeps every mapped class. It keeps an unmapped class only if the
            // class has free seats and no class of its subject is mapped. Example: A is subject 5,
            // mapped; B is subject 5, unmapped, 3 of 20 seats taken; C is subject 7, 20 of 20; D
            // is subject 7, 4 of 20. Only A and D remain.
            for (FreemiumFreeLiveClassData item : fetchedItems) {
                if (item.getStudentMapToClass() > 0) {
                    finalList.add(item);
                } else if (item.getInterestedStudentCount() < item.getAttendeeLimit()) {
                    if (!paidSubjectIdSet.contains(item.getSubjectId())) {
                        finalList.add(item);
                    }
                }
            }

            // Sorts by start time, earliest first. Collections.sort is stable, so classes with
            // equal start times keep the order of the second pass.
            Collections.sort(finalList, (freemiumFreeLiveClassData, t1) -> {
                Date startTime = new Date(freemiumFreeLiveClassData.getStartTime());
                Date startTime2 = new Date(t1.getStartTime());
                return startTime.compareTo(startTime2);
            });
            return finalList;
        }
        return fetchedItems;
    }

    /**
     * Marks classes of the given subject and batch as mapped and removes unmapped
     * classes of other batches of the same subject
     */
    public void refreshList(int mappedSubjectId, int batchId, ArrayList<FreeLiveClassItem> listOfItems){
        FreemiumFreeLiveClassData fItem;
        try {
            // After a removal, i steps back so the item that shifted into index i is examined
            // next. Example: removing index 2 of five items moves the old index 3 to 2, and i
            // returns to 2 after the increment.
            for (int i = 0; i < listOfItems.size();i++) {
                FreeLiveClassItem item = listOfItems.get(i);
                if (item instanceof FreemiumFreeLiveClassData) {
                    fItem = (FreemiumFreeLiveClassData) item;
                    // Classes of the mapped subject and batch are marked as mapped. Unmapped
                    // classes of the same subject in other batches are dropped, and mapped ones
                    // there stay. Other subjects are left as they are.
                    if (fItem.getSubjectId() == mappedSubjectId && fItem.getBatchId() == batchId) {
                        if (fItem.getStudentMapToClass() == 0) {
                            fItem.setStudentMapToClass(1);
                        }
                    } else if (fItem.getSubjectId() == mappedSubjectId && fItem.getBatchId() != batchId && fItem.getStudentMapToClass() == 0) {
                        listOfItems.remove(i);
                        i--;
                    }
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // A missing or failed result goes to handleErrorCases with its tag, the same path as
        // server and parse errors.
        if(appData != null && appData.isSucceeded()) {
            int requestId = -1;
            // Tags are mapped to ids first. A tag not listed keeps -1, matches no case below, and
            // its reply is ignored.
            switch (requestTag) {
                case "SESSION_DATA_BY_COURSEID":
                    requestId = 0;
                    break;
                case "req_tag_get_live_class_teacher_profile_V2":
                    requestId = 1;
                    break;
                case "GET_MY_ENROLLED_CLASSES":
                    requestId = 2;
                    break;
                case "GET_ENROLLED_STUDENT_COUNT":
                    requestId = 3;
                    break;
            }

            switch (requestId) {
                case 0:
                    // A new session reply replaces the list rather than adding to it.
                    upcomingSessionDataList.clear();
                    // The parser sets no data for an empty list, as for a course without free
                    // classes.
                    List<?> appDataList = appData.getData() != null ? (List<?>) appData.getData() : new ArrayList<>();
                    for (int i = 0; i < appDataList.size(); i++) {
                        FreemiumFreeLiveClassData item = (FreemiumFreeLiveClassData) appDataList.get(i);
                        item.setCardType(LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD);
                        // Keeps only classes whose end lies after the current time carried by the
                        // item itself; both times come from the parsed item, not from this device.
                        Date currentDate = new Date(item.getCurrentTimeInMillis());
                        Date classEndDate = new Date(item.getClassEndTimeInMillis());
                        if (currentDate.before(classEndDate)) {
                            upcomingSessionDataList.add(item);
                        }
                    }
                    // With upcoming classes the chain moves on to professor profiles; with none,
                    // the listener gets an empty list at once.
                    if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
                        getProfessorProfile();
                    } else {
                        returnUpComingFreemiumClasses(true);
                    }
                    break;
                case 1:
                    setProfessorData(appData);
                    break;
                case 2:
                    handleEnrolmentInformation(appData);
                    break;
                case 3:
                    handleEnrolledStudentCount(appData);
                    break;
            }
        }else{
            handleErrorCases(requestTag);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        // Server errors take the same tag-based path as failed replies.
        handleErrorCases(requestTag);
    }

    /**
     * A failed session or enrolment request delivers an empty list. A failed profile or count
     * request still delivers the classes collected so far. Failures under other tags reach no
     * listener.
     */
    private void handleErrorCases(String requestTag)
    {
        if (requestTag.equals("SESSION_DATA_BY_COURSEID")) {
            returnUpComingFreemiumClasses(true);
        } else if (requestTag.equals("GET_MY_ENROLLED_CLASSES")) {
            returnUpComingFreemiumClasses(true);
        }
        else if (requestTag.equals("GET_ENROLLED_STUDENT_COUNT")) {
            returnUpComingFreemiumClasses(false);
        }
        else if (requestTag.equals("req_tag_get_live_class_teacher_profile_V2")) {
            returnUpComingFreemiumClasses(false);
        }
    }

    @Override
    public void onAPIParsingException(JSONException je, String requestTag) {
        // Parse errors for a tag end the chain the same way as server errors.
        handleErrorCases(requestTag);
    }

    private void setProfessorData(AppData appData) {
        // The profile reply is read as a map from professor id to profile. A class whose professor
        // is missing from the map gets no professor data.
        Map<Integer, ProfessorData> professorDataMap = (HashMap<Integer, ProfessorData>) appData.getData();
        // When the upcoming list is empty, no enrolment request is made and the listener is not
        // called from here.
        if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
            for (int i = 0; i < upcomingSessionDataList.size(); i++) {
                FreemiumFreeLiveClassData item = upcomingSessionDataList.get(i);
                if (item != null) {
                    // The id of every listed class is collected, including classes without a
                    // professor id.
                    allUpComingClassIds.add(item.getClassId());
                    if (item.getProfessorId() > 0 && professorDataMap != null) {
                        ProfessorData professorData = professorDataMap.get(item.getProfessorId());
                        if (professorData != null) {
                            item.setProfessorData(professorData);
                        }
                    }
                }
            }

            // The enrolment query covers all collected ids, joined as e.g. "11,12,15"; the HashSet
            // gives no fixed order.
            getMyEnrolledClasses(TextUtils.join(",", allUpComingClassIds));
        }
    }

    private void handleEnrolmentInformation(AppData appData)
    {
        List<FreeClassEnrollInfo> infoList = (List<FreeClassEnrollInfo>) appData.getData();
        if(infoList != null && !infoList.isEmpty()) {
            for (FreemiumFreeLiveClassData item : upcomingSessionDataList) {
                // A probe carrying only the class id is looked up with indexOf, so matching relies
                // on how FreeClassEnrollInfo defines equals. A hit marks the class as mapped and
                // copies its attended flag.
                int matchIndex = infoList.indexOf(new FreeClassEnrollInfo().setClassId(item.getClassId()));
                if (matchIndex >= 0) {
                    FreeClassEnrollInfo itemFrmList = infoList.get(matchIndex);
                    item.setStudentMapToClass(1);
                    item.setClassAttendedStatus(itemFrmList.getIsAttended());
                }
            }
        }

        // Counts are requested whenever class ids were collected, even if no enrolment matched; an
        // empty set skips straight to the listener.
        if(!allUpComingClassIds.isEmpty()) {
            getEnrolledStudentsInClasses(allUpComingClassIds);
        } else {
            returnUpComingFreemiumClasses(false);
        }
    }

    private void getMyEnrolledClasses(String classIds)
    {
        // A separate manager sends the request with this object as its listener, so the reply
        // reaches onAPIResponse here under the GET_MY_ENROLLED_CLASSES tag.
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
        freeLiveClassManager.getMyEnrolledClasses("GET_MY_ENROLLED_CLASSES", classIds);
    }

    public void getAttendeeURL(String requestTag,int classId){
        // The class id is the only filter; the getAttendeeUrl projection selects the attendee
        // lookup for that class.
        String url = "https://api.learning.example/etutorapi/v1/student_maps?projection=getAttendeeUrl&filter[smap_class_id]="
            +classId;
        getData(url, null, requestTag);
    }

    public void getMyEnrolledClasses(String requestTag, String classIds)
    {
        // classIds is the comma-joined id list; the time suffix makes the URL differ on each call.
        String url = "https://api.learning.example/etutorapi/v1/student_maps?filter[smap_class_id]=" + classIds + "&q=" + System.currentTimeMillis();
        getData(url, null, requestTag);
    }

    private void handleEnrolledStudentCount(AppData appData)
    {
        // The count reply is read as a map from class id to enrolled count. Classes missing from
        // it keep their previous count.
        Map<Integer, Integer> enrolledStudentCount = (HashMap<Integer, Integer>) appData.getData();
        if (enrolledStudentCount != null && !enrolledStudentCount.isEmpty()) {
            for (FreemiumFreeLiveClassData item : upcomingSessionDataList) {
                Integer enrolledStudentCountInClass = enrolledStudentCount.get(item.getClassId());
                if (enrolledStudentCountInClass != null) {
                    int fakeEnrolled = enrolledStudentCountInClass;

                    // small classes always show the real count; larger ones show at least ten percent of the limit
                    if (item.getAttendeeLimit() > 10) {
                        int tenPercent = enrolledStudentCountInClass * 100 / item.getAttendeeLimit();

                        if (tenPercent <= 10) {
                            fakeEnrolled = item.getAttendeeLimit() / 10;
                        } else if (tenPercent > 10) {
                            fakeEnrolled = enrolledStudentCountInClass;
                        }
                    }
                    item.setInterestedStudentCount(fakeEnrolled);
                }
            }
        }
        // Runs whether or not counts arrived and does not clear the list, so the list built so far
        // is delivered.
        returnUpComingFreemiumClasses(false);
    }

    private void getEnrolledStudentsInClasses(Set<Integer> classIds)
    {
        // The count parser receives the class ids as well as the request.
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(classIds), this);
        freeLiveClassManager.getEnrolledStudentsInClasses("GET_ENROLLED_STUDENT_COUNT", TextUtils.join(",", classIds));
    }

    public void getEnrolledStudentsInClasses(String requestTag, String classIds)
    {
        // Filters on class_id with the total projection, unlike the enrolment query, which filters
        // on smap_class_id.
        String url = "https://api.learning.example/etutorapi/v1/student_maps?projection=total&filter[class_id]=" + classIds;
        getData(url, null, requestTag);
    }

    private void returnUpComingFreemiumClasses(boolean shouldClearList)
    {
        // Without a listener nothing happens, and the list is not cleared either.
        if(upComingClassListener != null) {
            if(shouldClearList && upcomingSessionDataList != null) {
                upcomingSessionDataList.clear();
            }
            // A fresh manager applies the mapped-subject and free-seat filter and the start-time
            // sort to the shared list. The listener gets the new list, or the shared list itself
            // when it is empty.
            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
            List<FreemiumFreeLiveClassData> finalList = freeLiveClassManager.manipulateUpcomingFreemiumClassesList(upcomingSessionDataList);
            upComingClassListener.onUpComingClassesFound(finalList);
        }
    }

    public void getUpComingFreemiumClasses(UpComingClassListener listener)
    {
        // Entry point of the chain. The course id comes from the application instance and is sent
        // as text.
        this.upComingClassListener = listener;
        String courseId = QuavodorApplication.getInstance().getCourseId()+"";
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
        // The request goes through a new manager with a fresh parser, and its reply returns to
        // this object under SESSION_DATA_BY_COURSEID.
        freeLiveClassManager.getFreemiumUpcomingClasses("SESSION_DATA_BY_COURSEID", courseId);
    }
    public void getUpComingFreemiumClasses(int subjectId, UpComingClassListener listener)
    {
        this.upComingClassListener = listener;
        String courseId = QuavodorApplication.getInstance().getCourseId()+"";
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
        // Runs the same chain limited to one subject; a subject id of zero or less gives the
        // course-wide query.
        freeLiveClassManager.getFreemiumUpcomingClasses("SESSION_DATA_BY_COURSEID", courseId, subjectId);
    }

    public interface UpComingClassListener
    {
        /**
         * Receives the filtered classes sorted by start time, or an empty list after a session or
         * enrolment failure.
         */
        void onUpComingClassesFound(List<FreemiumFreeLiveClassData> upcomingClassesListByCourseId);
    }

    private void getProfessorProfile() {
        // A set, so each professor appears once in the request even when several classes share
        // one; an id of zero is included like any other.
        Set<Integer> professorIds = new HashSet<>();
        for (FreemiumFreeLiveClassData session : upcomingSessionDataList) {
            professorIds.add(session.getProfessorId());
        }
        String professorIdsStr = "";
        if (!professorIds.isEmpty()) {
            professorIdsStr = TextUtils.join(",", professorIds);
        }
        if (!TextUtils.isEmpty(professorIdsStr)) {
            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
            freeLiveClassManager.getLiveClassTeacherProfile(professorIdsStr, "req_tag_get_live_class_teacher_profile_V2");
        }
    }

    public void getBatchStudentMap(String requestTag,String courseId) {
        // Without a course id only the source filter is sent; with one, the course filter comes
        // before it.
        String url = "https://api.learning.example/etutorapi/v2/batch_student_maps?type=details&filters[source_id]=1";
        if (!TextUtils.isEmpty(courseId)) {
            url = "https://api.learning.example/etutorapi/v2/batch_student_maps?type=details&filters[course_id]="+courseId+"&filters[source_id]=1";
        }
        getData(url, null, requestTag);
    }
}
