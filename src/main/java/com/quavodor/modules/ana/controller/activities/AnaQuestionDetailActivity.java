/*
 * Shows one question thread. The list holds the question card, then its answers or a single
 * add-answer placeholder, then popular questions from the same subject and chapter. Loading is
 * chained through onAPIResponse by request tag. The thread response fills the rows and starts the
 * popular-questions request. That response builds the adapter, sends a view event and asks for the
 * question status, which updates the answer time in the adapter. Likes, flags and adding an answer
 * start from the adapter or the layout and come back through the same listener. The adapter exists
 * only after the popular-questions response, so every handler that uses it depends on that
 * response having arrived first.
 */
package com.quavodor.modules.ana.controller.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.widgets.VerticalSpaceItemDecoration;
import com.quavodor.modules.ana.controller.adapters.AnaQuestionDetailAdapter;
import com.quavodor.modules.ana.model.data.AddAnswerCard;
import com.quavodor.modules.ana.model.data.AnaCardTypeData;
import com.quavodor.modules.ana.model.data.AnswerCard;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.LikeUnlikeData;
import com.quavodor.modules.ana.model.data.PopularQuesData;
import com.quavodor.modules.ana.model.data.PopularQuesUserFilterData;
import com.quavodor.modules.ana.model.data.PopularQuestionCard;
import com.quavodor.modules.ana.model.data.QuestionCard;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AnaParser;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.ana.utils.AnAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network result for this screen arrives in onAPIResponse, told apart by the request tag
 * string given to the manager call.
 */
public class AnaQuestionDetailActivity extends BaseActivity implements OnAPIResponseListener {

