/*
 * Lists the questions held in the application's shared init data and tells the launching screen
 * which choice the user made. onCreate reads the hideAskAnyWay extra, then builds the toolbar and
 * the list. The adapter's callback ends the screen with RESULT_OK for ask-anyway and
 * RESULT_CANCELED for done. The toolbar back arrow finishes without setting a result, so Android's
 * default cancelled result applies. The data is read from the application rather than the intent,
 * so the caller must store it there before launching this screen.
 */
package com.quavodor.modules.ana.controller.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.ana.controller.adapters.AnASimilarQuestionsAdapter;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;

import java.util.ArrayList;
import java.util.List;

public class AnASimilarQuestionsActivity extends BaseActivity {
    private RecyclerView rcvSimilarQuestions;
    /**
     * Handed to the adapter. It is false when the extra is absent, and initRecyclerView forces it
     * to false when there is no init data.
     */
    private boolean hideAskAnyWay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_similer_questions);
        rcvSimilarQuestions = findViewById(R.id.rcvSimilarQuestions);
        hideAskAnyWay = getIntent().getBooleanExtra("hideAskAnyWay",false);

        initToolBar();
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The list height can change with its contents, so the fixed-size optimisation is turned
        // off.
        rcvSimilarQuestions.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcvSimilarQuestions.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_view_devider));
        rcvSimilarQuestions.addItemDecoration(dividerItemDecoration);

        // Comes from the application-wide store, not from the intent, and may be null.
        AskandAnswerInitData askandAnswerInitData = QuavodorApplication.getInstance().getAskandAnswerInitData();
        List<AskandAnswerExpertQuestionList> list = null;
        // With no init data the ask-anyway option is always shown, whatever the caller passed in
        // the extra.
        if (askandAnswerInitData != null){
            list = askandAnswerInitData.getQuestionList();
        }
        else
            hideAskAnyWay = false;
        // A missing question list becomes an empty one, so the adapter always gets a non-null list
        // and simply shows no rows.
        if (list == null)
            list = new ArrayList<>();
        AnASimilarQuestionsAdapter anASimilarQuestionsAdapter = new AnASimilarQuestionsAdapter(this, list, hideAskAnyWay, new AnASimilarQuestionsAdapter.AskAnywayCallBack() {
            @Override
            public void onAskAnyWay() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onDone() {
                setResult(RESULT_CANCELED);
                finish();
            }

        });
        // The adapter also gets the raw init data, which can still be null at this point.
        anASimilarQuestionsAdapter.setAnAInitData(askandAnswerInitData);
        rcvSimilarQuestions.setAdapter(anASimilarQuestionsAdapter);
    }

    private void initToolBar() {
        Toolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // Going back finishes without calling setResult, so the caller sees the default cancelled
        // result.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared init data lives only as long as this screen, and is kept while the screen is
        // recreated, e.g. on rotation. A later launch without fresh data shows an empty list.
        if (isFinishing())
            QuavodorApplication.getInstance().setAskandAnswerInitData(null);
    }
}
