/*
 * Base for profile screens that sets the status bar colour, adds a screen-specific header and
 * restyles a toolbar SearchView. Subclasses set their layout through onSetContentView, which picks
 * the header by the runtime subclass and inserts it into the top_bar_view LinearLayout. The
 * remaining public methods take a single View, the form that XML onClick handlers require, and
 * close the screen or show a toast.
 */
package com.quavodor.modules.user_profile.profile.controller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.user_profile.user.controller.activities.AddSchoolActivity;
import com.quavodor.modules.user_profile.user.controller.activities.AddYourSchoolActivity;

import java.lang.reflect.Field;

public class ProfileBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColorForStatusBar(getResources().getColor(R.color.color_primary_dark));
    }

    public void onSetContentView(int layoutResId) {
        setContentView(layoutResId);
        setUpActionBar();
    }

    /**
     * Requires the given activity's layout to contain a SearchView with id searchView. Its
     * magnifier icon is looked up by the platform's internal id name, because SearchView offers no
     * getter for it, and is given a white icon with 16dp top and bottom margins.
     */
    public void setSerachViewToolBar(AppCompatActivity appCompatActivity) {
        SearchView searchIconSv = appCompatActivity.findViewById(R.id.searchView);
        // Capture the image
        ImageView searchIcon = searchIconSv.findViewById(searchIconSv.getResources().getIdentifier("android:id/search_mag_icon", null, null));
        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white_18dp));
        LinearLayout.LayoutParams searchIconparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchIconparams.setMargins(0, AppUtils.convertDpToPixel(16f, this), 0, AppUtils.convertDpToPixel(16f, this));
        searchIcon.setLayoutParams(searchIconparams);
        // restyle the search view's private close button via reflection

        try {
            // Reads SearchView's private close button field to force the button visible with a
            // white close icon. Any exception from the reflection or the cast is swallowed, and
            // the default button stays.
            Field cancelIconIm = SearchView.class.getDeclaredField("mCloseButton");
            cancelIconIm.setAccessible(true);
            Object mCloseButton = cancelIconIm.get(searchIconSv);
            ImageView closeButtonIv = (ImageView) mCloseButton;
            closeButtonIv.setVisibility(View.VISIBLE);
            closeButtonIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_white_24dp));
        } catch (Exception ex) {
        }
    }

    public void setUpActionBar() {
        // Only these two subclasses get a header; any other subclass leaves top_bar_view empty.
        if (this instanceof AddYourSchoolActivity) {
            View view = getLayoutInflater().inflate(R.layout.add_your_school_header_view, null);
            addTopBarViewToActivity(view);
        } else if (this instanceof AddSchoolActivity) {
            View view = getLayoutInflater().inflate(R.layout.e_addschool_toolbar, null);
            addTopBarViewToActivity(view);
        }

    }

    private void addTopBarViewToActivity(View view) {
        // Needs a LinearLayout with id top_bar_view in the current layout. The header was inflated
        // without a parent, so its root layout params are replaced here so that it fills the bar.
        LinearLayout topBarLayout = (LinearLayout) findViewById(R.id.top_bar_view);
        topBarLayout.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void onCloseIconClick(View view) {
        finish();
    }

    public void onClickBackIcon(View view) {
        finish();
    }

    public void onNotifictionClick(View view) {
        Toast.makeText(this, "Notification", Toast.LENGTH_SHORT).show();
    }

    public void onFrndReqstNotifictionClick(View view) {

    }

}
