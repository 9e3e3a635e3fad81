package com.quavodor;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Drives the app under Robolectric against the stand-in server: its requests run on Volley's own
 * threads, so the main looper is idled (its clock moving on) until what a step waits for has
 * happened.
 */
public final class AppDriver {

    private static final long TIMEOUT_MS = 20_000;

    private AppDriver() {
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        StubServer.awaitUp();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            // The app's clock runs ten times faster than the wall clock, so its timers fire.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("Timed out waiting for: " + what);
    }

    /** Waits until `from` starts an activity of the given class and creates it from that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }

    /** Waits until `from` starts an activity of the given class; returns the intent. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started by " + from.getClass().getSimpleName(), () -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Hands the result `started` finished with back to `caller`, which started it with `request`.
     */
    public static void returnResult(Activity caller, Intent request, Activity started) {
        waitUntil(started.getClass().getSimpleName() + " finished", started::isFinishing);
        Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(started).getResultCode(),
                Shadows.shadowOf(started).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The first shown view under root whose text is the given text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A shown TextView under root whose text contains the words. */
    public static TextView shownText(View root, String words) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = shownText(group.getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The letters the four option buttons of a question under root show, A to D; "-" for one not shown. */
    public static String optionLetters(View root) {
        StringBuilder letters = new StringBuilder();
        for (int id : new int[] {R.id.btnOptionA, R.id.btnOptionB, R.id.btnOptionC, R.id.btnOptionD}) {
            TextView option = root.findViewById(id);
            letters.append(option.isShown() ? option.getText() : "-");
        }
        return letters.toString();
    }

    public static void click(Activity activity, int id) {
        waitUntil("view to click", () -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, int id, String text) {
        waitUntil("text field", () -> activity.findViewById(id) != null);
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * A new user signed in by mobile + OTP through the app's AuthManager, with board 45, grade 21,
     * name and email set on the server, and the app's post-login sync (PostAuthActivity) run until
     * it opens the dashboard; returns that intent. A start for the jobs that need a user.
     */
    public static Intent signIn() {
        return signIn(freshMobile());
    }

    /**
     * The same start for the user of this mobile number: a new one, or one signed in before (its
     * OTP log-in then switches the app's session to that user). moreProfile: further profile
     * fields as key, value, ... (e.g. "school_id", "901").
     */
    public static Intent signIn(String mobile, String... moreProfile) {
        signUpByOtp(mobile);
        Map<String, String> profile = new HashMap<>();
        for (int i = 0; i + 1 < moreProfile.length; i += 2) {
            profile.put(moreProfile[i], moreProfile[i + 1]);
        }
        profile.put("curriculum_id", "45");
        profile.put("grade_id", "21");
        profile.put("first_name", "Asha");
        profile.put("last_name", "Rao");
        profile.put("email", "asha" + mobile + "@mail.example");
        long userId = QuavodorApplication.getInstance().getLoggedInUserId();
        call(listener -> new AuthManager(new AuthParser(), listener).updateProfile("UPDATE_USER_PROFILE_TAG", profile, userId));
        PostAuthActivity postAuth = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        return nextIntent(postAuth, DashboardActivity.class);
    }

    /**
     * A paid order for the signed-in user, as the back office records one (the tests' route,
     * TestRoutes: fields as key, value, ...; billing stays unpaid), and the app's post-login sync run
     * again so the app learns of it; returns the dashboard intent.
     */
    public static Intent paidOrder(String... fields) {
        String[] form = new String[fields.length + 2];
        form[0] = "userId";
        form[1] = "" + QuavodorApplication.getInstance().getLoggedInUserId();
        System.arraycopy(fields, 0, form, 2, fields.length);
        String answer = post("https://srv1.studyportal.example/teststub/v1/orders", form);
        if (!answer.contains("order_id")) {
            fail(answer);
        }
        return nextIntent(Robolectric.buildActivity(PostAuthActivity.class).setup().get(), DashboardActivity.class);
    }

    /**
     * A new user signed up by mobile + OTP through the app's AuthManager (as AuthenticationActivity
     * does), with no board, grade, name or email yet; returns the mobile number.
     */
    public static String signUpByOtp() {
        return signUpByOtp(freshMobile());
    }

    private static String signUpByOtp(String mobile) {
        call(listener -> new AuthManager(new AuthParser(), listener).sendAuthenticationOTP("SEND_AUTH_OTP", "+91", mobile, null));
        Map<String, String> params = new HashMap<>();
        params.put("isd", "+91");
        params.put("mobile", mobile);
        params.put("otp", StubServer.readOtp(mobile));
        params.put("verification_type", "2");
        call(listener -> new AuthManager(new AuthParser(), listener).doRegisterOrLogin("DO_REGISTER_OR_LOGIN", params));
        return mobile;
    }

    /**
     * Robolectric starts no content provider of the manifest, while on a device the Facebook SDK's
     * provider initialises the SDK before the app runs (the sign-up and login screens log app
     * events through it). Call it before each test of those screens.
     */
    public static void newProcess() {
        if (!FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.quavodor.FacebookInitProvider");
        }
    }

    /**
     * Remote config is not fetched here (no Firebase backend), so the app runs on the defaults it
     * installs itself (ConfigManager.DEFAULT_CONFIG_MAP, set by SplashActivity). Sets one of them
     * and installs the map at once, as the splash does; Remote Config keeps it across tests, so a
     * test that changes a value sets it back afterwards.
     */
    public static void remoteConfigDefault(String key, Object value) {
        ConfigManager.DEFAULT_CONFIG_MAP.put(key, value);
        Task<Void> installed = FirebaseRemoteConfig.getInstance().setDefaultsAsync(ConfigManager.DEFAULT_CONFIG_MAP);
        waitUntil("remote config defaults installed", installed::isComplete);
    }

    /**
     * Clicks the shown view whose text is `text`, or the nearest parent that takes the click (a
     * list row); buttons wired with android:onClick have no id. Texts nothing takes a click on (a
     * toolbar title) are passed over.
     */
    public static void clickText(Activity activity, String text) {
        View[] target = new View[1];
        waitUntil("a view showing \"" + text + "\" to click", () -> (target[0] = clickTarget(activity.getWindow().getDecorView(), text)) != null);
        target[0].performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View clickTarget(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickTarget(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Makes one request through a manager and waits for its successful answer. */
    public static AppData call(Consumer<OnAPIResponseListener> request) {
        AppData[] answer = new AppData[1];
        String[] failure = new String[1];
        request.accept(new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                if (appData != null && appData.isSucceeded()) {
                    answer[0] = appData;
                } else {
                    failure[0] = requestTag + ": " + (appData == null ? "no data" : appData.getErrorMessage());
                }
            }

            @Override
            public void onInternalServerError(String message, String requestTag) {
                failure[0] = requestTag + ": " + message;
            }

            @Override
            public void onAPIParsingException(JSONException e, String requestTag) {
                failure[0] = requestTag + ": " + e;
            }
        });
        waitUntil("an answer", () -> answer[0] != null || failure[0] != null);
        if (failure[0] != null) {
            fail(failure[0]);
        }
        return answer[0];
    }

    /** A mobile number no earlier run has used. */
    public static String freshMobile() {
        return "9" + String.format("%09d", new Random().nextInt(1_000_000_000));
    }

    /** Posts the form (fields as key, value, ...) as another party would, by plain HTTP; returns the answer. */
    public static String post(String url, String... fields) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(encode(fields[i])).append('=').append(encode(fields[i + 1]));
        }
        return request(url, form.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
    }

    /** A plain HTTP request: a GET when body is null, else a POST of the body; returns the answer. */
    public static String request(String url, byte[] body, String contentType) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
