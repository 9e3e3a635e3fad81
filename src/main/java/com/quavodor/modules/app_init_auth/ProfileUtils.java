package com.quavodor.modules.app_init_auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

/**
 * Helpers of the profile screens: the signed-in user's name, count formatting, a pressed-state
 * colour, the loading dialog and the hand-over of a school location to the next school screen.
 */
public class ProfileUtils {

    /**
     * Full name of the signed-in user: first and last name, else the name the server keeps, else
     * the user name. Never null; empty when there is no profile or no name.
     */
    public static String getNameString() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData == null) {
            return "";
        }
        if (!TextUtils.isEmpty(profileData.getFirstName())) {
            String name = profileData.getFirstName();
            if (!TextUtils.isEmpty(profileData.getLastName())) {
                name = name + " " + profileData.getLastName();
            }
            return name;
        }
        if (!TextUtils.isEmpty(profileData.getFullName())) {
            return profileData.getFullName();
        }
        if (!TextUtils.isEmpty(profileData.getUsername())) {
            return profileData.getUsername();
        }
        return "";
    }

    /**
     * The name to greet the signed-in user with: the first name, else the first word of
     * getNameString. Never null.
     */
    public static String getNameStringInit() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null && !TextUtils.isEmpty(profileData.getFirstName())) {
            return profileData.getFirstName();
        }
        String name = getNameString().trim();
        int space = name.indexOf(' ');
        return space > 0 ? name.substring(0, space) : name;
    }

    /**
     * Shortens a count for display: 999 stays "999", 1200 becomes "1.2K", 3400000 becomes "3.4M".
     */
    public static String truncateNumber(int number) {
        if (number < 1000) {
            return String.valueOf(number);
        }
        if (number < 1000000) {
            return formatShort(number / 1000.0) + "K";
        }
        return formatShort(number / 1000000.0) + "M";
    }

    private static String formatShort(double value) {
        // One decimal, dropped when it is zero ("2K" rather than "2.0K").
        double rounded = Math.floor(value * 10) / 10;
        if (rounded == Math.floor(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.valueOf(rounded);
    }

    /**
     * Scales the red, green and blue parts of color by factor (below 1 darkens), keeping alpha.
     */
    public static int darker(int color, double factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * A loading dialog for the given screen that the user cannot cancel; the caller shows and
     * dismisses it.
     */
    public static Dialog createDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Opens activityClass with the chosen school location under the keys AddYourSchoolActivity
     * reads. parentActivity is passed on only when not null.
     */
    public static void launchActivity(Activity activity, Class<?> activityClass, String countryName,
                                      String stateName, String cityName, String countryId,
                                      String stateId, String cityId, String parentActivity) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("school_country_address_name", countryName);
        intent.putExtra("school_state_address_name", stateName);
        intent.putExtra("school_city_address_name", cityName);
        intent.putExtra("school_country_address_id", countryId);
        intent.putExtra("school_state_address_id", stateId);
        intent.putExtra("school_city_address_id", cityId);
        if (parentActivity != null) {
            intent.putExtra("parentActivity", parentActivity);
        }
        activity.startActivity(intent);
    }
}
