/*
 * Serves as the shared base for the app's screens: onCreate applies screenshot blocking, the
 * theme, any pending notification bundle and the tablet orientation, and the rest are helpers that
 * subclasses call directly. Navigation helpers start activities with the same slide transition.
 * finish() and onBackPressed route through onActivityFinish, so a deep-link screen hands off to a
 * fresh task once. Server failures arrive as AppData, and handleCommonErrors maps their codes to
 * toasts, popups, finishing or a logout to the splash screen. Runtime permissions flow from
 * showPermissionReason or requestPermission to onRequestPermissionsResult, which reports back
 * through one stored PermissionListener.
 */
package com.quavodor.application.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.upgrade.controller.UpgradeVersionPagerActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.webengage.sdk.android.WebEngage;

/**
 * Subclasses set selectedTheme and isThisActivity10InchCompatible in their field initializers,
 * because both are read during super.onCreate; assigning them later in a subclass's onCreate has
 * no effect on that launch.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Type codes for showPaymentDialog: 0 builds the verifying view, 1 the success view and 2 the
     * failure view.
     */
    public static final int SHOW_DIALOG_FAILED = 2;
    public static final int SHOW_DIALOG_PROCESSING = 0;
    public static final int SHOW_DIALOG_SUCCESS = 1;

    /* Current selected theme */
    public int selectedTheme = THEME.GREEN;

    public int isSessionCompulsory = SESSION_REQUIRED.NO;

    /**
     * Only YES (1) makes onCreate request an orientation through
     * changeScreenOrientationFor10InchTablet; the default NO leaves the requested orientation
     * untouched.
     */
    public int isThisActivity10InchCompatible = _10INCH_TAB_COMPATIBILITY.NO;

    /**
     * Always true, so onCreate sets FLAG_SECURE on every screen that extends this class, which
     * blocks screenshots and hides content in the recent-apps preview.
     */
    protected final boolean disableScreenShots = true;
    private static final String TAG = "BaseActivity";
    /* Progress dialog and its state */
    private ProgressDialog progressDialog;
    /**
     * Holds the last dialog built by showPaymentDialog so hidePaymentDialog can dismiss it; it is
     * reset to null after each hide.
     */
    private MaterialStyledDialog payDialog;
    /**
     * Single listener for the pending permission request. Each requestPermission call replaces it,
     * and while it is null onRequestPermissionsResult falls back to the default handling.
     */
    private PermissionListener permissionGrantListener;
    /**
     * Loader dialog created lazily by showProgressDialog and set to null by hideProgressDialog, so
     * each show after a hide builds a new one.
     */
    private Dialog loginLoaderWaitDialog;

