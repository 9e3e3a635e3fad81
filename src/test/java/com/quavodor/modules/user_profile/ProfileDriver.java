package com.quavodor.modules.user_profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import org.robolectric.shadows.ShadowLooper;

/** Steps the profile tests share. */
final class ProfileDriver {

    private ProfileDriver() {
    }

    /** The signed-in user's profile as the server now answers it (E8, as a fresh start reads it). */
    static NewProfileData fromServer() {
        long userId = QuavodorApplication.getInstance().getLoggedInUserId();
        return (NewProfileData) AppDriver.call(listener -> new AuthManager(new AuthParser(), listener)
                .getUserProfileData("USER_PROFILE_TAG", userId));
    }

    /** Taps the row showing `name` in the field's drop-down list once the list has come. */
    static void pick(AutoCompleteTextView field, String name) {
        AppDriver.waitUntil("\"" + name + "\" listed", () -> row(field, name) != null);
        row(field, name).findViewById(R.id.tvTitle).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View row(AutoCompleteTextView field, String name) {
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i).toString())) {
                return adapter.getView(i, null, (ViewGroup) field.getParent());
            }
        }
        return null;
    }
}
