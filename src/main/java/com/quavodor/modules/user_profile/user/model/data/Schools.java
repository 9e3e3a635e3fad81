/*
 * Collects UserSchool entries for school search results; the list starts empty, addFeedList
 * appends one entry and setFeed replaces the whole list with the caller's own.
 */
package com.quavodor.modules.user_profile.user.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class Schools extends AppData {
    private List<UserSchool> schoolList = new ArrayList<UserSchool>();

    public List<UserSchool> getSchoolList() {
        return this.schoolList;
    }

    public void setFeed(List<UserSchool> schoolList) {
        this.schoolList = schoolList;
    }

    public void addFeedList(UserSchool feed) {
        schoolList.add(feed);
    }
}
