/*
 * Wraps one AttendanceData in an AppData subtype; the value is written through setAttendancData
 * and read back through getAttendanceData.
 */
package com.quavodor.modules.dashboard.model.data;

import com.quavodor.application.model.data.AppData;

public class AttendanceCard extends AppData {

    private AttendanceData attendancData ;

    public AttendanceData getAttendanceData() {
        return attendancData;
    }

    public void setAttendancData(AttendanceData attendancData) {
        this.attendancData = attendancData;
    }
}
