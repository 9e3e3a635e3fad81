package com.quavodor.modules.dashboard.model;

/**
 * The "recently studied" section of a subject screen. The chapters it lists are the user's
 * recent quick links, which the screen reads from QuickLinkManager; this type holds no state of
 * its own.
 */
public class RecentStudiedData {

    public RecentStudiedData() {
    }
}
