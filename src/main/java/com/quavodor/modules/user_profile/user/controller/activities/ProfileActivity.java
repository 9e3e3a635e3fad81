/*
 * Shows the logged-in user's profile, taken from the application-wide NewProfileData, as a list of
 * tappable rows. onStart refills the rows each time the screen becomes visible. Most rows open
 * ProfileEditActivity, passing the tapped row's view id so that screen knows which field to edit.
 * School and subscription open their own screens. Date of birth is edited in place. Its row seeds
 * StartDatePicker, the picker calls back updateDOBDisplay, and that method sends a "dob" update
 * only when the date changed. The shared startYear, startMonth and startDay fields carry the
 * picked date until onAPIResponse formats them into the dob row.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.StartDatePicker;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileEditActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * This activity first collects and displays view and some click events on the
 * Settings screen.
 */
public class ProfileActivity extends BaseActivity implements OnAPIResponseListener, StartDatePicker.OnDateChangeListener {
    private static final String TAG = "EditProfileActivity";

	private TextView tvUserName;
    private TextView tvFirstName;
    private TextView tvLastName;
    private TextView tvEmailName;
    private TextView tvAlternateId;
    private TextView tvMobileNumber;
    private TextView tvBoard;
    private TextView tvClass;
    private TextView tvSchool;
    private TextView tvCity;
    private TextView tvCountry;
    private TextView tvAddAddress;
    private TextView tvGender;
    private TextView tvDob;
    private TextView tvChangePasswordTitle;
    private ImageView imgvUserNameEditIcon;
    private LinearLayout llUserName;
    private LinearLayout llFirstName;
    private LinearLayout llLastName;
    private LinearLayout llEmailName;
    private LinearLayout llAlternateId;
    private LinearLayout llMobileNumber;
    private LinearLayout llClass;
    private LinearLayout llSchool;
    private LinearLayout llCity;
    private LinearLayout llCountry;
    private LinearLayout llAddress;
    private LinearLayout llGender;
    private LinearLayout llDob;
    private LinearLayout llBoard;
    private RelativeLayout rlChangePassword;
    private RelativeLayout rlSubscription;
    private TextView tvFirstNameLabel;
    /**
     * These fields start as the current date when the activity is created. Tapping the dob row
     * overwrites them with the stored birth date, if one exists, and updateDOBDisplay overwrites
     * them with the picked date.
     */
    Calendar calendar = Calendar.getInstance();
    int startYear = calendar.get(Calendar.YEAR);
	int startMonth = calendar.get(Calendar.MONTH);
	int startDay = calendar.get(Calendar.DAY_OF_MONTH);
    private LinearLayout llstate;
    private TextView tvState;
	private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        registerReceivers();
        initUi();
		setupToolbar();
        setClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		unregisterReceivers();
    }

	/**
	 * The receiver is registered only when it is non-null, and the filter is created with no
	 * actions.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
		}
	}

	private void unregisterReceivers() {
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
			// Clearing the reference makes a second unregister call do nothing.
			broadcastReceiver = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Running here instead of in onCreate refreshes the rows each time the user returns from
		// an edit screen, using whatever the shared profile object holds at that moment.
		setUserProfileData();
	}

       /*****************************************  Init UI *****************************************/



    public void initUi() {
    	
    	tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserName.setAllCaps(false);
        tvFirstNameLabel = (TextView) findViewById(R.id.tvFirstNameLabel);
        tvFirstName = (TextView) findViewById(R.id.tvFirstName);
    	tvLastName = (TextView) findViewById(R.id.tvLastName);
    	tvEmailName = (TextView) findViewById(R.id.tvEmailName);
        tvAlternateId = (TextView) findViewById(R.id.tvAlternateId);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        tvCity = (TextView)findViewById(R.id.tvCityName);
        tvState = (TextView)findViewById(R.id.tvStateName);
        tvCountry = (TextView)findViewById(R.id.tvCountryName);
        tvAddAddress = (TextView)findViewById(R.id.tvAddAddress);
        tvBoard = (TextView) findViewById(R.id.tvBoard);
        tvClass = (TextView) findViewById(R.id.tvClass);
        tvChangePasswordTitle = (TextView) findViewById(R.id.tvChangePasswordTitle);

        imgvUserNameEditIcon = (ImageView) findViewById(R.id.imgvUserNameEditIcon);
        
        llUserName= (LinearLayout)findViewById(R.id.llUserName);
        llFirstName = (LinearLayout) findViewById(R.id.llFirstName);
        llLastName = (LinearLayout)findViewById(R.id.llLastName);
        llEmailName = (LinearLayout)findViewById(R.id.llEmailName);
        llAlternateId = (LinearLayout)findViewById(R.id.llAlternateId);
        llMobileNumber = (LinearLayout) findViewById(R.id.llMobileNumber);
        llClass = (LinearLayout)findViewById(R.id.llClass);
        llSchool = (LinearLayout)findViewById(R.id.llSchool);
        rlChangePassword = (RelativeLayout)findViewById(R.id.rlChangePassword);
        rlSubscription = (RelativeLayout)findViewById(R.id.rlSubscrition);
        llAddress = (LinearLayout)findViewById(R.id.llAddress);
        llGender = (LinearLayout)findViewById(R.id.llGender);
        llDob = (LinearLayout)findViewById(R.id.llDob);
        llCountry = (LinearLayout)findViewById(R.id.llCountryName);
        llstate = (LinearLayout)findViewById(R.id.llStateName);
        llCity = (LinearLayout)findViewById(R.id.llCityName);
        tvGender = (TextView)findViewById(R.id.tvGender);
        tvDob = (TextView)findViewById(R.id.tvDob);
        llBoard = (LinearLayout)findViewById(R.id.llBoard);
    }

    @Override
    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My Profile");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // This second call replaces the colour set a few lines above, so background_material_light
        // is the title colour actually shown.
        toolbar.setTitleTextColor( getResources().getColor( R.color.background_material_light ) );
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ProfileActivity.this.finish();
            }
        });
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.llUserName:
                	 NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                     // The username can be edited only while it is unset, meaning null or the
                     // literal string "null". setUserProfileData hides the edit icon in the same
                     // case where this does nothing.
                     if(newProfileData != null && (newProfileData.getUsername() == null || newProfileData.getUsername().equalsIgnoreCase("null"))) {
                    	 launchProfileEditActivity(R.id.llUserName);
                     }
                	
                    break;
                    
                case R.id.llFirstName:
                    launchProfileEditActivity(R.id.llFirstName);
                    break;

                case R.id.llLastName:
                    launchProfileEditActivity(R.id.llLastName);
                    break;

                case R.id.llEmailName:
                	launchProfileEditActivity(R.id.llEmailName);
                    break;
                    
                case R.id.llAlternateId:
                    launchProfileEditActivity(R.id.llAlternateId);
                    break;

                case R.id.llMobileNumber:
                    launchProfileEditActivity(R.id.llMobileNumber);
                    break;

                case R.id.llClass:
                // The board row deliberately falls through to the class editor, so both rows send
                // llClass as the item to edit.
                case R.id.llBoard:
                    launchProfileEditActivity(R.id.llClass);
                    break;

                case R.id.rlChangePassword:
                    launchProfileEditActivity(R.id.rlChangePassword);
                    break;

                case R.id.llSchool:
                	openActivity(AddSchoolActivity.class,null);
                    break;
                    
                case R.id.llStateName:
                	launchProfileEditActivity(R.id.llStateName);
                	break;

                case R.id.llCityName:
                	launchProfileEditActivity(R.id.llCityName);
                	break;
                case R.id.llCountryName:
                	launchProfileEditActivity(R.id.llCountryName);
                    break;
                case R.id.llAddress:
                	launchProfileEditActivity(R.id.llAddress);
                    break;
                case R.id.llGender:
                	launchProfileEditActivity(R.id.llGender);
                    break;
                case R.id.llDob:
                	
                	// A stored birth date of 0 counts as absent. In that case the picker opens on
                	// whatever the fields already hold, which is today or the last date picked on
                	// this screen.
                	long mDateOfBirth = QuavodorApplication.getInstance().getNewProfileData() == null ? 0 : QuavodorApplication.getInstance().getNewProfileData().getDateOfBirth();
        			if(mDateOfBirth != 0){
        				Calendar c = Calendar.getInstance();
        	        	c.setTimeInMillis(mDateOfBirth);
        	        	startYear = c.get(Calendar.YEAR);
        	        	startMonth = c.get(Calendar.MONTH);
        	        	startDay = c.get(Calendar.DAY_OF_MONTH);
        			}
        			
        			StartDatePicker.getInstance( startYear, startMonth, startDay ).show( getFragmentManager(), "start_date_picker" );
                	
                	break;
                case R.id.rlSubscrition:
                    Bundle bundle = new Bundle();
                    // This flag tells AskForParentDetailActivity it was opened from the profile
                    // screen.
                    bundle.putBoolean("isUserCameFromEditProfile", true);
                    openActivity(AskForParentDetailActivity.class, bundle);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * This method sets the click listeners for the list items on this screen
     * and calls appropriate methods to handle them.
     */
    private void setClickListeners() {
        llUserName.setOnClickListener(mClickListener);
    	llFirstName.setOnClickListener(mClickListener);
        llLastName.setOnClickListener(mClickListener);
        llEmailName.setOnClickListener(mClickListener);
        llAlternateId.setOnClickListener(mClickListener);
        llMobileNumber.setOnClickListener(mClickListener);
        llClass.setOnClickListener(mClickListener);
        llBoard.setOnClickListener(mClickListener);
        llSchool.setOnClickListener(mClickListener);
        rlChangePassword.setOnClickListener(mClickListener);
        rlSubscription.setOnClickListener(mClickListener);
        llAddress.setOnClickListener(mClickListener);
        llGender.setOnClickListener(mClickListener);
        llDob.setOnClickListener(mClickListener);
        llCountry.setOnClickListener(mClickListener);
        llstate.setOnClickListener(mClickListener);
        llCity.setOnClickListener(mClickListener);

    }

    // On basis of clicked item it decides to which screen user is taken
    private void launchProfileEditActivity(final int clickedId){
        Bundle bundle = new Bundle();
        // ProfileEditActivity reads this key to pick the form. The value is a raw view id, so
        // these ids are what it must compare against.
        bundle.putInt("clicked_profile_item_to_edit_key", clickedId);
        openActivity(ProfileEditActivity.class,bundle);
    }
    
    /**
     * Removes the ISD code from the stored mobile number by changing the shared profile object
     * itself, not just the displayed text. For example, with code "+1" and number "+15550100", the
     * number becomes "5550100". String.replace removes every occurrence of the code, not only a
     * leading one. Nothing happens if either value is null, or if the code is empty or "null".
     */
    private void editMobNumber(NewProfileData newProfileData){
    	String s = newProfileData.getIsdCode();
    	String s2 = newProfileData.getMobileNumber();
    	if(s!=null && s2!=null){
        	if(!s.equals("") && !s.equalsIgnoreCase("null")){
        		if(s2.contains(s)){
                	s2 = s2.replace(s, "");
                	newProfileData.setMobileNumber(s2);
                }
        	}
        	
        }
    }

    /**
     * This method sets the user's profile details to the profile view.
     */
    private void setUserProfileData() {
        final NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        
        if (newProfileData == null)
            return;
        editMobNumber(newProfileData);
        // Server values can arrive as the literal text "null", so each field is treated as absent
        // in that case too. An absent field leaves the row's layout text unchanged.
        if(newProfileData.getUsername() != null && !newProfileData.getUsername().equalsIgnoreCase("null")){
            tvUserName.setText(newProfileData.getUsername().toString());
            imgvUserNameEditIcon.setVisibility(View.GONE);
        }
        // The state row is shown only when the country id equals 1 and is hidden for every other
        // id.
        if(newProfileData.getMnCountryId()==1)
        {
        	llstate.setVisibility(View.VISIBLE);
        }
        else
        {
        	llstate.setVisibility(View.GONE);	
        }
        if(newProfileData.getFirstName() != null && !newProfileData.getFirstName().equalsIgnoreCase("null")){
        	tvFirstName.setText(newProfileData.getFirstName().toString());
        }
        if(newProfileData.getLastName() != null && !newProfileData.getLastName().equalsIgnoreCase("null")){
        	tvLastName.setText(newProfileData.getLastName().toString());
        }
        if(newProfileData.getEmail() != null && !newProfileData.getEmail().equalsIgnoreCase("null")){
        	tvEmailName.setText(newProfileData.getEmail().toString());
        }
        if(newProfileData.getAlternateEmail() != null && !newProfileData.getAlternateEmail().equalsIgnoreCase("null")){
        	tvAlternateId.setText(newProfileData.getAlternateEmail().toString());
        }
        if(newProfileData.getMobileNumber() != null && !newProfileData.getMobileNumber().equalsIgnoreCase("null")){
        	tvMobileNumber.setText(newProfileData.getMobileNumber().toString());
        }
        NewProfileData updatedNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(updatedNewProfileData != null) {
            // Concatenating with "" turns a null grade or board name into the visible text "null".
            // These two rows are therefore always overwritten whenever profile data exists.
            tvClass.setText(""+updatedNewProfileData.getGradeName());
            tvBoard.setText(""+updatedNewProfileData.getBoardName());
        }
        if(newProfileData.getSchoolName() != null && !newProfileData.getSchoolName().equalsIgnoreCase("null")){
        	tvSchool.setText(newProfileData.getSchoolName().toString());
        }
        if(newProfileData.getCityName() != null && !newProfileData.getCityName().equalsIgnoreCase("null")){
        	tvCity.setText(newProfileData.getCityName().toString());
        }
        if(newProfileData.getStateName() != null && !newProfileData.getStateName().equalsIgnoreCase("null")){
        	tvState.setText(newProfileData.getStateName().toString());
        }
        if(newProfileData.getCountryName() != null && !newProfileData.getCountryName().equalsIgnoreCase("null")){
        	tvCountry.setText(newProfileData.getCountryName().toString());
        }
        if(newProfileData.getAddress() != null && !newProfileData.getAddress().equalsIgnoreCase("null")){
        	tvAddAddress.setText(newProfileData.getAddress());
        }
        if(newProfileData.getGender() != null && !newProfileData.getGender().equalsIgnoreCase("null")){
        	// "F" or "f" shows Female. Any other value that is not null or "null" shows Male.
        	if(newProfileData.getGender().toString().equalsIgnoreCase("F") ){
        		tvGender.setText("Female");
        	}else{
            	tvGender.setText("Male");
        	}
        }
        if(newProfileData.getDateOfBirth() != 0){
        	Calendar c = Calendar.getInstance();
        	c.setTimeInMillis(newProfileData.getDateOfBirth());
    		// Calendar months count from zero, so one is added. A month index of 2 gives
    		// "year-3-day", which parseDateToddMMyyyy turns into "dd-Mar-yyyy".
    		String mDateSring = (c.get(Calendar.YEAR)+ "-" + (c.get(Calendar.MONTH)+1)  + "-" + c.get(Calendar.DAY_OF_MONTH));
    		String mDateSring2 = (c.get(Calendar.YEAR)+ "-" + (c.get(Calendar.MONTH)+1)  + "-" + c.get(Calendar.DAY_OF_MONTH));
            String parsedDateddMMMyyyy = parseDateToddMMyyyy(mDateSring);
    		tvDob.setText(parsedDateddMMMyyyy);
        }
    }
    
    @Override
    public void onAPIResponse(AppData response, String tag) {
    	if(response!=null && response.isSucceeded()){
    		// The picked values are formatted without adding one to the month, unlike in
    		// setUserProfileData. Whether the two agree depends on the month numbering
    		// StartDatePicker passes to updateDOBDisplay. The only request this screen sends is
    		// the dob update, so every success lands here.
    		String mDateSring = (startYear + "-" + startMonth  + "-" +startDay);
			String parsedDateddMMMyyyy = parseDateToddMMyyyy(mDateSring);
			tvDob.setText(parsedDateddMMMyyyy);
    		showLongToast("Profile updated successfully");
    	}else if(response!=null){
    		showShortToast(response.getErrorMessage());
    	}
    }
    
    @Override
    public void onInternalServerError(final String errorTitle, final String errorMessage) {
		showShortToast(errorTitle);
	}

	@Override
	public void onAPIParsingException(final JSONException e, final String errorsource) {
		showShortToast(e.getMessage());
	}

    @Override
    public void onResume() {
    	super.onResume();
    }
    
	/**
	 * Parses "yyyy-M-d" strings as well as zero-padded ones, because SimpleDateFormat accepts
	 * single-digit numeric fields. The result uses the device's default locale for the month name.
	 * The method returns null if parsing fails.
	 */
	private String parseDateToddMMyyyy(String time) {

        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd-MMM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    
	/**
	 * Called by StartDatePicker with the chosen date. It stores the date for onAPIResponse, then
	 * compares it with the stored birth date, which is formatted with the month plus one. A
	 * request is sent only when the two strings differ. A null profile object throws inside the
	 * try, which is caught, so no request is made.
	 */
	@Override
	public void updateDOBDisplay(int year, int month, int day) {
		startDay = day;
		startMonth = month;
		startYear = year;
		// The picker values are used exactly as passed, and this same string is both compared and
		// sent as "dob".
		final String mDateSring = year + "-" + month  + "-" + day;
		try {
			long mDateOfBirth = QuavodorApplication.getInstance().getNewProfileData().getDateOfBirth();
			Calendar c = Calendar.getInstance();
    		c.setTimeInMillis(mDateOfBirth);
			String mDateSring2 = (c.get(Calendar.YEAR)+ "-" + (c.get(Calendar.MONTH)+1)  + "-" + c.get(Calendar.DAY_OF_MONTH));
			if (mDateSring.equals(mDateSring2)){
				MLog.d(TAG,	"inside if");
			}else {
				final String UPDATE_USER_PROFILE_TAG = "UPDATE_USER_PROFILE_TAG";
				Map<String, String> inputdata = new HashMap<>();
				inputdata.put("dob", mDateSring);
				AuthManager authManager = new AuthManager(new AuthParser(),this);
				authManager.updateProfile(UPDATE_USER_PROFILE_TAG, inputdata, QuavodorApplication.getInstance().getLoggedInUserId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
