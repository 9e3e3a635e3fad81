/*
 * Turns an incoming view link into a screen of the app and then closes itself. handleDeepLinks
 * checks the intent action, URI and host. redirectAccordingToUri first maps the host to a screen
 * index, then maps the index to a target activity. Each target checks login through AuthManager,
 * copies query parameters into a Bundle and opens that activity. Logged-out users go to
 * SplashActivity, except on the question screen. The same order holds everywhere: open the target,
 * then call finish().
 */
package com.quavodor.application.webengage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavodor.R;
import com.quavodor.application.analytics.mn_analytics.MnActivityLifecycleCallbacks;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;

public class DeepLinkActivity extends BaseActivity implements MnActivityLifecycleCallbacks.BypassLabelCheck  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deep_link);
		// The link is handled before the SDK is initialised. finish() only schedules the teardown,
		// so initSingularSDK on the next line still runs after a redirect.
		handleDeepLinks();
		AppUtils.initSingularSDK(this);
	}
	private Bundle chapterScreenBundle = new Bundle();

	/**
	 * Compared with the incoming intent action; the string is the value of the platform's standard
	 * view action.
	 */
	public static final  String  DEEP_LINK_ACTION = "android.intent.action.VIEW";
	public   interface DEEP_LINK_PATH_PREFIX {
	}

	/**
	 * Compared with Uri.getHost(). For example, a link whose host is dashboard and whose query is
	 * tabName=x resolves to DASHBOARD_SCREEN_INDEX. Any host given no index below, including
	 * FUN_FACT, keeps the index at -1, so nothing is opened and this activity stays on screen.
	 */
	public interface DEEP_LINK_HOSTS {
		String SUBJECT_DETAIL_L2_SCREEN = "subject_detail_l2_screen";
		String ANA_QUESTION_SCREEN = "question_detail";
		String DASHBOARD = "dashboard";
		String CUSTOM_TAB = "custom_tab";
		String PRODUCT_DESCRIPTION = "product_description";
		String TEST_LAUNCHER_SCREEN = "start_test";
		String FUN_FACT = "funFact";
		}
	/**
	 * Boolean key put into bundles built for logged-in targets; IS_DEEP_LINK_BUNDLE_SPLASH marks
	 * the logged-out question-detail bundle instead.
	 */
	public static final String IS_DEEP_LINK_BUNDLE = "isDeepLinkBundle";
	public static final String IS_DEEP_LINK_BUNDLE_SPLASH = "isDeepLinkBundle_splash";
	/**
	 * Screen indices are used only as switch labels in redirectAccordingToUri. They must stay
	 * distinct from each other and from the -1 "no match" value.
	 */
	private static final int SUBJECT_DETAIL_PAGE = 1;
	private static final int QUESTION_DETAIL_PAGE = 0;
	private static final int DASHBOARD_SCREEN_INDEX = 2;
	private static final int TEST_LAUNCHER_SCREEN_INDEX = 3;


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns without redirecting if the action is not VIEW or the URI is missing. A null host
	 * also leads to no redirect, which keeps a null out of the String switch.
	 */
	private void handleDeepLinks() {
		Intent intent = getIntent();
		String intentAction = intent.getAction();
		if (intentAction != null && intentAction.equals(DEEP_LINK_ACTION)) {
			Uri uri = intent.getData();
			if (uri == null)
				return;
			String hostPath = uri.getHost();
			if (hostPath != null)
				redirectAccordingToUri(uri, hostPath);
		}
	}

	private void redirectAccordingToUri(Uri uri, String hostPath) {
		String courseId, subjectId, currentFeature;
		Bundle bundle;
		// -1 means the host matched no screen; the second switch then has no case for it.
		int screenIndex = -1;

		switch (hostPath) {
			case DEEP_LINK_HOSTS.SUBJECT_DETAIL_L2_SCREEN:
				screenIndex = SUBJECT_DETAIL_PAGE;
				break;
			case DEEP_LINK_HOSTS.ANA_QUESTION_SCREEN:
				screenIndex = QUESTION_DETAIL_PAGE;
				break;
			case DEEP_LINK_HOSTS.DASHBOARD:
				screenIndex = DASHBOARD_SCREEN_INDEX;
				break;
			case DEEP_LINK_HOSTS.TEST_LAUNCHER_SCREEN:
				screenIndex = TEST_LAUNCHER_SCREEN_INDEX;
				break;
			case DEEP_LINK_HOSTS.PRODUCT_DESCRIPTION:
				break;
			case DEEP_LINK_HOSTS.CUSTOM_TAB:
				break;
		}

		switch (screenIndex) {
			case QUESTION_DETAIL_PAGE:
				// The question screen opens whether or not the user is logged in; only the flag
				// key in the bundle differs.
				if (new AuthManager().isUserLoggedIn()) {
					bundle = getDeepLinkBundle();
				} else {
					bundle = getDeepLinkBundleForSplash();
				}
				// getQueryParameter returns null when the key is absent, so the extra may be
				// stored as null.
				bundle.putString("questionId", uri.getQueryParameter("questionId"));
				openActivity(AnaQuestionDetailActivity.class, bundle);
				finish();
				break;
			case SUBJECT_DETAIL_PAGE:
				if (new AuthManager().isUserLoggedIn()) {
					courseId = uri.getQueryParameter("courseId");
					subjectId = uri.getQueryParameter("subjectId");
					currentFeature = uri.getQueryParameter("feature");
					bundle = getDeepLinkBundle();
					bundle.putString("courseId", courseId);
					bundle.putString("subjectId", subjectId);
					bundle.putString("passedCurrentFeature", currentFeature);
					// The subject object is looked up locally from the two ids and passed along as
					// a Serializable.
					bundle.putSerializable("passedSubject", new ContentManager().getSubjectByCourseAndSubjectId(courseId, subjectId));
					openActivity(SubjectDetailActivity.class, bundle);
				} else {
					// A logged-out user reaches the splash screen with no link parameters, so the
					// target is not kept.
					openActivity(SplashActivity.class);
				}
				finish();
				break;
			case DASHBOARD_SCREEN_INDEX:
				if (new AuthManager().isUserLoggedIn()) {
					String tabname = uri.getQueryParameter("tabName");
					Bundle bundle_temp = new Bundle();
					// The tabName parameter is passed on as selected_tab. This bundle carries no
					// deep-link flag, unlike the other targets.
					bundle_temp.putString("selected_tab", tabname);
					openActivityClearTask(DashboardActivity.class, bundle_temp);
				} else {
					openActivity(SplashActivity.class);
				}
				finish();
				break;
			case TEST_LAUNCHER_SCREEN_INDEX:
				// This helper calls finish() itself, so there is no finish() here.
				deepLinkTestLauncherScreen(uri);
				break;
		}
	}
	/**
	 * Each call builds a new Bundle, so callers can add keys without affecting other bundles.
	 */
	private Bundle getDeepLinkBundleForSplash() {
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_DEEP_LINK_BUNDLE_SPLASH, true);
		return bundle;
	}
	private Bundle getDeepLinkBundle() {
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_DEEP_LINK_BUNDLE, true);
		return bundle;
	}

	private void deepLinkTestLauncherScreen(Uri uri) {
		Bundle bundle;
		String testName,testId,testType,testFeature,isPause,testFeatureCategory,testScreenNavigation,testExpirationId;
		if (new AuthManager().isUserLoggedIn()) {
			// Some query keys are renamed in the bundle: displayName becomes passedTestName and
			// test_category becomes testCategory.
			testName = uri.getQueryParameter("displayName");
			testId = uri.getQueryParameter("testId");
			testType = uri.getQueryParameter("testType");
			testFeature = uri.getQueryParameter("testFeature");
			isPause = uri.getQueryParameter("isPause");
			testFeatureCategory = uri.getQueryParameter("test_category");
			testScreenNavigation = uri.getQueryParameter("testScreenNavigation");
			testExpirationId = uri.getQueryParameter("testExpirationId");
			bundle = new Bundle();
			bundle.putString("passedTestName", testName);
			bundle.putString("testId", testId);
			bundle.putString("testType", testType);
			bundle.putString("testFeature", testFeature);
			// The three numeric parameters go through AppUtils.parseInt with 0 as the fallback
			// argument, so they are stored as ints rather than strings.
			bundle.putInt("IS_PAUSE",  AppUtils.parseInt(isPause,0));
			bundle.putString("testScreenNavigation", testScreenNavigation);
			bundle.putInt("TestExpirationId",  AppUtils.parseInt(testExpirationId,0));
			bundle.putInt("testCategory",  AppUtils.parseInt(testFeatureCategory,0));
			openActivity(TestLauncherActivity.class, bundle);
		} else {
			openActivity(SplashActivity.class);
		}
		finish();
	}
}
