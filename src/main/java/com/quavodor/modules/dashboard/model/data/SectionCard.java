package com.quavodor.modules.dashboard.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.List;

/**
 * A dashboard or subject-screen row that shows a list of items of type T, such as live classes,
 * recently studied chapters, popular videos or banners. The card type (setMnCardType) says which
 * row it is; the list is kept as given, not copied.
 */
public class SectionCard<T> extends AppData {

    private List<T> sectionItems;

    public List<T> getSectionItems() {
        return sectionItems;
    }

    public void setSectionItems(List<T> sectionItems) {
        this.sectionItems = sectionItems;
    }
}
