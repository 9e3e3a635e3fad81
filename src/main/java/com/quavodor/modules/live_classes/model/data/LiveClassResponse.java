package com.quavodor.modules.live_classes.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.HashSet;
import java.util.Set;

/**
 * Result of the paid class list call: the classes themselves go to the database, this carries
 * the professor and chapter ids the next calls of the chain need. Both sets start empty.
 */
public class LiveClassResponse extends AppData {

    private Set<Long> professorIds = new HashSet<>();
    private Set<Integer> chapterIds = new HashSet<>();

    public Set<Long> getProfessorIds() {
        return professorIds;
    }

    public void setProfessorIds(Set<Long> professorIds) {
        this.professorIds = professorIds;
    }

    public Set<Integer> getChapterIds() {
        return chapterIds;
    }

    public void setChapterIds(Set<Integer> chapterIds) {
        this.chapterIds = chapterIds;
    }
}
