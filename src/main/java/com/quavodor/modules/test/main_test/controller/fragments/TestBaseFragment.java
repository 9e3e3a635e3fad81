/*
 * Shared base for the test screens: it renders question HTML in a WebView, wrapping MathML content
 * in the MathJax page that initWebView loads, and forwards progress, toast and error handling to
 * the host BaseActivity while one is attached. Its question helpers move a TestQuestionData
 * between attempt states, persist it through TestManager and then tell the optional listener to
 * refresh. Other helpers read the fragment arguments to check answers and to record the chapter as
 * a recent quick link with an analytics event, or pick the latest finished attempt from a history
 * list to report its user id or score percentage. initWebView must run before loadHtmlInWebView
 * for the MathJax wrapping to happen.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.List;

public class TestBaseFragment extends Fragment {
    /**
     * Optional; when set, it is notified after every saveTestQuestion call.
     */
    private OnFragmentInteractionListener onFragmentInteractionListener;

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener onFragmentInteractionListener) {
        this.onFragmentInteractionListener = onFragmentInteractionListener;
    }

    /**
     * Option numbers 1 to 4, the form in which checkUserAnswer takes an option.
     */
    public interface OptionNo{
        public int Option1 = 1;
        public int Option2 = 2;
        public int Option3 = 3;
        public int Option4 = 4;
    }
    /**
     * MathJax page read by initWebView; it stays null when no activity was attached at that point,
     * and loadHtmlInWebView then loads content without it.
     */
    private String mathJx;
    public TestBaseFragment() {
    }

    /**
     * Reads the MathJax page only when a BaseActivity is attached, and enables JavaScript, which
     * the MathJax script needs in order to render.
     */
    public void initWebView(WebView webView){
        if(getBaseActivity()!=null){
            mathJx = FileUtils.getMathJaxFile(getBaseActivity());
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }


    /**
     * hide if empty or show content inside webview
     *
     * @param webView
     * @param htmlString
     */
    public void loadHtmlInWebView(WebView webView, String htmlString, RelativeLayout relativeLayout) {
        // The layout is optional: with null, empty HTML just leaves the WebView untouched instead
        // of hiding anything.
        if (relativeLayout != null) {
            if (TextUtils.isEmpty(htmlString)) {
                relativeLayout.setVisibility(View.GONE);
                return;
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
        String mime = "text/html";
        String charset = "UTF-8";
        String header = "";
        if (!TextUtils.isEmpty(htmlString)) {
            // The content is put inside the MathJax file, before its closing tags, only when the
            // content has a "<math" tag and the script was loaded. Any other content is loaded
            // unchanged.
            if(htmlString.contains("<math") && !TextUtils.isEmpty(mathJx)){
                header = mathJx;
                htmlString = header+htmlString+"</div></body></html>";

                // A null base URL loads the markup as given, as UTF-8 text/html.
                webView.loadDataWithBaseURL(null, htmlString, mime, charset, null);

            }else {
                htmlString = "" + htmlString;
                webView.loadDataWithBaseURL(null, htmlString, mime, charset, null);

            }

        }
    }

    /**
     * This and the next three helpers do nothing while the fragment is detached, since
     * getBaseActivity then returns null.
     */
    public void showProgressBar(ProgressBar progressBar) {
        if (getBaseActivity() == null) return;
        getBaseActivity().showProgressBar(progressBar);
    }

    public void hideProgressBar(ProgressBar progressBar) {
        if (getBaseActivity() == null) return;
        getBaseActivity().hideProgressBar(progressBar);
    }

    public void showShortToast(String message) {
        if (getBaseActivity() == null) return;
        getBaseActivity().showShortToast(message);
    }

    public void handleCommonErrors(AppData appData) {
        if (getBaseActivity() == null) return;
        getBaseActivity().handleCommonErrors(appData);

    }

    /**
     * A filled gradient with white text shows a marked question; a hollow gray-bordered shape with
     * black text shows an unmarked one.
     */
    protected void setQuestionForReviewBtnUi(TextView tvQuestionForReview, TestQuestionData testQuestionData) {
        if (testQuestionData.isMarkQuestionStatus()) {
            tvQuestionForReview.setBackgroundResource(R.drawable.gradient_btn);
            tvQuestionForReview.setTextColor(Color.WHITE);
        } else {
            tvQuestionForReview.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1dp);
            tvQuestionForReview.setTextColor(Color.BLACK);
        }
    }

    /**
     * Toggles the mark and rederives the attempt status from it. Marking turns ATTEMPTED into
     * ATTEMPTED_AND_MARKED and any other status, NOT_SEEN included, into NOT_ATTEMPTED_AND_MARKED.
     * Unmarking ignores the previous status and looks at the saved selection: empty gives
     * NOT_ATTEMPTED, anything else ATTEMPTED. A user event is logged for each direction, and the
     * question is saved last.
     */
    protected void markQuestionForReview(TestQuestionData testQuestionData) {
        testQuestionData.setMarkQuestionStatus(!testQuestionData.isMarkQuestionStatus());
        if (testQuestionData.isMarkQuestionStatus()) {
            if (testQuestionData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED) {
                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
            } else {
                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);

            }
            new TestManager().addUserEvent(TestConstants.UserEvents.MARK_FOR_REVIEW, "");
        } else {
            if (TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())) {
                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
            } else {
                testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
            }
            new TestManager().addUserEvent(TestConstants.UserEvents.UNMARK_FOR_REVIEW, "");

        }
        saveTestQuestion(testQuestionData);
    }

    /**
     * Only NOT_SEEN is upgraded, to NOT_ATTEMPTED; other statuses stay, but the question is saved
     * in every case.
     */
    protected void markQuestionAttemptStatus(TestQuestionData testQuestionData) {
        if (testQuestionData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.NOT_SEEN) {
            testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
        }
        saveTestQuestion(testQuestionData);
    }

    protected void resetObjectState(TestQuestionData testQuestionData) {
        if (testQuestionData == null) return;
        testQuestionData.setHasObjectStateChanged(false);
    }

    /**
     * Saves first, then lets the listener refresh, so its views read the stored state.
     */
    protected void saveTestQuestion(TestQuestionData testQuestionData) {
        TestManager testManager = new TestManager();
        testManager.saveTestQuestion(testQuestionData);
        if(onFragmentInteractionListener!=null)
            onFragmentInteractionListener.onRefresh10InchTabData();
    }

    //For refreshing data in 10 inch tab
    public interface OnFragmentInteractionListener {
        void onRefresh10InchTabData();
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Matches by substring on the answer string: with answer "1,3", options 1 and 3 return true
     * and option 2 returns false. Returns false when the arguments hold no question.
     */
    protected boolean checkUserAnswer(int optionNo) {
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null) return false;
        String correctAnswers = testQuestionData.getAnswer();
        if (correctAnswers.contains(optionNo + "")) {
            return true;
        }
        return false;
    }

    protected TestQuestionData getQuestionData() {
        // Requires arguments holding the question under "questionData"; the cast fails if another
        // type is stored there.
        return (TestQuestionData) getArguments().get("questionData");
    }

    /**
     * Nothing is recorded without access or without a feature key list. Each availability flag is
     * 1 when its exact key string is in the list, so "TESTS" present gives isTestAvailable 1. The
     * textbook id is stored as a long and narrowed to int. The quick link is saved first, then a
     * "view_item" analytics event with the same ids follows.
     */
    public void markAsRecentStudied(String quickLinklName,String testCategory,String testTypeId) {
        Bundle bundle = getArguments();
        int hasAccess = bundle.getInt("hasAccess");
        ArrayList<String> chapterFeaturekeyArray = bundle.getStringArrayList("ChapterFeaturekey");

        if(chapterFeaturekeyArray==null || chapterFeaturekeyArray.isEmpty() || hasAccess == 0){
            return;
        }

        int isTestAvailable = chapterFeaturekeyArray.contains("TESTS")?1:0;
        int isNoteAvailable = chapterFeaturekeyArray.contains("NOTES")?1:0;
        int isLiveClassAvailable = chapterFeaturekeyArray.contains("LIVE CLASS")?1:0;

        int iSubjectId = bundle.getInt("subjectId", 0);
        int iTextbookId = (int)bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);

        int isBoardPaperAvailable = chapterFeaturekeyArray.contains("Board Paper Questions")?1:0;
        int isVideoAvailable = chapterFeaturekeyArray.contains("VIDEOS")?1:0;
        int isEbookAvailable = chapterFeaturekeyArray.contains("E-BOOKS")?1:0;


        QuickLinkData quickLinkData = QuickLinkData.getChapterTestLink(
                QuickLinkData.getRecentTypeInstance(),
                quickLinklName,
                testCategory,testTypeId, quickLinklName,
                isTestAvailable,
                isNoteAvailable,
                isLiveClassAvailable,
                iSubjectId, iTextbookId, chapterId, isBoardPaperAvailable, isVideoAvailable, hasAccess,isEbookAvailable);

        QuickLinkManager quickLinkManager = new QuickLinkManager();
        quickLinkManager.addRecentQuickLinkData(quickLinkData);

        Bundle recentData = new Bundle();
        // Prefixing with "" turns each value into a string, so a null name or category is sent as
        // "null".
        recentData.putString("item_name", "" + quickLinklName);
        recentData.putString("item_category", "" + testCategory);
        recentData.putString("item_id", "" + chapterId);

        recentData.putInt("SubjectId", iSubjectId);
        recentData.putInt("TextbookId", iTextbookId);
        recentData.putInt("ChapterId", chapterId);

        AppUtils.sendFireBaseAnalyticsEvent(getActivity(), "view_item", recentData);
    }

    /**
     * Prefers the first entry when its status is 2; otherwise takes the second entry whatever its
     * status. Example: statuses [1, 2] give the second entry's id, while a single entry with
     * status 1 gives -1, as does an empty or null list.
     */
    public int getTestUserId(List<AttemptHistoryData> attemptHistoryList){
        if(attemptHistoryList == null || attemptHistoryList.isEmpty()) return -1;
        if(attemptHistoryList.get(0).getStatus() == 2){
            return attemptHistoryList.get(0).getTestUserId();
        }else if(attemptHistoryList.size() > 1){
            return attemptHistoryList.get(1).getTestUserId();
        }
        return -1;
    }

    /**
     * Picks a score with the same first-or-second rule as getTestUserId, but needs a non-null
     * list. A score of zero or less gives 0 without parsing the total. Otherwise testmarks is
     * trimmed and parsed as a float, so it must be numeric: " 50 " with a score of 40 gives 80.
     */
    protected float getUserPercentage(TestListingData testListingData, List<AttemptHistoryData> attemptHistoryList){
        float userPreviousScore = 0f;
        if(!attemptHistoryList.isEmpty() && attemptHistoryList.get(0).getStatus() == 2){
            userPreviousScore = attemptHistoryList.get(0).getMarksSecured();
        }else if(attemptHistoryList.size() > 1){
            userPreviousScore = attemptHistoryList.get(1).getMarksSecured();
        }
        if(userPreviousScore <= 0){
            return 0f;
        }
        float markPercentage = getUserPreviousPerformanceRating(Float.valueOf(testListingData.getTestmarks().trim()), userPreviousScore);

        if(markPercentage  < 0){
            return 0f;
        }
        return markPercentage;
    }

    /**
     * Plain ratio times 100 with no upper cap, so a score above the total yields more than 100.
     */
    private float getUserPreviousPerformanceRating(float marks, float userScore){
        return (userScore /marks)*100;
    }
}
