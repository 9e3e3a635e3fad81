package com.quavodor.modules.live_classes.constants;

/**
 * Used to store all the request tags and other data static values
 */

public class LiveClassConstants {


    public interface RequestTagConstants {
        String GET_PAID_LIVE_CLASSES = "GET_PAID_LIVE_CLASSES";
        String GET_PROFESSORS_DETAIL = "GET_PROFESSORS_DETAIL";
        String GET_CHAPTER_IMAGE_URL = "GET_CHAPTER_IMAGE_URL";
    }

    /**
     * Category codes are the fixed ints 30 to 32. Anything that stores or compares a category
     * relies on these exact values.
     */
    public interface LIVE_CLASS_CATEGORY {
        int ALL_CLASS = 30;
        int UPCOMING_CLASS = 31;
        int PAST_CLASS = 32;
    }
}
