/*
 * Shows one discussion thread (a question plus its comments), lets the current user post a reply
 * to it, and lets them flag any comment as offensive. onCreate reads the thread id from the
 * launching intent and asks SchoolTalkManager for the thread. Every server result then comes back
 * through onAPIResponse or the two error callbacks, told apart by a request tag string. A
 * successful load stores the question and a user-id-to-author map, fills the question header, and
 * hands the answer list to CommentsAdapter. The adapter reads authors from that same activity map,
 * so the map must be replaced before the new adapter is attached. A successful reply broadcasts a
 * card-actions intent and reloads the whole thread.
 */
package com.quavodor.modules.school_talk.controller.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.ana.utils.EllipsizingTextView;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.data.UserData;
import com.quavodor.modules.school_talk.model.manager.SchoolTalkManager;
import com.quavodor.modules.school_talk.model.parser.SchoolTalkParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AllCommentsActivity extends BaseActivity implements OnAPIResponseListener {

    private TextView toolbarTv;
    private ImageButton ib_close;
    private ImageView ivPostComment;
    public EditText editTextComment;
    private RecyclerView lvComments;
    private FloatingActionButton fabRefresh;
    private CommentsAdapter lvAdapter;
    private ProgressBar progressBarComments;
    private CircleImageView ivMyImage;
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    private LinearLayout llYourComment, llQues;
    /**
     * Thread id from the "commentId" extra; -1 when the extra is missing, in which case nothing is
     * loaded on start.
     */
    private int commentId;
    /**
     * Defaults to -1, and keeps that value after onCreate when the intent has no "position" extra,
     * because the current value is passed as the fallback.
     */
    private int position = -1;  
    /**
     * Set only by onNewIntent, from the text after the last slash of the "postIdAndObjectId"
     * extra.
     */
    private String postId;
    /**
     * Author lookup keyed by user id, used by both the question header and every comment row. Each
     * successful load replaces it with the map from the response.
     */
    private HashMap<Integer, UserData> userDataHashMap = new HashMap<>();
    /**
     * The first question of the most recent load. handleQuestionData and
     * handleCreateCommentResponse expect it to be non-null.
     */
    private SchoolTalkQuestionData questionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.school_talk_comments);
        fabRefresh = (FloatingActionButton) findViewById(R.id.fabRefresh);
        toolbarTv = (TextView) findViewById(R.id.toolbarTv);
        editTextComment = (EditText) findViewById(R.id.editTextComment);
        ivPostComment = (ImageView) findViewById(R.id.imgPostComment);
        lvComments = (RecyclerView) findViewById(R.id.lvComments);
        // Declares that adapter changes do not resize the RecyclerView itself.
        lvComments.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lvComments.setLayoutManager(layoutManager);
        lvComments.setVisibility(View.VISIBLE);
        progressBarComments = (ProgressBar) findViewById(R.id.progressBarComments);
        ivMyImage = (CircleImageView)findViewById(R.id.ivMyImage);
        llYourComment = (LinearLayout)findViewById(R.id.llYourComment);
        llQues = (LinearLayout)findViewById(R.id.llQues); 
        llQues.setVisibility(View.GONE);      
        llYourComment.setVisibility(View.VISIBLE); 
        // Shows the signed-in user's own picture next to the reply box.
        ivMyImage.setImageUrl(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());
        setupToolbar();

        position = getIntent().getIntExtra("position", position);
        commentId = getIntent().getIntExtra("commentId", -1);
        //get complete data with replies!
        if(commentId != -1) {
            loadCommentList();
        }

        // The caller decides whether the reply box takes focus on open; otherwise the keyboard is
        // hidden so it does not pop up over the thread.
        boolean isKeyBoardShouldBeShownOnLoad = getIntent().getBooleanExtra("keyBoardOpen",false);
        if(isKeyBoardShouldBeShownOnLoad){
            editTextComment.requestFocus();
        }else{
            AppUtils.hideKeyboardOnLoadingScreen(this);
        }

        ivPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        // Must run after ivPostComment is found, because it disables that button until text is
        // typed.
        setOnEditorListener();
        ib_close  = (ImageButton) findViewById(R.id.ib_close);
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the current adapter before reloading; handleFeedPostCommentList attaches a
                // fresh one when the response arrives.
                lvAdapter = null;
                loadCommentList();
            }
        });

    }

    @Override
    public void setupToolbar() {

    }

    /**
     * Does nothing when offline, so the spinner is not shown and no callback follows. Page
     * argument 0 asks for the first page. The result returns asynchronously to onAPIResponse under
     * the tag "GET_SCHOOL_TALK_COMMENT_LIST".
     */
    private void loadCommentList() {
        if (AppUtils.isInternetConnected(this)) {
            SchoolTalkManager schoolTalkManager = new SchoolTalkManager(new SchoolTalkParser(), AllCommentsActivity.this);
            schoolTalkManager.getAllThreadComments("GET_SCHOOL_TALK_COMMENT_LIST", commentId, 0);
            // The spinner is hidden again in onAPIResponse and in both error callbacks.
            toggleCommentLoader(true);
        }
    }



    private void toggleCommentLoader(boolean isLoading){
        if(isLoading){
            progressBarComments.setVisibility(View.VISIBLE);
        } else {
            progressBarComments.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the new intent passed in, not getIntent(). Only the part after the last '/' is kept:
     * "12/345" gives "345". A value with no slash gives lastIndexOf of -1, so the substring starts
     * at 0 and the whole string is kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(getIntent()!=null){
            Bundle extras = null;
            extras = intent.getExtras();
            if(null!=extras){
                String postIdAndObjectId = extras.getString("postIdAndObjectId");
                if(null!=postIdAndObjectId){
                    MLog.d("postIdAndObjectId","postIdAndObjectId");
                    postIdAndObjectId = postIdAndObjectId.substring(postIdAndObjectId.lastIndexOf("/")+1);
                    postId = postIdAndObjectId;
                }
            }
        }
    }

    /**
     * The post button starts disabled and follows the field's length on every edit. Whitespace
     * alone still enables it, so postComment's non-blank check is what actually rejects blank
     * input.
     */
    private void setOnEditorListener(){
        ivPostComment.setEnabled(false);
        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1) {
                    ivPostComment.setEnabled(true);
                } else {
                    ivPostComment.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Sends the typed text as a reply to commentId, tagged "POST_COMMENT_REPLY", from the current
     * user's id. Blank text is stopped by the validator with the given message. Offline, a toast
     * is shown and the text is left in place.
     */
    private void postComment(){
        FormValidatorBuilder formValidator = FormValidatorBuilder.buildAppFormValidator(this);

        boolean validator = formValidator.isNotBlank(editTextComment, "please enter comment");
        if (validator) {
            if(AppUtils.isInternetConnected(this)) {
                SchoolTalkManager schoolTalkManager = new SchoolTalkManager(new SchoolTalkParser(), this);
                schoolTalkManager.postCommentReply("POST_COMMENT_REPLY",commentId, editTextComment.getText().toString(), QuavodorApplication.getInstance().getNewProfileData().getUserId());

                // The keyboard is hidden and the field cleared right after the request is sent,
                // before any response. A failed post therefore loses the typed text.
                AppUtils.hideKeyboardOnLeavingScreen(this,this.editTextComment);
                editTextComment.getText().clear();
            } else {
                showLongToast("No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    /**
     * Routes results by request tag. hideProgressDialog runs first on every response. Any null or
     * unsuccessful result goes to handleCommonErrors and hides the spinner.
     */
    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {
            if (requestTag.equals("GET_SCHOOL_TALK_COMMENT_LIST")) {
                handleFeedPostCommentList(data);
                toggleCommentLoader(false);
            }else if(requestTag.equals("POST_COMMENT_REPLY")){
                // After a successful reply, a broadcast with the card-actions action goes out to
                // any registered receiver, then the whole thread is fetched again so the new reply
                // appears from server data.
                final Intent refreshIntent = new Intent();
                refreshIntent.setAction("com.quavodor.school.CARD_ACTIONS");
                sendBroadcast(refreshIntent);
                lvAdapter = null;
                loadCommentList();
            }else if(requestTag.equals("MARK_POST_OFFENSIVE")) {

            }
        } else {
            handleCommonErrors(data);
            toggleCommentLoader(false);
        }
    }

    /**
     * Fills the question card that sits above the list from questionData and userDataHashMap, so
     * both must already hold the loaded response.
     */
    private void handleQuestionData(){
        llQues.setVisibility(View.VISIBLE);
        //Initialize questions page

        EllipsizingTextView content = (EllipsizingTextView) findViewById(R.id.content);
        TextView tvPostedQuesUser= (TextView) findViewById(R.id.tvPostedQuesUser);
        TextView tvPostedQuesdate= (TextView) findViewById(R.id.tvPostedQuesdate);
        TextView tvPostedQuesUserschoolname= (TextView) findViewById(R.id.tvPostedQuesUserschoolname);
        CircleImageView ivPostedQues= (CircleImageView) findViewById(R.id.ivPostedQues);
        RelativeLayout rlBottomLayout= (RelativeLayout) findViewById(R.id.rlBottomLayout);
        CardView cv = (CardView) findViewById(R.id.cv);
        // Replaces the card's layout params with wrap-content and a 10 px margin on every side.
        // The bottom action bar is hidden for the question.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10,10);
        cv.setLayoutParams(params);
        rlBottomLayout.setVisibility(View.GONE);

        // Lifts the line limit so the full question text shows rather than an ellipsized preview.
        content.setMaxLines(Integer.MAX_VALUE);
        content.setText(Html.fromHtml(questionData.getHtml()));
        // The question's author must be in the map; getFullName is called on the result directly.
        UserData userData = userDataHashMap.get(questionData.getUserId());
        String commenterName = "Posted by <b>" +userData.getFullName()+ "</b>";
        tvPostedQuesUser.setText(Html.fromHtml(commenterName));
        tvPostedQuesdate.setText(questionData.getLastAskedTimeInWords());
        // A user type of 6 gets the fixed expert label in place of a school. For other users, an
        // empty school name hides the line.
        if(userData.getUserType() == 6){
            tvPostedQuesUserschoolname.setText("Quavodor Expert");
        }else{
            if(userData.getSchoolName().length()==0){
                tvPostedQuesUserschoolname.setVisibility(View.GONE);
            }else{
                tvPostedQuesUserschoolname.setText(userData.getSchoolName());
            }
        }
        if(userData != null && userData.getProfileImageLink() != null)
            ivPostedQues.setImageUrl(userData.getProfileImageLink(), imageLoader);
        ivPostedQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //TODO Handle click action here for redirection to profile page.
            }
        });
    }

    /**
     * Assumes the response holds at least one question and uses only index 0. The adapter is given
     * that question's answer list itself, not a copy, so the adapter and questionData share one
     * list.
     */
    private void handleFeedPostCommentList(AppData data) {

        SchoolTalkCommentListData schoolTalkCommentListData = (SchoolTalkCommentListData) data.getData();
        questionData = schoolTalkCommentListData.getQuestionList().get(0);
        userDataHashMap = schoolTalkCommentListData.getUserData();
        handleQuestionData();

        lvAdapter = new CommentsAdapter(this, schoolTalkCommentListData.getQuestionList().get(0).getAnswerList());
        lvComments.setAdapter(lvAdapter);
    }

    /**
     * Builds a local answer from the text still in the reply box, clearing the box as it does so.
     * The current user is added to the author map under their id so the new row can find a name
     * and picture. The answer gets the "Just now" time text, the stored answer count goes up by
     * one, and the adapter then shows the new entry.
     */
    private void handleCreateCommentResponse(AppData data) {
        String comment = editTextComment.getText().toString();
        editTextComment.getText().clear();
        SchoolTalkQuestionData answer = new SchoolTalkQuestionData();
        UserData userData = new UserData();
        userData.setFullName(QuavodorApplication.getInstance().getNewProfileData().getFirstName());
        userData.setProfileImageLink(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal());
        userDataHashMap.put((int)QuavodorApplication.getInstance().getNewProfileData().getUserId(),userData);
        answer.setUserId((int)QuavodorApplication.getInstance().getNewProfileData().getUserId());
        answer.setHtml(comment);
        answer.setLastAskedTimeInWords("Just now");
        int answerCount = questionData.getNoOfAnswers()+1;
        questionData.getAnswerList().add(answer);
        questionData.setNoOfAnswers(answerCount);
        lvAdapter.addComment(answer);
    }

    /**
     * A server error hides both the progress dialog and the spinner and shows the server's message
     * in a long toast.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressDialog();
        showLongToast(errorMessage); 

        toggleCommentLoader(false);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showShortToast(e.getMessage());
        hideProgressDialog();

        toggleCommentLoader(false);
    }

    /**
     * Returns "" for null, empty or zero text, and the text unchanged otherwise. " 0 " trims to
     * "0" and gives "", while "5" stays "5".
     */
    private String getNoOafsFormatted(String str){
        if(TextUtils.isEmpty(str) || str.trim().equals("0"))
            return "";
        else
            return str;
    }

    /**
     * Holds the views of one school_talk_listview row so onBindViewHolder does not search the
     * layout each time.
     */
    private class SchoolTalkViewHolder extends RecyclerView.ViewHolder {
        public TextView comment_count, tvPostedQuesUser,  tvPostedQuesdate, tvPostedQuesUserschoolname;
        public ImageView ivComment, ivFlag;
        public EllipsizingTextView content;
        public CircleImageView ivPostedQues;
        public RelativeLayout rlCardview;
        public CardView cv;

        public SchoolTalkViewHolder(View v) {
            super(v);
            comment_count = (TextView) v.findViewById(R.id.tv_comment_feed);
            ivComment = (ImageView) v.findViewById(R.id.ivComment);
            ivFlag = (ImageView) v.findViewById(R.id.ivFlag);
            content = (EllipsizingTextView) v.findViewById(R.id.content);
            tvPostedQuesUser= (TextView) v.findViewById(R.id.tvPostedQuesUser);
            tvPostedQuesdate= (TextView) v.findViewById(R.id.tvPostedQuesdate);
            tvPostedQuesUserschoolname= (TextView) v.findViewById(R.id.tvPostedQuesUserschoolname);
            ivPostedQues= (CircleImageView) v.findViewById(R.id.ivPostedQues);
            rlCardview= (RelativeLayout) v.findViewById(R.id.rlCardview);
            cv = (CardView) v.findViewById(R.id.cv);


        }
    }

    /**
     * Shows one row per comment. Each row takes its author from the enclosing activity's
     * userDataHashMap, so every comment's user id must have an entry there.
     */
    public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<SchoolTalkQuestionData> comments;
        private Context context;
        private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

        public CommentsAdapter(Context context, List<SchoolTalkQuestionData> comments) {
            this.context = context;
            this.comments = comments;
        }

        public List<SchoolTalkQuestionData> getQuestionDataList() {
            return comments;
        }


        /**
         * Both add methods change the backing list and then redraw every row.
         */
        public void addAllComments(List<SchoolTalkQuestionData> allComments){
            this.comments.addAll(allComments);
            notifyDataSetChanged();
        }

        public void addComment(SchoolTalkQuestionData item){
            this.comments.add(item);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(context).inflate(R.layout.school_talk_listview,viewGroup, false);
            SchoolTalkViewHolder viewHolder = new SchoolTalkViewHolder(v);
            return viewHolder;
        }

        /**
         * Rows are recycled, so every view whose state depends on the comment is set on both
         * branches. This covers school-name visibility, the flag icon and the profile image.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            final SchoolTalkViewHolder holder = (SchoolTalkViewHolder) viewHolder;
            final SchoolTalkQuestionData comment = comments.get(i);
            holder.content.setText(Html.fromHtml(comment.getHtml()));
            final UserData userData = userDataHashMap.get(comment.getUserId());
            String commenterName = "Commented by <b>" +userData.getFullName()+ "</b>";
            holder.tvPostedQuesUser.setText(Html.fromHtml(commenterName));
            holder.tvPostedQuesdate.setText(comment.getLastAskedTimeInWords());
            // Comment rows hide the comment count and the comment icon that the shared row layout
            // provides.
            holder.comment_count.setVisibility(View.GONE);
            holder.ivComment.setVisibility(View.GONE);
            holder.ivFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty in-app-attempt string means the comment has not been flagged yet.
                    // The report dialog opens only then, so a flagged comment ignores further
                    // taps.
                    if(comment.getNoOfInAppAttempt().equals("")) {
                        showReportPostActionDialog(comment, i);
                    }
                }
            });
            if(userData.getUserType() == 6){
                holder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
                holder.tvPostedQuesUserschoolname.setText("Quavodor Expert");
            }else{
                if(userData.getSchoolName().length()==0){
                    holder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
                }else{
                    holder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
                    holder.tvPostedQuesUserschoolname.setText(userData.getSchoolName());
                }
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Each row's card gets a 10 px top margin and no side margins.
            params.setMargins(0, 10, 0, 0);
            holder.cv.setLayoutParams(params);

            // The flag icon is red once the in-app-attempt value is set, which the report dialog
            // does on submit.
            if(comment.getNoOfInAppAttempt().equals("")) {
                holder.ivFlag.setImageResource(R.drawable.flag);
            }else{
                holder.ivFlag.setImageResource(R.drawable.red_flag);
            }
            // A null picture link still calls setImageUrl with null, so a recycled row does not
            // keep showing the previous author's picture.
            if(userData != null && userData.getProfileImageLink() != null)
                holder.ivPostedQues.setImageUrl(userData.getProfileImageLink(), imageLoader);
            else
                holder.ivPostedQues.setImageUrl(null, imageLoader);
            holder.ivPostedQues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //TODO Handle click action here for redirection to profile page.
                }
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * The id is just the adapter position.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen is left.
        AppUtils.hideKeyboardOnLeavingScreen(this, this.editTextComment);
    }

    /**
     * Opens a title-less dialog listing report reasons. Submit turns the chosen radio index into a
     * reason code: index 0 gives "1", 1 gives "2" and 2 gives "3". With nothing checked, the
     * checked id is -1, no child matches, the code stays "0", and the user is asked to pick a
     * reason.
     */
    public void showReportPostActionDialog(final SchoolTalkQuestionData schoolTalkQuestionData, final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mark_post_offensive, null);
        dialog.setContentView(layout);
        final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
        radioGroup.clearCheck();
        Button cancel_Btn = (Button) layout.findViewById(R.id.cancel_Btn);
        cancel_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button submit_Btn = (Button) layout.findViewById(R.id.submit_Btn);
        submit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(selectedId);
                String reasonCode = "0";
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0: {
                        reasonCode = "1";
                        break;
                    }
                    case 1: {
                        reasonCode = "2";
                        break;
                    }
                    case 2: {
                        reasonCode = "3";
                        break;
                    }

                }
                if(reasonCode.equals("0"))
                {
                    showShortToast("Please select a reason.");
                }else{
                    // Marks the comment locally before the server answers. The current user's id
                    // goes into the in-app-attempt field, so the flag turns red on redraw and its
                    // tap handler stops opening this dialog.
                    schoolTalkQuestionData.setNoOfInAppAttempt(QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
                    if (lvAdapter != null) {
                        lvAdapter.notifyDataSetChanged();
                    }
                    SchoolTalkManager schoolTalkManager = new SchoolTalkManager(new SchoolTalkParser(), AllCommentsActivity.this);
                    // Sends the reason code and comment id with the current user's id under the
                    // tag "MARK_POST_OFFENSIVE"; onAPIResponse takes no further action on its
                    // success.
                    schoolTalkManager.postMarkOffensive("MARK_POST_OFFENSIVE", reasonCode, "", schoolTalkQuestionData.getId(), QuavodorApplication.getInstance().getNewProfileData().getUserId(), "0");
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }
}
