package com.quavodor.modules.ana.utils;

/**
 * Measures of a laid-out TextView from CharsPerLineUtil: how many characters of its text fit on
 * one line, and how many of its visible lines are cut short by a line break.
 */
public class TextMetaResults {

    public int maxCharsPerLine;
    public int noOfLineToIgnore;

    public TextMetaResults(int maxCharsPerLine, int noOfLineToIgnore) {
        this.maxCharsPerLine = maxCharsPerLine;
        this.noOfLineToIgnore = noOfLineToIgnore;
    }
}
