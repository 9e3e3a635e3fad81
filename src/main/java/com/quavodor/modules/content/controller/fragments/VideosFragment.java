/*
 * Lists the videos of one chapter and opens the chosen one in VideoPlayerActivity. After the view
 * is created, the chapter, subject and textbook values are read from the arguments into fields,
 * and ContentManager is asked for the list under the tag GET_CHAPTER_VIDEOS; onAPIResponse
 * receives that result, keeps it in videosArrayList and fills the adapter or shows a no-data
 * message. Taps come back through onSelected, which indexes videosArrayList and reuses the stored
 * fields, so it depends on both the request and its response having run first. Access comes from
 * the hasAccess argument or the remote-config flag has_access_chapter_videos; without either a
 * paid alert is shown. Becoming visible records a recent quick link and a Firebase VIEW_ITEM
 * event.
 */
package com.quavodor.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.content.controller.activities.VideoPlayerActivity;
import com.quavodor.modules.content.controller.adapter.ChapterVideosAdapter;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class VideosFragment extends Fragment implements OnAPIResponseListener, OnItemSelected {

    private RecyclerView rcvTestList;
    /**
     * Holds the last successful response; onSelected uses adapter positions as indexes into it, so
     * its order must match the adapter's items.
     */
    private ArrayList<VideoData> videosArrayList;
    private ChapterVideosAdapter chapterVideosAdapter;
    private TextView tvNodata;
    private ProgressBar progressBar;

    /**
     * Filled by getVideosList; if that returned early they keep their defaults (0 or null), and
     * onSelected sends those values on.
     */
    private int chapterId;
    private int subjectId;
    private long textbookId;
    private String chapterName;
    private String subjectName;

    /**
     * The extras bundle is set as the arguments directly, without a new Bundle around it.
     */
    public static VideosFragment newInstance(Bundle extras) {
        VideosFragment videosFragment = new VideosFragment();
        videosFragment.setArguments(extras);
        return videosFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run before getVideosList, which shows progressBar and later lets the
        // response reach the adapter.
        initUi(view);
        setClickListener();
        getVideosList();
    }

    private void getVideosList() {
        Bundle args = getArguments();
        // With no activity or no arguments no request is made and the list stays empty.
        if (getActivity() == null || args == null) {
            return;
        }

        // Same argument keys that markAsRecentStudied reads, so both stay consistent with whoever
        // builds the bundle.
        chapterId = args.getInt("chapter1d", 0);
        subjectId = args.getInt("subjectId", 0);
        textbookId = args.getLong("textbookID", 0);
        chapterName = args.getString("passedChapterName");
        subjectName = args.getString("subjectName");

        progressBar.setVisibility(View.VISIBLE);

        ContentManager manager = new ContentManager(new ContentParser(), this);
        // The tag passed here must match the case in onAPIResponse, or the result falls into the
        // default branch and is dropped.
        manager.getChapterVideosList("GET_CHAPTER_VIDEOS", String.valueOf(chapterId));
    }

    private void setClickListener() {
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);

        // ContextCompat resolves the color from the activity; this assumes the fragment is
        // attached when the view is created.
        rcvTestList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        rcvTestList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list and gets this fragment as its OnItemSelected, so
        // item taps arrive in onSelected.
        chapterVideosAdapter = new ChapterVideosAdapter(getActivity(), new ArrayList<>(), this);
        rcvTestList.setAdapter(chapterVideosAdapter);

    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Hidden before the other checks so the spinner clears even when the fragment is detached
        // or the data is null.
        hideProgressBar();
        if (getActivity() == null) {
            return;
        }

        if (appData == null) return;
        if (appData.isSucceeded()) {
            switch (tag) {
                case "GET_CHAPTER_VIDEOS":
                    // The cast assumes getData returns an ArrayList of VideoData for this tag; any
                    // other type throws ClassCastException.
                    videosArrayList = (ArrayList<VideoData>) appData.getData();
                    // An empty or null list shows the unavailable message and leaves the adapter
                    // unchanged.
                    if (videosArrayList == null || videosArrayList.size() <= 0) {
                        tvNodata.setText(getString(R.string.videos_unavailable));
                        tvNodata.setVisibility(View.VISIBLE);
                    } else {
                        chapterVideosAdapter.addItems(videosArrayList);
                    }
                    break;
                default:
                    break;
            }
        } else {
            ((BaseActivity) getActivity()).handleCommonErrors(appData);

        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressBar();
    }

    @Override
    public void onAPIParsingException(JSONException jsException, String tag) {
        hideProgressBar();
    }

    /**
     * Checks both the activity and the view reference, since a response can arrive after the
     * fragment detaches or before initUi ran.
     */
    private void hideProgressBar() {
        if (getActivity() != null) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelected(int position) {
        Bundle args = getArguments();
        if (getActivity() == null || args == null) {
            return;
        }
        int hasAccess = args.getInt("hasAccess");

        if (hasAccess != 0 || FirebaseRemoteConfig.getInstance().getBoolean("has_access_chapter_videos")) {
            if (getActivity() == null) {
                return;
            }
            // Guards against a tap before the list arrived or a position past the stored list.
            if (videosArrayList == null || position >= videosArrayList.size()) return;
            // Sends a VIEW_VIDEO tracking record with feature id F3; the video id is parsed with
            // Integer.parseInt, which throws NumberFormatException on a non-numeric id.
            InternalTrackingManager
                    .getInstance()
                    .sendInternalTracking(
                            InternalTrackingManager
                                    .getInstance()
                                    .getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                                    .setSubjectId(subjectId)
                                    .setTextBookId((int) textbookId)
                                    .setChapterId(chapterId)
                                    .setVideoId(Integer.parseInt(videosArrayList.get(position).getVideo_id()))
                                    .setFeatureId("F3")
                    );
            Bundle bundle = new Bundle();
            bundle.putString("CHAPTER_ID", String.valueOf(chapterId));
            bundle.putString("SUBJECT_ID", String.valueOf(subjectId));
            bundle.putString("TEXTBOOK_ID", String.valueOf(textbookId));
            bundle.putString("VIDEO_ID", videosArrayList.get(position).getVideo_id());
            bundle.putString("VIDEO_TITLE", videosArrayList.get(position).getTitle());
            // The playable path is the full video path joined directly to the file name, with no
            // separator added here.
            bundle.putString("VIDEO_PATH", videosArrayList.get(position).getFull_video_path() + videosArrayList.get(position).getFile_name());
            bundle.putString("CHAPTER_NAME", chapterName);
            bundle.putString("SUBJECT_NAME", subjectName);
            ((BaseActivity) getActivity()).openActivity(VideoPlayerActivity.class, bundle);
        } else {
            CommonUtils.paidAlert(getActivity().getSupportFragmentManager());
        }

    }

    /**
     * Only on becoming visible: reads display names with defaults, records the recent item, then
     * reports the WebEngage screen; the arguments are read on every call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();
        if (isVisibleToUser) {
            String chapterName = bundle.getString("CHAPTER_NAME", "Chapter");
            String categoryName = bundle.getString("subTitle", "VIDEOS");
            String categoryImage = bundle.getString("imageUrl", null);

            markAsRecentStudied(chapterName, categoryName, categoryImage);

            /*Web engage screen navigation analytics code*/
            WebEngage.get().analytics().screenNavigated("Subject_Chapter_Video_Screen");
        }
    }


    /**
     * Same recording as elsewhere but built with getChapterVideosLink, and access also passes when
     * the remote-config flag is true; an empty or missing ChapterFeaturekey list records nothing.
     */
    public void markAsRecentStudied(String chapterName, String categoryName, String categoryImage) {
        Bundle bundle = getArguments();
        int hasAccess = bundle.getInt("hasAccess");
        ArrayList<String> chapterFeaturekey = bundle.getStringArrayList("ChapterFeaturekey");
        if (chapterFeaturekey != null && !chapterFeaturekey.isEmpty()) {
            if (hasAccess != 0 || FirebaseRemoteConfig.getInstance().getBoolean("has_access_chapter_videos")) {

                // Each flag is 1 only for an exact, case-sensitive match in the list; for example
                // ["TESTS","LIVE CLASS"] gives tests=1, isLive=1 and the other flags 0.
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

                if (chapterFeaturekey.contains("LIVE CLASS")) {
                    isLive = 1;
                } else {
                    isLive = 0;
                }
                subjectId = bundle.getInt("subjectId", 0);
                // The long textbook id is narrowed to int; values beyond the int range wrap.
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

                QuickLinkData quickLinkData = QuickLinkData.getChapterVideosLink(QuickLinkData.getRecentTypeInstance(),
                        chapterName, categoryName, categoryImage, chapterName, tests, notes, isLive, subjectId,
                        textBookId, chapterId, hasBoardPaper, hasVideos, hasAccess);

                new QuickLinkManager().addRecentQuickLinkData(quickLinkData);

                Bundle bundl = new Bundle();
                // Concatenating with "" stores the text "null" when a name or category is null.
                bundl.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + chapterName);
                bundl.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "" + categoryName);
                bundl.putString(FirebaseAnalytics.Param.ITEM_ID, "" + chapterId);
                bundl.putInt("SubjectId", subjectId);
                bundl.putInt("TextbookId", textBookId);
                bundl.putInt("ChapterId", chapterId);

                // The ids are sent both inside ITEM_ID and as separate int parameters under
                // VIEW_ITEM.
                AppUtils.sendFireBaseAnalyticsEvent(getActivity(), FirebaseAnalytics.Event.VIEW_ITEM, bundl);
            }
        }

    }
}
