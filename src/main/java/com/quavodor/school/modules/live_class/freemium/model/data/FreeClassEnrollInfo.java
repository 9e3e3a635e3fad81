package com.quavodor.school.modules.live_class.freemium.model.data;

/**
 * The user's enrolment in one free class (student_maps: smap_class_id, smap_is_attended). Two
 * entries are equal when their class ids are, so a list can be searched with a probe that only
 * has the class id set.
 */
public class FreeClassEnrollInfo {

    private int classId;
    private int isAttended;

    public FreeClassEnrollInfo setClassId(int classId) {
        this.classId = classId;
        return this;
    }

    public int getIsAttended() {
        return isAttended;
    }

    public FreeClassEnrollInfo setIsAttended(int isAttended) {
        this.isAttended = isAttended;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FreeClassEnrollInfo)) {
            return false;
        }
        return classId == ((FreeClassEnrollInfo) o).classId;
    }

    @Override
    public int hashCode() {
        return classId;
    }
}
