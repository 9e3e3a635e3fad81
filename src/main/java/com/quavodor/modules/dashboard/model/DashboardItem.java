package com.quavodor.modules.dashboard.model;

/**
 * An item that can be listed on the study dashboard. Its type is one of
 * DashboardConstants.DashboardItemType and picks the view the dashboard shows it with.
 */
public interface DashboardItem {

    int getDashboardItemType();
}
