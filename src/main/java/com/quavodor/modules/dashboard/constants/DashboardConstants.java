/*
 * Holds dashboard constants in nested interfaces: a content API URL that ends at the courseId
 * filter value, so a course id is appended to it; integer view-type codes for dashboard list
 * items; and two card-type codes for premium courses.
 */
package com.quavodor.modules.dashboard.constants;

public class DashboardConstants {
    /**
     * ******************** ALL DASHBOARD_API URLS ********************
     */
    public interface ApiUrlConstants {
        String GET_DASHBOARD_POPULAR_VIDEOS = "https://content.example/contentapi/v3/study_material/_fat_video?filters[video_type]=2&filters[top_video]=1&filters[is_active]=1&filters[courseId]=";
    }

    /**
     * ******************** DASHBOARD LIST ITEM VIEW TYPE *******************
     */
    public interface DashboardItemType {

        /**
         * The codes are not declared in numeric order. They run 0 to 24 with 4 and 8 unused, so
         * any new type needs a value not already listed here.
         */
        int LIVE_CLASS_LOADER=0;
        /**
         * Show a live class in dashboard view.
         */
        int PAID_ONGOING_LIVE_CLASS = 1;

        int PAID_UPCOMING_LIVE_CLASS = 2;

        int FREE_UPCOMING_LIVE_CLASS = 3;


        int POPULAR_VIDEOS_LOADER = 19;

        int POPULAR_VIDEOS = 15;



        int RECENTLY_STUDIED = 5;

        int SUBJECT_HEADER = 6;

        int SUBJECT = 7;

        int POPULAR_VIDEOS_HEADER = 14;

        int ON_DEMAND_FEATURE_HEADER = 12;

        int ON_DEMAND_FEATURE = 13;

        int MORE_FEATURE_HEADER = 16;

        int MORE_FEATURE_SHARE = 17;

        int MORE_FEATURE_RATE = 18;


         int PREMIUM_COURSES = 9;

        int ACTIVE_TESTS_SHIMMER_LOADER = 10;

        int ACTIVE_TESTS = 11;

        int ATTENDANCE_SHIMMER_LOADER = 20;

        int ATTENDANCE = 21;

        int TOP_HEADER_FREE_CONTENT = 22;

        int TOP_HEADER_FREE_TRIAl = 23;

        int QUESTION_OF_THE_DAY = 24;



    }

    public interface PREMIUM_COURSES_CARD_TYPE {

        /**
         * The two premium course card kinds are told apart only by these codes, 1 for discount and
         * 2 for store.
         */
        int DISCOUNT = 1;
        int STORE = 2;
    }

}
