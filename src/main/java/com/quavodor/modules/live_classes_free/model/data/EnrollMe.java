/*
 * Mutable holder of three values, an int position, an enroll status string and a show-toast flag,
 * with a getter and setter for each. It adds no logic and, unlike the other classes beside it, is
 * not Parcelable.
 */
package com.quavodor.modules.live_classes_free.model.data;

import com.quavodor.application.model.data.AppData;

public class EnrollMe extends AppData {

    private int position;
    private String enrollStatus;
    private boolean isShowToastMsg;

    public int getPosition() {
        return position;
    }

    public String getEnrollStatus() {
        return enrollStatus;
    }

    public boolean isShowToastMsg() {
        return isShowToastMsg;
    }

    public void setShowToastMsg(boolean showToastMsg) {
        isShowToastMsg = showToastMsg;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEnrollStatus(String enrollStatus) {
        this.enrollStatus = enrollStatus;
    }
}
