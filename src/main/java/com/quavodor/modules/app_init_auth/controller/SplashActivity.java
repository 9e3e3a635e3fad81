/*
 * Splash screen that prepares the app and then sends the user to the blocker, authentication or
 * post-login screen. onCreate opens the database, starts the SDKs, stores the install referrer
 * once, starts the asset download service and sets up remote config. When the config cache is
 * stale it fetches at once and continues on completion, on cancellation or after a 20-second
 * timer; otherwise it activates the cached values and continues immediately. All these paths meet
 * in startApp, which executedOnce lets through only once, and onActivityResult resumes the flow
 * when the blocker or login screens return.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.MnActivityLifecycleCallbacks;
import com.quavodor.application.controller.QuavodorAssetDownloadService;
import com.quavodor.application.upgrade.controller.AppBlockerActivity;
import com.quavodor.application.upgrade.controller.BaseLauncherActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;

public class SplashActivity extends BaseLauncherActivity implements OnCompleteListener<Void>,
        OnCanceledListener, MnActivityLifecycleCallbacks.BypassLabelCheck {

    private LottieAnimationView animationView;

    /**
     * Holds the running timer and is null when none is running.
     */
    CountDownTimer timeOutTimer = null;
    /**
     * Set by the first startApp call that gets past the guard, so later callbacks do nothing.
     */
    boolean executedOnce = false;
    /**
     * Cleared only after the blocker screen returns RESULT_OK, so the blocker is shown at most
     * once per splash.
     */
    boolean blockApp = true;
    /**
     * 3600 × 12 = 43200 seconds. It is used as-is in the fresh-cache branch and overwritten with 0
     * in the stale branch.
     */
    private long cacheExpiration = 3600 * 12; // 12 hour in seconds.


    @Override
    public void onCreate(Bundle savedInstanceState) {
        QuavodorApplication.getInstance().getHelper().getWritableDatabase();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppUtils.initSingularSDK(this);
        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");
        initInstallReferer();
        runAssetDownloadService();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with no overrides, so the library's default fetch settings apply.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        // Defaults make getLong and getBoolean return known values before any fetch has been
        // activated.
        remoteConfig.setDefaultsAsync(ConfigManager.DEFAULT_CONFIG_MAP);

        if (SharedPrefUtils.isRemoteConfigCacheStale()) {
            // the boolean value is true then fetch remote config values and apply changes to the app.
            cacheExpiration = 0; // fetch remote config immediately.
           // Listeners registered with the activity are removed by the Task API when the activity
           // stops. The timer below covers a fetch that never calls back.
           remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(this, this)
                    .addOnCanceledListener(this);
            // Cancelling first ensures that only one timer runs at a time.
            cancelTimeOutTimer();
            startTimeOutTimer();
        } else {
            // current remote config details are valid.
            remoteConfig.activate();
            // Fetches in the background with the 12-hour expiry and no listener; the results are
            // not activated in this launch.
            remoteConfig.fetch(cacheExpiration);
            startApp();
        }
    }


    private void startTimeOutTimer() {
        timeOutTimer = null;
        // 20000 ms in total with ticks ignored; onFinish calls startApp, which does nothing if a
        // fetch callback has already gone through.
        timeOutTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startApp();
            }
        };
        timeOutTimer.start();
    }

    private void cancelTimeOutTimer() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer = null;
        }

    }

    @Override
    public void onComplete(Task<Void> task) {
        // Activates whatever was fetched, even if the task failed. startApp is then run after 3000
        // ms.
        FirebaseRemoteConfig.getInstance().activate();
        MLog.e("ConfigManager: ", "New Config fetched and params updated: ");
        QuavodorApplication.getInstance().runOnUiThreadDelay(() -> startApp(), 3000L);
        try { //caching the config values.
            // getResult throws for a failed task, so the cache is marked fresh only after a
            // successful fetch; otherwise the next launch fetches again.
            task.getResult();
            SharedPrefUtils.changeRemoteConfigCacheState(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCanceled() {
        // Proceeds with whatever config values are currently active.
        startApp();
    }

    private void startApp() {
        ConfigManager.printConfigInLogs();
        // Several callbacks can reach here. executedOnce lets only the first one navigate. Once
        // the blocker screen returns OK, executedOnce is reset and blockApp is false, so the
        // blocker check is skipped.
        if (!executedOnce && !isFinishing()) {
            executedOnce = true;
            cancelTimeOutTimer();
            // Any blocker stage above 0 opens the blocker screen, whose result comes back under
            // request code 6543.
            if (FirebaseRemoteConfig.getInstance().getLong("app_blocker_stage") > 0
                    && blockApp) {
                Intent intent = new Intent(this, AppBlockerActivity.class);
                openActivityForResult(intent, 6543);
            } else {
                // A logged-out user is sent to authentication, and the result returns under
                // AUTH_REQUEST_CODE.AUTHENTICATION.
                AuthManager authManager = new AuthManager();
                if (authManager.isUserLoggedIn()) {
                    navigateForLoggedInUser();
                } else {
                    openActivityForResult(AuthenticationActivity.class, null, AUTH_REQUEST_CODE.AUTHENTICATION);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // LOGIN and AUTHENTICATION are login results and 6543 is the blocker screen. Anything but
        // RESULT_OK closes the splash.
        if (requestCode == AUTH_REQUEST_CODE.LOGIN || requestCode == AUTH_REQUEST_CODE.AUTHENTICATION) {
            if (resultCode == Activity.RESULT_OK) {
                navigateForLoggedInUser();
            } else {
                finish();
            }
        } else if (requestCode == 6543) {
            if (resultCode == Activity.RESULT_OK) {
                blockApp = false;
                executedOnce = false;
                startApp();
            } else {
                finish();
            }
        }
    }


    /**
     * Starts the asset download service
     */
    private void runAssetDownloadService() {
        // A failure to start the service is recorded to Crashlytics and the splash carries on.
        try {
            Intent downServiceIntent = new Intent(this, QuavodorAssetDownloadService.class);
            startService(downServiceIntent);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void navigateForLoggedInUser() {
        // Where to go next is decided from the app-wide profile data, as in the post-login path.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        new AppNavigationManager().navigate(this, newProfileData);
    }

    private void initInstallReferer() {
        String refererString = SharedPrefUtils.getReferrerString(this);
        // A non-empty stored referrer means it was already saved, so the referrer client is set up
        // only until a value is stored.
        if (!TextUtils.isEmpty(refererString)) {
            return;
        }
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        if (referrerClient != null) {
            try {
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Only OK reads and stores the referrer; with the other codes nothing is
                        // stored, so a later launch tries again.
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established.
                                setInstallRefererData(referrerClient);
                                referrerClient.endConnection();
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                // API not available on the current Play Store app.
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                // Connection couldn't be established.
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        // Ends the connection when the service disconnects; nothing is retried
                        // here.
                        if (referrerClient != null) {
                            referrerClient.endConnection();
                        }

                    }
                });
            } catch (Exception ex) {
                if ((referrerClient != null)) {
                    referrerClient.endConnection();
                }

            }
        }


    }

    private void setInstallRefererData(InstallReferrerClient referrerClient) {
        try {
            // getInstallReferrer can throw, and the catch below keeps that failure from leaving
            // this callback.
            ReferrerDetails response = referrerClient.getInstallReferrer();
            if (response != null) {
                String referrerString = response.getInstallReferrer();
                if (referrerString != null) {
                    SharedPrefUtils.setReferrerString(this, referrerString);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation runs only while the activity is in the foreground and restarts in
        // onResume.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the timer here prevents it from calling startApp once the splash is no longer
        // visible.
        cancelTimeOutTimer();
    }
}
