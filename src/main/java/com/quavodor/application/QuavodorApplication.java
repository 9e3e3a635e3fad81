/*
 * Application singleton that sets up Firebase, WebEngage, Crashlytics and Analytics user tagging,
 * form validator rules, the ORM database helper and the job scheduler when the process starts.
 * After that it acts as a shared hub for the rest of the app. It lazily builds one Volley request
 * queue over an Apache HTTP client that keeps cookies in a persistent store; the image loader and
 * image requests reuse that queue, and the cookie helpers read the MNATION cookie back out of the
 * store. It caches the logged-in profile and the selected course id in memory, loading them from
 * AuthManager and shared preferences on first access, and deleteUser resets both. It also offers a
 * single low-priority background thread and a main-looper handler, for running work off or on the
 * UI thread.
 */
package com.quavodor.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quavodor.application.analytics.mn_analytics.MnActivityLifecycleCallbacks;
import com.quavodor.application.cookies.PersistentCookieStore;
import com.quavodor.application.fcm_push.sound.SoundConstant;
import com.quavodor.application.fcm_push.sound.SoundManager;
import com.quavodor.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.application.ssl.TlsSniSocketFactory;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.LruBitmapCache;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.application.webengage.InAppNotificationCallbacksImpl;
import com.quavodor.application.webengage.PushNotificationCallbacksImpl;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.doc.model.data.DOCProductConfig;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.webengage.sdk.android.Channel;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.utils.Gender;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class QuavodorApplication extends Application {

    /**
     * Default Volley tag: addToRequestQueue applies it when the caller passes a null or empty tag,
     * so it can also be passed to cancelPendingRequests.
     */
    public static final String TAG = QuavodorApplication.class
            .getSimpleName();

    /**
     * Set once in onCreate from the FLAG_DEBUGGABLE bit; if reading it throws, the value stays
     * false.
     */
    private Boolean isDebuggingEnabled = false;
    /**
     * Timeout in milliseconds for every request sent through addToRequestQueue: 60 * 1000 = 60000.
     */
    private int ONE_MINUTE = 60 * 1000;
    private ImageLoader mImageLoader;
    /**
     * Assigned at the start of onCreate, so getInstance returns null only before the framework has
     * created the application.
     */
    private static QuavodorApplication sInstance;
    private LruBitmapCache mLruBitmapCache;
    /**
     * Built lazily by getRequestQueue and then shared by addToRequestQueue, the image loader and
     * loadImage.
     */
    private RequestQueue mRequestQueue;
    /**
     * The HTTP client behind the request queue is given this store, so cookies set by the server
     * are kept and can be read by getCooKie and getMnationCookieValue.
     */
    public PersistentCookieStore cookieStore;
    /**
     * -1 means the value is not loaded yet, and getCourseId then reads it from shared preferences.
     */
    private int courseId = -1;
    private String cookieValue;
    private FrameworkORMDatabaseHelper databaseHelper = null;
    private AskandAnswerInitData askandAnswerInitData;
    private Bundle adBundle;
    private SoundManager soundManager;
    /**
     * Starts empty; getGradeIdDoubtsOnChatMap fills it from the stored config for as long as it is
     * null or empty.
     */
    HashMap<String, String> gradeIdDoubtsOnChatMap = new HashMap<>();

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A single thread, so submitted tasks run one at a time in the order they were submitted; it
     * is a daemon thread at minimum priority.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Background executor service");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    });

    public Bundle getAdBundle() {
        return adBundle;
    }

    public void setAdBundle(Bundle adBundle) {
        this.adBundle = adBundle;
    }

    /**
     * Created on first call, and SoundConstant.initSoundManager runs only at that point, with this
     * application as the context.
     */
    public SoundManager getSoundManager() {
        if (soundManager == null) {
            soundManager = new SoundManager();
            SoundConstant.initSoundManager(this, soundManager);
        }
        return soundManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the setup calls below, so any of them that reaches getInstance gets this
        // object.
        sInstance = this;
        FirebaseApp.initializeApp(this);
        // Only starts an asynchronous token lookup; the WebEngage user setup runs later, in its
        // success callback.
        initFCMTokenInWebEngage();
        registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this));
        registerActivityLifecycleCallbacks(MnActivityLifecycleCallbacks.getInstance());
        MultiDex.install(this);
        try {
            isDebuggingEnabled = isDebuggable();
        } catch (Exception e) {
            isDebuggingEnabled = false;
        }
        FormValidatorBuilder.buildAppFormValidatorRulesFromNetwork(getApplicationContext());
        getHelper();
        logUserInCrashlytics();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Registering the creator lets JobManager turn a stored job tag back into a job object
        // when the job runs.
        JobManager.create(this).addJobCreator(new QuavodorJobCreator());
    }

    /**
     * Asks Firebase for the instance id asynchronously. On success it gives the token to WebEngage
     * as the push registration id, registers the push and in-app callbacks, and then identifies
     * the user through initWebEngageUser. Nothing is done on failure.
     */
    private void initFCMTokenInWebEngage() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken", newToken);
                        WebEngage.get().setRegistrationID(newToken);
                        WebEngage.registerPushNotificationCallback(new PushNotificationCallbacksImpl());
                        WebEngage.registerInAppNotificationCallback(new InAppNotificationCallbacksImpl());
                        initWebEngageUser();
                    }
                });
    }

    /**
     * When a profile exists, tags Crashlytics with the user id, email and name, and Analytics with
     * the user id, email and paid status. The Analytics calls sit in a try block, so an exception
     * only prints a stack trace. The app version code property is set even when there is no
     * profile.
     */
    private void logUserInCrashlytics() {
        NewProfileData newProfileData = getNewProfileData();
        if (newProfileData != null) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setUserId("" + newProfileData.getUserId());
            crashlytics.setCustomKey("Email : ", newProfileData.getEmail());
            crashlytics.setCustomKey("Name :  ", newProfileData.getFullName());
            try {
                FirebaseAnalytics.getInstance(this).setUserId("" + newProfileData.getUserId());
                // The email property is skipped when the email is empty or is the literal text
                // "null" in any letter case.
                if (!TextUtils.isEmpty(newProfileData.getEmail()) && !newProfileData.getEmail().equalsIgnoreCase("null"))
                    FirebaseAnalytics.getInstance(this).setUserProperty("User_Email", "" + newProfileData.getEmail());
                FirebaseAnalytics.getInstance(this).setUserProperty("User_Id", "" + newProfileData.getUserId());
                FirebaseAnalytics.getInstance(this).setUserProperty("isPaid", "" + newProfileData.getSubscriptionStatus());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FirebaseAnalytics.getInstance(this).setUserProperty("app_version_code", "" + AppUtils.getAppVersionCode(this));
    }

    /**
     * With a profile, logs the WebEngage user in under the profile's user id and copies across the
     * non-empty name, contact, gender and numeric attributes. Without a profile, it only sets
     * IsPaid_Int to 0. Both paths opt the user in to the in-app and push channels.
     */
    public void initWebEngageUser() {
        NewProfileData newProfileData = getNewProfileData();
        User webEngageUser = WebEngage.get().user();
        if (newProfileData != null) {
            webEngageUser.login(newProfileData.getUserId() + "");

            if (!TextUtils.isEmpty(newProfileData.getFirstName())) {
                webEngageUser.setFirstName(newProfileData.getFirstName());
            }
            if (!TextUtils.isEmpty(newProfileData.getLastName())) {
                webEngageUser.setLastName(newProfileData.getLastName());
            }
            if (!TextUtils.isEmpty(newProfileData.getEmail())) {
                webEngageUser.setEmail(newProfileData.getEmail());
            }
            if (!TextUtils.isEmpty(newProfileData.getMobileNumber())) {
                webEngageUser.setPhoneNumber(newProfileData.getMobileNumber());
            }
            String gender = newProfileData.getGender();
            if (!TextUtils.isEmpty(gender)) {
                // Matching ignores case: "m" gives MALE, "F" gives FEMALE, and any other non-empty
                // value such as "X" gives OTHER.
                Gender genderToBeSet = (gender.equalsIgnoreCase("M")) ? Gender.MALE : (gender.equalsIgnoreCase("F") ? Gender.FEMALE : Gender.OTHER);
                webEngageUser.setGender(genderToBeSet);
            }
            webEngageUser.setAttribute("Board", newProfileData.getBoardId());
            webEngageUser.setAttribute("Class", newProfileData.getGradeId());
            webEngageUser.setAttribute("PinCode_Int", Utils.parseInt(newProfileData.getPinCode(), 0));
            // A subscription status of 1 maps to "2", which parses to 2; any other status gives
            // "1", which parses to 1.
            webEngageUser.setAttribute("IsPaid_Int", Utils.parseInt(getUserPaidKeyValue(newProfileData), 0));
            // SignUpDate is set only when the created timestamp converts to a non-null Date.
            Date signUpDate = AppUtils.convertyyyyMMdd_HHMMSSintoDate(newProfileData.getCreated());
            if (signUpDate != null)
                webEngageUser.setAttribute("SignUpDate", signUpDate);
            webEngageUser.setAttribute("UserId", newProfileData.getUserId());
            webEngageUser.setAttribute("UserType_Int", newProfileData.getUserType());
            webEngageUser.setAttribute("isMobileVerified", newProfileData.getIsMobileVerified() != 0);
            webEngageUser.setAttribute("isEmailVerified", newProfileData.getIsEmailVerified() != 0);

            // Purchased products are sent to tracking only when the list is non-null.
            List<PurchasedProduct> purchasedProducts = (new ProductManager()).getPurchasedProductsList();
            if (purchasedProducts != null) {
                AppUtils.sendProductsWebEngageTracking(purchasedProducts);
            }
        } else {
            webEngageUser.setAttribute("IsPaid_Int", 0);
        }
        webEngageUser.setOptIn(Channel.IN_APP, true);
        webEngageUser.setOptIn(Channel.PUSH, true);
    }

    // return whether user is paid
    // 2 if paid, 1 if unpaid
    private String getUserPaidKeyValue(NewProfileData newProfileData) {
        return (newProfileData.getSubscriptionStatus() == 1) ? "2" : "1";
    }

    /**
     * Loads the profile of the logged-in user id through AuthManager and caches it. A null result
     * is not cached, so the next call queries AuthManager again.
     */
    public NewProfileData getNewProfileData() {
        if (newProfileData == null) {
            AuthManager authManager = new AuthManager();
            newProfileData = authManager.getUserProfile((authManager.getLoggedInUserId()));
        }
        return newProfileData;
    }

    /**
     * Returns -1 when no profile can be loaded.
     */
    public long getLoggedInUserId() {
        NewProfileData newProfileData = getNewProfileData();
        return (newProfileData != null) ? newProfileData.getUserId() : -1;
    }

    /**
     * deleteUser passes null here, which makes the next getNewProfileData reload from AuthManager.
     */
    public void setNewProfileData(NewProfileData newProfileData) {
        this.newProfileData = newProfileData;
    }

    private NewProfileData newProfileData;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before any application
        // code runs.
        MultiDex.install(this);
    }

    public static QuavodorApplication getInstance() {
        return sInstance;
    }

    // Show toast on UI thread of all apps activities
    public void showLongToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                    .show());
        }
    }

    /**
     * Returns the first cookie named MNATION, matched ignoring case, or null. cookieStore must
     * already exist, which getRequestQueue or getMnationCookieValue ensures.
     */
    public Cookie getCooKie() {
        Cookie cookie = null;
        for (Cookie each : cookieStore.getCookies()) {
            if (each.getName().equalsIgnoreCase("MNATION")) {
                cookie = each;
                break;
            }
        }
        return cookie;
    }

    /**
     * Creates the persistent store if needed, then returns the value of the MNATION cookie (name
     * matched ignoring case), or null when there is none.
     */
    public String getMnationCookieValue() {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(this);
        }
        Cookie cookie = null;
        for (Cookie each : cookieStore.getCookies()) {
            if (each.getName().equalsIgnoreCase("MNATION")) {
                cookie = each;
                break;
            }
        }
        if (cookie != null) {
            return cookie.getValue();
        } else
            return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public boolean getDebuggingStatus() {
        return isDebuggingEnabled;
    }

    private boolean isDebuggable() {
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Built once: plain sockets for http on port 80, TlsSniSocketFactory for https on 443, and a
     * thread-safe connection manager so that Volley's worker threads can share the one client. The
     * persistent cookie store is attached to this client.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new TlsSniSocketFactory(), 443));
            HttpParams params = defaultHttpClient.getParams();
            ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
            // The first client only supplied default params; it is rebuilt here around the
            // connection manager.
            defaultHttpClient = new DefaultHttpClient(connManager, params);
            // Replaces any store that getMnationCookieValue created earlier.
            cookieStore = new PersistentCookieStore(this);
            defaultHttpClient.setCookieStore(cookieStore);
            HttpStack stack = new HttpClientStack(
                    defaultHttpClient);
            mRequestQueue = Volley.newRequestQueue(
                    getApplicationContext(), stack);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Overrides any retry policy already set on the request: 60000 ms timeout, with Volley's
        // default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(ONE_MINUTE,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing if the queue has never been built.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


    public FrameworkORMDatabaseHelper getHelper() {
        return FrameworkORMDatabaseHelper.getHelper(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    public ImageLoader getImageLoader() {
        // Called first so the image loader is bound to the shared queue rather than a null field.
        getRequestQueue();
        if (mImageLoader == null) {
            getLruBitmapCache();
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    mLruBitmapCache);
        }
        return this.mImageLoader;
    }

    public LruBitmapCache getLruBitmapCache() {
        if (mLruBitmapCache == null)
            mLruBitmapCache = new LruBitmapCache();
        return this.mLruBitmapCache;
    }

    /**
     * Clears user preferences and content tables, resets the course id to -1 in preferences and
     * memory, marks all profiles logged out, drops the cached profile so it reloads next time, and
     * clears the cached question of the day.
     */
    public void deleteUser() {
        SharedPrefUtils.clearUserPreference();
        removeAppContentExceptAccount();
        getInstance().setCourseId(-1);

        AuthManager authManager = new AuthManager();
        authManager.updateAllProfileLoggedOut();
        getInstance().setNewProfileData(null);

        new TestManager().cacheQuestionOfTheDay(null);
    }

    public void removeAppContentExceptAccount() {
        getHelper().clearMicroProductTable();
        getHelper().clearChapterTable();
        getHelper().clearTestListingTable();
    }

    public String getCookieValue() {
        return this.cookieValue != null ? this.cookieValue : "";
    }

    /**
     * Wraps the task so that an Exception is printed to stderr, together with the task's string
     * form and stack trace, instead of being held in the discarded Future. Errors are not caught.
     */
    public void runInBackground(final Runnable runnable) {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    System.err.println(runnable.toString());
                    System.err.println(getStackTrace(e));
                }
            }
        });
    }

    /**
     * Renders the stack trace into a string by printing it through a PrintWriter over a
     * StringWriter.
     */
    private static String getStackTrace(final Exception e) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The delay is in milliseconds, and the runnable runs on the main thread.
     */
    public void runOnUiThreadDelay(Runnable runnable, long millis) {
        handler.postDelayed(runnable, millis);
    }

    public int getCourseId() {
        // If preferences also return -1, the next call reads them again.
        if (courseId == -1) {
            courseId = SharedPrefUtils.getSelectedCourseId();
        }
        return courseId;
    }

    public void setCourseId(int courseId) {
        // Writes to preferences first and then to memory, so the two agree for later getCourseId
        // calls.
        SharedPrefUtils.setSelectedCourseId(courseId);
        this.courseId = courseId;
    }

    public AskandAnswerInitData getAskandAnswerInitData() {
        return askandAnswerInitData;
    }

    public void setAskandAnswerInitData(AskandAnswerInitData askandAnswerInitData) {
        this.askandAnswerInitData = askandAnswerInitData;
    }

    /**
     * Loads the map from the stored "doc_chat_product_config" bean while the current map is null
     * or empty. On an IOException or a missing config, it returns the current map unchanged, which
     * may be empty.
     */
    public HashMap<String, String> getGradeIdDoubtsOnChatMap() {
        if (gradeIdDoubtsOnChatMap == null || gradeIdDoubtsOnChatMap.isEmpty()) {
            try {
                DOCProductConfig docProductConfig = (DOCProductConfig) new ConfigManager()
                        .getDeSerializedBeanObject(
                                getApplicationContext(), "doc_chat_product_config");
                if (docProductConfig != null) {
                    gradeIdDoubtsOnChatMap = docProductConfig.getGradeIdDoubtsOnChatMap();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gradeIdDoubtsOnChatMap;
    }

    public void setGradeIdDoubtsOnChatMap(HashMap<String, String> gradeIdDoubtsOnChatMap) {
        this.gradeIdDoubtsOnChatMap = gradeIdDoubtsOnChatMap;
    }

    /**
     * With maxWidth and maxHeight of 0, Volley decodes the image at full size, as RGB_565. The
     * callback fires only on success and only when it is non-null, while errors are just logged.
     * The request goes straight to the shared queue, without addToRequestQueue's tag or retry
     * policy.
     */
    public void loadImage(String url, ImageLoadResponse imageLoadResponse) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (imageLoadResponse != null) imageLoadResponse.onLoaded(response);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("imgLoadError", error.toString());
            }
        });
        getRequestQueue().add(imageRequest);
    }
    /**
     * Held in memory only, by this application object, so screens can pass a bitmap between them.
     */
    private Bitmap otheruserProfilePicBitmap;

    public Bitmap getOtheruserProfilePicBitmap() {
        return otheruserProfilePicBitmap;
    }

    public void setOtheruserProfilePicBitmap(Bitmap otheruserProfilePicBitmap) {
        this.otheruserProfilePicBitmap = otheruserProfilePicBitmap;
    }
    private Bitmap userProfilePicBitmap;
    public Bitmap getUserProfilePicBitmap() {
        return userProfilePicBitmap;
    }
    public void setUserProfilePicBitmap(Bitmap bitmap) {
        userProfilePicBitmap = bitmap;
    }
}
