/*
 * Holds live-class data for one course: it fetches the paid class schedule, its professors and
 * chapter images, stores them in local tables and answers schedule and attendance queries.
 * getPaidLiveClassList starts a chain of up to three requests. Each request runs on a new
 * LiveClassManager that reports back to this instance through onAPIResponse, and the tag on each
 * callback picks the next step. The first response is kept in liveClassResponse so that later
 * steps can read its chapter ids. The chain ends in returnFetchPaidLiveClassResult, which clears
 * the class tables on failure and then tells the saved listener. The query methods filter the
 * stored rows by course, subject, chapter and the server clock.
 */
package com.quavodor.modules.live_classes.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassResponse;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.parser.LiveClassParser;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class LiveClassManager extends Manager implements OnAPIResponseListener {

    /**
     * Thirty days in milliseconds: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000. The L suffix makes
     * the product a long; the same product in int arithmetic would overflow.
     */
    private final static long TIME_30_DAYS_IN_MILLIS = 30 * 24 * 60 * 60 * 1000L;
    /**
     * Largest gap between the server clock and a row's last sync time for which isClassDataFresh
     * still returns true.
     */
    private final static long SYNC_THRESHOLD = 1000L;
    /**
     * Set by the GET_PAID_LIVE_CLASSES step and read again by GET_PROFESSORS_DETAIL, so both steps
     * must reach this same instance.
     */
    LiveClassResponse liveClassResponse;
    /**
     * Listener saved by getPaidLiveClassList. It stays null on instances built only to make a
     * request, so returnFetchPaidLiveClassResult does nothing on them.
     */
    private OnFetchPaidLiveClassListListener listListener;

    /**
     * Request-making form: getData on this instance parses with the given parser and passes
     * results to listener.
     */
    public LiveClassManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * Database-only form built around the given Dao.
     */
    public LiveClassManager(Dao dao) {
        super(dao);
    }

    public LiveClassManager() {
    }

    /**
     * Requests class details for the course, limited to the given subject ids. The ids are joined
     * into the URL as they are, and the response comes back under tag.
     */
    public void fetchPaidLiveClasses(int courseId, String purchasedLiveClassSubjectIdsStr, String tag) {
        String url = "https://srv1.app.example/etutorapi/v1/classes?projection=details&filter[course_id]=" + courseId
                + "&filter[subject_id]=" + purchasedLiveClassSubjectIdsStr;
        getData(url, null, tag);
    }

    /**
     * <p>
     * API call to fetch only paid live class data
     * </p>
     */
    public void getPaidLiveClassList(OnFetchPaidLiveClassListListener listener) {
        // Saved before any branch, so every exit below can reach the caller through
        // returnFetchPaidLiveClassResult.
        listListener = listener;
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // Ends at once with false when nothing is purchased. On that path no request is made, and
        // the class tables are still cleared.
        if (new ProductManager().isPaidForAnyLiveClass()) {
            String purchasedLiveClassSubjectIdsStr = new ProductManager().getPurchasedLiveClassSubjectIds(courseId);
            // An empty or null id string also ends the flow with false, so no request goes out
            // with an empty subject filter.
            if (!TextUtils.isEmpty(purchasedLiveClassSubjectIdsStr)) {
                // call fetch class api
                new LiveClassManager(new LiveClassParser(), this).fetchPaidLiveClasses(courseId, purchasedLiveClassSubjectIdsStr, "GET_PAID_LIVE_CLASSES");
            } else {
                // no valid purchased subjects available, done the flow
                returnFetchPaidLiveClassResult(false);
            }
        } else {
            // Not paid for any live class, don't make server call, flow ends on
            // this point
            returnFetchPaidLiveClassResult(false);
        }
    }

    /**
     * Routes the chapter image request through a new instance with this as listener, so the reply
     * arrives here tagged GET_CHAPTER_IMAGE_URL.
     */
    private void getChaptersImageUrl(String liveClassChapterId) {
        new LiveClassManager(new LiveClassParser(), this).getChaptersImageUrl("GET_CHAPTER_IMAGE_URL", liveClassChapterId);
    }

    /**
     * liveClassChapterId may be a comma-joined list. The projection asks only for id and full
     * image URL.
     */
    public void getChaptersImageUrl(String tag, String liveClassChapterId) {
        String url = "https://srv1.app.example/contentapi/v1/chapters?filters[id]=" + liveClassChapterId
                + "&projection=id,fullImgUrl";
        getData(url, null, tag);
    }

    /**
     * Same pattern as getChaptersImageUrl: the reply comes back to this instance under
     * GET_PROFESSORS_DETAIL.
     */
    private void getProfessorDetails(String professorIds) {
        new LiveClassManager(new LiveClassParser(), this).getProfessorDetails("GET_PROFESSORS_DETAIL", professorIds);
    }

    /**
     * professorIds is a comma-joined string, for example "3,7", built from the ids in the class
     * response.
     */
    public void getProfessorDetails(String tag, String professorIds) {
        String url = "https://srv1.app.example/etutorapi/v1/professors?filter[prof_id]=" + professorIds;
        getData(url, null, tag);
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // Only a non-null, succeeded response moves the chain forward. Anything else goes to
        // handleErrorCases with the same tag.
        if (data != null && data.isSucceeded()) {
            switch (tag) {

                case "GET_PAID_LIVE_CLASSES":
                    // The cast assumes LiveClassParser produced a LiveClassResponse for this tag.
                    // It is stored so that the professor step can still read chapter ids.
                    liveClassResponse = (LiveClassResponse) data;
                    // Order of steps: professors first, then chapter images. A response with no
                    // professor ids but some chapter ids skips straight to the image step, and one
                    // with neither ends the flow with success.
                    if (!liveClassResponse.getProfessorIds().isEmpty()) {
                        // check for professor's details
                        String professorIdsStr = TextUtils.join(",", liveClassResponse.getProfessorIds());
                        getProfessorDetails(professorIdsStr);
                    } else if (!liveClassResponse.getChapterIds().isEmpty()) {
                        // if chapter ids are not empty, call to get the chapter
                        // image urls
                        String chapterIdsStr = TextUtils.join(",", liveClassResponse.getChapterIds());
                        getChaptersImageUrl(chapterIdsStr);
                    } else {
                        // done with the flow, return here
                        returnFetchPaidLiveClassResult(true);
                    }
                    break;

                case "GET_PROFESSORS_DETAIL":
                    // Reads the response saved by the first step. The outcome of the professor
                    // request is not inspected here, only that it succeeded.
                    if (!liveClassResponse.getChapterIds().isEmpty()) {
                        String chapterIdsStr = TextUtils.join(",", liveClassResponse.getChapterIds());
                        getChaptersImageUrl(chapterIdsStr);
                    } else {
                        // done with the flow, return here
                        returnFetchPaidLiveClassResult(true);
                    }
                    break;

                // The image step is always last, so reaching it finishes the flow.
                case "GET_CHAPTER_IMAGE_URL":
                    // last call in the flow, returning here
                    returnFetchPaidLiveClassResult(true);
                    break;

                // Unknown tags are ignored, so no listener call happens for them.
                default:
                    break;
            }
        } else {
            // handle all error cases here
            handleErrorCases(tag);
        }
    }

    /**
     * Server errors and parse failures share the same per-tag handling as unsuccessful responses.
     */
    @Override
    public void onInternalServerError(String errMessage, String tag) {
        // handle all error cases here
        handleErrorCases(tag);
    }

    @Override
    public void onAPIParsingException(JSONException jEx, String tag) {
        // handle all error cases here
        handleErrorCases(tag);
    }

    /**
     * Failure of the class list or the professor step reports false, which also clears the tables.
     * Failure of the chapter image step still reports true, since class and professor data are
     * already in place.
     */
    private void handleErrorCases(String tag) {
        switch (tag) {
            case "GET_PAID_LIVE_CLASSES":
                // in case of failure, flow ends at this point
                returnFetchPaidLiveClassResult(false);
                break;

            case "GET_PROFESSORS_DETAIL":
                returnFetchPaidLiveClassResult(false);
                break;

            case "GET_CHAPTER_IMAGE_URL":
                // flow ends, call success
                returnFetchPaidLiveClassResult(true);
                break;

            default:
                break;
        }
    }

    private void returnFetchPaidLiveClassResult(boolean success) {
        // With no listener nothing happens, not even clearing the tables. For example, a failed
        // class fetch on an instance made only to send the request reports nowhere.
        if (listListener != null) {
            // clear tables if not success
            if (!success) {
                // Clearing happens before the callback, so the listener sees empty tables when
                // result is false.
                clearPaidLiveClassTable();
            }
            listListener.onClassListFetched(success);
        }
    }

    /**
     * Each table is cleared in its own try block, so a failure on one still lets the next ones be
     * cleared.
     */
    private void clearPaidLiveClassTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassSLOData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassProfessor.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the stored class list. A null or empty list leaves all existing rows, including SLO
     * rows, untouched. The SLO table is only replaced when both lists are non-empty.
     */
    public void savePaidLiveClassesListInDB(final List<LiveClassData> list, final List<LiveClassSLOData> sloDataList) {
        if (list != null && !list.isEmpty()) {
            try {
                // Old rows are removed first. If clearing fails, the new rows are still inserted
                // next to the old ones.
                TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassData.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
                // callBatchTasks runs all inserts as one ORMLite batch. A single row that fails is
                // printed and skipped, so the batch keeps the rows that worked.
                dao.callBatchTasks(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        for (LiveClassData data : list) {
                            try {
                                dao.create(data);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Checked inside the class-list branch, so SLO data is saved only with a non-empty
            // class list.
            if (sloDataList != null && !sloDataList.isEmpty()) {
                try {
                    TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassSLOData.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    final Dao<LiveClassSLOData, Integer> dao = getHelper().getLiveClassSLODao();
                    dao.callBatchTasks(new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            for (LiveClassSLOData data : sloDataList) {
                                try {
                                    dao.create(data);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            return null;
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills chapter image URLs into rows already stored. Keys are chapter ids, values are URLs. A
     * null or empty map makes no change.
     */
    public void updateChapterImageUrlsInLiveClassTable(final HashMap<Integer, String> imageUrlMap) {
        if (imageUrlMap != null && !imageUrlMap.isEmpty()) {
            try {
                final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Loads every stored class row, whatever its course, and looks up each
                        // row's chapter id in the map.
                        List<LiveClassData> dataList = dao.queryForAll();
                        for (LiveClassData data : dataList) {
                            try {
                                String chapterImageUrl = imageUrlMap.get(data.getChapterId());
                                // Rows whose chapter is missing from the map, or maps to an empty
                                // URL, keep their current image URL and are not written.
                                if (!TextUtils.isEmpty(chapterImageUrl)) {
                                    data.setChapterImageUrl(chapterImageUrl);
                                    dao.update(data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the professor table in one batch. As with classes, a null or empty list keeps the
     * old rows, and rows that fail to insert are skipped.
     */
    public void saveProfessorDetail(final List<LiveClassProfessor> professors) {
        if (professors != null && !professors.isEmpty()) {
            try {
                TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassProfessor.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                final Dao<LiveClassProfessor, Long> dao = getHelper().getLiveClassProfessorDao();
                dao.callBatchTasks(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        for (LiveClassProfessor professor : professors) {
                            try {
                                dao.create(professor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up a professor by the id column. Returns null when there is no match or the query
     * throws.
     */
    public LiveClassProfessor getProfessorData(long profId) {
        LiveClassProfessor professor = null;
        try {
            QueryBuilder<LiveClassProfessor, Long> builder = getHelper().getLiveClassProfessorDao().queryBuilder();
            builder.where().eq("id", profId);
            professor = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return professor;
    }

    /**
     * Checks only the first row stored for the course. With no rows, or on an SQL error, the
     * result is false.
     */
    public boolean isClassDataFresh(int courseId) {
        boolean isFresh = false;
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            builder.where().eq("courseId", courseId);
            // get the top most data record
            LiveClassData data = builder.queryForFirst();
            if (data != null) {
                long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
                long lastSync = data.getLastSyncTimeStamp();
                // Fresh means the server clock is less than SYNC_THRESHOLD ahead of the row's sync
                // stamp. For example, current 5000 and lastSync 4500 give 500, which is fresh;
                // lastSync 3000 gives 2000, which is not.
                isFresh = (currentTime - lastSync) < SYNC_THRESHOLD ? true : false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isFresh;
    }

    /**
     * Returns the class running now for the course, meaning startTime <= now < endTime. When
     * several overlap, the earliest start wins. Returns null when none match.
     */
    public LiveClassData getOnGoingClass(int courseId) {
        LiveClassData data = null;
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            // Uses the server clock from ServerTimerHelper, not the device clock, for every time
            // filter in these queries.
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            builder.where().eq("courseId", courseId).and()
                    .le("startTime", currentTime).and()
                    .gt("endTime", currentTime);
            builder.orderBy("startTime", true);
            data = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Same as the course-wide form, with an added subject filter.
     */
    public LiveClassData getOnGoingClass(int courseId, int subjectId) {
        LiveClassData data = null;
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            builder.where().eq("courseId", courseId).and()
                    .eq("subjectId", subjectId).and()
                    .le("startTime", currentTime).and()
                    .gt("endTime", currentTime);
            builder.orderBy("startTime", true);
            data = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Upcoming here means not yet ended (endTime > now), so a class already running is included.
     * Results are sorted by start time and capped at limit.
     */
    public List<LiveClassData> getUpComingClasses(int courseId, long limit) {
        List<LiveClassData> list = new ArrayList<LiveClassData>();
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            builder.where().eq("courseId", courseId).and()
                    .gt("endTime", currentTime);

            builder.orderBy("startTime", true);
            builder.limit(limit);
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Subject-scoped form of getUpComingClasses, with the same endTime rule and the same limit.
     */
    public List<LiveClassData> getUpComingClasses(int courseId, int subjectId, long limit) {
        List<LiveClassData> list = new ArrayList<LiveClassData>();
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            builder.where().eq("courseId", courseId).and()
                    .eq("subjectId", subjectId).and()
                    .gt("endTime", currentTime);

            builder.orderBy("startTime", true);
            builder.limit(limit);
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns scheduled classes that have not ended, ordered by start, followed by the subject's
     * rows with startTime -1 in the order the database returns them.
     */
    public List<LiveClassData> getAllUpComingClasses(int courseId, int subjectId) {
        List<LiveClassData> list = new ArrayList<LiveClassData>();
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            builder.where().eq("courseId", courseId).and()
                    .eq("subjectId", subjectId).and()
                    .gt("endTime", currentTime);
            builder.orderBy("startTime", true);
            list = builder.query();

            // classes without a scheduled start time
            QueryBuilder<LiveClassData, Long> builder2 = getHelper().getPaidLiveClassDao().queryBuilder();
            builder2.where().eq("courseId", courseId).and()
                    .eq("subjectId", subjectId).and()
                    .eq("startTime", -1L);
            List<LiveClassData> unscheduledList = builder2.query();
            // Unscheduled rows are always appended after the scheduled ones. If the first query
            // throws, the second is never run and the empty list is returned.
            if (list != null) {
                list.addAll(unscheduledList);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same as the subject form, with a chapter filter added to both the scheduled and the
     * unscheduled queries.
     */
    public List<LiveClassData> getAllUpComingClasses(int courseId, int subjectId, long chapterId) {
        List<LiveClassData> list = new ArrayList<LiveClassData>();
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            builder.where().eq("courseId", courseId).and()
                    .eq("subjectId", subjectId).and()
                    .eq("chapterId", chapterId).and()
                    .gt("endTime", currentTime);
            builder.orderBy("startTime", true);
            list = builder.query();

            // classes without a scheduled start time
            QueryBuilder<LiveClassData, Long> builder2 = getHelper().getPaidLiveClassDao().queryBuilder();
            builder2.where().eq("courseId", courseId).and()
                    .eq("subjectId", subjectId).and()
                    .eq("chapterId", chapterId).and()
                    .eq("startTime", -1L);
            List<LiveClassData> unscheduledList = builder2.query();
            if (list != null) {
                list.addAll(unscheduledList);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Past classes are those with endTime < now. Rows with startTime -1 are left out, and the
     * newest start comes first. Returns an empty list on SQL errors.
     */
    public List<LiveClassData> getAllPastClasses(int courseId, int subjectId) {
        List<LiveClassData> list = new ArrayList<LiveClassData>();
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            builder.where().eq("courseId", courseId).and()
                    .eq("subjectId", subjectId).and()
                    .lt("endTime", currentTime).and()
                    .not().eq("startTime", -1L);
            builder.orderBy("startTime", false);
            list = builder.query();


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Chapter-scoped form of getAllPastClasses with the same rules.
     */
    public List<LiveClassData> getAllPastClasses(int courseId, int subjectId, int chapterId) {
        List<LiveClassData> list = new ArrayList<LiveClassData>();
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            builder.where().eq("courseId", courseId).and()
                    .eq("subjectId", subjectId).and()
                    .eq("chapterId", chapterId).and()
                    .lt("endTime", currentTime).and()
                    .not().eq("startTime", -1L);
            builder.orderBy("startTime", false);
            list = builder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void fetchUpcomingClassesForNext30Days(int courseId, long startTimeInMillis, String teachingSubjectsIdStr, String tag) {
        // The window ends 30 days after the exact start instant and is converted to seconds. For
        // example, a start of 1,000,000,000 ms gives an end of 3,592,000 s.
        long endTimeInMillis = startTimeInMillis + TIME_30_DAYS_IN_MILLIS;
        endTimeInMillis = endTimeInMillis / 1000L;
        Calendar cal = Calendar.getInstance();
        // The start is cut back to local midnight of its day in the default time zone before it is
        // sent in seconds. The end is not cut back, so the window is slightly longer than 30 days.
        cal.setTimeInMillis(startTimeInMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        String url = "https://srv1.app.example/etutorapi/v1/classes?projection=details&filter[course_id]=" + courseId
                + "&filter[end_time]=" + endTimeInMillis + "&filter[start_time]=" + cal.getTimeInMillis() / 1000L
                + "&filter[subject_id]=" + teachingSubjectsIdStr;
        getData(url, null, tag);
    }

    /**
     * Returns the subject's name, or "" when the subject is missing or the lookup fails, so
     * callers never receive null.
     */
    public String getSubjectName(int subjectId) {
        try {
            Subject sub = getHelper().getSubjectDao().queryForId(subjectId);
            if (sub != null) {
                return sub.getSubjectName();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void getCurrentMonthAttendance(String tag, String courseId, String subjectIds) {
        // The month bounds come from DateTimeUtils as they are, with no conversion here. The q
        // value is the current time, so every call builds a different URL.
        String url = "https://srv1.app.example/etutorapi/v1/student_maps?projection=attendance&filter[course_id]=" + courseId
                + "&filter[start_time]=" + DateTimeUtils.getStartMonthMillis() + "&filter[end_time]="
                + DateTimeUtils.getLastMilliOfMonth() + "&filter[subject_id]=" + subjectIds + "&q="
                + System.currentTimeMillis() + "&filter[source_id]=2";
        getData(url, null, tag);
    }

    public void fetchAttendanceTillDate(String tag, String courseId, String subjectIds) {
        // Starts at the beginning of the month and ends at the device's current time in seconds.
        // The device clock is used here, not the server clock.
        String url = "https://srv1.app.example/etutorapi/v1/student_maps?projection=attendance&filter[course_id]=" + courseId
                + "&filter[subject_id]=" + subjectIds + "&filter[start_time]=" + DateTimeUtils.getStartMonthMillis()
                + "&filter[end_time]=" + Calendar.getInstance().getTimeInMillis() / 1000L + "&q="
                + System.currentTimeMillis() + "&filter[source_id]=2";
        getData(url, null, tag);
    }

    public void fetchTotalAttendance(String tag, String courseId, String subjectIds) {
        // Sends no time filter, only course, subject and source.
        String url = "https://srv1.app.example/etutorapi/v1/student_maps?projection=attendance&filter[course_id]=" + courseId
                + "&filter[subject_id]=" + subjectIds + "&q=" + System.currentTimeMillis() + "&filter[source_id]=2";
        getData(url, null, tag);
    }

    public void getStudentAttendanceReport(String tag, String courseId, String subjectIds, String range, int offset, int limit) {
        // range is sent as the end_time filter unchanged. offset and limit page through the
        // report.
        String url = "https://srv1.app.example/etutorapi/v1/classes?projection=reporting_view&offset=" + offset + "&limit="
                + limit + "&filter[course_id]=" + courseId + "&filter[end_time]=" + range + "&filter[subject_id]="
                + subjectIds + "&q=" + System.currentTimeMillis() + "&filter[source_id]=2";
        getData(url, null, tag);
    }

    /**
     * Finds a class by classId. Returns null when there is no match or on error.
     */
    public LiveClassData getLiveClassDetails(long classId) {
        LiveClassData data = null;
        try {
            QueryBuilder<LiveClassData, Long> builder = getHelper().getPaidLiveClassDao().queryBuilder();
            builder.where().eq("classId", classId);
            data = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Uses a LIKE pattern, so it matches any row whose taggedClassIds text contains taggedClassId
     * anywhere. Returns null, not an empty list, when the query throws.
     */
    public List<LiveClassSLOData> getLiveClassSloDataList(String taggedClassId) {
        List<LiveClassSLOData> list = null;
        try {
            QueryBuilder<LiveClassSLOData, Integer> builder = getHelper().getLiveClassSLODao().queryBuilder();
            builder.where().like("taggedClassIds", "%" + taggedClassId + "%");
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Receives the end of the paid-class flow: true after the chain completes, false after a
     * failure or when nothing is purchased.
     */
    public interface OnFetchPaidLiveClassListListener {
        void onClassListFetched(boolean result);
    }
}
