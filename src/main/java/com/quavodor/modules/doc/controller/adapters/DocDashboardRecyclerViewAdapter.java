/*
 * Lists expert questions with infinite scroll, where a null entry in the list renders as a spinner
 * row instead of a question. The constructor attaches a scroll listener, which calls
 * OnLoadMoreListener once the last visible row comes within five of the end. It then sets a
 * loading flag that blocks further calls until setLoaded clears it, and loadMoreNotNeededAnyMore
 * stops paging entirely. Tapping a question opens closed chat, the connecting screen or live chat,
 * chosen by the question's expert seal and its locally stored status.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.widgets.ColorGenerator;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.application.widgets.TextDrawable;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.controller.activities.ClosedChatActivity;
import com.quavodor.modules.doc.controller.activities.ConnectingToExpertActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocDashboardRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * The two view type codes are 0 for the spinner row and 1 for the question row, and
     * getItemViewType picks between them by whether the entry is null.
     */
    private final int VIEW_PROGRESS_BAR = 0;
    private final int VIEW_QUES_ITEM = VIEW_PROGRESS_BAR + 1;

	private ColorGenerator generator = ColorGenerator.MATERIAL;
	private Activity activity;
	private TextDrawable.IShapeBuilder builder;
    private AddAnswerClickListener addAnswerClickListener;
    /**
     * Gathers the user maps from each setAnAInitData call. putAll means a later batch overwrites
     * an earlier entry with the same key.
     */
    private Map<String, AskandAnswerUserData> userDataMap = new HashMap<>();
    private List<AskandAnswerExpertQuestionList> questionsList;

    /**
     * Refreshed on every scroll event from the layout manager before the load-more test runs.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * With 20 items, load-more fires once the last visible position reaches 15, because 20 <= 15 +
     * 5.
     */
    private int visibleThreshold = 5;
    /**
     * Guards against firing load-more repeatedly while one page is in flight. The scroll listener
     * sets it, and setLoaded or setIsLoading change it from outside.
     */
    private boolean loading;
    boolean loadMoreRequired = true;
    private OnLoadMoreListener onLoadMoreListener;

    public static class QuestionItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTimeStamp;
        public FeedImageView questionImage;
        public LinearLayout ll_question_container;
        public TextView tvQuestion;
        public TextView tvQuestionMeta;
        public CardView mainCV;

        public QuestionItemViewHolder(View v) {
            super(v);
            tvTimeStamp = (TextView) v.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) v.findViewById(R.id.tvQuestionMeta);
            questionImage = (FeedImageView) v.findViewById(R.id.questionImage);
            ll_question_container = (LinearLayout) v.findViewById(R.id.ll_question_container);
            mainCV = (CardView) v.findViewById(R.id.mainCV);
        }

    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the spinner type, which lets a loading footer be shown by adding
        // null to the list.
        return questionsList.get(position) != null ? VIEW_QUES_ITEM : VIEW_PROGRESS_BAR;
    }

    /**
     * Builds a 36dp square, bold text-drawable builder. Paging works only if the RecyclerView
     * already has a LinearLayoutManager when this constructor runs. With any other or no layout
     * manager, no scroll listener is added.
     */
    public DocDashboardRecyclerViewAdapter(Activity activity, List<AskandAnswerExpertQuestionList> questionsList, RecyclerView recyclerView, AddAnswerClickListener addAnswerClickListener) {
        this.questionsList = questionsList;
        this.addAnswerClickListener = addAnswerClickListener;
		this.activity = activity;
		builder = TextDrawable.builder().beginConfig()
                .width(AppUtils.convertDpToPixel(36, activity))
                .height(AppUtils.convertDpToPixel(36, activity))
                .bold().endConfig();
        // load more data on scroll
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // All three must hold: not already loading, near the end, and paging
                            // still wanted.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)
                                    && loadMoreRequired) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // The flag is set even when no listener is registered, so a
                                // listener added afterwards will not fire until setLoaded is
                                // called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves this null, which RecyclerView does not accept.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case VIEW_PROGRESS_BAR:
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.progressbar, parent, false);

                vh = new ProgressViewHolder(v);
                break;
            case VIEW_QUES_ITEM:
                // create a new view
                View questionItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.e_dashboard_doc_question_list_item, parent, false);
                vh = new QuestionItemViewHolder(questionItemView);
                break;
        }
        return vh;
	}

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position){
        if (holder instanceof QuestionItemViewHolder) {
            final QuestionItemViewHolder questionItemViewHolder = (QuestionItemViewHolder) holder;

            // cap the question image height.
            float fixedWidthInDp = activity
                    .getResources().getDimension(R.dimen.mn_192dp)
                    / activity.getResources().getDisplayMetrics().density;
            // Converts the mn_192dp dimension from pixels back to dp by dividing by density, then
            // passes it through AppUtils.convertDpToPixel to get the maximum image height.
            questionItemViewHolder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel(fixedWidthInDp, activity));

            // The entry is non-null here, because only non-null entries get the question view
            // type.
            final AskandAnswerExpertQuestionData askandAnswerUserQuestionData = getItem(position).getQuestion();

            // The label reads as the subject name, a comma, then the interval text from the
            // last-asked value.
            questionItemViewHolder.tvTimeStamp.setText(askandAnswerUserQuestionData.getSubjectName() + ", " +
                CommonUtils.getAskedQuestionTimeInteval(askandAnswerUserQuestionData.getLastAsked()));

            showQuestion(questionItemViewHolder, askandAnswerUserQuestionData);

        }else{
            // Any holder that is not a question row is taken to be the spinner row.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
	}

    /**
     * Routing order: a seal of "1" goes to the closed-chat path. Otherwise, a missing or
     * chat-accepted status opens live chat. Otherwise, the time since posting decides between the
     * connecting screen and live chat.
     */
    private void openQuestionDetailScreen(AskandAnswerExpertQuestionData question) {
        if (question.getExpertSeal().equals("1")) {
            openCloseChatScreen(question);
        } else {
            // Integer.valueOf requires the question id to be a numeric string, or it throws
            // NumberFormatException.
            QuestionStatus quesStatus = new DocManager()
                    .getQuesStatus(Integer.valueOf(question.getId()));
            if (quesStatus == null || quesStatus.isChatAcceptStatus()) {
                Bundle bundle = new Bundle();
                bundle.putString("questionId", question.getId());
                ((BaseActivity) activity).openActivity(
                        ExpertChatActivity.class, bundle);
            } else {
                // wait stays 0 when the posted time is now or in the future, and that case falls
                // through to the chat screen.
                long wait = 0;
                if (System.currentTimeMillis() > quesStatus
                        .getPostedTime()) {
                    wait = System.currentTimeMillis()
                            - quesStatus.getPostedTime();
                }
                // still within the 20 minute connecting window
                if (wait > 0 && wait < 1200000L) {
                    // For example, a question posted 5 minutes ago gives a wait of 300000 ms,
                    // which is under 1200000 and opens this screen, while one posted 25 minutes
                    // ago gives 1500000 and opens chat. This screen receives the id as an int,
                    // while the chat screens receive it as a String.
                    Bundle bundle = new Bundle();
                    bundle.putInt("questionId", Integer.valueOf(question.getId()));
                    bundle.putBoolean("calculatetimeLeft", true);
                    ((BaseActivity) activity).openActivity(
                            ConnectingToExpertActivity.class, bundle);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("questionId", question.getId());
                    ((BaseActivity) activity).openActivity(
                            ExpertChatActivity.class, bundle);
                }
            }

        }
    }

    private void openCloseChatScreen(AskandAnswerExpertQuestionData question) {
        // A subject id that fails to parse becomes 0 before the paid check. A config state of 3
        // opens closed chat whether or not the subject is paid.
        if (new ProductManager().isPaidForDoubtsOnChat(AppUtils.parseInt(question.getSubjectId(), 0)) ||
                SharedPrefUtils.getDoubtsOnChatConfigState()==3) {

            Bundle bundle = new Bundle();
            bundle.putString("questionId", question.getId());
            ((BaseActivity) activity).openActivity(ClosedChatActivity.class, bundle);
        } else {
            showPaidAlert();
        }
    }

    /**
     * Shows nothing when the grade price map is missing or empty. Otherwise it shows a long toast
     * with the text "paidAlert".
     */
    private void showPaidAlert() {
        HashMap<String,String> gradePriceMap = QuavodorApplication.getInstance().getGradeIdDoubtsOnChatMap();
        if (gradePriceMap == null || gradePriceMap.isEmpty()) {
            return;
        }
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null) {
            if (!TextUtils.isEmpty(gradePriceMap.get(""+profileData.getGradeId()))) {
                ((BaseActivity) activity).showLongToast("paidAlert");
            } else {
                ((BaseActivity) activity).showLongToast("paidAlert");
            }
        } else {
            ((BaseActivity) activity).showLongToast("paidAlert");
        }
    }

    private void showQuestion(QuestionItemViewHolder questionItemViewHolder, final AskandAnswerExpertQuestionData askandAnswerUserQuestionData) {
        String question = askandAnswerUserQuestionData.getHtml();
        String quesString = "";
        // Empty html clears the row's text, image and click listener, then returns.
        if (TextUtils.isEmpty(question)) {
            questionItemViewHolder.tvQuestion.setText("");
            questionItemViewHolder.questionImage.setVisibility(View.GONE);
            questionItemViewHolder.ll_question_container.setOnClickListener(null);
            return;
        }

        // As in the chat view, only the text before the first "<img" is shown, with tags removed,
        // HTML entities decoded, spaces trimmed and the first letter capitalised.
        if (question.contains("<img")) {
            String[] parts = question.split("<img");
            String part0 = parts[0];

            if (!part0.contains("src=\"")) {
                quesString = part0;
                quesString = CommonUtils.removeHTMLTags(quesString);
                questionItemViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(quesString.trim()).toString()));
            }

            ArrayList<String> imageUrls = CommonUtils.parseImageTag(question);
            if (imageUrls.size() > 0) {
                String imageUrl = imageUrls.get(0);
                // A centred placeholder icon is set first and stays visible until the first parsed
                // URL finishes loading.
                questionItemViewHolder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                questionItemViewHolder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                questionItemViewHolder.questionImage.setVisibility(View.VISIBLE);
                questionItemViewHolder.questionImage.setImageUrl(imageUrl,
                        QuavodorApplication.getInstance().getImageLoader());
            } else {
                questionItemViewHolder.questionImage.setVisibility(View.GONE);
            }
        } else {
            quesString = question;
            quesString = CommonUtils.removeHTMLTags(quesString);
            questionItemViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(quesString.trim()).toString()));
            questionItemViewHolder.questionImage.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so a recycled row always opens the question it
        // currently shows.
        questionItemViewHolder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuestionDetailScreen(askandAnswerUserQuestionData);
            }
        });
    }

    /**
     * Lets the scroll listener fire again once the caller has appended the next page.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setIsLoading() {
        loading = true;
    }

    /**
     * Turns paging back on, for example after the list has been reloaded from the start.
     */
    public void resetLoadMoreRequirement() {
        loadMoreRequired = true;
    }

    /**
     * Stops all further load-more calls, whatever the loading flag says.
     */
    public void loadMoreNotNeededAnyMore() {
        loadMoreRequired = false;
    }

	@Override
	public int getItemCount() {
        return questionsList.size();
	}

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * A null init data is ignored, leaving the user map unchanged.
     */
    public void setAnAInitData(AskandAnswerInitData anAInitData) {
        if (anAInitData != null) {
            userDataMap.putAll(anAInitData.getUsersMap());
        }
    }

    /**
     * Callback that passes a ready Intent to whoever handles the add-answer action.
     */
    public interface AddAnswerClickListener {
        public void onClickAddAnswer(Intent intent);
    }
}
