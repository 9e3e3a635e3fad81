/*
 * Collects a phone number and its country dial code, and hands both to
 * authListener.onMobileNumberFilled once the number passes validation. The country starts as the
 * default set in the constructor. It is replaced either by the PickCountryActivity result or by
 * the country code parsed from a phone-number hint picked through the Credentials API. Focusing
 * the empty number field opens that hint picker, and a picked hint fills the field and then runs
 * the same verify step as the Verify button. The legal sentence under the form is built from spans
 * whose taps open a URL in a Custom Tab, with two fallbacks.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.controller.PickCountryActivity;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;

public class AskMobileFragment extends AuthFragment {
    /**
     * Country whose dial code is shown and sent with the number; reassigned by the country picker
     * result or from the hint's country code.
     */
    private CountryDetails selectedCountry;
    private EditText etMobileNo;
    private TextInputLayout tiMobile;
    private LinearLayout ll_isd;
    private TextView tvTnCPrivacy;
    /**
     * Request codes that onActivityResult uses to tell the country-picker result from the
     * hint-picker result, so they must differ.
     */
    private final int PICK_COUNTRY = 2585;
    private final int RESOLVE_HINT_PHONE = 2226;
    /**
     * Created in onViewCreated; hintPhoneNumber uses it, so it must exist before the focus
     * listener can fire.
     */
    private CredentialsClient mCredentialsClient;
    private TextView tv_country_code;
    private TextView tvVerify;


    public AskMobileFragment() {
        selectedCountry = new CountryDetails("India", "+91", "IN");
    }

    /**
     * Attaches an empty arguments bundle; no argument is read by this fragment.
     */
    public static AskMobileFragment newInstance() {
        AskMobileFragment fragment = new AskMobileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_mobile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, because the focus listener attached there calls
        // hintPhoneNumber, which uses this client.
        mCredentialsClient = Credentials.getClient(getActivity());

        initViews(view);
    }

    private void initViews(View view) {
        ll_isd = view.findViewById(R.id.ll_isd);
        tvTnCPrivacy = view.findViewById(R.id.tvTnCPrivacy);
        // Tapping the dial-code area opens the country picker; its answer comes back under
        // PICK_COUNTRY.
        ll_isd.setOnClickListener(clicked -> {
            startActivityForResult(new Intent(getActivity(), PickCountryActivity.class), PICK_COUNTRY);
        });
        etMobileNo = view.findViewById(R.id.etMobileNo);
        tiMobile = view.findViewById(R.id.tiMobile);
        tv_country_code = view.findViewById(R.id.tv_country_code);
        // setAutofillHints exists only from API 26, so the call is guarded by the SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etMobileNo.setAutofillHints(View.AUTOFILL_HINT_PHONE);
        }
        // The hint picker opens only when the field gains focus while it is empty after trimming,
        // so a user editing a typed number is not interrupted.
        etMobileNo.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus && TextUtils.isEmpty(etMobileNo.getText().toString().trim())) {
                hintPhoneNumber();
            }
        });
        view.findViewById(R.id.tvVerify).setOnClickListener(clicked -> {
            onClickVerify();
        });

        handleTermsAndConditionLinks();
    }

    /**
     * Normalizes the typed number and writes it back so the validator and the listener read the
     * same text. Also called from the delayed path after a hint is picked.
     */
    private void onClickVerify() {
        AppUtils.hideKeyboardOnLeavingScreen(getActivity(), etMobileNo);
        // Leading zeros are stripped before validation, for example "0098765" becomes "98765".
        String mobileNo = trimZeroFromPrefix(etMobileNo.getText().toString().trim());
        etMobileNo.getText().clear();
        etMobileNo.setText(mobileNo);
        // Puts the cursor after the last character of the rewritten text.
        etMobileNo.setSelection(mobileNo.length());
        // The validator reads the field and reports problems through tiMobile; when validation
        // fails, nothing is sent to the listener.
        if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isMobileNumberValid(etMobileNo, tiMobile)) {
            authListener.onMobileNumberFilled(selectedCountry, etMobileNo.getText().toString().trim());
        }
    }

    /**
     * Span positions come from indexOf on the assembled sentence, so each searched phrase must
     * appear in it exactly as written; indexOf finds the first match. Example: "By continuing, you
     * agree to the " is 32 characters long, so "Terms" occupies [32, 37).
     */
    private void handleTermsAndConditionLinks() {
        String by_continue_you_agree_to = "By continuing, you agree to the " + "Terms" + " and " + "Privacy Policy" + " of Example Learning.";
        SpannableString spannable_text_to_color = new SpannableString(by_continue_you_agree_to);
        int pryv_pol = by_continue_you_agree_to.indexOf("Privacy Policy");
        ClickableSpan pryv_pol_clk = new MyClickSpan("https://portal.example/privacy-policy");
        // Each phrase gets two spans over the same range: one makes it tappable and one colors it
        // blue.
        spannable_text_to_color.setSpan(pryv_pol_clk, pryv_pol, pryv_pol + "Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_text_to_color.setSpan(new ForegroundColorSpan(Color.BLUE), pryv_pol, pryv_pol + "Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int t_c = by_continue_you_agree_to.indexOf("Terms");
        ClickableSpan t_c_clk = new MyClickSpan("https://portal.example/terms-conditions");
        spannable_text_to_color.setSpan(t_c_clk, t_c, t_c + "Terms".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable_text_to_color.setSpan(new ForegroundColorSpan(Color.BLUE), t_c, t_c + "Terms".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTnCPrivacy.setText(spannable_text_to_color);
        // Without LinkMovementMethod, the ClickableSpans would be drawn but taps would never reach
        // their onClick.
        tvTnCPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the URL in a Custom Tab with a hidden title and a collapsing URL bar, using the app's
     * dark primary color and a back-arrow close icon.
     */
    private void openUrlInWebView(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(getBaseActivity(), R.color.color_primary_dark));
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp));

        CustomTabsIntent customTabsIntent = builder.build();
        // If the Custom Tab launch throws, an ACTION_VIEW intent is tried. If that also throws,
        // the in-app WebViewActivityNew gets the URL under the "webUrl" extra.
        try {
            customTabsIntent.launchUrl(getBaseActivity(), Uri.parse(url));
        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                openActivity(i);
            } catch (Exception exception) {
                i = new Intent(getBaseActivity(), WebViewActivityNew.class);
                i.putExtra("webUrl", url);
                openActivity(i);
            }
        }
    }

    /**
     * Inner, non-static class so onClick can reach the fragment's openUrlInWebView; each instance
     * carries the URL it opens.
     */
    class MyClickSpan extends ClickableSpan {
        String webUrl;

        public MyClickSpan(String web_url) {
            webUrl = web_url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            openUrlInWebView(webUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);//show hyperlink
        }
    }


    /**
     * Returns "" for null or empty input. Otherwise it drops leading zeros one at a time: "000"
     * becomes "0" and "0123" becomes "123".
     */
    private String trimZeroFromPrefix(String mobileNo) {
        if (TextUtils.isEmpty(mobileNo))
            return "";

        char prefix = mobileNo.charAt(0);
        // The length check keeps a lone "0" and stops charAt from ever running on an empty string.
        while (prefix == '0' && mobileNo.length() > 1) {
            mobileNo = mobileNo.substring(1);
            prefix = mobileNo.charAt(0);
        }
        return mobileNo;
    }

    /**
     * Asks the system picker for a phone-number hint; the chosen credential arrives in
     * onActivityResult under RESOLVE_HINT_PHONE. If launching fails, the trace is printed and the
     * field stays empty for manual entry.
     */
    private void hintPhoneNumber() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = mCredentialsClient.getHintPickerIntent(hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT_PHONE, null, 0, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes fall through both cases untouched.
        switch (requestCode) {
            case RESOLVE_HINT_PHONE:
                if (resultCode == AppCompatActivity.RESULT_OK && data != null) {
                    // The picked hint is a Credential whose id holds the phone number as text.
                    Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if (cred != null) {
                        if (!TextUtils.isEmpty(cred.getId())) {
                            Phonenumber.PhoneNumber numberProto = null;
                            try {
                                // "IN" is used as the region only when the id lacks a leading "+";
                                // on a parse failure numberProto stays null and the hint is
                                // ignored.
                                numberProto = PhoneNumberUtil.getInstance().parse(cred.getId(), "IN");
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                            }

                            if (numberProto != null) {
                                // The national number is a long without the country code, so for
                                // "+44 7700 900123" the field gets "7700900123" and 44 is used for
                                // the country lookup.
                                String mobileNumber = numberProto.getNationalNumber() + "";
                                etMobileNo.setText(mobileNumber);
                                etMobileNo.setSelection(mobileNumber.length());

                                // The country lookup needs a Context; while detached, the previous
                                // selectedCountry is kept and shown again.
                                if (getActivity() != null) {
                                    selectedCountry = AppUtils.getCountryDetailFromCountryCode(numberProto.getCountryCode(), getActivity());
                                }
                                fillCountry(selectedCountry);
                                AskMobileFragment fragment = this;
                                // Verification runs automatically after a short delay, on the UI
                                // thread, through the fragment reference captured just above.
                                QuavodorApplication.getInstance().runOnUiThreadDelay(() -> {
                                    fragment.onClickVerify();
                                }, 108L);
                            }
                        }
                    }
                }
                break;

            case PICK_COUNTRY:
                if (resultCode == AppCompatActivity.RESULT_OK && data != null) {
                    // The picker returns a serialized CountryDetails under the "selected_country"
                    // extra.
                    selectedCountry = (CountryDetails) data.getSerializableExtra("selected_country");
                    fillCountry(selectedCountry);
                }
                break;
        }
    }

    /**
     * Shows only the dial code; the country name and code are not displayed here.
     */
    private void fillCountry(CountryDetails selectedCountry) {
        tv_country_code.setText(selectedCountry.getCountryDialCode());
    }

}
