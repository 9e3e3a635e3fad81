/*
 * Shows search results, where each non-null entry is a question row with its HTML text and answer
 * count, and a null entry becomes an "ask anyway" row. Tapping a question opens the detail screen
 * with its id through BaseActivity. Tapping the ask button calls AskQuestionCallBack so the host
 * can post the search as a new question.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;

import java.util.ArrayList;
import java.util.List;

public class AnASearchAdapter extends RecyclerView.Adapter {


    /**
     * View type for a non-null entry; null entries map to the ask-question type in
     * getItemViewType.
     */
    private final int VIEW_QUES_ITEM = 1;
    private final int VIEW_ASK_QUESTION = 0;
    /**
     * The constructor replaces this empty list with the caller's list, and the adapter reads that
     * list directly.
     */
    private List<AskandAnswerExpertQuestionList> questionsList = new ArrayList<>();
    private Activity activity;
    private AskQuestionCallBack askCallBack;


    public AnASearchAdapter(Activity activity, List<AskandAnswerExpertQuestionList> questionsList, AskQuestionCallBack askCallBack) {
        this.activity = activity;
        this.questionsList = questionsList;
        this.askCallBack = askCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type that getItemViewType never returns.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case VIEW_QUES_ITEM:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.e_ana_search_q_item,
                                parent, false);

                vh = new SearchViewHolder(v2);

                break;
            case VIEW_ASK_QUESTION:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.e_ask_anyway_view,
                                parent, false);

                vh = new AskQuestionViewHolder(v1);

        }

        return vh;
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchViewHolder) {
            SearchViewHolder mholder = (SearchViewHolder) holder;
            AskandAnswerExpertQuestionData data = getItem(position).getQuestion();
            showQuestion(mholder, data);
            showQuestionMeta(mholder, data);
        } else {
            AskQuestionViewHolder searchHolder = (AskQuestionViewHolder) holder;
            // Button visibility and listener are set on every bind; askCallBack must be non-null
            // when the button is tapped.
            searchHolder.btnAskAnyway.setVisibility(View.VISIBLE);
            searchHolder.btnAskAnyway.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askCallBack.onAskItAsQuestion();
                }
            });

        }
    }

    private void showQuestionMeta(SearchViewHolder holder, AskandAnswerExpertQuestionData question) {
        int noOfComments = AppUtils.parseInt(question.getNoOfComments(), 0);
        // This initial value is never displayed, because the zero branch hides the view; 2
        // comments give "2 Answers".
        String answerCountModifiedText = CommonConstants.NO_ANSWERS;

        if (noOfComments > 0) {
            if (noOfComments == 1) {
                answerCountModifiedText = " Answer";
            } else {
                answerCountModifiedText = " Answers";
            }
            answerCountModifiedText = noOfComments + answerCountModifiedText;
            holder.tvQuestionMeta.setVisibility(View.VISIBLE);
            holder.tvQuestionMeta.setText(answerCountModifiedText);
        } else {
            // Hidden rather than emptied, so rows with no answers take no space for the count.
            holder.tvQuestionMeta.setVisibility(View.GONE);

        }
    }

    private void showQuestion(SearchViewHolder holder, final AskandAnswerExpertQuestionData question) {
        // Backslashes are removed before parsing, so an escaped quote such as \" becomes a plain
        // quote; getHtml must not return null here.
        String html = question.getHtml().replace("\\", "");
        Spanned spanned = Html.fromHtml(html);
        holder.tvQuestion.setText(spanned);

        holder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionDetailScreen(question.getId());
            }
        });

    }

    private void openQuestionDetailScreen(String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString("questionId", questionId);
        ((BaseActivity) activity).openActivity(AnaQuestionDetailActivity.class, bundle);
    }


    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder for the ask row, usually added by the host after the
        // results.
        return questionsList.get(position) != null ? VIEW_QUES_ITEM : VIEW_ASK_QUESTION;
    }

    public interface AskQuestionCallBack {
        public void onAskItAsQuestion();
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        /**
         * Private, but still readable by the enclosing adapter because this is a nested class.
         */
        private TextView tvQuestion;
        private TextView tvQuestionMeta;
        private LinearLayout ll_question_container;

        public SearchViewHolder(View v) {
            super(v);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) v.findViewById(R.id.tvQuestionMeta);
            ll_question_container = (LinearLayout) v.findViewById(R.id.ll_question_container);
        }

    }

    public static class AskQuestionViewHolder extends RecyclerView.ViewHolder {
        public Button btnAskAnyway;
        public Button btnDone;

        public AskQuestionViewHolder(View v) {
            super(v);
            btnAskAnyway = (Button) v.findViewById(R.id.btnAskAnyway);
            btnDone = (Button) v.findViewById(R.id.btnDone);
            // Hidden once at creation and never shown again by this adapter, so only the ask
            // button is usable.
            btnDone.setVisibility(View.GONE);
        }
    }
}
