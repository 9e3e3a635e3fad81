/*
 * Groups the content module's constants: relative API paths, absolute API URLs, request tags,
 * feature labels, course tag ids, chapter-selection limits and one callback interface. Fields
 * declared in the nested interfaces are implicitly public static final, so each one is a
 * compile-time constant read by name.
 */
package com.quavodor.modules.content.constants;

import com.quavodor.modules.content.model.data.ChapterData;

import java.util.HashMap;

public class ContentModuleConstants {

    /**
     * Relative paths that end in "=" or "/" expect an id appended directly; for example,
     * DOWNLOAD_REVISION_NOTES + 12 ends in filters[chapter_id]=12. No host is included, so callers
     * must prefix one.
     */
    public static final String BOARD_PAPER_QUES = "/contentapi/v2/slos?filters[chapterId]=";
    public static final String FEEDBACK_CATEGORIES = "/contentapi/v3/video_category";
    public static final String VIDEO_FEEDBACK = "/contentapi/v3/fat_videos/";
    public static final String DOWNLOAD_REVISION_NOTES = "/contentapi/v2/revision_notes?output=pdf&filters[chapter_id]=";

    /**
     * Values mix upper-case words with title-case phrases, so any code matching them must use the
     * same case and spacing.
     */
    public interface ChapterFeatures{
        String TEST = "TESTS";
        String CHAPTER_VIDEO = "VIDEOS";
        String NOTES = "NOTES";
        String EBOOKS = "E-BOOKS";
        String BOARD_PAPAER_QUES = "Board Paper Questions";
        String JEE_NEET_QUES = "JEE/NEET Questions";
        String PUZZLES_ACTIVITY = "Activities";

        String STUDY = "STUDY";
        String LIVE_CLASS = "LIVE CLASS";
        String BOARD_PAPER_QUES = "Board Paper Questions";
    }

    public interface SubjectFeaturesTabTitle{
        String LIVE_TEST_SERIES = "Live Test Series";
        String SAMPLE_PAPERS = "Sample Papers";
        String BOARD_PAPER_SOLUTION = "Board Paper Solutions";
    }

    /**
     * tgButtonVisible passes a visibility flag together with the current slosIdHashMap and chapter
     * selection state. onNavigateToChapterDetail carries the chapter and an int content type.
     */
    public interface OnChapterListCallbacks {
        void tgButtonVisible(boolean b, HashMap<String, Integer> slosIdHashMap, HashMap<Integer, Boolean> isChapterSelectedHashMap);
        void onNavigateToChapterDetail (ChapterData chapterData, int selectedContentType);
    }

    /**
     * Full URLs with the host fixed; those ending in "=" or "/" take an id appended directly, for
     * example API_CHAPTERS plus a textbook id. LATEST_VIDEO_API and LATEST_VIDEO_API_V4 differ
     * only in the path version.
     */
    public interface ApiUrlConstants {
        String API_NOTES = "https://srv1.service.example/contentapi/v3/revision_notes?filters[chapter_id]=";
        String API_CHAPTERS = "https://srv1.service.example/contentapi/v2/chapters?types=number&filters[textbookId]=";
        String COURSE_API = "https://srv1.service.example/contentapi/v1/courses";
        String COURSE_API_V2 = "https://srv1.service.example/contentapi/v2/courses";
        String FETCH_SLOS = "https://srv1.service.example/contentapi/v1/slos?filters[chapterId]=";
        String API_CHAPTER_HOTNESS = "https://srv1.service.example/contentapi/v1/chapters?filters[id]=";
        String API_VIDEO_FEEDBACK = "https://srv1.service.example/contentapi/v3/fat_videos/";
        String API_CHAPTER_VIDEOS_LIST = "https://srv1.service.example/contentapi/v3/study_material/_fat_video?filters[chapterId]=";
        String API_SUBJECT_POPULAR_VIDEOS_LIST = "https://srv1.service.example"
                + "/contentapi/v3/study_material/_fat_video?filters[video_type]=2&filters[top_video]=1&filters[is_active]=1&filters[courseId]=";
        String VIDEO_API_URL = "https://srv1.service.example" +
                "/contentapi/v1/study_material?entity=fat_video&filters[video_id]=";
        String LATEST_VIDEO_API_V4 = "https://srv1.service.example/contentapi/v4/fat_videos/";
        String LATEST_VIDEO_API = "https://srv1.service.example/contentapi/v3/fat_videos/";

    }

    /**
     * String tags of the same kind as the tag argument that getConfig passes with its request.
     */
    public interface RequestTagConstants {
        String REQUEST_FETCH_SLOS_TAG = "fetch_slos";
        String GET_CHAPTER_DATA = "get_chapter_data";
    }

    /**
     * SELCET_CHAPTER and UNSELCET_CHAPTER are simply true and false; both limits are 1, matching
     * the message that asks for at least one chapter.
     */
    public interface MultipleChoiceRecyclerView
    {
        boolean SELCET_CHAPTER = true;
        boolean UNSELCET_CHAPTER = false;
        String TG_MESSAGE = "Select at least 1 chapters to generate a test";
        int TG_BUTTON_VISIBILITY_LIMIT = 1;
        int START_TEST_LIMIT = 1;
        String TG_MESSAGE_SNACK_BAR = "LONG PRESS ON A CHAPTER TO SEE WHAT HAPPENS";
    }

    /**
     * Each id is a number wrapped in '#'. Searching a '#'-joined list for "#3#" therefore cannot
     * match inside "#13#" or "#34#", the way a bare "3" would. The ids are not listed in numeric
     * order.
     */
    public interface CourseTagIDs{
        String FOUNDATION = "#13#";
        String ENGINEERING = "#14#";
        String MEDICAL = "#15#";
        String BOARD_PREP = "#34#";
        String JEE_POWER_PREP = "#35#";
        String EXAM_PREP_AITS_ID_TAG = "#29#";
        String NEET_CATALYST = "#36#";
        String TEST_PLANNER = "#37#";
        String DEFAULT_COURSE_TAG = "#21#";
        String MAIN_APP_COURSE_ID_TAG = "#31#";
        String OLD_MAIN_APP_COURSE_ID_TAG = "#25#";
        String MULTI_SUBJECT_TEST_ID_TAG = "#22#";
        String COURSE_VALIDITY_ONE_YEAR = "#26#";
        String COURSE_VALIDITY_TWO_YEAR = "#27#";
        String BOOKMARK_ENABLED_COURSE = "#33#";
        String PRE_BOARD_ENABLED_COURSE = "#32#";
    }
}
