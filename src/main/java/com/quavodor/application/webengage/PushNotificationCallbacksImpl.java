/*
 * Customizes how the WebEngage SDK handles incoming pushes: it styles each notification, reads the
 * custom data bundle to update cached app state, and turns live-class pushes into delayed jobs
 * instead of showing them at once. onPushNotificationReceived runs the steps in a fixed order. The
 * live-class handler and the cancellation handler can each switch rendering off on the same data
 * object, and the last call decides what is returned. Click handling routes on the "screen" key to
 * an activity or a custom tab.
 */
package com.quavodor.application.webengage;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.fcm_push.TriggerScheduledNotificationJob;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

public class PushNotificationCallbacksImpl implements PushNotificationCallbacks {
    private static final String TAG = "WebEngPushImpl";


    /**
     * Styling is applied to every push first. The steps after it run only when custom data exists,
     * so a push without custom data keeps the default rendering.
     */
    @Override
    public PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData) {
        pushNotificationData.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        pushNotificationData.setVibrateFlag(true);
        pushNotificationData.setAccentColor(context.getResources().getColor(R.color.color_primary_dark));
        pushNotificationData.setSmallIcon(getNotificationIcon());
        pushNotificationData.setLargerIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        Bundle customDataBundle = pushNotificationData.getCustomData();
        if(customDataBundle != null) {
            // Rendering is suppressed only for the exact string "1". A missing or empty value
            // leaves the notification visible.
            String isHidden = customDataBundle.getString("isHidden", null);
            if(!TextUtils.isEmpty(isHidden) && isHidden.equals("1")) {
                pushNotificationData.setShouldRender(false);
            }

            // Runs for every push that has custom data, not only question-of-the-day pushes.
            new TestManager().saveQuestionOfTheDayDataToCache(customDataBundle);

            String studentId = customDataBundle.getString("userId", null);
            String chatDoubtsCount = customDataBundle.getString("state", null);
            String doubtType = customDataBundle.getString("message", null);
            if(!TextUtils.isEmpty(studentId)) {
                // A missing or non-numeric "state" becomes a count of 0. Nothing is updated when
                // "userId" is empty.
                SharedPrefUtils.updateDoubtsOnChatConfig(studentId, AppUtils.parseInt(chatDoubtsCount, 0), doubtType);
            }

            String shouldSyncStudentData = customDataBundle.getString("syncData", null);

            if(!TextUtils.isEmpty(shouldSyncStudentData) && shouldSyncStudentData.equals("1")) {
                // Marks the cached profile as not yet fetched and saves it. Then app content other
                // than the account is cleared, and the remote config cache state is set to true,
                // so the data is loaded again.
                NewProfileData studentProfileData = QuavodorApplication.getInstance().getNewProfileData();
                studentProfileData.setProfileDetailFetched(false);
                AuthManager authManager = new AuthManager();
                authManager.updateUserProfile(studentProfileData);

                QuavodorApplication.getInstance().removeAppContentExceptAccount();
                SharedPrefUtils.changeRemoteConfigCacheState(true);
            }

            // The live-class handler runs before the cancellation handler. Either one can set
            // shouldRender to false.
            pushNotificationData = handleLiveClassPushNotification(customDataBundle, context, pushNotificationData);
            pushNotificationData = handleLiveClassPushNotificationCancellation(customDataBundle, context, pushNotificationData);
        }
        return pushNotificationData;
    }

    /**
     * A non-empty "canceledLiveClassId" hides the notification and stores the id. A value that is
     * not a number is stored as -1.
     */
    private PushNotificationData handleLiveClassPushNotificationCancellation(Bundle customDataBundle, Context context, PushNotificationData pushNotificationData) {
        String canceledLiveClassId = customDataBundle.getString("canceledLiveClassId", null);
        if(!TextUtils.isEmpty(canceledLiveClassId)) {
            pushNotificationData.setShouldRender(false);

            SharedPrefUtils.setCanceledLiveClassId(Utils.parseInt(canceledLiveClassId, -1));
        }
        return pushNotificationData;
    }

    private PushNotificationData handleLiveClassPushNotification(
            Bundle customDataBundle,
            Context context,
            PushNotificationData pushNotificationData) {
        String isLiveClassCallNotification = customDataBundle.getString("isLiveClassCallNotification", null);
        String isScheduledLiveClass = customDataBundle.getString("isScheduled", null);
        // These keys are written into the SDK's own custom data bundle for every push with custom
        // data, before the live-class check. The button text falls back to "Enter Class" when
        // "buttonText" is absent.
        customDataBundle.putString("NotificationTitle", pushNotificationData.getTitle());
        customDataBundle.putString("NotificationSubTitle", pushNotificationData.getContentText());
        customDataBundle.putString("NotificationActionButtonText", customDataBundle.getString("buttonText", "Enter Class"));
        // Applies when either flag is "1". The push is then not shown directly; a job is scheduled
        // to show it later.
        if(
                (!TextUtils.isEmpty(isLiveClassCallNotification) && isLiveClassCallNotification.equals("1"))
                        || (!TextUtils.isEmpty(isScheduledLiveClass) && isScheduledLiveClass.equals("1"))
        ) {
            pushNotificationData.setShouldRender(false);


            // The single-argument getString returns null when the key is absent. isEmpty covers
            // that case, so no millis key is added.
            String endTime = customDataBundle.getString("endTime");
            if(!TextUtils.isEmpty(endTime)) {
                long endTimeInMillis = AppUtils.convertDateStrIntoMillisAndTakeCareOfTimeZone(endTime);
                customDataBundle.putLong("endTimeInMillis", endTimeInMillis);
            }

            String startTime = customDataBundle.getString("startTime");
            if(!TextUtils.isEmpty(startTime)) {
                long startTimeInMillis = AppUtils.convertDateStrIntoMillisAndTakeCareOfTimeZone(startTime);
                customDataBundle.putLong("startTimeInMillis", startTimeInMillis);
            }

            PersistableBundleCompat persistableBundleCompat = AppUtils.convertBundleIntoPersistableBundle(customDataBundle);
            // Type 2 marks a live class call. The scheduled flag overrides it with 1 when both
            // flags are "1".
            persistableBundleCompat.putInt("NOTIFICATION_TYPE", 2);
            if(!TextUtils.isEmpty(isScheduledLiveClass) && isScheduledLiveClass.equals("1")) {
                persistableBundleCompat.putInt("NOTIFICATION_TYPE", 1);
            }
            scheduleNotification(persistableBundleCompat);
        }
        return pushNotificationData;
    }

    /**
     * Works out how long to wait before the job runs. For example, a start time 60000 ms ahead
     * gives 60000 + 3000 = 63000 ms. A missing or past start time falls back to 1000 + 3000 = 4000
     * ms.
     */
    private void scheduleNotification(PersistableBundleCompat jobData) {
        long startTime = jobData.getLong("startTimeInMillis", 0);
        long delay = 1000;
        if(startTime > 0) {
            delay = startTime - System.currentTimeMillis();
        }
        // Covers a start time that has already passed, which would otherwise give a negative
        // delay.
        if(delay <= 0) {
            delay = 1000;
        }

        TriggerScheduledNotificationJob.scheduleJob(jobData, (delay + 3000));
    }

    /**
     * Lollipop (API 21) and later get the "notification" drawable. Older versions get
     * ic16_notification.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification : R.drawable.ic16_notification;
    }

    @Override
    public void onPushNotificationShown(Context context, PushNotificationData data) {
        Log.d(TAG, "Experiment Id : " + data.getExperimentId());
    }

    /**
     * Returns true only on the paths where this code has already opened a screen or accepted a
     * custom tab request. Any missing bundle, missing screen or unknown screen returns false.
     */
    @Override
    public boolean onPushNotificationClicked(Context context, PushNotificationData data) {
        Bundle customDataBundle = data.getCustomData();
        if(customDataBundle != null) {
            String screen = customDataBundle.getString("screen", null);
            if(TextUtils.isEmpty(screen)) {
                return false;
            }
            switch (screen) {
                case "product_description":
                    Bundle productDescriptionActivityBundle = new Bundle();
                    productDescriptionActivityBundle.putBoolean("isDeepLinkBundle_splash", true);
                    String productId = customDataBundle.getString("productId", null);
                    String imageUrl = customDataBundle.getString("imageUrl", null);
                    String htmlString = customDataBundle.getString("htmlString", null);
                    String desc_url = customDataBundle.getString("desc_url", null);
                    // A missing or non-numeric productId becomes 0.
                    productDescriptionActivityBundle.putInt("productId",
                            Utils.parseInt(productId, 0));
                    productDescriptionActivityBundle.putString("imageUrl", imageUrl);
                    productDescriptionActivityBundle.putString("htmlString", htmlString);
                    productDescriptionActivityBundle.putString("desc_url", desc_url);
                    Intent intentProductDescriptionActivity = new Intent
                            (context, ProductDetailActivity.class);
                    intentProductDescriptionActivity.putExtras(productDescriptionActivityBundle);
                    // NEW_TASK is needed because the context passed in may not be an activity.
                    intentProductDescriptionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentProductDescriptionActivity);
                    return true;

                    case "funFact":
                        Bundle funFactActivityBundle = new Bundle();
                        funFactActivityBundle.putBoolean("isDeepLinkBundle_splash", true);
                        String imageUrlForFunFact = customDataBundle.getString("imageUrl", null);
                        String htmlStringForFunFact = customDataBundle.getString("htmlString", null);
                        funFactActivityBundle.putString("imageUrl", imageUrlForFunFact);
                        // For fun facts, the htmlString value is passed under the "funFact" key.
                        funFactActivityBundle.putString("funFact", htmlStringForFunFact);
                        Intent funFactIntent = new Intent(context, FunFactActivity.class);
                        funFactIntent.putExtras(funFactActivityBundle);
                        funFactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(funFactIntent);
                        return true;
                    case "custom_tab":
                        // The flag defaults to "0", so without it this case returns false. When
                        // the flag is "1", true is returned even if no URL was sent and nothing
                        // was opened.
                        String hasCustomTabUrl = customDataBundle.getString("hasCustomTabUrl", "0");
                        if(hasCustomTabUrl != null && hasCustomTabUrl.equalsIgnoreCase("1")) {
                            String customTabUrl = customDataBundle.getString("customTabUrl", null);
                            if(customTabUrl != null) {
                                AppUtils.openCustomTabs(customTabUrl, context);
                            }
                            return true;
                        }
                        return false;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void onPushNotificationDismissed(Context context, PushNotificationData data) {
        Log.d(TAG, "Experiment Id : " + data.getExperimentId());
    }

    /**
     * Logs only and returns false for every action button.
     */
    @Override
    public boolean onPushNotificationActionClicked(Context context, PushNotificationData data, String actionId) {
        Log.d(TAG, " , Experiment Id : " + data.getExperimentId() + " button Id : " + actionId);
        return false;
    }
}
