/*
 * Shows a paid-content screen whose description text comes from SharedPrefUtils and whose chat
 * button opens StoreActivity through the hosting BaseActivity. A phone path asks BaseActivity for
 * the CALL_PHONE permission with request code 7; the permission callbacks then place the call
 * directly or fall back to the dialer, and the number depends on the profile's subscription
 * status. markAsRecentStudied turns the argument bundle's feature-key list into 0/1 flags, stores
 * a recent quick link and logs a Firebase VIEW_ITEM event. The API listener callbacks do nothing,
 * and every BaseActivity cast assumes the host activity extends BaseActivity.
 */
package com.quavodor.modules.content.controller.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.store.controller.StoreActivity;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentPaidContentWithChat extends BaseFragment implements View.OnClickListener, OnAPIResponseListener, BaseActivity.PermissionListener {

    private TextView tvDescription;
    private Button bChat;

    public FragmentPaidContentWithChat() {

    }


    /**
     * Copies param1's entries into a new Bundle, so a null param1 still leaves the fragment with
     * an empty, non-null argument bundle rather than no arguments.
     */
    public static FragmentPaidContentWithChat newInstance(Bundle param1) {
        FragmentPaidContentWithChat fragment = new FragmentPaidContentWithChat();
        Bundle args = new Bundle();
        if (param1 != null) {
            args.putAll(param1);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_paid_content_with_chat, container, false);
        initUi(rootView);
        setListeners();
        return rootView;
    }

    private void initUi(View rootView) {
        tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);

        // When the preference is null the layout's own text stays in place.
        if (SharedPrefUtils.getUserPaidText() != null) {
            tvDescription.setText(SharedPrefUtils.getUserPaidText());
        }

        bChat = rootView.findViewById(R.id.bChat);
        // Shown explicitly so the button is visible whatever the layout declares.
        bChat.setVisibility(View.VISIBLE);

    }

    private void setListeners() {
        bChat.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A click delivered after the fragment has detached is ignored, since the chat action
        // needs the activity.
        if (getActivity() == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bChat) {
            onChatWithUs();
        }

    }

    private void onChatWithUs() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).openActivity(StoreActivity.class);
        }
    }

    private void onClickCallUs() {

        // Request code 7 is the value the three permission callbacks below switch on, so the two
        // must stay in step.
        if (!((BaseActivity) getActivity()).checkPermission(Manifest.permission.CALL_PHONE)) {

            ((BaseActivity) getActivity()).requestPermission(FragmentPaidContentWithChat.this, Manifest.permission.CALL_PHONE,
                    7,
                    "Allow app to access call ?\nGo to permission setting");
        } else {
            makeCallOnCare(true);
        }

    }

    /**
     * isDirect picks the intent: ACTION_CALL places the call at once and needs CALL_PHONE, while
     * ACTION_DIAL only opens the dialer with the number filled in. For example, subscription
     * status 1 with isDirect true calls the first number directly; any other status with isDirect
     * false dials the second.
     */
    private void makeCallOnCare(boolean isDirect) {
        String phone = "";
        if (QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus() == 1) {
            phone = "+910000000001";
        } else {
            phone = "+910000000002";
        }

        if (isDirect) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            ((BaseActivity) getActivity()).openActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            ((BaseActivity) getActivity()).openActivity(intent);
        }

    }

    /**
     * Only request code 7 is handled; a granted permission allows the direct ACTION_CALL.
     */
    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case 7:
                makeCallOnCare(true);
                break;
        }
    }

    /**
     * Without the permission the fallback is ACTION_DIAL, which needs no permission.
     */
    @Override
    public void permissionDenied(int requestCode) {
        switch (requestCode) {
            case 7:
                makeCallOnCare(false);
                break;
        }
    }

    /**
     * Same dialer fallback as a plain denial, so "never ask again" still lets the user reach the
     * number.
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case 7:
                makeCallOnCare(false);
                break;
        }
    }

    /**
     * Runs on each visibility change but reads the arguments and reports the WebEngage screen only
     * when becoming visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();
        if (isVisibleToUser) {
            String chapterName = bundle.getString("CHAPTER_NAME", "Chapter");
            String categoryName = bundle.getString("subTitle", "Revision Notes");
            String categoryImage = bundle.getString("imageUrl", null);

            /*Web engage screen navigation analytics code*/
            WebEngage.get().analytics().screenNavigated("Chapter_Revision_Notes");
        }

    }

    /**
     * API results are not used by this screen.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {

    }


    @Override
    public void onInternalServerError(String message, String tag) {

    }

    @Override
    public void onAPIParsingException(JSONException jsException, String tag) {

    }

    /**
     * Does nothing unless the ChapterFeaturekey list is non-empty and hasAccess is non-zero; a
     * missing hasAccess key reads as 0.
     */
    public void markAsRecentStudied(String chapterName, String categoryName, String categoryImage) {
        Bundle bundle = getArguments();
        int hasAccess = bundle.getInt("hasAccess");
        ArrayList<String> chapterFeaturekey = bundle.getStringArrayList("ChapterFeaturekey");
        if (chapterFeaturekey != null && !chapterFeaturekey.isEmpty()) {
            if (hasAccess != 0) {

                // Each flag is 1 only when the list contains the exact, case-sensitive string; for
                // example ["NOTES","VIDEOS"] gives notes=1, hasVideos=1 and the rest 0.
                int tests = 0, notes = 0, isLive = 0, subjectId = 0, textBookId = 0, chapterId = 0,
                        hasBoardPaper = 0, hasVideos = 0;

                if (chapterFeaturekey.contains("TESTS")) {
                    tests = 1;
                } else {
                    tests = 0;
                }

                if (chapterFeaturekey.contains("NOTES")) {
                    notes = 1;
                } else {
                    notes = 0;
                }

                int popularQuestion = bundle.getInt("hasPopularQuestion");

                if (chapterFeaturekey.contains("LIVE CLASS")) {
                    isLive = 1;
                } else {
                    isLive = 0;
                }

                subjectId = bundle.getInt("subjectId", 0);
                // textbookID is stored as a long and narrowed to int here; values outside the int
                // range wrap.
                textBookId = (int) bundle.getLong("textbookID", 0);
                chapterId = bundle.getInt("chapter1d", 0);

                if (chapterFeaturekey.contains("Board Paper Questions")) {
                    hasBoardPaper = 1;
                } else {
                    hasBoardPaper = 0;
                }

                if (chapterFeaturekey.contains("VIDEOS")) {
                    hasVideos = 1;
                } else {
                    hasVideos = 0;
                }
                // The quick link is built from the chapter, category and image plus the flags and
                // ids gathered above.
                QuickLinkData quickLinkData = QuickLinkData.getRevisionNoteLink(QuickLinkData.getRecentTypeInstance(),
                        chapterName, categoryName, categoryImage, chapterName, tests, notes, isLive, subjectId,
                        textBookId, chapterId, hasBoardPaper, hasVideos, hasAccess);

                new QuickLinkManager().addRecentQuickLinkData(quickLinkData);

                Bundle bundl = new Bundle();
                // The "" + prefix turns a null name or category into the text "null" instead of
                // putting a null value.
                bundl.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + chapterName);
                bundl.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "" + categoryName);
                bundl.putString(FirebaseAnalytics.Param.ITEM_ID, "" + chapterId);
                bundl.putInt("SubjectId", subjectId);
                bundl.putInt("TextbookId", textBookId);
                bundl.putInt("ChapterId", chapterId);

                // Logged under the standard VIEW_ITEM event with the ids also added as separate
                // int parameters.
                AppUtils.sendFireBaseAnalyticsEvent(getActivity(), FirebaseAnalytics.Event.VIEW_ITEM, bundl);
            }
        }
    }
}