//-----------------------------------------------------------------------------------------------//
//                                      interface for THEME
//-----------------------------------------------------------------------------------------------//

    /**
     * Inner class to handle Theme.
     *
     */
    public interface THEME {

        /**
         * Values for selectedTheme, read by applyTheme during onCreate.
         */
        int GREEN = 0;
        int LIGHT = 1;
    }

    /**
     * Inner class to handle whether a session is required.
     *
     */
    public interface SESSION_REQUIRED {

        int YES = 0;
        int NO = 1;
    }

    /**
     * Whether an activity follows the 10 inch tablet orientation rules.
     */
    public interface _10INCH_TAB_COMPATIBILITY{

        int YES = 1;
        int NO = 2;

    }
    
    
    /**
     * Inner class to handle Request Code for AUTH Module.
     *
     */
    public interface AUTH_REQUEST_CODE {

        /**
         * Request codes 100 to 102 do not overlap the PermissionRequestCode values 0 to 9, so
         * results for these screens and for permission requests stay distinguishable.
         */
        int LOGIN = 100;
        int REGISTER = 101;
        int AUTHENTICATION = 102;
    }

    /**
     * interface Callback of the listener interface for progress dialog dismissal. 
     */
    public interface onProgressDialogDismissListener {

        void progressDialogDismissed();
    }

    /**
     * Callbacks for toolbar view actions.
     */
    public interface OnToolbarViewActionEvents {

        void onQueryTextChange(String query);

        void onQueryTextSubmit(String query);

        void onSearchViewFocussed(View view);

        void onToolbarCloseBtnClick(View view);
    }

    /**
     * Sets the low-profile flag, which dims the system bar icons. The value replaces rather than
     * adds to the decor view's visibility flags, so other flags set earlier are cleared.
     */
    public void makeStatusBarDim() {
        View decorView = getWindow().getDecorView();
// dim the status bar
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void makeScreenFullScreen() {
        // requestWindowFeature must run before setContentView, so callers invoke this before
        // inflating their layout; called afterwards, it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

//-----------------------------------------------------------------------------------------------//
//                                 LIFE CYCLE METHODS
//-----------------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (disableScreenShots) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        }
        // setTheme only affects views inflated afterwards, so it runs here, before a subclass
        // calls setContentView.
        applyTheme();
        // Runs on each creation of any subclass, so a pending bundle redirects from whichever
        // screen is created while it is set.
        checkPullNotificationBundle();
        if (isThisActivity10InchCompatible == _10INCH_TAB_COMPATIBILITY.YES) {
            changeScreenOrientationFor10InchTablet(this);
        }
        
    }

    /**
     * Reports a screen navigation to WebEngage analytics under the given name.
     */
    public void sendWEScreenView(String screen_name) {
        WebEngage.get().analytics().screenNavigated(screen_name);
    }

    /**
     * Empty body, so calls do nothing unless a subclass overrides it.
     */
    public void sendGAEvents(String category, String action, String label) {
    }

    public void sendScreenView(String screenName) {
    }

    public void logoutUser() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkPullNotificationBundle() {
        // The application singleton holds this bundle; while it is non-null, each new BaseActivity
        // opens the upgrade pager with its extras.
        Bundle bundle = QuavodorApplication.getInstance().getAdBundle();

        if (bundle != null) {
            Intent intent = new Intent(this, UpgradeVersionPagerActivity.class);
            // REORDER_TO_FRONT brings an existing pager instance forward instead of stacking
            // another copy when several screens are created in turn.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(bundle);
            openActivity(intent);

        }
    }

    private void applyTheme() {
        // Both theme values map to the same style; any other value calls no setTheme at all.
        switch (selectedTheme) {
            case THEME.GREEN:
                setTheme(R.style.MyMaterialTheme_Base);
                break;
            case THEME.LIGHT:
                setTheme(R.style.MyMaterialTheme_Base);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

//-----------------------------------------------------------------------------------------------//


//-----------------------------------------------------------------------------------------------//
//                                 Loader dialog
//-----------------------------------------------------------------------------------------------//
    protected void setupToolbar() {
    }

    /**
     * Builds the non-cancelable loader once and reuses it until hideProgressDialog clears it.
     * Showing is skipped while the activity is finishing or the dialog is already up, so repeated
     * calls show a single loader.
     */
    public void showProgressDialog() {
        try {
            if (loginLoaderWaitDialog == null) {
                loginLoaderWaitDialog = new Dialog(this, R.style.CustomDialogTheme);
                loginLoaderWaitDialog.setContentView(R.layout.dialog_loader);
                loginLoaderWaitDialog.setCancelable(false);
            }
            if (!this.isFinishing() && !loginLoaderWaitDialog.isShowing()) {

                loginLoaderWaitDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            if (loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing()) {
                loginLoaderWaitDialog.dismiss();
                loginLoaderWaitDialog = null;
            }
        } catch (Exception ex) {
        } finally {
            // The finally block nulls the reference even when dismiss throws or the dialog was not
            // showing, so the next showProgressDialog always builds a fresh dialog.
            loginLoaderWaitDialog = null;
        }

    }

    /**
     * Dismisses the last payment dialog, if any, and forgets it whether or not dismiss succeeds.
     */
    public void hidePaymentDialog() {
        try {
            if (payDialog != null) {
                payDialog.dismiss();

            }
        } catch (Exception ex) {
        } finally {
            payDialog = null;
        }
    }

    /**
     * Builds a new styled dialog on each call. Type 0 shows an animated verifying view with no
     * Close button, 1 and 2 show success or failure with a Close button, and any other value
     * yields only the cart icon header.
     */
    public void showPaymentDialog(int type) {

        final MaterialStyledDialog.Builder mBuilder = new MaterialStyledDialog.Builder(this)
                .setIcon(
                        new IconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_shopping_cart).color(Color.WHITE))
                .withDialogAnimation(true)
                .setCancelable(true)
                .withDarkerOverlay(true);


        switch (type) {
            case 0: {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = inflater.inflate(R.layout.e_verifying_payment, null);
                LottieAnimationView animationView = (LottieAnimationView) convertView.findViewById(R.id.animation_view);
                animationView.setAnimation("lottie/loader_anim.json");
                animationView.playAnimation();
                // Zero padding on all four sides lets the inflated verifying layout fill the
                // dialog body.
                mBuilder.setCustomView(convertView, 0, 0, 0, 0);
                mBuilder.setHeaderColor(R.color.orange).
                        setTitle("Verifying payment ...");
            }
            break;
            case 1: {
                mBuilder.setHeaderColor(R.color.green_theme_color);
                mBuilder.setTitle("Payment Successful!");
                mBuilder.setDescription("Chapter unlocked");
                mBuilder.setPositiveText("Close");
            }
            break;
            case 2: {
                mBuilder.setTitle("Payment Failed!");
                mBuilder.setDescription("Please try again :(");
                mBuilder.setHeaderColor(R.color.red);
                mBuilder.setPositiveText("Close");
            }
            break;
        }

        mBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });

        // Assigning before show lets hidePaymentDialog reach this instance, which matters for type
        // 0 because it has no button to close it.
        payDialog = mBuilder.build();
        payDialog.show();
    }


//-----------------------------------------------------------------------------------------------//


//-----------------------------------------------------------------------------------------------//
//                            SHOW LONG AND SHORT TOAST
//-----------------------------------------------------------------------------------------------//

    public void showLongToast(final String toastMessage) {

        // Null or empty messages are ignored, so callers can pass an AppData message that may be
        // missing.
        if (toastMessage == null || toastMessage.length() <= 0) {
            return;
        }

        // runOnUiThread posts the toast when called from a background thread and runs it at once
        // on the main thread, so network callbacks can call this directly.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, toastMessage, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void showShortToast(final String toastMessage) {

        // Same null or empty guard and UI-thread hop as showLongToast, with the short duration.
        if (toastMessage == null || toastMessage.length() <= 0) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

//-----------------------------------------------------------------------------------------------//
//                            SHOW SNACKBAR
//-----------------------------------------------------------------------------------------------//

    public void showSnackBarShort(View root, String btnText) {
        // Built and shown at once; btnText is the message text, not an action label.
        Snackbar snackbar = Snackbar.make(root, btnText, Snackbar.LENGTH_SHORT);
        snackbar.getView();

        snackbar.show();

    }

    /**
     * Unlike the short variant, this one is not shown here; the caller must call show() on the
     * returned Snackbar, optionally after adding an action.
     */
    public Snackbar showSnackBarLong(View root, String btnText) {
        Snackbar snackbar = Snackbar
                .make(root, btnText, Snackbar.LENGTH_LONG);
        // Replaces LENGTH_LONG with an explicit 10000 ms, that is ten seconds.
        snackbar.setDuration(10000);

        View sbView = snackbar.getView();
        // snackbar_text is the message view inside the Material Snackbar layout; a minimum height
        // of 100 px with centered gravity makes the text block taller and centered.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setMinimumHeight(100);
        textView.setGravity(Gravity.CENTER);
        return snackbar;
    }
//-----------------------------------------------------------------------------------------------//

    public void profileIsNull() {
        // Synthesizes error code 3 so a missing profile takes the same logout path as a server
        // session error: toast, user deleted, splash in a cleared task, this screen finished. If
        // the new AppData carries a null or empty message, no toast appears.
        AppData appData = new AppData();
        appData.setErrorCode(3);
        handleCommonErrors(appData);
    }
//-----------------------------------------------------------------------------------------------//
//                              ALL OPEN ACTIVITY METHODS
//-----------------------------------------------------------------------------------------------//

    public void openActivity(Class activityToLaunch, Bundle bundle) {
        // A null bundle starts the activity with no extras. Every open helper applies the same
        // slide-in-from-right transition right after starting.
        Intent intent = new Intent(this, activityToLaunch);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // overridePendingTransition must follow startActivity directly to replace the default
        // animation for that launch.
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    public void openActivity(Class activityToLaunch) {
        startActivity(new Intent(this, activityToLaunch));
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Opens the system App info screen for this package, where the user can change permissions
     * that can no longer be requested from inside the app.
     */
    public void openAppInfoActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI tells the settings screen which app's details to show.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        openActivity(intent);
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the target's task, so the
     * launched activity becomes the only screen in it.
     */
    public void openActivityClearTask(Class activityToLaunch, Bundle bundle) {
        Intent intent = new Intent(this, activityToLaunch)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // When the default back handling ends in finish(), the transition and onActivityFinish run
        // there first; the deepLinkTaskHandled guard turns the second onActivityFinish call below
        // into a no-op.
        super.onBackPressed();
        // Slides in the reverse direction of the open helpers, so leaving mirrors entering.
        overridePendingTransition(R.anim.activity_mn_slide_in_left, R.anim.activity_mn_slide_out_right);
        onActivityFinish();

    }

    /**
     * Set once the deep-link hand-off has been decided, so it runs at most once per activity
     * instance; handleCommonErrors also sets it before finishing to suppress the hand-off.
     */
    private boolean deepLinkTaskHandled;

    /**
     * Applies only when this activity was started with one of these extras. Closing it then starts
     * a fresh task at the dashboard, or at the splash screen for the splash flag. The dashboard
     * flag wins when both are set. This runs from both finish() and onBackPressed, the first call
     * only, so any finish() of such a screen, including from handleCommonErrors, launches that task.
     */
    private void onActivityFinish() {
        if (deepLinkTaskHandled) return;
        deepLinkTaskHandled = true;
        if (getIntent().getBooleanExtra("isDeepLinkBundle", false)) {
            openActivityClearTask(DashboardActivity.class, null);
        }
        else if (getIntent().getBooleanExtra("isDeepLinkBundle_splash", false)) {
            openActivityClearTask(SplashActivity.class, null);
        }
    }

    @Override
    public void finish() {
        // The transition is overridden right after super.finish so the closing animation applies
        // to this finish.
        super.finish();
        overridePendingTransition(R.anim.activity_mn_slide_in_left, R.anim.activity_mn_slide_out_right);
        onActivityFinish();
    }

    /**
     * Bundle handling matches openActivity. The result comes back through onActivityResult with
     * request_code, which in this class only forwards to super.
     */
    public void openActivityForResult(Class activityToLaunch, Bundle bundle, int request_code) {
        Intent intent = new Intent(this, activityToLaunch);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    public void openActivityForResult(Intent intent, int request_code) {
        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

//-----------------------------------------------------------------------------------------------//
//                                      PopUp Message
//-----------------------------------------------------------------------------------------------//

    /**
     * Shows the popup message.
     *
     * @param message                  the message
     * @param title                    the title
     * @param positiveButtonText       the positive button text
     * @param negativeButtonText       the negative button text
     * @param positive_button_listener the positive_button_listener
     * @param negative_button_listener the negative_button_listener
     */
    public void showPopupMessage(final String message, final String title,
                                 final String positiveButtonText, final String negativeButtonText, final DialogInterface.OnClickListener positive_button_listener, final DialogInterface.OnClickListener negative_button_listener) {
        // Both buttons are always added and labelled OK and Cancel when their texts are null; a
        // button with a null listener still closes the dialog when tapped.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);

        if (title != null) alertDialog.setTitle(title);
        if (message != null) alertDialog.setMessage(message);
        String default_negative_button_text = negativeButtonText == null ? "Cancel" : negativeButtonText;
        String default_positive_button_text = positiveButtonText == null ? "OK" : positiveButtonText;

        alertDialog.setPositiveButton(default_positive_button_text, positive_button_listener);
        alertDialog.setNegativeButton(default_negative_button_text, negative_button_listener);
        alertDialog.show();
    }


    /**
     * Shows the popup message.
     *
     * @param message                  the message
     * @param title                    the title
     * @param positiveButtonText       the positive button text
     * @param positive_button_listener the positive_button_listener
     */
    public void showPopupMessage(final String message, final String title,
                                 final String positiveButtonText, final DialogInterface.OnClickListener positive_button_listener) {
        // Single-button variant: only a positive button, defaulting to OK when its text is null.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);
        if (title != null) alertDialog.setTitle(title);
        if (message != null) alertDialog.setMessage(message);
        String positive_button_text = positiveButtonText == null ? "OK" : positiveButtonText;
        alertDialog.setPositiveButton(positive_button_text, positive_button_listener);
        alertDialog.show();
    }


    /**
     * Shows the popup message.
     *
     * @param message            the message
     * @param title              the title
     * @param positiveButtonText the positive button text
     */
    public void showPopupMessage(final String message, final String title,
                                 final String positiveButtonText) {
        // Variant for plain notices: the OK button only dismisses, and the dialog can still be
        // cancelled with back or an outside touch.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);
        if (title != null) alertDialog.setTitle(title);
        if (message != null) alertDialog.setMessage(message);
        String positive_button_text = positiveButtonText == null ? "OK" : positiveButtonText;
        alertDialog.setPositiveButton(positive_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

//-----------------------------------------------------------------------------------------------//
//                                      HANDLE COMMON ERROR
//-----------------------------------------------------------------------------------------------//


    /**
     * Handle common errors.
     *
     * @param appData the app data
     */
    public void handleCommonErrors(AppData appData) {
        // Null AppData is ignored; otherwise each error code picks exactly one reaction, and
        // several server codes share the logout branch.
        if (appData != null) {
            switch (appData.getErrorCode()) {
                // Code 0 toasts the message and keeps the screen open.
                case 0:
                    showLongToast(appData.getErrorMessage());
                    break;
                // Code 1 shows a dialog titled info only when there is a message; without one
                // nothing happens.
                case 1:
                    if (appData.getErrorMessage() != null) {
                        showPopupMessage(appData.getErrorMessage(), "info", "OK");
                    }
                    break;
                // Code 2 is handled silently.
                case 2:
                    break;
                // Shared logout branch: the message is toasted, the stored user is deleted, and a
                // fresh task starts at the splash screen before this screen closes.
                case 3:
                case 1475:
                case 1527:
                case 2007:
                case 10002:
                case 140011:

                    showLongToast(appData.getErrorMessage());

                    QuavodorApplication.getInstance().deleteUser();
                    // start page auth flow
                    openActivityClearTask(SplashActivity.class, null);
                    // Marks the deep-link hand-off as done so the finish() below cannot launch a
                    // dashboard or splash task over the one just started.
                    deepLinkTaskHandled = true;
                    finish();
                    break;
                // Code 4 toasts and closes this screen without logging out.
                case 4:
                    showLongToast(appData.getErrorMessage());
                    finish();
                    break;
                // Code 5 closes the screen only after the user taps OK; with a null message no
                // dialog appears and the screen stays open.
                case 5:
                    if (appData.getErrorMessage() != null) {
                        showPopupMessage(appData.getErrorMessage(), "info", "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                    break;
                // Code 11055 closes the screen with no message.
                case 11055:
                    finish();
                    break;

                // Any other code, including negative ones, falls back to a toast of the message.
                default:
                    showLongToast(appData.getErrorMessage());
                    break;
            }
        }
    }

//-----------------------------------------------------------------------------------------------//
//                              Permission grant
//-----------------------------------------------------------------------------------------------//

    /* Interface to handle callback after execution of permission dialog */
    public interface PermissionListener {

        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionDeniedAndToldToNeverAsk(int requestCode);
    }

    /**
     * Request codes passed to requestPermission and handed back to PermissionListener; the values
     * 0 to 9 are distinct, so one listener can tell its requests apart.
     */
    public interface PermissionRequestCode {

        int WRITE_STORAGE_PERMISSION_CODE = 0;
        int READ_STORAGE_PERMISSION_CODE = 2;
        int CAMERA_PERMISSION_CODE = 1;
        int CONTACTS_PERMISSION_TAG = 3;
        int LOCATION_PERMISSION_CODE = 4;
        int READ_PHONE_STATE_CODE = 5;
        int READ_STORAGE_PERMISSION_CODE_VALIDATE_USER = 6;

        int CALL_PHONE_CODE = 7;

        int SMS_PERMISSION_CODE = 8;
        int CALL_PHONE_CODE_NEW = 9;

        /**
         * Texts for permission explanations; each ends with a line pointing to the permission
         * settings.
         */
        String CAMERA_PERMISSION_MESSAGE = "Allow app to access camera ?\n"
                + "Go to permission setting";
        String CONTACTS_PERMISSISON_MSG = "Allow app to access your contacts ?\n"
                + "Go to permission setting";
        String STORAGE_PERMISSION_MESSAGE = "Allow app to access photos, media and storage permissions ?\n" + "Go to permission setting";
        String READ_STORAGE_MESSAGE = "Allow app to access photos, media and storage permissions ?\n" + "Go to permission setting";
        String LOCATION_PERMISSION_MESSAGE = "Allow app to access location ?\n"
                + "Go to permission setting";
        String PHONE_CALL_PERMISSION_MESSAGE = "Allow app to access call ?\n"
                + "Go to permission setting";
        String SMS_PERMISSION_MESSAGE ="Allow app to read SMS to auto verify your number ?\n"
                + "Go to permission setting";
    }

    /* Whether a rationale was to be shown before the last permission request */
    boolean firstTimeCheckNever = false;

    /**
     * Unlike hideProgressBar, this does not switch threads, so it must be called on the main
     * thread.
     */
    public void showProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar(final ProgressBar progressBar) {
        // Posts to the UI thread, so it may be called from background callbacks; a null bar is
        // skipped.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home or up arrow finishes this screen, which also runs the deep-link
        // hand-off; the event is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

//------------------------------------------------------------------------------------------------//
//                      UI HELPER
//------------------------------------------------------------------------------------------------//

    public void setColorForStatusBar(int color) {
        Window window = getWindow();
        // Status bar coloring exists from Lollipop (API 21); on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Same effect as makeScreenFullScreen, with the same rule that it must run before
     * setContentView.
     */
    public void setFullScreenMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Primary color from resources
    private int getColor() {
        return ContextCompat.getColor(this, R.color.color_primary);
    }

    // Status bar color from resources
    private int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.color_primary_dark);
    }
    
    /**
     * Uses the color_primary_dark resource, and also clears FLAG_TRANSLUCENT_STATUS, which has to
     * be off for setStatusBarColor to apply.
     */
    public void setStatusBarColor() {
        int color = getStatusBarColor();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    public void setViewBgColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * A Button is also a TextView, so both checks pass for it and the same color is set twice;
     * views of any other type are left unchanged.
     */
    public void setViewTextColor(View view, int color) {
        if (view == null) {
            return;
        }
        if (view instanceof Button) {
            ((Button) view).setTextColor(color);
        }
        if (view instanceof TextView) {

            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows an explanation dialog built from the UserPermission. Allow starts the system request
     * through requestPermission with the same listener, permission and tag, while Deny reports
     * permissionDenied at once without asking the system.
     */
    public void showPermissionReason(final UserPermission askPermission) {
        String stringTitle = "Permission";
        // A null title falls back to Permission.
        if (askPermission.getTitle() != null) {
            stringTitle = askPermission.getTitle();
        }
        new MaterialStyledDialog.Builder(this)
                .setIcon(askPermission.getIcon())
                .withDialogAnimation(true)
                .setTitle(stringTitle)
                .setHeaderColor(askPermission.getHeaderColor())
                .setDescription(askPermission.getRequestMessage())
                .setPositiveText("Allow")
                .withDarkerOverlay(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestPermission(askPermission.getPermissionGrantListener(), askPermission.getManifestPermission(), askPermission.getPermissionRequestTag(), null);
                    }
                })
                .setNegativeText("Deny")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        /* Do call the deny callback method */
                        askPermission.getPermissionGrantListener().permissionDenied(askPermission.getPermissionRequestTag());
                    }
                })
                .show();
    }

    public void requestPermission(PermissionListener permissionGrantListener, String permission, int code,
                                  String requestReason /* not used */) {
        // Stores the listener for onRequestPermissionsResult; if a second request starts before
        // the first result arrives, both results go to the newer listener.
        this.permissionGrantListener = permissionGrantListener;
        // Records whether a rationale was due before asking, so the result handler can compare it
        // with the state after the user answers.
        firstTimeCheckNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
    }

    /**
     * Reports a grant only when at least one result exists and every entry is PERMISSION_GRANTED;
     * an empty array counts as not granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without a stored listener, the result goes to the default handling instead of being
        // dropped.
        if (permissionGrantListener == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (verifyPermissions(grantResults)) {

            // permission granted
            permissionGrantListener.permissionGranted(requestCode);

        } else {
            // Only the first permission is checked, and an empty list counts as a plain denial.
            // Example: rationale false before the request and true after it is reported as
            // permissionDenied.
            boolean shouldAsk = permissions.length < 1 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            if (shouldAsk) {
                // denied
                permissionGrantListener.permissionDenied(requestCode);
            } else if (firstTimeCheckNever) {

                // rationale was expected before the request, treat as a plain denial
                firstTimeCheckNever = false;

                // Example: rationale true before the request and false after it lands here. The
                // flag is reset, so a later result with the rationale false both before and after
                // is reported as never ask.
                permissionGrantListener.permissionDenied(requestCode);

            } else {

                // denied and never
                permissionGrantListener.permissionDeniedAndToldToNeverAsk(requestCode);
            }
        }
    }

//------------------------------------------------------------------------------------------------//
//                      FIREBASE ANALYTICS
//------------------------------------------------------------------------------------------------//

    public void sendFireBaseAnalyticsEvent(String eventName) {
        // Logs the event with no parameters.
        sendFireBaseAnalyticsEvent(eventName, null);
    }

    public void sendFireBaseAnalyticsEvent(String eventName, Bundle bundle) {
        try {
            // Any failure, including a null eventName, is recorded to Crashlytics instead of
            // reaching the caller.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // Firebase Analytics event name max characters allowed is 40 for this we have to crop event name accordingly;
            if (eventName.length() > 40) {
                // Keeps the first 39 characters, so a 45-character name is logged as its
                // 39-character prefix.
                eventName = eventName.substring(0, 39);
            }
            firebaseAnalytics.logEvent(eventName, bundle);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses smallestScreenWidthDp, which does not change with rotation. At 720 and above it
     * requests landscape; everything below, including 600 to 719, gets portrait. Example: 800 dp
     * gives landscape, 640 dp gives portrait.
     */
    public void changeScreenOrientationFor10InchTablet(Activity activity) {

        Configuration config = activity.getResources().getConfiguration();
        if (config.smallestScreenWidthDp >= 600) {
            if (config.smallestScreenWidthDp >= 720) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    /* Set common animation for a cardview */
    public void animateCard(View view) {
        // Loads the item animation on each call and starts it at once on the view.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_from_bottom);
        view.startAnimation(animation);
    }

    /* Run the layout animation on a recycler view */
    public void animateRecyclerView(RecyclerView recyclerView) {
        // Requires an adapter that is already set. notifyDataSetChanged forces a rebind, so the
        // scheduled layout animation plays on the next layout pass.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.card_view_layout_animation_from_bottom);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * True only when smallestScreenWidthDp is 720 or more, the same threshold that requests
     * landscape in changeScreenOrientationFor10InchTablet; widths from 600 to 719 return false.
     */
    public boolean checkIsTablet10Inch() {
        Configuration config = getResources().getConfiguration();
        if (config.smallestScreenWidthDp >= 600) {
            if (config.smallestScreenWidthDp >= 720) {
                return true;
            }
        }
        return false;
    }
}
