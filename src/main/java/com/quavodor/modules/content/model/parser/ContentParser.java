/*
 * Turns JSON responses from the content APIs into app data objects. parseApiResponse picks a
 * parser by the identifier string; each parser checks the status field, then builds model objects
 * or fills an error code and message, and returns an AppData or a subclass of it. The course,
 * textbook/subject and chapter parsers also write their results through ContentManager, so for
 * them the database holds the full objects and the return value carries only ids, a list or
 * nothing. Instance state comes from the constructors and from chapter parsing: the chapter id
 * picks flows when board paper questions are parsed, and chapter parsing replaces two instance
 * lists on each call. Most parsers let JSONException propagate, while chapter parsing catches
 * errors and reports them in its result.
 */
package com.quavodor.modules.content.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.content.model.data.Categories;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.ChapterDetails;
import com.quavodor.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.modules.content.model.data.ChapterSlosData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.RevisionNotesData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.data.SloDetailsData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.data.TextbookChapterMapping;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentParser implements ApiParser {

    private int subjectId;
    private long textbookId;
    /**
     * Both lists are replaced at the start of each parseAndSaveChapterData call, so afterwards
     * they hold only that call's chapters and chapter-to-textbook pairs, at matching positions,
     * one pair per chapter entry.
     */
    private ArrayList<TextbookChapterMapping> mappedChapter;
    private ArrayList<ChapterData> chapterList;
    /**
     * Chapter whose entry in each slo's chapterDetails supplies the slo flow when board paper
     * question lists are parsed; it stays 0 unless the one-argument constructor set it.
     */
    private int mChapterId;
    int dummy_id = 0;

    public ContentParser() {
    }

    public ContentParser(int mChapterId) {
        this.mChapterId = mChapterId;
    }

    public ContentParser(int subjectId, long textbookId) {
        this.subjectId = subjectId;
        this.textbookId = textbookId;
    }

    @Override
    public AppData parseApiResponse(String tag, String response, String identifier) throws JSONException {
        AppData data = null;
        // An identifier with no case leaves data null, so the caller gets null rather than an
        // object with an error set.
        switch (identifier) {
            case "GET_COURSES":
                data = parseCoursesApiResponse(response);
                break;
            case "fetch_slos":
                data = parseSlosResponse(response);
                break;
            case "GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE":
                data = parseTextbookSubjectApiResponse(response);
                break;
            case "GET_NOTES":
                data = parseNotesApiResponse(response);
                break;
            case "get_chapter_data":
                data = parseChapterDataResponse(response);
                break;
            case "GET_POPULAR_VIDEOS":
            // Popular videos and chapter videos share one response shape, so both go through the
            // same list parser.
            case "GET_CHAPTER_VIDEOS":
                data = parsePopularVideosApiResponse(response);
                break;
            case "GET_CHAPTER_HOTNESS":
                data = parseChapterHotnessResponse(response);
                break;
            case "get_videos_req_tag":
                data = parseVideosResponse(response);
                break;
            case "GET_FEEDBACK_CATEGORIES":
                data = parseFeedbackResponse(response);
                break;
            case "SUBMIT_VIDEO_FEEDBACK":
                data = parseSubmitFeedbackResponse(response);
                break;
            case "BOARD_PAPER_QUES":
                data = parseBoardPaperQuesResponse(response);
                break;
            case "GET_VIDEO_FEEDBACK":
                data = parseVideosFeedbackApiResponse(response);
                break;
            case "GET_LATEST_VIDEO":
                data = parseLatestVideoResponse(response);
                break;
            case "GET_VIDEOS_DETAIL_INFO":
                data = parseVideosV4ApiResponse(response);
                break;
        }
        return data;
    }

    /**
     * This function is used for Get the List of Course
     *
     */
    private AppData parseCoursesApiResponse(String response) throws JSONException {

        // On status 1 each course is persisted through ContentManager and only the set of course
        // ids is returned. On any other status the error object, if present, supplies code and
        // message; otherwise a fixed fallback message is used.
        AppData appData = new AppData();
        List<CourseData> courseList = new ArrayList<>();
        JSONObject jsonObj = new JSONObject(response);
        // getInt throws JSONException when status is missing or not numeric, so such a response
        // never reaches the error branch.
        if (jsonObj.getInt("status") == 1) {

            JSONArray data = jsonObj.getJSONArray("data");
            JSONObject currentData;
            CourseData course;
            // A set, so a course id repeated in the response appears once in the returned data,
            // while courseList still keeps one CourseData per array element.
            Set<Integer> gradeIds = new HashSet<>();

            for (int i = 0; i < data.length(); i++) {

                currentData = data.getJSONObject(i);

                int gradeId = AppUtils.parseInt(currentData.getString("id"));
                String courseName = currentData.getString("name");
                String displayName = currentData.getString("displayName");
                // displayName replaces name unless it is empty or the literal text null, which is
                // what getString yields for a JSON null. For example, name Class 6 with
                // displayName Grade 6 stores Grade 6, and displayName null keeps Class 6.
                if (!displayName.equals("") && !displayName.equals("null")) {
                    courseName = displayName;
                }
                // optInt gives 0 when flow is missing or not numeric.
                int courseFlow = currentData.optInt("flow");
                String courseTags = getCourseTags(currentData);

                gradeIds.add(gradeId);
                course = new CourseData();
                course.setCourseId(gradeId);
                course.setName(courseName);
                course.setCourseFlow(courseFlow);
                course.setCourseTags(courseTags);
                // Paid status is looked up per course when the response is parsed, so it reflects
                // ProductManager's state at that moment rather than any field of the response.
                course.setPaidCourse(new ProductManager().isPaidForCourse(gradeId));
                courseList.add(course);
            }
            // The full course objects reach callers only through the database; the returned data
            // is just the id set.
            new ContentManager().persistCourseList(courseList);
            appData.setData(gradeIds);
        } else {
            // optJSONObject returns null instead of throwing, so a failed response without an
            // error object still gets the fallback message.
            JSONObject error = jsonObj.optJSONObject("error");
            if (error != null) {
                appData.setErrorCode(error.optInt("code"));
                appData.setErrorMessage(error.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    private String getCourseTags(JSONObject parent) {

        // Builds a comma-separated list of ids, each wrapped in hashes. For example, tags with ids
        // 3 and 7 give #3#,#7#. The hashes let callers test membership with contains on a full
        // token, so #1# does not match #14#, as the hotness parser relies on.
        String courseTags = "";
        // A missing or malformed course_tag array is caught here. The course is then stored with
        // whatever tags were built before the failure, which is an empty string when the array
        // itself is absent.
        try {

            JSONArray arrayCourseTags = parent.getJSONArray("course_tag");

            for (int j = 0; j < arrayCourseTags.length(); j++) {

                JSONObject temp = arrayCourseTags.getJSONObject(j);
                if (j == 0) {
                    courseTags = courseTags + "#" + temp.optString("id") + "#";
                } else {
                    courseTags = courseTags + ",#" + temp.optString("id") + "#";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseTags;
    }

    /**
     * This function is used for Get the List of textbook and subjects
     *
     */
    private AppData parseTextbookSubjectApiResponse(String response) throws JSONException {

        // On status 1, every textbook with a nonzero subject id is collected, subjects are
        // deduplicated by id, and both lists are written through ContentManager. The returned
        // AppData carries no data on success. On failure the error object is read with
        // getJSONObject and getInt, so a failed response without an error object throws.
        JSONObject jsonObj = new JSONObject(response);
        AppData appData = new AppData();
        if (jsonObj.getInt("status") == 1) {

            JSONArray data = jsonObj.getJSONArray("data");
            // Keyed by subject id, so several textbooks of one subject share a single Subject
            // whose tagged course ids grow across those textbooks.
            Map<Integer, Subject> subjectMap = new HashMap<>();
            ArrayList<Textbook> textbookList = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {

                JSONObject temp = data.getJSONObject(i);

                Textbook textbook = new Textbook();
                // A textbook_id that AppUtils.parseLong cannot read is stored as 0; getString
                // still throws if the key is absent.
                textbook.setTextbookId(AppUtils.parseLong(temp.getString("textbook_id"), 0L));
                textbook.setTextbookName(temp.getString("name"));
                textbook.setFlow(AppUtils.parseInt(temp.optString("flow")));
                textbook.setImageUrl(temp.optString("fullFileName"));

                setTextbookFeatures(temp, textbook);
                // An unparsable subject_id falls back to 0. Such textbooks are skipped entirely:
                // they are not stored and do not create a subject.
                int parsedSubId = AppUtils.parseInt(temp.getString("subject_id"), 0);
                int subId = parsedSubId;

                if (subId != 0) {

                    Subject subject = subjectMap.get(subId);

                    // These two strings start empty for each textbook. The subject's course tags
                    // differ: they live on the shared Subject and persist across textbooks through
                    // the map.
                    String taggedSubIds = "";
                    String taggedGradeIds = "";

                    // Only the first textbook seen for a subject sets the subject's name, flow and
                    // feature flags. Later textbooks of the same subject only add course tags and
                    // do not change the flags.
                    if (subject == null) {

                        subject = new Subject();
                        subject.setTaggedCourseIds("");
                        subject.setSubjectId(subId);
                        subject.setSubjectName(temp.getString("subject_name"));
                        subject.setFlow(AppUtils.parseInt(temp.optString("flow")));
                        setSubjectFeatures(subject, textbook);
                    }
                    // Each map entry appends #id# tokens with no separator, and contains on the
                    // full token prevents duplicates. For example, entries (subject 10, course 3),
                    // (10, 5) and (10, 3) give the subject tags #10# and the course tags #3##5#. A
                    // missing map array throws and aborts the whole parse.
                    JSONArray arrayGradeTag = temp.getJSONArray("map");

                    for (int j = 0; j < arrayGradeTag.length(); j++) {

                        JSONObject tempGradeTag = arrayGradeTag.getJSONObject(j);

                        String subjectTag = "#" + tempGradeTag.getString("subject_id") + "#";
                        String gradeTag = "#" + tempGradeTag.getString("course_id") + "#";
                        String courseTag = subject.getTaggedCourseIds();
                        if (!courseTag.contains(gradeTag)) {
                            courseTag += gradeTag;
                            subject.setTaggedCourseIds(courseTag);
                        }
                        if (!taggedSubIds.contains(subjectTag)) {
                            taggedSubIds += subjectTag;
                        }
                        if (!taggedGradeIds.contains(gradeTag)) {
                            taggedGradeIds += gradeTag;
                        }
                    }
                    textbook.setTaggedSubjectIds(taggedSubIds);
                    textbook.setTaggedCourseIds(taggedGradeIds);
                    textbookList.add(textbook);

                    // Put back after every textbook: for a new subject this inserts it, and for an
                    // existing one it stores the same object again.
                    subjectMap.put(subId, subject);
                }
            }
            // HashMap values come out in no defined order, so the order of the stored subjects
            // does not follow the response.
            ArrayList<Subject> subjectList = new ArrayList<>(subjectMap.values());
            new ContentManager().insertSubjectAndTextbookListInDB(subjectList, textbookList);

        } else {
            JSONObject error = jsonObj.getJSONObject("error");
            appData.setErrorCode(error.getInt("code"));
            appData.setErrorMessage(error.getString("message"));
        }
        return appData;
    }

    private void setTextbookFeatures(JSONObject temp, Textbook textbook) {
        // Missing flag keys give 0 through optString/optInt. hasRevisionNotes is assigned twice,
        // and the later optInt call decides the stored value.
        textbook.setHasRevisionNotes(AppUtils.parseInt(temp.optString("hasRevisionNotes")));
        textbook.setHasSyllabus(AppUtils.parseInt(temp.optString("hasSyllabus")));
        textbook.setHasLp(AppUtils.parseInt(temp.optString("hasLp")));
        textbook.setHasTestGenerator(temp.optInt("hasTestGenerator"));
        textbook.setHasRevisionNotes(temp.optInt("hasRevisionNotes"));
        textbook.setHasCurr(temp.optInt("hasCurr"));
        textbook.setHasLiveTestSeries(temp.optInt("hasLiveTestSeries"));
        // The textbook's live class flag is read from the hasOnlineTuition key.
        textbook.setHasLiveClass(temp.optInt("hasOnlineTuition"));
        textbook.setHasChapterTest(temp.optInt("hasChapterTest"));
        textbook.setHasTextBookSolution(temp.optInt("hasTextbookSolution"));
        textbook.setHasBoardTest(temp.optInt("hasBoardTest"));
        textbook.setHasModelTest(temp.optInt("hasModelTest"));

        // Counts use Utils.parseInt with a default of 0, so missing or non-numeric counts are
        // stored as 0.
        textbook.setChapterCount(Utils.parseInt(temp.optString("chapterCount"), 0));
        textbook.setLpVideoCount(Utils.parseInt(temp.optString("lPVideoCount"), 0));
        textbook.setNcertVideoCount(Utils.parseInt(temp.optString("ncertVideoCount"), 0));
        textbook.setRevisionNotesCount(Utils.parseInt(temp.optString("revisionNotesCount"), 0));
        textbook.setSolvedPaperVideoCount(Utils.parseInt(temp.optString("solvedPaperVideoCount"), 0));
        textbook.setChapterTestCount(Utils.parseInt(temp.optString("chapterTestCount"), 0));
    }

    /**
     * Resets every subject flag to 0, then raises to 1 each flag whose textbook flag equals
     * exactly 1. Any other value, such as 2, counts as absent, except for textbook solutions,
     * where 1 or 2 both enable the flag. The subject's board paper flag comes from the textbook's
     * board test flag.
     */
    private void setSubjectFeatures(Subject subject, Textbook textbook) {

        subject.setHasBoardPaper(0);
        subject.setHasCurr(0);
        subject.setHasLp(0);
        subject.setHasRevisionNotes(0);
        subject.setHasTextBookSolution(0);
        subject.setHasLiveTestSeries(0);
        subject.setHasTestGenerator(0);
        subject.setHasChapterTest(0);
        subject.setHasLiveClass(0);
        subject.setHasModelTest(0);

        if (textbook.getHasBoardTest() == 1) {
            subject.setHasBoardPaper(1);
        }
        if (textbook.getHasCurr() == 1) {
            subject.setHasCurr(1);
        }
        if (textbook.getHasLp() == 1) {
            subject.setHasLp(1);
        }
        if (textbook.getHasRevisionNotes() == 1) {
            subject.setHasRevisionNotes(1);
        }
        if (textbook.getHasTextBookSolution() == 1 || textbook.getHasTextBookSolution() == 2) {
            subject.setHasTextBookSolution(1);
        }
        if (textbook.getHasLiveTestSeries() == 1) {
            subject.setHasLiveTestSeries(1);
        }
        if (textbook.getHasTestGenerator() == 1) {
            subject.setHasTestGenerator(1);
        }
        if (textbook.getHasChapterTest() == 1) {
            subject.setHasChapterTest(1);
        }
        if (textbook.getHasLiveClass() == 1) {
            subject.setHasLiveClass(1);
        }
        if (textbook.getHasModelTest() == 1) {
            subject.setHasModelTest(1);
        }
    }


    /**
     * This function is used for Get the List of slos
     *
     */
    private AppData parseSlosResponse(String response) throws JSONException {

        // On status 1, returns a list of SloData without persisting it. A missing status or any
        // other value falls to the error branch, where a missing error object throws
        // JSONException.
        AppData appData = new AppData();
        List<SloData> sloList = new ArrayList<>();
        JSONObject jsonObj = new JSONObject(response);
        if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
            JSONArray data = jsonObj.getJSONArray("data");
            SloData tempData;
            for (int i = 0; i < data.length(); i++) {
                JSONObject temp = data.getJSONObject(i);
                tempData = new SloData();

                tempData.setSloId(AppUtils.parseInt(temp.optString("id"), 0));
                tempData.setSloTitle(temp.optString("title"));
                tempData.setSloDefaultThumbnail(temp.optString("thumbnail"));
                // getJSONArray throws if chapterDetails is absent or is not an array, which aborts
                // the whole list. Chapter ids are joined with commas, so chapters 12 and 15 give
                // 12,15; an empty array leaves the tagged ids unset.
                JSONArray chapterDetails = temp.getJSONArray("chapterDetails");
                if (null != chapterDetails && chapterDetails.length() > 0) {
                    List<String> tags = new ArrayList<>();
                    for (int j = 0; j < chapterDetails.length(); j++) {
                        tags.add(chapterDetails.getJSONObject(j).optString("chapterId"));
                    }
                    if (!tags.isEmpty()) {
                        tempData.setTaggedChapterIds(TextUtils.join(",", tags));
                    }
                }
                sloList.add(tempData);
            }
            appData.setData(sloList);
        } else {
            JSONObject error = jsonObj.getJSONObject("error");
            appData.setErrorCode(error.getInt("code"));
            appData.setErrorMessage(error.getString("message"));
        }
        return appData;
    }

    private AppData parseChapterDataResponse(String response) throws JSONException {
        // Parses once only to check that the first data element has textbookDetails, then hands
        // the raw response to parseAndSaveChapterData, which parses it again. A non-1 status, an
        // empty data array or a first element without textbookDetails returns an empty AppData
        // with no error set, because JSONExceptions here are printed and swallowed.
        AppData appData = new AppData();
        try {
            JSONObject chapterJsonObject = new JSONObject(response);
            if (chapterJsonObject.has("status")
                    && chapterJsonObject.getString("status").equalsIgnoreCase("1")) {
                JSONArray dataArray = chapterJsonObject.getJSONArray("data");
                JSONObject dataJsonObject = dataArray.getJSONObject(0);
                if (dataJsonObject.has("textbookDetails")) {
                    appData = parseAndSaveChapterData(response);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appData;
    }

    private AppData parseAndSaveChapterData(String response) {

        QuavodorApplication.getInstance().getNewProfileData();
        // Fresh lists on every call, so the instance lists never mix chapters from different
        // responses.
        mappedChapter = new ArrayList<>();
        this.chapterList = new ArrayList<>();
        AppData appData = new AppData();
        try {
            JSONObject chapterJsonObject = new JSONObject(response);
            if (chapterJsonObject.has("status")
                    && chapterJsonObject.getString("status").equalsIgnoreCase("1")) {
                JSONArray dataArray = chapterJsonObject.getJSONArray("data");
                // Each data element is one chapter, expanded into one ChapterData per entry of its
                // textbookDetails. A chapter linked to two textbooks yields two objects with the
                // same chapter fields but their own textbook id, flow and chapter-test flag. A
                // later element lacking textbookDetails leaves the array null, and the resulting
                // exception ends up in the general catch below.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataJsonObject = dataArray.getJSONObject(i);
                    JSONArray textbookTempArray = dataJsonObject.optJSONArray("textbookDetails");
                    dataJsonObject.optJSONArray("slo");

                    for (int j = 0; j < textbookTempArray.length(); j++) {
                        TextbookChapterMapping tempChapterData = new TextbookChapterMapping();

                        long textbookId = textbookTempArray.getJSONObject(j).getLong("textbookId");
                        ChapterData chapterData = new ChapterData();

                        // The video count is the sum of noOfVideo across the chapter's slos; for
                        // example, slos with 4 and 6 videos give 10, and no slo array gives 0. It
                        // is recomputed for each textbook entry and comes out the same each time.
                        int count = 0;
                        JSONArray sloJsonArray = dataJsonObject.optJSONArray("slo");
                        if(sloJsonArray != null) {
                            for (int sloIndex = 0; sloIndex < sloJsonArray.length(); sloIndex++) {
                                count += sloJsonArray.getJSONObject(sloIndex).optInt("noOfVideo");
                            }
                        }

                        chapterData.setVideoCount(count);
                        chapterData.setChapterName(dataJsonObject.getString("name"));
                        chapterData.setChapterNo(dataJsonObject.optInt("chapterNo"));
                        chapterData.setChapterId(dataJsonObject.optInt("id"));
                        chapterData.setHasRevisionNotes(dataJsonObject.optInt("hasRevisionNotes"));
                        chapterData.setHasLp(dataJsonObject.optInt("hasLp"));
                        chapterData.setHasCurr(dataJsonObject.optInt("hasCurr"));
                        chapterData.setHasPuzzle(AppUtils.parseInt(dataJsonObject.optString("hashtmlActivity"), 0));
                        // A chapter without hasAccess ends the whole parse with error code 3 and a
                        // session-expired message. Because this returns before persistence,
                        // chapters already built in this call are neither returned nor stored,
                        // though they remain in the instance lists.
                        if (dataJsonObject.has("hasAccess")) {
                            chapterData.setHasAccess(AppUtils.parseInt(dataJsonObject.getString("hasAccess"), 0));
                        }else{
                            AppData data = new AppData();
                            data.setErrorCode(3);
                            data.setErrorMessage("Session expired");
                            return data;
                        }
                        chapterData.setHasBoardPaperQuestion(AppUtils.parseInt(dataJsonObject.optString("hasBoardPaperQuestion"), 0));
                        chapterData.setHasSolvedPaperQuestion(AppUtils.parseInt(dataJsonObject.optString("hasSolvedPaperQuestion"), 0));
                        chapterData.setHasPracticeQues(dataJsonObject.optInt("hasPracticeQues"));
                        chapterData.setIsActive(dataJsonObject.optInt("isActive"));
                        chapterData.setIsExtra(dataJsonObject.optInt("isExtra"));
                        chapterData.setNoOfMCQTest(dataJsonObject.optInt("noOfMCQTest"));
                        chapterData.setNoOfWrittenTest(dataJsonObject.optInt("noOfWrittenTest"));
                        chapterData.setImageUrl(dataJsonObject.optString("fullImgUrl"));
                        chapterData.setLiveTestSeriesCount(dataJsonObject.optInt("liveTestSeriesCount"));
                        chapterData.setSamplePaperCount(dataJsonObject.optInt("samplePaperCount"));
                        chapterData.setChapterTestCount(dataJsonObject.optInt("chapterTestCount"));
                        chapterData.setRevisionNotesCount(dataJsonObject.optInt("revisionNotesCount"));
                        chapterData.setLpCount(dataJsonObject.optInt("lpCount"));
                        chapterData.setSolvedPaperVideoCount(dataJsonObject.optInt("solvedPaperVideoCount"));
                        chapterData.setNcertVideoCount(dataJsonObject.optInt("ncertVideoCount"));
                        chapterData.setLpVideoCount(dataJsonObject.optInt("lPVideoCount"));

                        String numberOfLesson = dataJsonObject.optString("noOfLessons");
                        if (!numberOfLesson.equalsIgnoreCase("null")) {
                            TextUtils.isEmpty(numberOfLesson);
                        }
                        // optInt with a default of 0 covers a missing, null or non-numeric
                        // noOfLessons.
                        chapterData.setNumberOfLessons(dataJsonObject.optInt("noOfLessons", 0));

                        chapterData.setChapterTextbookId(textbookId);
                        // The listing textbook id is set only for positive ids, while the chapter
                        // textbook id takes whatever value was read.
                        if (textbookId > 0) {
                            chapterData.setListingTextbookId(textbookId);
                        }
                        // Chapter test availability is decided per textbook entry by summing its
                        // MCQ and written test counts. For example, 0 and 2 sum to 2 and set the
                        // flag to 1, while 0 and 0 set it to 0. These entry counts are separate
                        // from the chapter-level noOfMCQTest stored above.
                        if(textbookTempArray.getJSONObject(j).optInt("noOfMCQTest") + textbookTempArray.getJSONObject(j).optInt("noOfWrittenTest") >= 1) {
                            chapterData.setHasChapterTest(1);
                        } else {
                            chapterData.setHasChapterTest(0);
                        }
                        chapterData.setFlow(textbookTempArray.getJSONObject(j).optInt("chapterFlow"));
                        // Each mapping pairs the chapter id with this textbook id, matching the
                        // ChapterData added to chapterList at the same position.
                        tempChapterData.setChapterId(chapterData.getChapterId());
                        tempChapterData.setTextbookId(textbookId);
                        mappedChapter.add(tempChapterData);
                        chapterList.add(chapterData);
                    }
                }
                // Data is attached before persisting, so if persisting throws, the catch below
                // adds an error to an AppData that already holds the list.
                appData.setData(chapterList);
                new ContentManager().persistChapterData(chapterList, mappedChapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            appData.setErrorCode(0);
            appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }
        return appData;
    }

    /**
     * Each field is copied only when its key exists, so absent keys leave VideoData's defaults.
     * video_flow goes through AppUtils.parseInt with 0 as the fallback.
     */
    private AppData parsePopularVideosApiResponse(String response) throws JSONException {
        AppData data = new AppData();
        JSONObject popularVideo = new JSONObject(response);
        if (popularVideo.has("status") && popularVideo.getInt("status") == 1) {
            JSONArray videoDataArray = popularVideo.getJSONArray("data");
            ArrayList<VideoData> videoList = new ArrayList<>();
            VideoData videodata = null;
            for (int i = 0; i < videoDataArray.length(); i++) {
                JSONObject videoObject = videoDataArray.getJSONObject(i);
                videodata = new VideoData();
                if (videoObject.has("title")) {
                    videodata.setTitle(videoObject.getString("title"));
                }
                if (videoObject.has("thumbnail")) {
                    videodata.setThumbnail(videoObject.getString("thumbnail"));
                }
                if (videoObject.has("full_video_path")) {
                    videodata.setFull_video_path(videoObject.getString("full_video_path"));
                }
                if (videoObject.has("file_name")) {
                    videodata.setFile_name(videoObject.getString("file_name"));
                }
                if (videoObject.has("subject_name")) {
                    videodata.setSubject_name(videoObject.getString("subject_name"));
                }
                if (videoObject.has("video_id")) {
                    videodata.setVideo_id(videoObject.getString("video_id"));
                }
                if (videoObject.has("slo_title")) {
                    videodata.setSlo_title(videoObject.getString("slo_title"));
                }
                if (videoObject.has("video_flow")) {
                    videodata.setVideo_flow(AppUtils.parseInt(videoObject.optString("video_flow"), 0));
                }
                videoList.add(videodata);
            }
            data.setData(videoList);
        } else {
            // Same failure handling as the course parser: code and message from the error object,
            // or the fixed fallback message when there is none.
            JSONObject error = popularVideo.optJSONObject("error");
            if (error != null) {
                data.setErrorCode(error.optInt("code"));
                data.setErrorMessage(error.optString("message"));
            } else {
                data.setErrorMessage("Course not Found");
            }
        }
        return data;
    }

    /**
     * Returns a ChapterData that carries only a hotness value or an error. A top-level error key
     * takes priority: its value, read as a string, becomes the message with code 0. Otherwise only
     * the first element of data is read, and its chapterHotness must be an array or getJSONArray
     * throws.
     */
    private ChapterData parseChapterHotnessResponse(String response) throws JSONException {
        ChapterData tempChapterData = new ChapterData();
        JSONObject chapterHotnessResponseObject = new JSONObject(response);
        ContentManager mContentManager = new ContentManager();
        // The current course's tags decide which hotness entry is taken. With no current course,
        // nothing is set and the hotness keeps ChapterData's default.
        CourseData currentCourseData = mContentManager.getCurrentCourseData();
        if (chapterHotnessResponseObject.has("error")) {
            tempChapterData.setErrorCode(0);
            tempChapterData.setErrorMessage(chapterHotnessResponseObject.optString("error", ""));
        } else if (chapterHotnessResponseObject.has("data")) {
            if (chapterHotnessResponseObject.has("status") && chapterHotnessResponseObject.optInt("status") == 1) {
                JSONArray dataArray = chapterHotnessResponseObject.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject jsonObject = dataArray.getJSONObject(0);
                    JSONArray hotnessArray = jsonObject.getJSONArray("chapterHotness");
                    if (hotnessArray != null && hotnessArray.length() > 0) {
                        for (int i = 0; i < hotnessArray.length(); i++) {
                            JSONObject temp = hotnessArray.getJSONObject(i);
                            String hotnessType = temp.optString("hotnessType");
                            // optDouble yields NaN when hotness is missing or non-numeric. The
                            // value is turned into a string and reparsed by Utils.parseDouble with
                            // 0.0 as the fallback.
                            double hotness = Utils.parseDouble("" + temp.optDouble("hotness"), 0.0);
                            // A course tagged #14# takes the first entry whose type contains Jee.
                            // A course tagged #15# takes the first entry whose type contains AIPMT
                            // and skips all others. Any other course takes the first entry. A
                            // course tagged #14# but not #15# also takes the first non-Jee entry
                            // it meets, through the last branch. If no entry matches, the hotness
                            // stays unset.
                            if (currentCourseData != null) {
                                if (currentCourseData.getCourseTags().contains("#14#") && hotnessType.contains("Jee")) {
                                    tempChapterData.setChapterHotness(hotness);
                                    break;
                                } else if (currentCourseData.getCourseTags().contains("#15#")) {
                                    if (hotnessType.contains("AIPMT")) {
                                        tempChapterData.setChapterHotness(hotness);
                                        break;
                                    }
                                } else {
                                    tempChapterData.setChapterHotness(hotness);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return tempChapterData;
    }

    private AppData parseFeedbackResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObj = new JSONObject(response);
        if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
            JSONArray jsonArrData = jsonObj.getJSONArray("data");
            ArrayList<Categories> categories;
            Categories categoryData;
            JSONObject jsonObject;
            categories = new ArrayList<>();
            for (int i = 0; i < jsonArrData.length(); i++) {
                // id, name and isActive are read with getString, so a category missing any of them
                // throws and fails the whole list.
                jsonObject = jsonArrData.getJSONObject(i);
                categoryData = new Categories();
                categoryData.setId(jsonObject.getString("id"));
                categoryData.setName(jsonObject.getString("name"));
                categoryData.setIsActive(jsonObject.getString("isActive"));
                categories.add(categoryData);
            }
            appData.setData(categories);
        } else {
            JSONObject error = jsonObj.optJSONObject("error");
            if (error != null) {
                appData.setErrorCode(error.optInt("code"));
                appData.setErrorMessage(error.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    private AppData parseSubmitFeedbackResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObj = new JSONObject(response);
        if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
            // Success is signalled by the literal string success as the data; only status and
            // error are read from the response.
            appData.setData("success");
        } else {
            JSONObject error = jsonObj.optJSONObject("error");
            if (error != null) {
                appData.setErrorCode(error.optInt("code"));
                appData.setErrorMessage(error.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    private AppData parseVideosResponse(String response) throws JSONException {

        // Success is either a status of 1 or a message of Success. getString turns a numeric 1
        // into the text 1, so numeric and string statuses both match. Failures are filled in by
        // AppUtils.handleFailure.
        AppData appData = new AppData();
        JSONObject jsonObj = new JSONObject(response);
        VideoDataStudyMaterial videoData = new VideoDataStudyMaterial();

        if ((jsonObj.has("status") && jsonObj.getString("status").equals("1"))
                || (jsonObj.has("message") && jsonObj.getString("message").equals("Success"))) {
            JSONArray dataArray = jsonObj.getJSONArray("data");
            // Every element writes into the one VideoDataStudyMaterial created above, so the
            // result holds the last element's values, and an empty array returns the object
            // unfilled.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.getJSONObject(i);

                videoData.setVideoId(data.optString("video_id"));
                videoData.setThumbnailPath(data.optString("thumbnail"));
                videoData.setVideoFileName(data.optString("file_name"));
                videoData.setFullVideoPath(data.optString("full_video_path"));
                videoData.setWidth(data.optInt("width"));
                videoData.setHeight(data.optInt("height"));
                videoData.setTitle(data.optString("title"));
                videoData.setVideoType(data.optString("video_type"));
            }
            appData.setData(videoData);
        } else {
            AppUtils.handleFailure(jsonObj, appData);
        }
        return appData;
    }

    private VideoDataStudyMaterial getVideoInfo(JSONObject videoObject) {

        // Builds a new VideoDataStudyMaterial from one video object with the same keys as
        // parseVideosResponse. The opt getters turn missing keys into empty strings or 0.
        VideoDataStudyMaterial videoData = new VideoDataStudyMaterial();

        videoData.setVideoId(videoObject.optString("video_id"));
        videoData.setThumbnailPath(videoObject.optString("thumbnail"));
        videoData.setVideoFileName(videoObject.optString("file_name"));
        videoData.setFullVideoPath(videoObject.optString("full_video_path"));
        videoData.setWidth(videoObject.optInt("width"));
        videoData.setHeight(videoObject.optInt("height"));
        videoData.setTitle(videoObject.optString("title"));
        videoData.setVideoType(videoObject.optString("video_type"));
        return videoData;
    }

    private ChapterRevisionNote parseNotesApiResponse(String response) throws JSONException {

        ChapterRevisionNote chapterNote = new ChapterRevisionNote();
        List<RevisionNotesData> notesList = new ArrayList<>();

        JSONObject jsonResponse = new JSONObject(response);

        // A missing status or any value other than 1 makes this a failure result. A present error
        // object must contain code, or getInt throws.
        if (!jsonResponse.has("status") || jsonResponse.getInt("status") != 1) {
            JSONObject error = jsonResponse.optJSONObject("error");
            if (error != null) {
                int code = error.getInt("code");
                // Only the listed codes pass through unchanged; any other code is reported as 0,
                // so callers only see those specific codes or 0.
                if (code == 1475 || code == 1527 || code == 3 || code == 2007 || code == 10002 || code == 140011) {
                    chapterNote.setErrorCode(code);
                } else {
                    chapterNote.setErrorCode(0);
                }
                chapterNote.setErrorMessage(error.optString("message"));
            } else {
                chapterNote.setErrorMessage("Course not Found");
            }
            return chapterNote;
        }

        // data is read as text and then parsed again as a JSONArray. This works because getString
        // returns an array's JSON text; data that is not an array throws.
        String data = jsonResponse.getString("data");
        JSONArray notesArray = new JSONArray(data);

        for (int i = 0; i < notesArray.length(); i++) {
            RevisionNotesData notesData = new RevisionNotesData();
            JSONObject notesObj = notesArray.getJSONObject(i);
            // A note's HTML counts only when it is present, non-empty and not the literal text
            // null. Otherwise it becomes an empty string, so the concatenation below adds nothing
            // for that note.
            if (notesObj.has("rn_file_text") && !TextUtils.isEmpty(notesObj.getString("rn_file_text"))
                    && !notesObj.getString("rn_file_text").equals("null")) {
                notesData.setRevNotesHtml(notesObj.optString("rn_file_text"));
            } else {
                notesData.setRevNotesHtml("");
            }
            notesData.setRevNoteFileName(notesObj.optString("rn_file_name"));
            notesData.setIsRevNotePaid(notesObj.optString("rn_is_paid"));
            notesData.setIsRevNoteActive(notesObj.optString("rn_is_active"));
            notesData.setSloId(notesObj.optString("slo_id"));
            // Without slo_flow, the note's position in the array serves as its flow; for example,
            // the third note gets 2.
            if (notesObj.has("slo_flow")) {
                notesData.setFlow(notesObj.optInt("slo_flow"));
            } else {
                notesData.setFlow(i);
            }
            notesList.add(notesData);
        }

        String mainNotesHtml = "";
        // A single note with a usable file name makes the chapter a pdf whose content is that file
        // name. Otherwise every note's HTML is concatenated in response order and the type is
        // html. An empty list leaves the type unset.
        if (notesList.size() == 1 && !TextUtils.isEmpty(notesList.get(0).getRevNoteFileName()) && !notesList.get(0).getRevNoteFileName().equals("null")) {
            mainNotesHtml += notesList.get(0).getRevNoteFileName();
            chapterNote.setType("pdf");
        } else {
            if (notesList.size() == 0) {
                mainNotesHtml = "";
            } else {
                for (int j = 0; j < notesList.size(); j++) {
                    if (null != notesList.get(j)) {
                        mainNotesHtml += notesList.get(j).getRevNotesHtml();
                    }
                }
                chapterNote.setType("html");
            }
        }
        // Nothing to show returns early with the revision notes HTML unset. This also happens with
        // the html type when every note's HTML was empty.
        if (mainNotesHtml == null || mainNotesHtml.equals("")) {
            return chapterNote;
        }
        if (chapterNote.getType() != null && chapterNote.getType().equals("html")) {

            // The notes are wrapped in a page with a viewport meta tag and two script functions.
            // These forward video and image taps to an object exposed to page scripts as Android.
            // Large passes on only extension, id and vidSrc of its seven parameters.
            String header = "<html><head><title>Lesson</title>"
                    + "<meta name='viewport' content='width=device-width'/>"
                    + "</head><body>";
            String footer = "</body>"
                    + "<script type='text/javascript'> function Large(obj, extension, height, width, vidSrc, path,id){ "
                    + " Android.showVideo(extension,id,vidSrc); "
                    + " } "
                    + "function imageClick(src){ "
                    + " Android.imagePath(src); "
                    + " }"
                    + "</script>"
                    + "</html>";
            mainNotesHtml = header + mainNotesHtml + footer;
            // CommonUtils.manipulateHtml runs after wrapping, so it sees the full page including
            // the header and scripts. The pdf branch stores the file name without any wrapping.
            mainNotesHtml = CommonUtils.manipulateHtml(mainNotesHtml, CommonConstants.CONTENT_TYPE.REVISION_NOTES);
            chapterNote.setRevisionNotesHtml(mainNotesHtml);
        } else {
            chapterNote.setRevisionNotesHtml(mainNotesHtml);
        }

        return chapterNote;
    }

    private AppData parseBoardPaperQuesResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObj = new JSONObject(response);
        // For each slo, a ChapterSlosData is built for the returned list. Alongside it, an
        // SloDetailsData combines the same counts with the profile's grade id, mChapterId and the
        // slo flow.
        List<SloDetailsData> sloListForDB = new ArrayList<>();
        List<ChapterDetails> chapterDetailsList;
        if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
            JSONArray jsonArray = jsonObj.getJSONArray("data");

            ArrayList<ChapterSlosData> slosDatas = new ArrayList<>();
            for (int k = 0; k < jsonArray.length(); k++) {
                ChapterSlosData slosData = new ChapterSlosData();
                JSONObject dataObject = jsonArray.getJSONObject(k);
                slosData.setSloId(dataObject.getString("id"));
                slosData.setNoOfLogInQuestion(Utils.parseInt(dataObject.optString("noOfLogInQuestion"), 0));
                // The logged-out count is read from the key noOfLogedOutQuestion, spelled as in
                // the response. Both counts default to 0 when missing or unparsable.
                slosData.setNoOfLoggedOutQuestion(Utils.parseInt(dataObject.optString("noOfLogedOutQuestion"), 0));

                SloDetailsData sloDetailsData = new SloDetailsData();
                sloDetailsData.setNoOfLogInQuestion(slosData.getNoOfLogInQuestion());
                sloDetailsData.setNoOfLoggedOutQuestion(slosData.getNoOfLoggedOutQuestion());
                sloDetailsData.setClassId(QuavodorApplication.getInstance().getNewProfileData().getGradeId());
                sloDetailsData.setChapterId(mChapterId);
                sloDetailsData.setSloId(Utils.parseInt(slosData.getSloId(), 0));
                sloDetailsData.setName(dataObject.optString("title"));
                sloDetailsData.setHasPracticeQuestion(dataObject.optInt("hasPracticeQuestion"));
                sloDetailsData.setHasWorksheet(dataObject.optInt("hasWorksheet"));
                // Only the chapterDetails entry whose chapterId equals mChapterId is kept, and
                // only the first such entry; its flow becomes the slo flow. With no match, an
                // empty list is set and the flow stays at its default. A matching entry without
                // flow throws from getInt.
                if (dataObject.has("chapterDetails") && dataObject.get("chapterDetails") instanceof JSONArray) {
                    chapterDetailsList = new ArrayList<>();
                    JSONArray chapterDetails = dataObject.getJSONArray("chapterDetails");
                    for(int index=0; index<chapterDetails.length(); index++) {
                        JSONObject jsonObject = chapterDetails.getJSONObject(index);
                        if(jsonObject.optInt("chapterId") == mChapterId) {
                            ChapterDetails details = new ChapterDetails();
                            details.setFlow(jsonObject.getInt("flow"));
                            chapterDetailsList.add(details);
                            sloDetailsData.setFlow(details.getFlow());
                            break;
                        }
                    }

                    slosData.setChapterDetails(chapterDetailsList);
                }

                slosDatas.add(slosData);
                sloListForDB.add(sloDetailsData);
            }
            // The returned list holds the ChapterSlosData objects in response order.
            appData.setData(slosDatas);
        } else {
            JSONObject error = jsonObj.optJSONObject("error");
            if (error != null) {
                appData.setErrorCode(error.optInt("code"));
                appData.setErrorMessage(error.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    private AppData parseVideosFeedbackApiResponse(String response) throws JSONException {

        AppData appData = new AppData();
        JSONObject jsonObj = new JSONObject(response);

        // Returns the first data element's isVote value as a string. An empty array or a missing
        // isVote leaves data null with no error set.
        if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
            JSONArray arrData = jsonObj.getJSONArray("data");

            if (arrData != null && arrData.length() > 0) {
                JSONObject jsonObject = arrData.getJSONObject(0);
                if (jsonObject != null && jsonObject.has("isVote")) {
                    appData.setData(jsonObject.getString("isVote"));
                }
            }
        } else {
            JSONObject error = jsonObj.optJSONObject("error");
            if (error != null) {
                appData.setErrorCode(error.optInt("code"));
                appData.setErrorMessage(error.optString("message"));
            } else {
                appData.setErrorMessage("Video not Found");
            }
        }
        return appData;
    }

    private AppData parseLatestVideoResponse(String response) throws JSONException {
        AppData data = new AppData();
        JSONObject jsonObj = new JSONObject(response);
        if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
            // data is a single object here rather than an array, and the thumbnail comes from
            // thumbnail_new instead of thumbnail.
            JSONObject videoObject = jsonObj.getJSONObject("data");
            VideoData videodata = new VideoData();
            if (videoObject.has("title")) {
                videodata.setTitle(videoObject.getString("title"));
            }
            if (videoObject.has("thumbnail_new")) {
                videodata.setThumbnail(videoObject.getString("thumbnail_new"));
            }
            if (videoObject.has("full_video_path")) {
                // Non-empty paths lose their last two characters, so abcdef becomes abcd; empty
                // paths are stored as they are.
                String videoPath = videoObject.getString("full_video_path");
                if (!TextUtils.isEmpty(videoPath)) {
                    videoPath = videoPath.substring(0, videoPath.length() - 2);
                    videodata.setFull_video_path(videoPath);
                } else {
                    videodata.setFull_video_path(videoPath);
                }
            }

            // The license URL gets the same two-character trim, after AppUtils.parseString with an
            // empty-string default.
            if (videoObject.has("lurl")) {
                String lurl = AppUtils.parseString(videoObject.getString("lurl"), "");
                if (!TextUtils.isEmpty(lurl)) {
                    lurl = lurl.substring(0, lurl.length() - 2);
                    videodata.setLicenseAcquisitionURL(lurl);
                } else {
                    videodata.setLicenseAcquisitionURL(lurl);
                }
            }

            if (videoObject.has("subject_name")) {
                videodata.setSubject_name(videoObject.getString("subject_name"));
            }
            if (videoObject.has("video_id")) {
                videodata.setVideo_id(videoObject.getString("video_id"));
            }
            if (videoObject.has("slo_title")) {
                // The slo title passes through AppUtils.parseString before it is stored, unlike
                // the other string fields here.
                videodata.setSlo_title(AppUtils.parseString(videoObject.getString("slo_title")));
            }
            if (videoObject.has("video_flow")) {
                videodata.setVideo_flow(AppUtils.parseInt(videoObject.optString("video_flow"), 0));
            }

            data.setData(videodata);
        } else {
            JSONObject error = jsonObj.optJSONObject("error");
            if (error != null) {
                data.setErrorCode(error.optInt("code"));
                data.setErrorMessage(error.optString("message"));
            } else {
                data.setErrorMessage("Course not Found");
            }
        }
        return data;
    }

    private AppData parseVideosV4ApiResponse(String response) throws JSONException {
        // The VideoData itself is the result, so success fields and error code/message live on the
        // same object. Only title, thumbnail, path, subject name and video id are copied, each
        // only when present.
        VideoData videodata = new VideoData();
        JSONObject jsonObj = new JSONObject(response);
        if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
            JSONObject videoObject = jsonObj.getJSONObject("data");

            if (videoObject.has("title")) {
                videodata.setTitle(videoObject.getString("title"));
            }
            if (videoObject.has("thumbnail")) {
                videodata.setThumbnail(videoObject.getString("thumbnail"));
            }
            if (videoObject.has("full_video_path")) {
                videodata.setFull_video_path(videoObject.getString("full_video_path"));
            }
            if (videoObject.has("subject_name")) {
                videodata.setSubject_name(videoObject.getString("subject_name"));
            }
            if (videoObject.has("video_id")) {
                videodata.setVideo_id(videoObject.getString("video_id"));
            }

        } else {
            JSONObject error = jsonObj.optJSONObject("error");
            if (error != null) {
                videodata.setErrorCode(error.optInt("code"));
                videodata.setErrorMessage(error.optString("message"));
            } else {
                videodata.setErrorMessage("Course not Found");
            }
        }
        return videodata;
    }
}
