/*
 * Maps one course row to course_table through ORMLite, with courseId as the primary key. Setters
 * return this so they can be chained, as in new CourseData().setCourseId(5).setName(name).
 * Equality and hashing use only courseId, matching the table key.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

@DatabaseTable(tableName = "course_table")
public class CourseData extends AppData {
    @DatabaseField(id = true)
    private int courseId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String courseTags;
    @DatabaseField
    private int courseFlow;
    @DatabaseField
    private boolean isPaidCourse;

    public int getCourseId() {
        return courseId;
    }

    public CourseData setCourseId(int courseId) {
        this.courseId = courseId;
        return this;
    }

    public String getName() {
        return name;
    }

    public CourseData setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Two objects with courseId 5 are equal even when their name, tags or paid flag differ, so a
     * HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof CourseData) && this.courseId == ((CourseData) o).getCourseId();
    }

    /**
     * Returning courseId itself keeps hashCode consistent with equals, because equal ids give
     * equal hashes.
     */
    @Override
    public int hashCode() {
        return courseId;
    }

    public String getCourseTags() {
        return courseTags;
    }

    public CourseData setCourseTags(String courseTags) {
        this.courseTags = courseTags;
        return this;
    }

    public boolean isPaidCourse() {
        return isPaidCourse;
    }

    public CourseData setPaidCourse(boolean paidCourse) {
        isPaidCourse = paidCourse;
        return this;
    }

    public int getCourseFlow() {
        return courseFlow;
    }

    public CourseData setCourseFlow(int courseFlow) {
        this.courseFlow = courseFlow;
        return this;
    }

    /**
     * Lists every stored column, which helps when logging rows.
     */
    @Override
    public String toString() {
        return "CourseData{" +
                "courseId=" + courseId +
                ", name='" + name + '\'' +
                ", courseTags='" + courseTags + '\'' +
                ", courseFlow=" + courseFlow +
                ", isPaidCourse=" + isPaidCourse +
                '}';
    }
}
