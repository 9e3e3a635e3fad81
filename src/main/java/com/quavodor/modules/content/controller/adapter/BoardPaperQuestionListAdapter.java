/*
 * Binds each QuestionData to a row showing its joined exam details and the question text with the
 * HTML markup stripped. The list is held by reference and can be swapped through
 * setJeeQuestionData. On a tap, the click listener reads the holder's current position and sends a
 * one-item list plus the subject id to the detail screen.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.content.controller.activities.ChapterQuestionDetailScreenActivity;
import com.quavodor.modules.test.main_test.model.data.QuestionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a chapter's board-paper questions with their exam name, type and year. A tap opens the
 * question with its solution in ChapterQuestionDetailScreenActivity.
 */
public class BoardPaperQuestionListAdapter extends RecyclerView.Adapter<BoardPaperQuestionListAdapter.QuestionViewHolder> {

    /**
     * May be null. getItemCount then reports 0, so onBindViewHolder never indexes a null list.
     */
    private List<QuestionData> questionDataList;
    private Context context;
    /**
     * Forwarded under the key "subjectid" with every question this adapter opens.
     */
    private int subjectId;

    public BoardPaperQuestionListAdapter(List<QuestionData> questionDataList, Context context, int subjectId) {
        this.questionDataList = questionDataList;
        this.context = context;
        this.subjectId = subjectId;
    }

    /**
     * Replaces the shown questions; the caller notifies the change.
     */
    public void setJeeQuestionData(List<QuestionData> questionDataList) {
        this.questionDataList = questionDataList;
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_board_paper_question, parent, false);
        return new QuestionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final QuestionViewHolder holder, int position) {
        QuestionData questionData = questionDataList.get(position);
        holder.tvExamDetail.setText(getExamDetail(questionData));
        // A null question becomes an empty string before it reaches Html.fromHtml.
        String question = questionData.getQuestion() != null ? questionData.getQuestion() : "";
        // fromHtml turns the markup into styled text, toString drops the styling, and trim removes
        // the blank lines that paragraph and break tags leave at the ends.
        holder.tvQuestion.setText(Html.fromHtml(question).toString().trim());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, because the
                // row may have moved since binding. NO_POSITION means the row was removed or is
                // not laid out yet, so the tap is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                openQuestionDetail(questionDataList.get(adapterPosition));
            }
        });
    }

    /**
     * The detail screen pages without swiping and shows its first entry, so only the tapped
     * question is passed.
     */
    private void openQuestionDetail(QuestionData questionData) {
        ArrayList<QuestionData> questionList = new ArrayList<>();
        questionList.add(questionData);
        Bundle bundle = new Bundle();
        // The list travels as one Serializable extra, so every QuestionData in it must be
        // serializable for the intent to be built.
        bundle.putSerializable("QuestionList", questionList);
        bundle.putInt("subjectid", subjectId);
        Intent intent = new Intent(context, ChapterQuestionDetailScreenActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Joins the exam name, type and year that are present, e.g. "CBSE Delhi 2019".
     */
    private String getExamDetail(QuestionData questionData) {
        StringBuilder detail = new StringBuilder();
        String[] parts = {questionData.getExamName(), questionData.getExamType(), questionData.getExamYear()};
        for (String part : parts) {
            // Skips null, blank and the literal text "null". For name "CBSE", type null and year
            // "2019", the result is "CBSE 2019"; with all three missing it is empty.
            if (part != null && !part.trim().isEmpty() && !part.equalsIgnoreCase("null")) {
                // The space goes only between parts, so the result never starts or ends with one.
                if (detail.length() > 0) {
                    detail.append(" ");
                }
                detail.append(part.trim());
            }
        }
        return detail.toString();
    }

    @Override
    public int getItemCount() {
        return questionDataList != null ? questionDataList.size() : 0;
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView tvExamDetail, tvQuestion;

        QuestionViewHolder(View itemView) {
            super(itemView);
            tvExamDetail = itemView.findViewById(R.id.tvExamDetail);
            tvQuestion = itemView.findViewById(R.id.tvQuestion);
        }
    }
}
