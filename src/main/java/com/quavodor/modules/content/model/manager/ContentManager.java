/*
 * Builds content-service request URLs for courses, subjects, textbooks, chapters, SLOs, notes,
 * videos and feedback, and hands each to the inherited getData or postData under a caller-supplied
 * request tag. It also caches courses, subjects, textbooks and chapters in ORMLite tables and
 * reads them back with tag-matching queries. Several rows keep their ids in "#id#"-wrapped
 * strings, which LIKE queries match. SLO fetches use a second instance that reports back to this
 * one: its onAPIResponse, parsing and error callbacks route results to the
 * ContentDataFetchListener stored by the latest getSloData call. Reading supported courses also
 * seeds the stored default course id when none is set.
 */
package com.quavodor.modules.content.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.content.jw_player.DRMUtils;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.data.TextbookChapterMapping;
import com.quavodor.modules.content.model.parser.ContentParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class ContentManager extends Manager implements OnAPIResponseListener {

    /**
     * Set by each getSloData call and read by the response callbacks. A later getSloData on the
     * same instance replaces it, so earlier pending SLO results go to the newer listener. It stays
     * null until getSloData runs, and each callback checks for null first.
     */
    private ContentDataFetchListener contentDataFetchListener;

    public ContentManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public ContentManager() {
    }

    public ContentManager(Dao dao) {
        super(dao);
    }

    //region course
// region course details
    @SuppressWarnings("WeakerAccess")
    public void getCoursesForBoardGrade(String requestTag, int boardId, int gradeId) {
        // The board and grade ids are appended as filter query parameters. The projection limits
        // the fields returned to those listed.
        String api = "https://content.example/contentapi/v2/courses";
        api += "?filters[board]=" + boardId;
        api += "&filters[grade]=" + gradeId;
        api += "&filters[sourceId]=2";
        api += "&projection=id,flow,name,displayName,course_tag";
        getData(api, null, requestTag);
    }

    public void persistCourseList(List<CourseData> courseDataList) {
        // The table is cleared only when fresh data exists, so a null or empty list keeps the
        // cached courses.
        if (courseDataList != null && !courseDataList.isEmpty()) {
            //delete old data
            try {
                // Removes every course row before writing, so courses absent from the new list do
                // not remain cached.
                getHelper().getCourseDao().deleteBuilder().delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Each row is written on its own. A row that throws is logged and skipped, and the
            // remaining rows are still stored.
            for (CourseData cd : courseDataList) {
                try {
                    getHelper().getCourseDao().createOrUpdate(cd);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getSupportedCourseIdsCommaSeparated() {
        Set<Integer> courseIds = getSupportedCourseIds();
        // The ids come from a HashSet, so their order in the joined string is not fixed. For
        // example, {12, 7} may become "7,12" or "12,7". An empty set gives an empty string.
        return TextUtils.join(",", courseIds);
    }

    /**
     * Duplicate course ids collapse into one entry here.
     */
    public Set<Integer> getSupportedCourseIds() {
        List<CourseData> courseList = getSupportedCourses();
        Set<Integer> courseIds = new HashSet<>();
        for (CourseData cd : courseList) {
            courseIds.add(cd.getCourseId());
        }
        return courseIds;
    }

    public List<CourseData> getSupportedCourses() {
        List<CourseData> courseList = new ArrayList<>();
        try {
            QueryBuilder<CourseData, Integer> queryBuilder = getHelper().getCourseDao().queryBuilder();
            // Only courses whose courseTags contain the wrapped tag "#31#" are kept. They are
            // sorted by courseFlow ascending.
            queryBuilder.where().like("courseTags", "%#31#%");
            queryBuilder.orderBy("courseFlow", true);
            courseList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs on every read, including after a SQLException when the list is empty. It only
        // changes the stored selection while that selection is still -1.
        setDefaultCourseId(courseList);
        return courseList;
    }

    public CourseData getCurrentCourseData() {
        try {
            QueryBuilder<CourseData, Integer> queryBuilder = getHelper().getCourseDao().queryBuilder();
            // Matches the application's current course id and also requires the same "#31#" tag as
            // getSupportedCourses. A current course without that tag therefore yields null.
            queryBuilder.where().eq("courseId", QuavodorApplication.getInstance().getCourseId())
                    .and().like("courseTags", "%#31#%");
            List<CourseData> courseList = queryBuilder.query();
            if (courseList != null && courseList.size() > 0) {
                // If several rows match, the first returned by the query is used.
                return courseList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    // endregion

    // region subjects and textbooks
    public void getSubjectsAndTextbooksFromCourse(String requestTag, String courseId) {
        String api = "https://content.example/contentapi/v2/textbooks?";
        // The course id is sent as a filter parameter. The types=number parameter is passed
        // through as-is.
        api += "&filters[course_id]=" + courseId;
        api += "&types=number";
        getData(api, null, requestTag);
    }

    public void insertSubjectAndTextbookListInDB(final ArrayList<Subject> subjectList,
                                                 final ArrayList<Textbook> textbookList) {
        // Subjects and textbooks are handled independently. Each table is cleared and refilled
        // only when its own list is non-empty, so one list being empty leaves that table's old
        // rows intact.
        if (subjectList != null && !subjectList.isEmpty()) {
            //delete old data
            try {
                TableUtils.clearTable(getHelper().getConnectionSource(), Subject.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            //enter new data
            try {
                final Dao<Subject, Integer> subjectDao = getHelper().getSubjectDao();
                // The inserts run inside ORMLite's callBatchTasks, so they execute as one batch.
                // Each create has its own catch, so one failing subject does not stop the others.
                subjectDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (Subject s : subjectList) {
                            try {
                                subjectDao.create(s);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (textbookList != null && !textbookList.isEmpty()) {
            //delete old data
            try {
                // Clearing happens before the batch. If the batch later fails, the table can be
                // left empty.
                TableUtils.clearTable(getHelper().getConnectionSource(), Textbook.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            //enter new data
            try {
                final Dao<Textbook, Long> textbookDao = getHelper().getTextbookDao();
                textbookDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (Textbook t : textbookList) {
                            try {
                                textbookDao.create(t);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Textbook> getTextBooksForCourseAndSubject(String courseId, String subjectId) {
        // Either id being null or empty short-circuits to an empty list, without touching the
        // database.
        if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(subjectId)) {
            return new ArrayList<>();
        }
        // Wrapping ids in '#' keeps the LIKE match exact. For example, "%#1#%" matches "#1#12#"
        // but not "#12#", which a bare "%1%" would also hit.
        String taggedCourseId = "#" + courseId + "#";
        String taggedSubjectId = "#" + subjectId + "#";
        try {
            QueryBuilder<Textbook, Long> queryBuilder = getHelper().getTextbookDao().queryBuilder();
            // The ordering is set on the builder before the where clause. Results come back by
            // ascending flow.
            Where<Textbook, Long> where = queryBuilder.orderBy("flow", true).where();

            where.and(
                    where.like("taggedCourseIds", "%" + taggedCourseId + "%").and()
                            .like("taggedSubjectIds", "%" + taggedSubjectId + "%"),
                    where.or(
                            where.eq("hasLp", 1),
                            where.eq("hasRevisionNotes", 1),
                            where.eq("hasChapterTest", 1)
                    )
            );
            List<Textbook> textBookList = queryBuilder.query();
            if (textBookList != null) {
                // Copied into a new ArrayList to match the declared return type.
                return new ArrayList<>(textBookList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Reached on a SQLException or a null result, so callers always receive a list, never
        // null.
        return new ArrayList<>();
    }

    public ArrayList<Subject> getSubjectsForCourse(String courseId) {
        // An empty or null course id returns an empty list, using the same '#'-wrapped tag
        // matching as the textbook query.
        if (TextUtils.isEmpty(courseId)) {
            return new ArrayList<>();
        }
        String taggedCourseId = "#" + courseId + "#";
        try {
            QueryBuilder<Subject, Integer> queryBuilder = getHelper().getSubjectDao().queryBuilder();
            queryBuilder.where().like("taggedCourseIds", "%" + taggedCourseId + "%");
            queryBuilder.orderBy("flow", true);
            List<Subject> subjectList = queryBuilder.query();
            if (subjectList != null) {
                return new ArrayList<>(subjectList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public Subject getSubjectByCourseAndSubjectId(String courseId, String subjectId) {
        if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(subjectId)) {
            return null;
        }
        String taggedCourseId = "#" + courseId + "#";
        try {
            QueryBuilder<Subject, Integer> queryBuilder = getHelper().getSubjectDao().queryBuilder();
            // Limit 1 with ascending flow returns the lowest-flow subject that has this subjectId
            // and the course tag.
            queryBuilder.limit(1L);
            queryBuilder.where().like("taggedCourseIds", "%" + taggedCourseId + "%").and()
                    .eq("subjectId", subjectId);
            queryBuilder.orderBy("flow", true);
            List<Subject> subjectList = queryBuilder.query();
            if (subjectList != null && subjectList.size() > 0) {
                return subjectList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    // endregion textbooks and subjects

    /**
     * @param contentDataFetchListener Interface of ContentDataFetchListener
     * @param requestTag               Request Tag to differentiate multiple api calls
     * @param chapterId                Which Chapter's sloIds to fetch
     */
    @SuppressWarnings("WeakerAccess")
    public void getSloData(ContentDataFetchListener contentDataFetchListener, String requestTag, int chapterId) {
        // Stores the listener, then sends the request through a separate instance whose response
        // listener is this object. The result therefore reaches onAPIResponse here and is parsed
        // by ContentParser.
        this.contentDataFetchListener = contentDataFetchListener;
        ContentManager contentModule = new ContentManager(new ContentParser(), this);
        String api = "https://content.example/contentapi/v1/slos";
        api += "?filters[chapterId]=" + chapterId;
        api += "&filters[sourceId]=2";
        api += "&filters[isActive]=1";
        api += "&projection=id,chapterDetails.flow,chapterDetails.chapterId,noOfLogInQuestion,noOfLogedOutQuestion,title,thumbnail,hasPracticeQuestion,hasWorksheet";
        // The SLO list is delivered via handleSloDataFetchApiResponse only when the caller's
        // requestTag is "fetch_slos"; any other tag is ignored on success.
        contentModule.getData(api, null, requestTag);
    }

    /**
     * @param contentDataFetchListener Interface of ContentDataFetchListener
     * @param requestTag               Request Tag to differentiate multiple api calls
     * @param chapterId                Which Chapter's sloIds to fetch
     */
    @SuppressWarnings("WeakerAccess")
    public void getSloData(ContentDataFetchListener contentDataFetchListener, String requestTag, String chapterId) {
        // Same request as the int overload. The chapter id is appended verbatim, so the caller
        // must pass the numeric id as text.
        this.contentDataFetchListener = contentDataFetchListener;
        ContentManager contentModule = new ContentManager(new ContentParser(), this);
        String api = "https://content.example/contentapi/v1/slos";
        api += "?filters[chapterId]=" + chapterId;
        api += "&filters[sourceId]=2";
        api += "&filters[isActive]=1";
        api += "&projection=id,chapterDetails.flow,chapterDetails.chapterId,noOfLogInQuestion,noOfLogedOutQuestion,title,thumbnail,hasPracticeQuestion,hasWorksheet";
        contentModule.getData(api, null, requestTag);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // A null appData produces no callback at all. A failed response goes to
        // onHandleCommonError whatever the tag.
        if (appData != null) {
            if (appData.isSucceeded()) {
                // Only "fetch_slos" has a handler. Successful responses for any other tag are
                // dropped here, so other requests made through this instance must be handled by
                // their own listener.
                switch (requestTag) {
                    case "fetch_slos": {
                        handleSloDataFetchApiResponse(appData);
                    }
                    break;
                }
            } else if (contentDataFetchListener != null) {
                contentDataFetchListener.onHandleCommonError(appData);
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
        // The exception message and tag are forwarded to the stored listener, if one is set.
        if (contentDataFetchListener != null) {
            contentDataFetchListener.onInternalServerError(ex.getMessage(), requestTag);
        }
    }

    @Override
    public void onInternalServerError(String requestTag, String message) {
        // Forwards the server error to the stored listener in the same order it was received.
        if (contentDataFetchListener != null) {
            contentDataFetchListener.onInternalServerError(requestTag, message);
        }
    }

    private void handleSloDataFetchApiResponse(final AppData appData) {
        @SuppressWarnings("unchecked")
        ArrayList<SloData> sloDataArrayList = (ArrayList<SloData>) appData.getData();
        if (sloDataArrayList != null && !sloDataArrayList.isEmpty()) {
            // Sorting happens first, so the id string follows flow order. For example, ids 5 and 3
            // with flows 2 and 1 become "3,5".
            sortSlosAsPerFlow(sloDataArrayList);
            String commaSeparatedSlo = "";
            for (int i = 0; i < sloDataArrayList.size(); i++) {
                // A comma is added after every id except the last, so no separator trails the
                // string.
                if (i != (sloDataArrayList.size() - 1)) {
                    commaSeparatedSlo += sloDataArrayList.get(i).getSloId() + ",";
                } else {
                    commaSeparatedSlo += sloDataArrayList.get(i).getSloId();
                }
            }

            // A non-empty list normally yields a non-empty string. The empty branch, like an empty
            // list, reports onDataNotFound instead of onSloDataFetch.
            if (!commaSeparatedSlo.equals("")) {
                if (contentDataFetchListener != null) {
                    contentDataFetchListener.onSloDataFetch(sloDataArrayList, commaSeparatedSlo);
                }
            } else {
                if (contentDataFetchListener != null) {
                    contentDataFetchListener.onDataNotFound();
                }
            }
        } else {
            if (contentDataFetchListener != null) {
                contentDataFetchListener.onDataNotFound();
            }
        }
    }

    /**
     * @param sloDataArrayList Sorts the Slo Data Array List w.r.t flow number
     */
    private void sortSlosAsPerFlow(ArrayList<SloData> sloDataArrayList) {
        // Sorts in place, ascending by flow. Collections.sort is stable, so SLOs with equal flow
        // keep the order they arrived in.
        Collections.sort(sloDataArrayList, new Comparator<SloData>() {
            @Override
            public int compare(SloData o1, SloData o2) {
                // Both flows are converted with Integer.valueOf before comparison, so they are
                // compared numerically.
                return Integer.valueOf(o1.getFlow()).compareTo(Integer.valueOf(o2.getFlow()));
            }
        });
    }

    public void getChapterHotness(String requestTag, String chapterId) {
        String api = "https://content.example/contentapi/v1/chapters";
        // Filters chapters by id and requests only id, name and chapterHotness.
        api += "?filters[id]=" + chapterId;
        api += "&projection=id,name,chapterHotness";
        getData(api, null, requestTag);
    }

    public void getChapterVideosList(String requestTag, String chapterId) {
        String api = "https://content.example/contentapi/v3/study_material/_fat_video";
        api += "?filters[chapterId]=" + chapterId;
        // Restricts the chapter's video listing with the fixed video_type filter.
        api += "&filters[video_type]=2";
        getData(api, null, requestTag);
    }

    public void getVideoFeedback(String requestTag, String videoId, int appUserId) {
        String getFeedback = "https://content.example/contentapi/v3/fat_videos/";
        // Produces ".../fat_videos/{videoId}/comments/?filters[userId]={appUserId}", so comments
        // are restricted to that user.
        getFeedback = getFeedback + videoId + "/comments/";
        getFeedback = getFeedback + "?filters[userId]=" + appUserId;
        getData(getFeedback, null, requestTag);
    }

    public void getNotes(String requestTag, int chapterId, long textBookId) {
        String api = "https://content.example/contentapi/v3/revision_notes";
        api += "?filters[chapter_id]=" + chapterId;
        api += "&filters[textbookId]=" + textBookId;
        // The course comes from the application's current course id, not from a parameter.
        api += "&filters[courseId]=" + QuavodorApplication.getInstance().getCourseId();
        api += "&projection=rn_file_text,rn_file_name,file_name,rn_text";
        getData(api, null, requestTag);
    }

    //region sloCurrModel
    public void getChapters(String requestTag, String listingTextbookId, String courseId) {
        String api = "https://content.example/contentapi/v2/chapters";
        // types=number and mn=1 are passed through unchanged. Both the listing textbook and the
        // course are filters.
        api += "?types=number&filters[textbookId]=" + listingTextbookId;
        api += "&filters[courseId]=" + courseId;
        api += "&mn=1";
        api += "&projection=textbookDetails,id,hasAccess,isExtra,name,textbookIds,chapterNo,hasRevisionNotes,hasLp,flow,noOfMCQTest,noOfWrittenTest,hasCurr,hasAccess,hasPracticeQues,isActive,isExtra,noOfLessons,fullImgUrl,hasBoardPaperQuestion,hasSolvedPaperQuestion,hashtmlActivity,slo.noOfVideo,liveTestSeriesCount,samplePaperCount,chapterTestCount,revisionNotesCount,lpCount,solvedPaperVideoCount,ncertVideoCount,lPVideoCount";
        getData(api, null, requestTag);
    }

    public void persistChapterData(final List<ChapterData> chapterList, final List<TextbookChapterMapping> mappedChapter) {
        try {
            // Chapters are written inside one batch. A chapter is inserted only when no row
            // already has the same chapterId, chapterTextbookId and listingTextbookId, so existing
            // chapters are never overwritten.
            QuavodorApplication.getInstance().getHelper().
                    getChapterDao().callBatchTasks(new Callable<ChapterData>() {
                @Override
                public ChapterData call() throws Exception {
                    for (ChapterData cd : chapterList) {
                        // This local list holds the lookup result for the current chapter and
                        // shadows the chapterList parameter inside the loop. A zero-size result
                        // triggers the insert.
                        List<ChapterData> chapterList = getHelper().getChapterDao().queryBuilder().
                                where().eq("chapterId", cd.getChapterId()).and().
                                eq("chapterTextbookId", cd.getChapterTextbookId()).
                                and().eq("listingTextbookId", cd.getListingTextbookId()).query();
                        if (chapterList != null && chapterList.size() == 0) {
                            QuavodorApplication.getInstance().getHelper().getChapterDao().createOrUpdate(cd);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            // An exception anywhere stops the chapter batch, but the mapping batch below still
            // runs.
            ex.printStackTrace();
        }
        try {
            // Mappings are written with createOrUpdate, so existing rows are replaced rather than
            // skipped.
            QuavodorApplication.getInstance().getHelper().
                    getChapterTextBookMappingDao().callBatchTasks(new Callable<TextbookChapterMapping>() {
                @Override
                public TextbookChapterMapping call() throws Exception {
                    for (TextbookChapterMapping chapterMapping : mappedChapter) {
                        QuavodorApplication.getInstance().getHelper().getChapterTextBookMappingDao().
                                createOrUpdate(chapterMapping);
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public List<ChapterData> getChapters(Long listingTextbookId) {
        List<ChapterData> chapterList = new ArrayList<>();
        try {
            QueryBuilder<ChapterData, Long> queryBuilder = getHelper().getChapterDao().queryBuilder();
            // Grouping by chapterId returns each chapter once even when it is stored under several
            // listing textbooks. Results come back by ascending flow.
            queryBuilder.where().eq("chapterTextbookId", listingTextbookId);
            queryBuilder.groupBy("chapterId");
            queryBuilder.orderBy("flow", true);
            chapterList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return chapterList;
    }

    //endregion

    private int getMainCourseId(ArrayList<CourseData> courseDataList) {
        // Returns the id of the first non-null course whose tags contain "#21#", or -1 for a null
        // or empty list or when none matches.
        if (courseDataList != null && !courseDataList.isEmpty()) {
            for (int i = 0; i < courseDataList.size(); i++) {
                CourseData cd = courseDataList.get(i);
                if (cd != null && cd.getCourseTags().contains("#21#")) {
                    return cd.getCourseId();
                }
            }
        }
        return -1;
    }

    private int getPaidCourseId(ArrayList<CourseData> courseDataList) {
        // Walks the list in order and returns the first paid course id, or -1. The list must not
        // be null.
        for (int i = 0; i < courseDataList.size(); i++) {
            CourseData cd = courseDataList.get(i);
            if (cd != null && cd.isPaidCourse()) {
                return cd.getCourseId();
            }
        }
        return -1;
    }

    public void setDefaultCourseId(List<CourseData> courseDataList) {
        // Seeds the selection only while it is still -1. For example, with courses A ("#31#") and
        // B ("#21#31#"), B's id is stored; if none is tagged, -1 is written back.
        if (SharedPrefUtils.getSelectedCourseId() == -1) {
            SharedPrefUtils.setSelectedCourseId(getMainCourseId((ArrayList) courseDataList));
        }
    }

    //region gallary module
    public void getPopularVideosList(String requestTag, String courseId, String subjectId) {
        String api = "https://content.example/contentapi/v3/study_material/_fat_video";
        // Fixed filters select active top videos of the set video type. The course and subject are
        // then added as filters.
        api += "?filters[video_type]=2&filters[top_video]=1&filters[is_active]=1";
        api += "&filters[courseId]=" + courseId;
        api += "&filters[subject_id]=" + subjectId;
        api += "&projection=title,full_video_path,thumbnail,file_name,video_path,subject_name,thumbnail_large,thumbnail_medium,thumbnail_small,subject_id,slo_id,video_id";
        getData(api, null, requestTag);
    }

    public void fetchStudyContentVideos(String videoId, String requestTag, String appendingURl) {
        String api = "https://content.example/contentapi/v1/study_material";
        api += "?entity=fat_video";
        api += "&filters[video_id]=" + videoId;
        // The extra parameters are appended verbatim, so they must begin with "&" to remain valid
        // query parameters.
        api += appendingURl;
        getData(api, null, requestTag);
    }

    public String getChapterIdsFromChapterMap(HashMap<String, Integer> userSelectedChapter) {
        String chapterIds = "";
        // Only the map values are used, in the HashMap's iteration order. For example, values 4
        // and 9 give "4,9" or "9,4".
        Collection<Integer> foru = userSelectedChapter.values();
        for (Integer chapterId : foru) {
            chapterIds += chapterId + ",";
        }
        // Drops the trailing comma. The map must hold at least one value, since an empty string
        // cannot lose its last character.
        return chapterIds.substring(0, chapterIds.length() - 1);
    }

    //endregion

    //region feedback
    public void submitFeedback(String requestTag, int appUserId, String videoId, String html, int isVote,
                               String categoryId) {
        String postFeedbackUrl = "https://content.example/contentapi/v3/fat_videos/";
        postFeedbackUrl = postFeedbackUrl + videoId + "/comments";
        // Form fields for the comment. isActive is always "1", and categoryId is sent only when it
        // is non-null.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("userId", String.valueOf(appUserId));
        postData.put("videoId", videoId);
        postData.put("html", html);
        postData.put("isActive", "1");
        postData.put("isVote", String.valueOf(isVote));
        if (categoryId != null) postData.put("categoryId", categoryId);
        // Posts to ".../fat_videos/{videoId}/comments" without a trailing slash, unlike the GET in
        // getVideoFeedback.
        postData(postFeedbackUrl, null, postData, requestTag);
    }
    //endregion

    //region revision-title
    public void getFeedbackCategories(String requestTag) {
        // Fetches the category list with no filters.
        String url = "https://content.example/contentapi/v3/video_category";
        getData(url, null, requestTag);
    }
    //endregion

    //region board exam questions
    public void getBoardPaperQues(String requestTag, int chapterId) {
        // Uses the v2 slos endpoint without the sourceId filter that getSloData applies. The
        // response goes to the constructor-supplied listener rather than to the SLO handler.
        String api = "https://content.example/contentapi/v2/slos";
        api += "?filters[chapterId]=" + chapterId;
        api += "&filters[isActive]=1";
        api += "&projection=id,chapterDetails.flow,chapterDetails.chapterId,noOfLogInQuestion,noOfLogedOutQuestion,title,thumbnail,hasPracticeQuestion,hasWorksheet";
        getData(api, null, requestTag);
    }
    //endregion

    //region drm

    public void getLatestVideoUrl(String requestTag, String videoId, Boolean callWithL3) {
        String url = "";
        // The flag must not be null, since it is unboxed here. True forces browser=L3; false sends
        // the level reported by DRMUtils.getSecurityLevel().
        if (callWithL3) {
            url = "https://content.example/contentapi/v4/fat_videos/" + videoId + "?platform=android&browser=L3&sourceId=3";
        } else
            url = "https://content.example/contentapi/v4/fat_videos/" + videoId + "?platform=android&browser=" + DRMUtils.getSecurityLevel() + "&sourceId=3";
        getData(url, null, requestTag);
    }

    //endregion

    //region ContentDataFetchListener
    public interface ContentDataFetchListener {
        /**
         * Called when SLO data is missing or empty for the requested chapter.
         */
        public void onDataNotFound();

        /**
         * Receives the unsuccessful AppData for any request tag.
         */
        public void onHandleCommonError(AppData appData);

        /**
         * Receives both server errors and JSON parsing failures for this instance's requests.
         */
        public void onInternalServerError(String requestTag, String message);

        /**
         * Delivers the SLOs sorted by flow, with their ids joined by commas in the same order.
         */
        public void onSloDataFetch(List<SloData> sloDataList, String commaSeparatedSloIds);
    }
    //endregion
}
