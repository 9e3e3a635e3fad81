/*
 * Carries attendance counts for one course and subject, plus three String-keyed maps of nested
 * AttendanceData named for current-month, month-to-date and overall groupings. Values are stored
 * exactly as set; nothing here computes or cross-checks the counts.
 */
package com.quavodor.modules.dashboard.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.LinkedHashMap;

public class AttendanceData extends AppData {
    private int id;
    private int courseId;
    /**
     * No setter checks that attended plus not-attended equals totalClasses or
     * TotalClassesTillDate, so callers that rely on that must keep the counts consistent
     * themselves.
     */
    private int attendedClasses;
    private int notAttendedClasses;
    private int totalClasses;
    int TotalClassesTillDate;
    private int subjectId;
    /**
     * The maps start empty rather than null, and LinkedHashMap keeps insertion order, so iteration
     * shows entries in the order they were put.
     */
    private LinkedHashMap<String,AttendanceData> currentMonthAttendanceDataHashMap = new LinkedHashMap<>();
    private LinkedHashMap<String,AttendanceData> currentMonthAttendanceTillDateAttendanceDataHashMap = new LinkedHashMap<>();
    private LinkedHashMap<String,AttendanceData> totalAttendanceDataHashMap = new LinkedHashMap<>();


    public int getNotAttendedClasses() {
        return notAttendedClasses;
    }

    public void setNotAttendedClasses(int notAttendedClasses) {
        this.notAttendedClasses = notAttendedClasses;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getTotalClasses() {
        return totalClasses;
    }

    public void setTotalClasses(int totalClasses) {
        this.totalClasses = totalClasses;
    }

    public int getAttendedClasses() {
        return attendedClasses;
    }

    public void setAttendedClasses(int attendedClasses) {
        this.attendedClasses = attendedClasses;
    }

    public int getTotalClassesTillDate() {
        return TotalClassesTillDate;
    }

    public void setTotalClassesTillDate(int totalClassesTillDate) {
        TotalClassesTillDate = totalClassesTillDate;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * Getters return the live map, so a caller's put or clear changes this object's state
     * directly.
     */
    public LinkedHashMap<String, AttendanceData> getTotalAttendanceDataHashMap() {
        return totalAttendanceDataHashMap;
    }

    /**
     * Setters store the given reference without copying it; passing null makes the matching getter
     * return null.
     */
    public void setTotalAttendanceDataHashMap(LinkedHashMap<String, AttendanceData> totalAttendanceDataHashMap) {
        this.totalAttendanceDataHashMap = totalAttendanceDataHashMap;
    }

    public LinkedHashMap<String, AttendanceData> getCurrentMonthAttendanceDataHashMap() {
        return currentMonthAttendanceDataHashMap;
    }

    public void setCurrentMonthAttendanceDataHashMap(LinkedHashMap<String, AttendanceData> currentMonthAttendanceDataHashMap) {
        this.currentMonthAttendanceDataHashMap = currentMonthAttendanceDataHashMap;
    }

    public LinkedHashMap<String, AttendanceData> getCurrentMonthAttendanceTillDateDataHashMap() {
        return currentMonthAttendanceTillDateAttendanceDataHashMap;
    }

    /**
     * Writes the month-to-date map even though the parameter name matches the plain current-month
     * map.
     */
    public void setCurrentMonthAttendanceTillDateDataHashMap(LinkedHashMap<String, AttendanceData> currentMonthAttendanceDataHashMap) {
        this.currentMonthAttendanceTillDateAttendanceDataHashMap = currentMonthAttendanceDataHashMap;
    }
}
