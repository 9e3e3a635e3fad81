// Stand-in for the WebEngage SDK (com.webengage.sdk.android.actions.render.PushNotificationData):
// a received campaign push: its texts, its custom key-value data and how it is to be shown.
package com.webengage.sdk.android.actions.render;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shown by default; a callback can clear shouldRender to keep it off screen.
 */
public class PushNotificationData {

    private final String title;
    private final String contentText;
    private final String experimentId;
    private final Bundle customData;
    private boolean shouldRender = true;
    private Uri sound;
    private boolean vibrateFlag;
    private int accentColor;
    private int smallIcon;
    private Bitmap largerIcon;

    public PushNotificationData(String title, String contentText, String experimentId, Bundle customData) {
        this.title = title;
        this.contentText = contentText;
        this.experimentId = experimentId;
        this.customData = customData;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public String getExperimentId() {
        return experimentId;
    }

    /**
     * The push's own key-value pairs, all as strings.
     */
    public Bundle getCustomData() {
        return customData;
    }

    public boolean getShouldRender() {
        return shouldRender;
    }

    public void setShouldRender(boolean shouldRender) {
        this.shouldRender = shouldRender;
    }

    public Uri getSound() {
        return sound;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public boolean getVibrateFlag() {
        return vibrateFlag;
    }

    public void setVibrateFlag(boolean vibrateFlag) {
        this.vibrateFlag = vibrateFlag;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    /**
     * Drawable resource id of the status-bar icon; 0 means the app's icon.
     */
    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public Bitmap getLargerIcon() {
        return largerIcon;
    }

    public void setLargerIcon(Bitmap largerIcon) {
        this.largerIcon = largerIcon;
    }
}
