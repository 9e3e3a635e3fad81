/*
 * Groups analytics event-name string constants in the nested EVENTS interface, while the nested
 * PARAMS interface declares no members.
 */
package com.quavodor.application.analytics;

public class MnFirebaseAnalytics {

    public interface EVENTS {

        String MOBILE_VERIFIED = "Mobile_Verified";
        String INTEREST_FREE_LIVE_CLASS = "Interest_Free_Live_Class";
        String ATTENDED_FREE_LIVE_CLASS = "Attended_Free_Live_Class";

        String YEAR_SELECTED = "_SELECTED";
    }

    public interface PARAMS {

    }
}
