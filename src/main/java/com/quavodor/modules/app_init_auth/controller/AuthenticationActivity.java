package com.quavodor.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.fragments.AskMobileFragment;
import com.quavodor.modules.app_init_auth.controller.fragments.AskOTPFragment;
import com.quavodor.modules.app_init_auth.controller.fragments.AuthFragment;
import com.quavodor.modules.app_init_auth.controller.fragments.GetStartedFragment;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AppSignatureHelper;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Sign-up or login with a mobile number and an OTP. The steps are fragments: Get Started, the
 * mobile number, then the OTP. The OTP is sent with E11 (SEND_AUTH_OTP) and checked by the
 * register-or-login call (DO_REGISTER_OR_LOGIN), whose parser stores the logged-in profile. The
 * SMS Retriever only fills the OTP in; typing it works the same way.
 * <p>
 * flow_type 1 (RETURN_RESULT) hands RESULT_OK back to the caller, as SplashActivity expects; flow
 * 0 (NORMAL) navigates on. Without the extra, a caller waiting for a result gets one and any other
 * start navigates on. Started with an "email" extra (an already registered user coming from
 * RegisterActivity), it hands over to the email and password login with the same extras.
 */
public class AuthenticationActivity extends BaseActivity implements OnAPIResponseListener,
        AuthFragment.AuthListener {

    private static final String TAG_GET_STARTED = "GetStartedFragment";
    private static final String TAG_ASK_MOBILE = "AskMobileFragment";
    private static final String TAG_ASK_OTP = "AskOTPFragment";

    private int navigationFlow;
    /**
     * App hash for the SMS Retriever; stays null when no signature is found, and is then not sent.
     */
    private String smsToken = null;
    private CountryDetails selectedCountry;
    private String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null && !TextUtils.isEmpty(extras.getString("email"))) {
            // LoginActivity fills its login id from "email" and follows the same flow_type.
            openActivity(LoginActivity.class, extras);
            finish();
            return;
        }
        initNavigationFlow();

        setContentView(R.layout.activity_authentication);
        makeStatusBarDim();
        findViewById(R.id.tvSignUp).setOnClickListener(clicked -> openActivity(RegisterActivity.class));

        ArrayList<String> appSignature = new AppSignatureHelper(this).getAppSignatures();
        if (appSignature != null && !appSignature.isEmpty()) smsToken = appSignature.get(0);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.authContainer, GetStartedFragment.newInstance(), TAG_GET_STARTED)
                    .commit();
        } else {
            selectedCountry = (CountryDetails) savedInstanceState.getSerializable("selectedCountry");
            mobileNumber = savedInstanceState.getString("mobileNumber");
        }
    }

    private void initNavigationFlow() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(AppNavigationManager.NAVIGATION_FLOW.TYPE)) {
            navigationFlow = extras.getInt(AppNavigationManager.NAVIGATION_FLOW.TYPE);
        } else if (getCallingActivity() != null) {
            navigationFlow = AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT;
        } else {
            navigationFlow = AppNavigationManager.NAVIGATION_FLOW.NORMAL;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedCountry", selectedCountry);
        outState.putString("mobileNumber", mobileNumber);
    }

    /**
     * Shows the next step; back returns to the previous one.
     */
    private void showStep(Fragment fragment, String tag) {
        if (isFinishing()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.authContainer, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    private String getOtpStatusKey() {
        return SharedPrefUtils.getOTPStatusKey(selectedCountry.getCountryCode(), mobileNumber);
    }

    private void sendOtp() {
        showProgressDialog();
        new AuthManager(new AuthParser(), this).sendAuthenticationOTP("SEND_AUTH_OTP",
                selectedCountry.getCountryDialCode(), mobileNumber, smsToken);
    }

    /**
     * The OTP step restarts its resend countdown when the OTP-sent flag of its number is set, so the
     * flag is set before the step is shown.
     */
    private void showOtpStep() {
        AskOTPFragment otpFragment = getVisibleOtpStep();
        if (otpFragment != null) {
            // A resend: the step is on screen already, only its countdown starts again.
            showLongToast("OTP sent to your mobile number");
            otpFragment.stopTimerToResendOtp();
            otpFragment.startTimerToResendOtp();
        } else {
            showStep(AskOTPFragment.newInstance(selectedCountry.getCountryCode(),
                    selectedCountry.getCountryDialCode(), mobileNumber), TAG_ASK_OTP);
        }
    }

    private AskOTPFragment getVisibleOtpStep() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_ASK_OTP);
        if (fragment instanceof AskOTPFragment && fragment.isVisible()) {
            return (AskOTPFragment) fragment;
        }
        return null;
    }

