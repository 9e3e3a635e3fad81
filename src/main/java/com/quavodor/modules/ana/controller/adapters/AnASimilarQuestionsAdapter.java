/*
 * Shows a list of similar questions in a RecyclerView, followed by one footer row with "ask
 * anyway" and "done" buttons. The constructor copies the given questions and appends a null entry.
 * getItemViewType maps that null to the footer type and every other entry to a question row, and
 * onBindViewHolder branches on the holder class created for that type. Question rows are filled by
 * three helpers for the author, the body and the answer count. Author names and photos come from a
 * map that starts empty and is filled only through setAnAInitData, while footer clicks go to the
 * AskAnywayCallBack.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.application.widgets.ColorGenerator;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.application.widgets.TextDrawable;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnASimilarQuestionsAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType: 1 for a question and 0 for the footer.
     * onCreateViewHolder returns null for any other value, so a new type needs a case there as
     * well.
     */
    private final int VIEW_QUES_ITEM = 1;
    private final int VIEW_ASK_ANYWAY_DONE = 0;
    private List<AskandAnswerExpertQuestionList> questionsList;
    /**
     * Author details keyed by user id, empty until setAnAInitData runs; an id with no entry makes
     * showUserDetail fall back to a default name and a letter avatar.
     */
    private Map<String, AskandAnswerUserData> userDataMap;
    private ColorGenerator generator;
    private TextDrawable.IShapeBuilder builder;
    private AskAnywayCallBack askAnywayCallBack;
    /**
     * Set once at construction; when true, the footer's ask-anyway button is hidden on every bind.
     */
    private boolean hideAskAnyWay;

    private Activity activity;

    public AnASimilarQuestionsAdapter(Activity activity,List<AskandAnswerExpertQuestionList> questionsList,
                                                boolean hideAskAnyWay,AskAnywayCallBack callBack) {
        super();
        this.questionsList = new ArrayList<>();
        this.userDataMap = new HashMap<>();
        this.generator = ColorGenerator.MATERIAL;
        this.activity = activity;
        // The caller's list is copied, so the null footer added below stays out of it and a second
        // adapter on the same list (the screen recreated) still shows one footer.
        this.questionsList.addAll(questionsList);
        this.askAnywayCallBack = callBack;
        this.hideAskAnyWay = hideAskAnyWay;
        // trailing null entry is rendered as the "ask anyway / done" footer
        this.questionsList.add(null);
        // One shared builder makes the 36dp bold letter avatars, so the size is fixed here once
        // and not on each bind.
        this.builder =TextDrawable.builder()
                .beginConfig()
                .width(AppUtils.convertDpToPixel(36, activity))
                .height(AppUtils.convertDpToPixel(36, activity))
                .bold()
                .endConfig();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_QUES_ITEM:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_similar_question_view, parent, false);
                holder = new SimilarQuestionViewHolder(v);
                break;
            case VIEW_ASK_ANYWAY_DONE:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_ask_anyway_view, parent, false);
                holder = new AskAnyWayViewHolder(v1);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count includes the footer, so three questions give four rows and an empty list still
        // shows the footer alone.
        return questionsList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
         if (holder instanceof SimilarQuestionViewHolder) {

            SimilarQuestionViewHolder holder1 = (SimilarQuestionViewHolder) holder;
            // getItem only runs for non-null entries here, because the footer position gets an
            // AskAnyWayViewHolder and takes the else branch.
            AskandAnswerExpertQuestionData questionData = getItem(position).getQuestion();
            showUserDetail(holder1,questionData);
            showQuestion(holder1,questionData);
            showQuestionMeta(holder1,questionData);

        } else {
             AskAnyWayViewHolder holder2 = (AskAnyWayViewHolder) holder;
             // The listener is attached only when the button is shown; the callback passed to the
             // constructor is read at click time.
             if (hideAskAnyWay)
                 holder2.btnAskAnyway.setVisibility(View.GONE);
             else{
                 holder2.btnAskAnyway.setVisibility(View.VISIBLE);
                 holder2.btnAskAnyway.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                            askAnywayCallBack.onAskAnyWay();
                     }
                 });
             }
             // Done is wired whatever hideAskAnyWay holds.
             holder2.btnDone.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                        askAnywayCallBack.onDone();
                 }
             });
        }
    }

    private void showQuestionMeta(SimilarQuestionViewHolder holder,AskandAnswerExpertQuestionData questionData) {
        // The comment count is shown as the answer count: "1" gives "1 Answer", "4" gives "4
        // Answers", and zero or less keeps the NO_ANSWERS text, with 0 passed to parseInt as the
        // default.
        int numberOfAnswers = AppUtils.parseInt(questionData.getNoOfComments(),0);
        String text = CommonConstants.NO_ANSWERS;
        if(numberOfAnswers > 0){
            if(numberOfAnswers == 1){
                text = numberOfAnswers + " Answer";
            }else{
                text = numberOfAnswers + " Answers";
            }
        }
        holder.tvQuestionMeta.setText(text);
    }

    private void showQuestion(SimilarQuestionViewHolder holder,final AskandAnswerExpertQuestionData questionData) {
        String question = questionData.getHtml();
        // A question with an image tag shows the text before its first tag plus one image; any
        // other question shows only tag-stripped text and hides the image view.
        if(question.contains("<img")){

            // a[0] is everything before the first "<img"; for example "Find x.<img src=\"u\">"
            // gives a[0] = "Find x.", which has no src=" and so is shown as the question text.
            String a[] = question.split("<img");
            //hide the text part or not
            if (!a[0].contains("src=\"")) {
                holder.tvQuestion.setVisibility(View.VISIBLE);
                String temp = CommonUtils.removeHTMLTags(a[0]);
                holder.tvQuestion.setText(Html.fromHtml(temp.trim()));
            }
            //show the image part
            ArrayList<String> articleContentImagesList = CommonUtils.parseImageTag(question);
            if (articleContentImagesList.size() > 0) {
                // getDimension returns pixels, and dividing by density turns that back into dp so
                // convertDpToPixel yields pixels again; for example 384px at density 2 gives
                // 192dp.
                float f = activity.getResources().getDimension(R.dimen.mn_192dp);
                float e = activity.getResources().getDisplayMetrics().density;
                holder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel((f / e), activity));
                // The centered placeholder icon shows until the image loaded by setImageUrl
                // replaces it.
                holder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                holder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                holder.questionImage.setVisibility(View.VISIBLE);
                holder.questionImage.setImageUrl(articleContentImagesList.get(0), QuavodorApplication.getInstance().getImageLoader());
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }
        }else{
            // Tags are stripped first, and the remaining text still goes through trim and
            // Html.fromHtml before display.
            String temp = CommonUtils.removeHTMLTags(question);
            holder.tvQuestion.setText(Html.fromHtml(temp.trim()));
            holder.questionImage.setVisibility(View.GONE);
        }

        // The listener captures this row's questionData, so each rebind swaps in the new
        // question's id.
        holder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionDetailScreen(questionData.getId());
            }
        });
    }

    private void openQuestionDetailScreen(String questionId) {
        Bundle bundle = new Bundle();
        // The detail screen receives the id under the key "questionId". The activity given to the
        // constructor must be a BaseActivity for the cast below to succeed.
        bundle.putString("questionId",questionId);
        ((BaseActivity)activity).openActivity(AnaQuestionDetailActivity.class,bundle);
    }

    private void showUserDetail(SimilarQuestionViewHolder holder,AskandAnswerExpertQuestionData questionData) {
        String userId = questionData.getUserId();

        AskandAnswerUserData userData = userDataMap.get(userId);
        // The name is the map's name when it is non-empty, else this default, and then every "..."
        // is removed. Only a name made of "..." alone ends empty: "..." for user 42 becomes "User
        // 42", while any other name gets its first character capitalised.
        String userFullName = "Mn User";
        if(userData != null && !TextUtils.isEmpty(userData.getUserFullName())){
            userFullName = userData.getUserFullName();
        }
        userFullName = userFullName.replace("...","");
        if(TextUtils.isEmpty(userFullName)){
            userFullName = "User " + userId;
        }else{
            userFullName = AppUtils.makeFirstCharCapital(userFullName);
        }

        holder.tvName.setText(userFullName);
        // Clears the previous image of a recycled row before choosing which avatar to show.
        holder.ivProfilePic.setImageDrawable(null);

        // URLs ending in "/76.jpg" are handled like a missing URL, so those users get the letter
        // avatar instead of a photo.
        if(userData != null && userData.getUserImageUrl() != null && !userData.getUserImageUrl().endsWith("/76.jpg")){
            holder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            holder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            holder.ivProfilePic.setVisibility(View.VISIBLE);
            holder.ivNameInitial.setVisibility(View.GONE);
            holder.ivProfilePic.setImageUrl(userData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
        }else{
            holder.ivProfilePic.setVisibility(View.GONE);
            holder.ivNameInitial.setVisibility(View.VISIBLE);
            // userFullName is non-empty on both branches above, so charAt(0) always has a
            // character. The color is picked by the generator from the full name.
            int color = generator.getColor(userFullName);
            TextDrawable textDrawable = builder.buildRect(userFullName.charAt(0)+"", color);
            holder.ivNameInitial.setImageDrawable(textDrawable);
        }
        // The subject name and the interval text from CommonUtils for the last-asked time share
        // one line, joined by a comma.
        holder.tvTimeStamp.setText(questionData.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(questionData.getLastAsked()));

    }

    /**
     * Returns null at the footer position.
     */
    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_ASK_ANYWAY_DONE;
        if (questionsList.get(position) != null) {
            viewType = VIEW_QUES_ITEM;
        }
        return viewType;
    }


    /**
     * Views of one question row, looked up once when the holder is created and reused on every
     * bind.
     */
    public static class SimilarQuestionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_question_container;
        public TextView tvName;
        public CircleImageView ivProfilePic;
        public TextView tvTimeStamp;
        public TextView tvQuestion;
        public TextView tvQuestionMeta;
        public FeedImageView questionImage;
        public CircleImageView ivNameInitial;

        public SimilarQuestionViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) v.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) v.findViewById(R.id.tvQuestionMeta);
            questionImage = (FeedImageView) v.findViewById(R.id.questionImage);
            ivProfilePic = (CircleImageView) v.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) v.findViewById(R.id.ivNameInitial);
            ll_question_container = (LinearLayout) v.findViewById(R.id.ll_question_container);
        }
    }

    /**
     * Footer row holding the ask-anyway and done buttons.
     */
    public static class AskAnyWayViewHolder extends RecyclerView.ViewHolder {
        public Button btnAskAnyway,btnDone;

        public AskAnyWayViewHolder(View v) {
            super(v);
            btnAskAnyway = (Button) v.findViewById(R.id.btnAskAnyway);
            btnDone = (Button) v.findViewById(R.id.btnDone);
        }
    }

    /**
     * Merges the given users into the map, replacing entries with the same id, and ignores a null
     * argument. It does not notify the adapter, so rows already bound keep their old names until
     * they are rebound.
     */
    public void setAnAInitData(AskandAnswerInitData askandAnswerInitData) {
        if (askandAnswerInitData != null) {
            this.userDataMap.putAll(askandAnswerInitData.getUsersMap());
        }

    }
    /**
     * onAskAnyWay comes from the footer's ask-anyway button and onDone from its done button.
     */
    public interface AskAnywayCallBack{
        void onAskAnyWay();
        void onDone();
    }

}
