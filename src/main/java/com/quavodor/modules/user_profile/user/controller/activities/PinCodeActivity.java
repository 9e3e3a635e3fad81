/*
 * Collects a six-character pin code, checks it with the server, and saves it to the user's profile
 * in two chained requests. A valid entry sends a "validate_pincode" request. A true result sends a
 * profile update with the tag "UPDATE_USER_PROFILE_TAG". When that update succeeds, the pin is
 * copied into the shared profile data and the screen finishes with RESULT_OK. Both requests report
 * back to onAPIResponse, which branches on the tag. Back is disabled, so a successful save is the
 * only shown way to leave.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PinCodeActivity extends BaseActivity implements OnAPIResponseListener {
	
	EditText etPinCode;
	TextInputLayout tilPinCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		selectedTheme = 1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pincode);
		etPinCode = (EditText)findViewById(R.id.etPinCode);
		tilPinCode = (TextInputLayout)findViewById(R.id.tilPinCode);
		initToolbar();
		makeStatusBarDim();
		// Pressing Done on the keyboard takes the same path as the save button. Returning false
		// lets the keyboard's default Done handling still run.
		etPinCode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					savePinCode(null);
				}
				return false;
			}
		});
		
		etPinCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears the error left by local validation or by a server rejection, so
				// an old message never stays under new input.
				tilPinCode.setErrorEnabled(false);
				tilPinCode.setError(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		sendScreenView("Ask Pin Code Screen");
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	//*****************************************  Init UI *****************************************//
	
	
	
	private void initToolbar() {
 		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Pin Code");
		toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
	}
	
	/**
	 * The view parameter is never read, which is why the Done action can pass null. The analytics
	 * event is sent whether or not the input passes validation.
	 */
	public void savePinCode(View view){
		AppUtils.hideKeyboardOnLeavingScreen(this, etPinCode);
		String strPinCode = etPinCode.getText().toString().trim();
		if(isPinCodeValid(strPinCode)){
			showProgressDialog();
			AuthManager mgr = new AuthManager(new AuthParser(), this);
			mgr.validatePinCode("validate_pincode", strPinCode);
		}
		sendGAEvents("SignUp", "Click", "Save Pin Code");
	}
	
	private boolean isPinCodeValid(String strPinCode){
		// Only emptiness and length are checked here. An empty field gets "Enter pin code",
		// "12345" gets the six-digit message, and any six characters pass to the server check.
		if(TextUtils.isEmpty(strPinCode) || strPinCode.length()!=6){
			if(TextUtils.isEmpty(strPinCode)){
				tilPinCode.setError("Enter pin code");
			}else{
				tilPinCode.setError("Pin code must be 6 digits long");
			}
			return false;
		}else{
			return true;
		}
	}

	@Override
	public void onAPIResponse(AppData response, String tag) {
		// The dialog is hidden on every callback, including failures. savePinCodeOnServer shows a
		// fresh one for the second request.
		hideProgressDialog();
		if(response!=null && response.isSucceeded()){
			switch(tag){
			case "validate_pincode":
				if(response.getData()!=null){
					// For this tag the response data is cast to a boolean. False means the server
					// rejected the pin, so the error is shown and focus returns to the field. A
					// null payload does nothing, and the dialog stays hidden.
					if((boolean)response.getData()){
						savePinCodeOnServer();
					}else{
						tilPinCode.setError("Invalid area pin code");
						etPinCode.requestFocus();
					}
				}
				break;
			// This is the second step, and the label must match the tag string used in
			// savePinCodeOnServer. The pin is read again from the field and written into the
			// application-wide profile object before this screen closes.
			case "UPDATE_USER_PROFILE_TAG": {
				NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
				profileData.setPinCode(etPinCode.getText().toString().trim());
				AuthManager authManager = new AuthManager();
				authManager.updateUserProfile(profileData);
				setResult(RESULT_OK);
				finish();
				break;
			}}
		}else{
			handleCommonErrors(response);
		}

	}
	
	private void savePinCodeOnServer(){
		// This value must stay identical to the case label in onAPIResponse, or the update's
		// success is never acted on.
		final String UPDATE_USER_PROFILE_TAG = "UPDATE_USER_PROFILE_TAG";
		Map<String, String> inputdata = new HashMap<>();
		String pinCode = etPinCode.getText().toString().trim();
		inputdata.put("pincode", pinCode);
		showProgressDialog();
		AuthManager authManager = new AuthManager(new AuthParser(), this);
		authManager.updateProfile(UPDATE_USER_PROFILE_TAG, inputdata, QuavodorApplication.getInstance().getLoggedInUserId());
	}

	/**
	 * An empty body swallows the back key, so the user cannot skip the pin step.
	 */
	@Override
	public void onBackPressed() {}

	@Override
	public void onInternalServerError(String title, String errorMessage) {
		hideProgressDialog();
		showLongToast(title);
	}

	@Override
	public void onAPIParsingException(JSONException e, String errorsource) {
		hideProgressDialog();
		showLongToast(e.getMessage());
	}

}
