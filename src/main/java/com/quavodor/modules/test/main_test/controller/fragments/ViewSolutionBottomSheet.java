/*
 * Shows a question's solution HTML in a full-height bottom sheet, then replaces the video markers
 * in it with clickable thumbnails. onCreateView sets up the WebView, and setData renders the
 * stored solution at once. getVideosFromApi then pulls the [[VIDEO:n]] ids out of the solution and
 * asks TestManager for their metadata under the tag "get_videos_req_tag". onAPIResponse handles
 * that tag: it rewrites the markers, saves the new HTML back onto the TestQuestionData and reloads
 * the WebView. Both rendering paths prepend mathJx, read in onCreateView, when the solution
 * contains MathML.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.HtmlparsingUtil;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ViewSolutionBottomSheet extends BottomSheetDialogFragment implements OnAPIResponseListener {
    WebView wvSolution;
    private TestQuestionData testQuestionData;
    private String mathJx;
    private String solution;
    private String videoIdsFromContent;
    public ViewSolutionBottomSheet() {
        // Required empty public constructor
    }
    /**
     * The arguments are expected to carry a serializable TestQuestionData under
     * "TestQuestionData", which setData reads.
     */
    public static ViewSolutionBottomSheet newInstance(Bundle args) {
        ViewSolutionBottomSheet viewSolutionBottomSheet = new ViewSolutionBottomSheet();
        viewSolutionBottomSheet.setArguments(args);
        return viewSolutionBottomSheet;
    }
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Darkens the screen behind the sheet to 80%; the dimAmount only takes effect with
            // FLAG_DIM_BEHIND set.
            params.dimAmount = 0.80f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_view_solution_bottom_sheet, container, false);
        // mathJx must be read before setData runs, because a MathML solution is prefixed with it.
        if(getActivity()!=null){ mathJx = FileUtils.getMathJaxFile(getActivity()); }


        // Expand the sheet fully once laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                // The listener removes itself on its first call, so the sheet is expanded once and
                // not on every later layout pass.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // design_bottom_sheet is the Material dialog's own container. Setting the peek
                // height to the content's measured height keeps a collapse from stopping partway
                // down.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(view.getMeasuredHeight());
            }
        });
        wvSolution = view.findViewById(R.id.wvSolution);

        // JavaScript is needed for MathJax typesetting and for the thumbnails' onclick handlers,
        // which call the Android bridge.
        wvSolution.getSettings().setJavaScriptEnabled(true);
        wvSolution.getSettings().setDefaultTextEncodingName("utf-8");
        wvSolution.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvSolution.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Order matters: setData shows the raw solution right away, and the video request replaces
        // it only when its response arrives.
        setData();
        getVideosFromApi();


        return view;
    }

    public void setData() {


        Bundle args = getArguments();
        if (args != null)
            testQuestionData = (TestQuestionData) args.getSerializable("TestQuestionData");

        // If the solution is empty or is the literal text "null" in any case, nothing is loaded
        // into the WebView.
        if (!TextUtils.isEmpty(testQuestionData.getSolution()) && !testQuestionData.getSolution().equalsIgnoreCase("null")) {
            if (testQuestionData.getSolution().contains("<math")) {
                // The solution HTML is placed inside the MathJax page text, before its closing tags.
                String updateMathjaxCss = mathJx + testQuestionData.getSolution();
                updateMathjaxCss = updateMathjaxCss + "</div></body></html>";
                wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(updateMathjaxCss), "text/html", "UTF-8", null);
            } else {
                String updatedHtml = "" + testQuestionData.getSolution();
                wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(updatedHtml), "text/html", "UTF-8", null);
            }
        }
    }


    private void getVideosFromApi(){
        if (testQuestionData != null) {
            // The request is sent with the comma-joined ids, for example "42,7". Its response
            // comes back to onAPIResponse because this fragment is passed to TestManager as the
            // listener.
            videoIdsFromContent = fetchVideoIdsFromAllSlos(testQuestionData);
            if(videoIdsFromContent != null){
                TestManager manager = new TestManager(new TestParser(), this);
                manager.fetchStudyContentVideos(videoIdsFromContent, "get_videos_req_tag");
            }
        }
    }

    /**
     * Returns the ids of every [[VIDEO:...]] marker, comma separated, or "" when there is none.
     * Example: "a [[VIDEO:42]] b [[VIDEO:7]]" gives "42,7".
     */
    private String fetchVideoIdsFromAllSlos(TestQuestionData testQuestionData) {
        String videosIds = "";
        if(!TextUtils.isEmpty(testQuestionData.getSolution())) {
            if (testQuestionData.getSolution().contains("[[VIDEO:")) {
                videosIds = videosIds + TextUtils.join(",", getVideoIdsFromContent(testQuestionData.getSolution()));
            }
        }
        return videosIds;
    }


    public List<Integer> getVideoIdsFromContent(String videoContent) {
        List<Integer> videoIds = new ArrayList<>();
        // Only digit ids match: "[[VIDEO:42]]" gives 42, while "[[VIDEO:x]]" and "[[3DVIDEO:5]]"
        // are skipped. Repeated ids are kept in order of appearance, and a digit run beyond the
        // int range makes parseInt throw.
        Pattern pattern = Pattern.compile("\\[\\[VIDEO:(\\d+)\\]\\]");
        Matcher matcher = pattern.matcher(videoContent);
        while (matcher.find()) {
            int videoId = Integer.parseInt(matcher.group(1));
            videoIds.add(videoId);
        }
        return videoIds;
    }

    @Override
    public void onAPIResponse(AppData appData, String reqTag) {
        if (appData != null && appData.isSucceeded()) {
            switch (reqTag) {
                case "get_videos_req_tag":
                    // Starts again from the stored solution, so the markers are extracted in the
                    // same order as in the request.
                    solution = testQuestionData.getSolution();
                    List<Integer> videoIdList = getVideoIdsFromContent(solution);
                    // The response data maps each video id to its metadata. An id with no entry in
                    // the map keeps its marker text.
                    HashMap<Integer, VideoDataStudyMaterial> videoDataStudyMaterials = (HashMap<Integer, VideoDataStudyMaterial>) appData.getData();

                    for (int i = 0; i < videoIdList.size(); i++) {
                        VideoDataStudyMaterial videoDataStudyMaterial = videoDataStudyMaterials.get(videoIdList.get(i));
                        if(videoDataStudyMaterial != null) {
                            // The video and thumbnail addresses each join one fixed host and the
                            // entry's full video path, followed by the file name or the thumbnail
                            // path.
                            String videoStr = "https://srv1.media.example" + videoDataStudyMaterial.getFullVideoPath() + videoDataStudyMaterial.getVideoFileName();
                            String thumbStr = "https://srv1.media.example" + videoDataStudyMaterial.getFullVideoPath() + videoDataStudyMaterial.getThumbnailPath();
                            String videoTag = " <video width='320' height='240' controls poster='" + thumbStr + "'><source src='" + videoStr + "' type='video/mp4'>Your browser does not support the video tag.</video> ";
                            String thumbTag = " <img width='320' height='240' src='" + thumbStr + "' onclick=\"Android.openVideo('"+ videoStr + "')\"/> ";
                            // replace swaps every copy of this marker, so a repeated id is fully
                            // handled on its first pass. Each marker becomes an image whose click
                            // passes the video address to Android.openVideo.
                            solution = solution.replace("[[VIDEO:" + videoIdList.get(i) + "]]", thumbTag);
                        }
                    }
                    String videoPattern = "\\[\\[3DVIDEO:(\\d+)\\]\\]";
                    String replacement = "3D Videos not supported";
                    // Numeric 3D video markers become a plain notice; for example, "[[3DVIDEO:9]]"
                    // becomes "3D Videos not supported".
                    solution = solution.replaceAll(videoPattern, replacement);
                    // Writing the rewritten HTML back means later reads of this question's
                    // solution see thumbnails instead of markers.
                    testQuestionData.setSolution(solution);


                    // Renders through the same two branches as setData, now with the updated text.
                    if (testQuestionData.getSolution().contains("<math")) {
                        String updateMathjaxCssforVideo = mathJx + testQuestionData.getSolution();
                        updateMathjaxCssforVideo = updateMathjaxCssforVideo + "</div></body></html>";
                        wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(updateMathjaxCssforVideo), "text/html", "UTF-8", null);
                    } else {
                        String updatedHtml = "" + testQuestionData.getSolution();
                        wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(updatedHtml), "text/html", "UTF-8", null);
                    }

                    // The bridge is registered under "Android", the name that the thumbnail
                    // onclick handlers call.
                    wvSolution.addJavascriptInterface(new AndroidJavascriptBridge(getActivity()), "Android");

                    break;

            }
        }
    }

    /**
     * Parsing and server errors are ignored, so the sheet keeps the solution as setData first
     * rendered it.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {

    }

    @Override
    public void onInternalServerError(String requestTag, String errorMessage) {

    }

    public interface MetaDataInfoBottomSheetCallbackListener {
        void onclickPauseBtn();
        void onclickStopBtn();
    }
}
