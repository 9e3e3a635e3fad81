package com.quavodor.application.controller;

import android.graphics.drawable.Drawable;

import com.quavodor.R;

/**
 * What BaseActivity.showPermissionReason needs to explain a permission before asking for it: the
 * dialog's icon, title, header color and message, the manifest permission to request, the request
 * code and the listener that receives the outcome. Setters return this so they can be chained.
 */
public class UserPermission {

    private Drawable icon;
    /**
     * Null lets the dialog use its default title.
     */
    private String title;
    private String requestMessage;
    /**
     * A color resource id for the dialog header.
     */
    private int headerColor = R.color.color_primary;
    private String manifestPermission;
    private int permissionRequestTag;
    private BaseActivity.PermissionListener permissionGrantListener;

    public Drawable getIcon() {
        return icon;
    }

    public UserPermission setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public UserPermission setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public UserPermission setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
        return this;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public String getManifestPermission() {
        return manifestPermission;
    }

    public UserPermission setManifestPermission(String manifestPermission) {
        this.manifestPermission = manifestPermission;
        return this;
    }

    public int getPermissionRequestTag() {
        return permissionRequestTag;
    }

    public UserPermission setPermissionRequestTag(int permissionRequestTag) {
        this.permissionRequestTag = permissionRequestTag;
        return this;
    }

    public BaseActivity.PermissionListener getPermissionGrantListener() {
        return permissionGrantListener;
    }

    public UserPermission setPermissionGrantListener(BaseActivity.PermissionListener permissionGrantListener) {
        this.permissionGrantListener = permissionGrantListener;
        return this;
    }
}
