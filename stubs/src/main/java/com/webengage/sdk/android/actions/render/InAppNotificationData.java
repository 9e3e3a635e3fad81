// Stand-in for the WebEngage SDK (com.webengage.sdk.android.actions.render.InAppNotificationData):
// an in-app message, identified by the campaign experiment it belongs to.
package com.webengage.sdk.android.actions.render;

public class InAppNotificationData {

    private final String experimentId;

    public InAppNotificationData(String experimentId) {
        this.experimentId = experimentId;
    }

    public String getExperimentId() {
        return experimentId;
    }
}