    private RecyclerView rcvQuestionDetail;
    private ProgressBar progressBar;
    private AnaQuestionDetailAdapter anaQuestionDetailAdapter;
    private String questionId;
    private AskandAnswerInitData answerInitData;
    /**
     * Rows for the adapter in display order. The code only appends to this list and never clears
     * it, and the adapter receives this same list object.
     */
    private ArrayList<AnaCardTypeData> questionDetailDataList = new ArrayList<>();
    private ArrayList<AnaCardTypeData> similarQuestionDataList = new ArrayList<>();
    private AskandAnswerExpertQuestionData questionData;
    /**
     * Passed when opening the answer-posting screen; onActivityResult matches it to reload the
     * thread after a successful post.
     */
    public static final int ADD_ANSWER_REQUEST_CODE = 1988;
    private CardView cardViewFooter;
    private Button btnAnswerNow;
    private TextView tvOpenThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    public void initUi(){
        setContentView(R.layout.activity_question_detail);
        rcvQuestionDetail = findViewById(R.id.rcvQuestionDetail);
        progressBar = findViewById(R.id.progressBar);
        btnAnswerNow = findViewById(R.id.btnAnswerNow);
        tvOpenThread = findViewById(R.id.tvOpenThread);
        cardViewFooter = findViewById(R.id.cvFooter);
        // getDimension returns pixels as a float; the cast truncates it to use as the gap between
        // cards.
        int spaceInPixels = (int) getResources().getDimension(R.dimen.mn_8dp);
        CommonUtils.setProgressBarColor(this, progressBar);
        rcvQuestionDetail.addItemDecoration(new VerticalSpaceItemDecoration(spaceInPixels));
        // Turning off the item animator means in-place row updates, such as like or flag changes,
        // redraw without change animations.
        rcvQuestionDetail.setItemAnimator(null);

        questionId = getIntent().getStringExtra("questionId");
        // A missing or empty questionId shows a toast and closes the screen, because no request
        // can be made without it.
        if (!TextUtils.isEmpty(questionId)) {
            // A null next id asks for the thread of questionId alone; the response comes back
            // under ASKANSWER_QUESTION_THREAD_TAG.
            getQuestionThreadData(questionId, null);

            findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before the thread has loaded do nothing, since there is no URL to share
                    // yet.
                    if (questionData == null) {
                        return;
                    }
                    onClickShare(questionData.getUrl());
                    Map<String, Object> ansNowParams = new HashMap<>();
                    ansNowParams.put("Location", "Question Details Bottom Bar");
                    AppUtils.trackWebEngageEvent("pg_plus_Share Question", ansNowParams);
                }
            });
        } else {
            showLongToast("Invalid question Id");
            finish();
        }
    }

    /**
     * Shows the progress bar; onAPIResponse hides it whichever way the request ends.
     */
    public void getQuestionThreadData(String questionId, String nextQuestionID) {
        showProgressBar(progressBar);
        new AskAnswerManager(new AskAnswerParser(), this).getQuestionThread("ASKANSWER_QUESTION_THREAD_TAG", questionId, nextQuestionID);
    }

    private void getSimilarQuestions() {
        showProgressBar(progressBar);
        String query = CommonUtils.removeHTMLTags(questionData.getHtml());
        // This reads questionData, so it must run only after the thread response has set it. Its
        // result returns under the popular_questions tag.
        new AnAManager(new AnaParser(), this).fetchPopularQues(questionData.getSubjectId(), questionData.getChapterId(), 10, 0, "popular_questions");
    }

    /**
     * Appends the question row and then either one row per answer or a single add-answer
     * placeholder. The footer is shown in every case. The Answer Now button is swapped for the
     * open-thread text when isOpenThread returns false.
     */
    private void setQuestionThreadData() {
        if (! isOpenThread(answerInitData)) {
            btnAnswerNow.setVisibility(View.GONE);
            tvOpenThread.setVisibility(View.VISIBLE);
        }
        cardViewFooter.setVisibility(View.VISIBLE);
        questionData.seCardType(new QuestionCard());
        questionDetailDataList.add(questionData);
        List<AskandAnswerExpertAnswerData> answerList = questionData.getAnswersList();
        if (answerList != null && !answerList.isEmpty()) {
            for (int i = 0; i < answerList.size(); i++) {
                AskandAnswerExpertAnswerData data = answerList.get(i);
                data.seCardType(new AnswerCard(AnaCardType.ANSWER));
                questionDetailDataList.add(data);
                // Only the first answer shows a header. For three answers, indexes 1 and 2 get
                // false.
                data.setShowHeader(i == 0);
            }
        } else {
            // A null or empty answer list still yields one row, so the screen can offer to add an
            // answer.
            AskandAnswerExpertAnswerData data = new AskandAnswerExpertAnswerData();
            data.seCardType(new AddAnswerCard(AnaCardType.ADD_ANSWER));
            questionDetailDataList.add(data);
        }

    }

    /**
     * Creates a new adapter each time it is called. The adapter is given the shared row list
     * itself, so later additions to that list are not copied into it.
     */
    private void setAdapter(AskandAnswerInitData data) {
        anaQuestionDetailAdapter = new AnaQuestionDetailAdapter(this, data, questionDetailDataList);
        rcvQuestionDetail.setAdapter(anaQuestionDetailAdapter);

    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Runs before any checks, so the spinner stops on failures as well as on success.
        hideProgressBar(progressBar);
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
        } else {
            // Tags not listed here are ignored without any feedback.
            switch (requestTag) {
                case "ASKANSWER_QUESTION_THREAD_TAG":
                    // The cast relies on the manager returning AskandAnswerInitData for this tag.
                    // The popular-questions request is sent only after the rows are built from it.
                    answerInitData = (AskandAnswerInitData) appData;
                    questionData = answerInitData.getAskandAnswerExpertQuestionData();
                    setQuestionThreadData();
                    getSimilarQuestions();
                    break;
                case "ASKANSWER_LIKE_UNLIKE_TAG":
                    setLikeUnlikeData((LikeUnlikeData) appData);
                    break;
                case "ASKANSWER_FLAG_MARKED_TAG":
                    setFlagANAData((LikeUnlikeData) appData);
                    break;
                case "ASKANSWER_ASK_QUESTION_TAG":
                    setSimilarQuestionData(appData);
                    break;
                case "popular_questions":
                    PopularQuesData popularQuesData = (PopularQuesData) appData.getData();
                    List<PopularQuesUserFilterData> quesUserFilterDataList = popularQuesData.getQuesUserFilterDataList();
                    if (quesUserFilterDataList != null && !quesUserFilterDataList.isEmpty()) {
                        // Sorting uses the items' own natural ordering. The header flag below is
                        // set on whichever item comes first after the sort.
                        Collections.sort(quesUserFilterDataList);
                        for (int i = 0; i < quesUserFilterDataList.size(); i++) {
                            PopularQuesUserFilterData data = quesUserFilterDataList.get(i);
                            data.seCardType(new PopularQuestionCard());
                            data.setShowHeader(i == 0);
                            similarQuestionDataList.add(data);
                        }
                        // Popular questions go after the question and answer rows already in the
                        // list.
                        questionDetailDataList.addAll(quesUserFilterDataList);
                    }
                    // The adapter is created here even when no popular questions came back. If
                    // this request fails, the error branch runs instead and no adapter is set at
                    // all.
                    setAdapter(answerInitData);
                    Map<String, Object> ansNowParams = new HashMap<>();
                    ansNowParams.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    if (answerInitData.getAskandAnswerExpertQuestionData()!= null) {
                        ansNowParams.put("SubjectId", answerInitData.getAskandAnswerExpertQuestionData().getSubjectId());
                        ansNowParams.put("Chapter", answerInitData.getAskandAnswerExpertQuestionData().getChapterId());
                    }
                        ansNowParams.put("Question ID", questionId);
                    AppUtils.trackWebEngageEvent("pg_plus_Viewed Question", ansNowParams);
                    // The status request is sent only now, because its response calls
                    // anaQuestionDetailAdapter, which was just created above.
                    if (questionId != null)
                        getQuestionStatus(questionId);
                    break;
                case "allQuestionStatus":
                    String date = (String) appData.getData();
                    // A null or empty status string leaves the answer time unchanged.
                    if (date != null && !date.equals("")) {
                        anaQuestionDetailAdapter.updateAnswerTime(date);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        hideProgressBar(progressBar);
        showShortToast(exception.getMessage());
    }

    @Override
    public void onInternalServerError(String requestTag, String ANSWER_ANA_CLICK_ERROR) {

    }


    /**
     * Offline, it shows a toast and sends nothing. Otherwise the request goes out under
     * ASKANSWER_LIKE_UNLIKE_TAG with a parser built from the action, ids, position, isQuestion
     * flag and the tapped view. setLikeUnlikeData later reads position, flag and views back from
     * the LikeUnlikeData it receives.
     */
    public void likeUnlikeQna(String action, int position, int messageId, int ownerId, String isQuestion, TextView likeUnlikeView) {
        if (!NetworkUtils.isConnected(this)) {
            CommonUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", AnAUtils.getUserId());
        map.put("messageId", messageId + "");
        map.put("rating", position + "");
        map.put("isQuestion", isQuestion);

        AskAnswerParser expertAnaParser = new AskAnswerParser( action,  messageId,  position,  isQuestion,  null,  null,  null,  ownerId,  null,  null, likeUnlikeView);

        AskAnswerManager askAnaManager = new AskAnswerManager(expertAnaParser, this);
        askAnaManager.likeQuestion("ASKANSWER_LIKE_UNLIKE_TAG", messageId, position, isQuestion);
    }

    private void setSimilarQuestionData(AppData appData) {

    }

    private void setLikeUnlikeData(LikeUnlikeData appData) {
        String appResponseData = appData.getJsonResponse();
        // The row is updated when the raw response contains "success" or equals "error" ignoring
        // case. Any other response, or a null one, leaves the row unchanged.
        if (appResponseData != null && appResponseData.contains("success")) {
            if (appData.getIsQuestion().equals("1"))
                anaQuestionDetailAdapter.updateLikeUnlikeAnswer(appData.getPosition(), appData.getLikeUnlikeView(), appData.getHelpfullTextView());
            else
                anaQuestionDetailAdapter.updateLikeUnlikeAnswer(appData.getPosition(), appData.getLikeUnlikeView(), appData.getHelpfullTextView());
        } else if (appResponseData != null && appResponseData.equalsIgnoreCase("error")) {
            if (appData.getIsQuestion().equals("1"))
                anaQuestionDetailAdapter.updateLikeUnlikeAnswer(appData.getPosition(), appData.getLikeUnlikeView(), appData.getHelpfullTextView());
            else
                anaQuestionDetailAdapter.updateLikeUnlikeAnswer(appData.getPosition(), appData.getLikeUnlikeView(), appData.getHelpfullTextView());
        }
    }

    /**
     * Reads questionData, so it needs the thread to have loaded. The question text is sent with
     * HTML tags removed, and only the first image tag found, if there is one, is passed on.
     */
    public void onClickAddAnswer(View view) {
        Intent intent = new Intent(this, AnAPostActivity.class);
        intent.putExtra("is_answer", true);
        intent.putExtra("QUES_OWNER_ID", questionData.getUserId());
        intent.putExtra("questionId_addanswer", questionId);
        intent.putExtra("question_data", CommonUtils.removeHTMLTags(questionData.getHtml()));
        ArrayList<String> imgTagHTMLList = CommonUtils.parseImageTag(questionData.getHtml());
        if(imgTagHTMLList.size() > 0)
            intent.putExtra("ques_img_uri",imgTagHTMLList.get(0));
        openActivityForResult(intent, ADD_ANSWER_REQUEST_CODE);

        Map<String, Object> ansNowParams = new HashMap<>();
        ansNowParams.put("Location", "Question Details Bottom Bar");
        AppUtils.trackWebEngageEvent("pg_plus_Answer Now", ansNowParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful post, the screen relaunches itself with its own intent and then
        // finishes, so the thread is fetched again with the new answer included.
        if (requestCode == ADD_ANSWER_REQUEST_CODE && resultCode == RESULT_OK) {
            openActivity(getIntent());
            finish();
        }
    }


    public void onClickShare(String url) {
        AnAUtils.shareQuestionUrl(this, url);
    }


    /**
     * The thread is open only when neither hasExpertUp nor expertSeal equals "1", ignoring case.
     * For example, hasExpertUp "0" and expertSeal "1" gives false. Both getters must return
     * non-null values, or equalsIgnoreCase throws.
     */
    public boolean isOpenThread(AskandAnswerInitData data) {
        AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = data.getAskandAnswerExpertQuestionData();

        if (!askandAnswerExpertQuestionData.getHasExpertUp().equalsIgnoreCase("1") && !askandAnswerExpertQuestionData.getExpertSeal().equalsIgnoreCase("1")) {
            return true;
        }

        return false;

    }

    /**
     * Offers three flag reasons as radio buttons that are not grouped. The click listeners below
     * check one and clear the other two by hand, and they enable the text box only for the third
     * reason.
     */
    public void showFlagPostAlert(String titleMsg, String headlineMsg, int position, String isQuestion, String messageID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(headlineMsg);
        builder.setMessage(titleMsg);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.view_ana_flag_post, null);
        builder.setView(dialogLayout);
        builder.setCancelable(true);

        LinearLayout flagLayout = (LinearLayout) dialogLayout.findViewById(R.id.flagLayout_back);

        final EditText editFlag = (EditText) dialogLayout.findViewById(R.id.editFlagId);

        final RadioButton radioOne = ((RadioButton) dialogLayout.findViewById(R.id.radioOne));
        final RadioButton radioTwo = ((RadioButton) dialogLayout.findViewById(R.id.radioTwo));
        final RadioButton radioThree = ((RadioButton) dialogLayout.findViewById(R.id.radioThree));
        flagLayout.setVisibility(View.VISIBLE);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The reason codes 1, 2 and 3 follow the radio order. Only reason 3 sends the
                // typed text; the other two send an empty string.
                if (radioOne.isChecked()) {
                    postFlag(1, "", messageID, isQuestion, position);
                } else if (radioTwo.isChecked()) {
                    postFlag(2, "", messageID, isQuestion, position);
                } else if (radioThree.isChecked()) {
                    String otherReason = editFlag.getText().toString();
                    // A blank or whitespace-only other reason shows a toast and sends nothing.
                    if (otherReason.trim().length() <= 0) {
                        String em1 = getResources().getString(R.string.FLAGS_OTHER_REASON);
                        showShortToast(em1);
                        String em2 = getResources().getString(R.string.FLAG_OTHER_REASONS);
                        return;
                    }
                    postFlag(3, otherReason, messageID, isQuestion, position);
                } else {
                    // With no reason selected, only a warning toast is shown and no request is
                    // made.
                    String emWarning = getResources().getString(R.string.FLAGS_NO_SELECTION_REASON);
                    showShortToast(emWarning);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog flagAlert = builder.show();

        // The listeners are attached after show(); this works because the radios belong to the
        // layout inflated above.
        radioOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioOne.setChecked(true);
                radioTwo.setChecked(false);
                radioThree.setChecked(false);
                editFlag.setEnabled(false);
            }
        });


        radioTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioOne.setChecked(false);
                radioTwo.setChecked(true);
                radioThree.setChecked(false);
                editFlag.setEnabled(false);
            }
        });
        radioThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioOne.setChecked(false);
                radioTwo.setChecked(false);
                radioThree.setChecked(true);
                editFlag.setEnabled(true);
            }
        });
    }

    /**
     * The parser carries the row position and isQuestion flag, which setFlagANAData reads back to
     * find the row. Offline, only a toast is shown and no progress dialog opens. Online, the
     * dialog stays up until success or failure hides it.
     */
    public void postFlag(final int reason, final String otherReason, final String postId, final String isQuestion, final int anaPosition) {
        if (AppUtils.isInternetConnected(this)) {
            showProgressDialog();
            new AskAnswerManager(new AskAnswerParser(anaPosition, isQuestion), this).flagQuestionAnswer("ASKANSWER_FLAG_MARKED_TAG", postId, reason, otherReason, isQuestion);
        } else {
            CommonUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
        }
    }

    private void setFlagANAData(LikeUnlikeData appData) {
        String responseData = appData.getJsonResponse();
        int position = appData.getPosition();
        String isQuestion = appData.getIsQuestion();
        // A null response, the literal text "null", or an empty response counts as a failure, and
        // so does text that is not valid JSON.
        if (responseData != null && !responseData.equalsIgnoreCase("null") && !responseData.isEmpty()) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseData);
                // An "error" key is checked first, so a response holding both keys is treated as a
                // failure. With "success", the presence of "closed" sets the isClosed argument.
                if (jsonObject.has("error")) {
                    failure("error", false);
                } else if (jsonObject.has("success")) {
                    if (jsonObject.has("closed")) {
                        success("success", true, false, position, isQuestion);
                    } else {
                        success("success", false, false, position, isQuestion);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                failure("error", false);
            }
        } else {
            failure("error", false);
        }
    }

    /**
     * Hides the progress dialog, asks the adapter to update the flag view at the given position,
     * and shows the thank-you popup. The status, isClosed and isDeleted arguments are not read
     * here.
     */
    private void success(String status, boolean isClosed, boolean isDeleted, int position, String isQuestion) {
        hideProgressDialog();
        anaQuestionDetailAdapter.updateFlagView(position, isQuestion);
        showPopupMessage(
                getString(R.string.FLAG_THANKS), getString(R.string.FLAG_TITLE_THANKS), "OK"
        );
    }

    /**
     * Shows the same generic error popup whatever message is passed in.
     */
    private void failure(String msg, boolean isFlagError) {
        hideProgressDialog();
        showPopupMessage(getString(R.string.FLAG_ERROR_MESSAGE), getString(R.string.FLAG_ERROR), "OK");
    }

    /**
     * Catches http and https VIEW intents whose EXTRA_APPLICATION_ID is this app's own package,
     * which Android's link spans set when a link in a TextView is tapped. If
     * AnAUtils.parseHtmlString returns a non-null value for the URL, it is used as a questionId to
     * open another detail screen. Every other intent goes to the normal startActivity.
     */
    @Override
    public void startActivity(Intent intent) {
        String host = null;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String application = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), application)) {
                String scheme = intent.getScheme();
                if (scheme != null && (scheme.equalsIgnoreCase("http") ||
                        scheme.equalsIgnoreCase("https"))) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        host = AnAUtils.parseHtmlString(dataString);
                    }
                }
            }
        }
        if (host != null) {
            Bundle bundle = new Bundle();
            bundle.putString("questionId", host);
            openActivity(AnaQuestionDetailActivity.class, bundle);
        } else {
            super.startActivity(intent);
        }

    }

    /**
     * The result returns under allQuestionStatus as a string that onAPIResponse passes to the
     * adapter.
     */
    private void getQuestionStatus(String question) {
        new AskAnswerManager(new AskAnswerParser(), this).getQuestionStatus(question, "allQuestionStatus");
    }

  /**
   * Integer card-type codes. ANSWER and ADD_ANSWER are passed to the card objects built in
   * setQuestionThreadData.
   */
  public interface AnaCardType {
        int QUESTION = 0;
        int ANSWER = 1;
        int ADD_ANSWER = 2;
        int POPULAR_QUESTIONS=3;
    }

    /**
     * Action strings for like and unlike, kept under a shared name.
     */
    public interface ActionTag {
        String LIKE_TAG = "Like";
        String UNLIKE_TAG = "UnLike";
    }

}
