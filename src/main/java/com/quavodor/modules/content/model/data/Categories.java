package com.quavodor.modules.content.model.data;

/**
 * A video feedback category from the feedback API: {id, name, isActive}.
 */
public class Categories {

    private String id;
    private String name;
    private String isActive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }
}
