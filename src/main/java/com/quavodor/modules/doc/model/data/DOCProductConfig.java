package com.quavodor.modules.doc.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.HashMap;

/**
 * The doubts-on-chat product of each grade (grade id to product value) from the app config's
 * DOC_PRODUCTS. Saved to a file with Java serialization and read back on the next start.
 */
public class DOCProductConfig extends AppData {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> gradeIdDoubtsOnChatMap;

    public HashMap<String, String> getGradeIdDoubtsOnChatMap() {
        return gradeIdDoubtsOnChatMap;
    }

    public void setGradeIdDoubtsOnChatMap(HashMap<String, String> gradeIdDoubtsOnChatMap) {
        this.gradeIdDoubtsOnChatMap = gradeIdDoubtsOnChatMap;
    }
}
