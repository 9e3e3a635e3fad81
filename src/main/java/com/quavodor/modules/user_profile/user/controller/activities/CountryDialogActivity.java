/*
 * Shows a dialog-styled list of countries and returns the chosen one to the caller. onCreate
 * builds the list view, reads the "addressType" extra and asks UserManager for the country list,
 * with this activity as the listener. onAPIResponse passes a successful list to setcountryList,
 * which fills the adapter, while server and parsing errors go through onCountriesFailed. A row tap
 * puts the country name and id into the result intent and finishes. The list is kept in valueList,
 * which both the adapter setup and the row click listener read.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CountryDialogActivity extends BaseActivity implements OnAPIResponseListener {

    private final String TAG = "DEBUG123-CountryDialogActivity";

    private BroadcastReceiver broadcastReceiver;
    private boolean bReceiversRegistered = false;
    private TextView tv_HeadingTextView;
    /**
     * Read from the launching intent. Any value other than "UserAddress" makes setcountryList
     * dismiss the static dialog held by AddYourSchoolActivity.
     */
    private String addressType;
    private Subject subject;
    private ListView lv;
    private int themeColor;
    private Dialog loginLoaderWaitDialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog theme is applied before setContentView so that the inflated layout picks it
        // up.
        setTheme(R.style.CustomDialogTheme);
        setContentView(R.layout.view_country_dilog);
        // The list view must exist before the countries request is made, because the response ends
        // in setcountryList, which sets an adapter on lv.
        initlizeUi();
        addressType = getIntent().getExtras().getString("addressType");
        UserManager um = new UserManager(new UserParser(), this);
        // This tag string is handed back to the listener callbacks along with the result.
        um.getCountriesList("GET_COUNTRIES");
        setColorTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reapplies the title background. It reads the fixed primary color resource, so the outcome
     * does not depend on any other theme state.
     */
    public void onThemeColorChange() {
        setColorTheme();
    }

    private void setColorTheme() {
        themeColor = ContextCompat.getColor(this, R.color.color_primary);
        LinearLayout titleLL = findViewById(R.id.title_template_title_head_ll);
        titleLL.setBackgroundColor(themeColor);
    }
    /**
     * Closes the dialog without a result when either the close icon or its surrounding layout is
     * clicked. Clicks on other views do nothing.
     */
    public void onClickEditIcon1(View v) {
        switch (v.getId()) {
            case R.id.search_close_icon1:
            case R.id.search_close_icon1_ll:
                finish();
                break;

            default:
                break;
        }
    }

    private void initlizeUi() {
        setupToolbar();
        lv = findViewById(R.id.dialog_askandanswer_listview);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Row 0 is answered with the fixed name "India" and id "1" instead of reading
            // valueList. Every other row returns that Place's value as the name and its key as the
            // id; for example, row 3 returns valueList.get(3).getValue() and getKey().
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent();
                if (position == 0) {
                    intent.putExtra("CountrySelection", "India");
                    intent.putExtra("countryIdSelected", "1");
                } else {
                    intent.putExtra("CountrySelection", valueList.get(position).getValue());
                    intent.putExtra("countryIdSelected",  valueList.get(position).getKey());
                }
                // The calling activity reads back RESULT_OK plus these two extras. Closing by the
                // close icon or back leaves the default canceled result.
                setResult(RESULT_OK, intent);
                finish();
            }

        });
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getResources().getString(R.string.question_select_country));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear search that returns the first key, in keySet iteration order, whose mapped value
     * equals the given value, or null when none does. A null value stored in the map would throw
     * on the equals call.
     */
    public static Object getKeyFromValue(Map valueList, Object value) {
        for (Object o : valueList.keySet()) {
            if (valueList.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Replaced by setcountryList. The row click listener indexes this list by position, so it has
     * to be the same list the adapter shows.
     */
    List<Place> valueList = new ArrayList<>();

    /**
     * Called with the fetched list on success and with an empty list on failure. In both cases,
     * unless addressType is "UserAddress", it also dismisses the dialog kept statically in
     * AddYourSchoolActivity.
     */
    public void setcountryList(List<Place> valueList) {
        this.valueList = valueList;
        lv.setAdapter(new ChapterSelector(this, valueList));
        if (!addressType.equals("UserAddress")) {
            //Dismiss Dialog Recieved from AddYourSchoolActivity
            if (AddYourSchoolActivity.dialog != null)
                AddYourSchoolActivity.dialog.dismiss();
        }
    }

    /**
     * Adapter with one row per Place. getView inflates a fresh row on every call instead of
     * reusing convertView, and row 0 always shows "India" whatever the list holds.
     */
    class ChapterSelector extends BaseAdapter {
        private List<Place> valueList;
        private Context context;

        public ChapterSelector(Context context, List<Place> valueList) {
            this.context = context;
            this.valueList = valueList;
        }

        public int getCount() {
            return valueList.size();
        }

        /**
         * Returns the position itself rather than the Place, and getItemId returns 0 for every
         * row, so callers must index valueList by position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.e_askanswer_spinner, parent, false);
            TextView tv = view.findViewById(R.id.e_askanswer_spinner_adapter_txt);
            if (position == 0) {
                tv.setText("India");
            } else {
                tv.setText(valueList.get(position).getValue());
            }
            return view;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The progress dialog is hidden first so that it goes away on success, on failure and on a
        // null response. A null appData otherwise does nothing and leaves the activity open.
        hideProgressDialog();
        if (appData != null) {
            if (appData.isSucceeded()) {
                // The unchecked cast relies on the countries request delivering a List of Place as
                // its data.
                List<Place> value = (List<Place>) appData.getData();
                setcountryList(value);
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        onCountriesFailed(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException pe, String tag) {
        onCountriesFailed(pe.getMessage());
    }

    /**
     * Shared by both error callbacks. It clears the list, which also runs the dismissal logic in
     * setcountryList, then shows the message and closes without setting a result.
     */
    private void onCountriesFailed(String message) {
        hideProgressDialog();
        setcountryList(new ArrayList<Place>());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
