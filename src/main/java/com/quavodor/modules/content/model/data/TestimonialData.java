package com.quavodor.modules.content.model.data;

/**
 * A student testimonial card: what the student said, their name and school, and the address of
 * their picture.
 */
public class TestimonialData {

    private final String desc;
    private final String name;
    private final String school;
    private final String profilePic;

    public TestimonialData(String desc, String name, String school, String profilePic) {
        this.desc = desc;
        this.name = name;
        this.school = school;
        this.profilePic = profilePic;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public String getSchool() {
        return school;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