//-----------------------------------------------------------------------------------------------//
//                                  Steps' callbacks
//-----------------------------------------------------------------------------------------------//

    @Override
    public void onGetStarted() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment getStarted = fragmentManager.findFragmentByTag(TAG_GET_STARTED);
        if (getStarted instanceof GetStartedFragment) {
            ((GetStartedFragment) getStarted).hideProgress();
        }
        showStep(AskMobileFragment.newInstance(), TAG_ASK_MOBILE);
    }

    @Override
    public void onMobileNumberFilled(CountryDetails selectedCountry, String mobileNumber) {
        this.selectedCountry = selectedCountry;
        this.mobileNumber = mobileNumber;
        // An OTP already on its way to this number is waited for instead of sending another.
        if (SharedPrefUtils.isOtpSent(getOtpStatusKey())) {
            showOtpStep();
        } else {
            sendOtp();
        }
    }

    @Override
    public void onOTPReceived(String otpCode) {
        Map<String, String> params = new HashMap<>();
        params.put("isd", selectedCountry.getCountryDialCode());
        params.put("mobile", mobileNumber);
        params.put("otp", otpCode);
        params.put("verification_type", AuthManager.VERIFICATION_TYPE.OTP + "");
        showProgressDialog();
        new AuthManager(new AuthParser(), this).doRegisterOrLogin("DO_REGISTER_OR_LOGIN", params);
    }

    @Override
    public void resendOTPSms() {
        sendOtp();
    }

    /**
     * The number could not be verified by the call, so it is verified by an SMS OTP instead.
     */
    @Override
    public void onDropCallVerificationTimeOut() {
        sendOtp();
    }

//-----------------------------------------------------------------------------------------------//
//                                  API responses
//-----------------------------------------------------------------------------------------------//

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "SEND_AUTH_OTP":
                    SharedPrefUtils.otpSentOnce(true, getOtpStatusKey());
                    showOtpStep();
                    break;
                case "DO_REGISTER_OR_LOGIN":
                    onSignedIn();
                    break;
            }
        } else {
            AskOTPFragment otpFragment = getVisibleOtpStep();
            // A refused OTP is shown on the OTP field; other failures go the common way.
            if ("DO_REGISTER_OR_LOGIN".equals(requestTag) && otpFragment != null
                    && appData != null && !TextUtils.isEmpty(appData.getErrorMessage())) {
                otpFragment.setErrorMessage(appData.getErrorMessage());
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * The parser has stored the profile and flagged it logged in; registrationType 1 (sign-up) is
     * kept as login type 1.
     */
    private void onSignedIn() {
        AuthManager authManager = new AuthManager();
        if (!authManager.isUserLoggedIn()) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        SharedPrefUtils.otpSentOnce(false, getOtpStatusKey());
        SharedPrefUtils.setNavigationFlow(newProfileData.getLoginType() == 1
                ? AppNavigationManager.APP_NAVIGATION_FLOW.SIGN_UP
                : AppNavigationManager.APP_NAVIGATION_FLOW.LOGIN);
        newProfileData.setInternationalUser(!"IN".equalsIgnoreCase(selectedCountry.getCountryCode()));
        authManager.updateUserProfile(newProfileData);
        new AuthManager(new AuthParser(), this).sendDeviceDetails(this);

        if (navigationFlow == AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT) {
            setResult(RESULT_OK);
            finish();
        } else {
            new AppNavigationManager().navigate(this, newProfileData);
        }
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }
}
