package com.quavodor.modules.app_init_auth.controller.fragments;

import android.content.Context;

import com.quavodor.application.controller.BaseFragment;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;

/**
 * Base of the sign-in steps hosted by AuthenticationActivity. Each step reports what the user did
 * to authListener, which is the host activity; the host sends the requests and moves between the
 * steps.
 */
public class AuthFragment extends BaseFragment {

    /**
     * The steps' callbacks to the host.
     */
    public interface AuthListener {

        /**
         * Get Started was tapped on the first screen.
         */
        void onGetStarted();

        /**
         * A valid mobile number was entered for the chosen country.
         */
        void onMobileNumberFilled(CountryDetails selectedCountry, String mobileNumber);

        /**
         * The OTP was typed or read from the SMS.
         */
        void onOTPReceived(String otpCode);

        /**
         * Resend OTP was tapped once the countdown ended.
         */
        void resendOTPSms();

        /**
         * The drop-call wait ended without the number being verified.
         */
        void onDropCallVerificationTimeOut();
    }

    /**
     * The host activity; null while the fragment is detached.
     */
    protected AuthListener authListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must take the callbacks, or no step could go on.
        if (context instanceof AuthListener) {
            authListener = (AuthListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AuthFragment.AuthListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        authListener = null;
    }
}
