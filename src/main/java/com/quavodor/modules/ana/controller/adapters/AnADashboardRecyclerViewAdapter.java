/*
 * Renders a dashboard list of questions, where a null entry becomes a progress-bar row and every
 * other entry becomes a question card. The constructor attaches a scroll listener that calls the
 * load-more listener once the last visible position is within five items of the end, then raises
 * the loading flag. The host must call setLoaded after appending items so the next trigger can
 * fire. Binding a card runs four helpers in turn: the check-status button, author name and avatar
 * from the user map filled by setAnAInitData, question text and first image, and answer count with
 * the answer and share actions. Answer actions build an Intent and hand it to
 * AddAnswerClickListener instead of starting it here.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.application.widgets.ColorGenerator;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.application.widgets.TextDrawable;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.ana.utils.AnAUtils;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnADashboardRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * View type for a non-null list entry; getItemViewType picks between this and the progress
     * type by a null check alone.
     */
    private final int VIEW_QUES_ITEM = 1;
    private final int VIEW_PROGRESS_BAR = 0;
    private AddAnswerClickListener addAnswerClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Author data keyed by user id, merged in by setAnAInitData and never cleared; an id with no
     * entry falls back to the placeholder name in showUserDetail.
     */
    private Map<String, AskandAnswerUserData> userDataMap = new HashMap<>();
    private List<AskandAnswerExpertQuestionList> questionsList;
    private Activity activity;
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    /**
     * Shape builder for the initials tile, configured once in the constructor so each bind only
     * has to call buildRect.
     */
    private TextDrawable.IShapeBuilder builder;
    /**
     * Read at bind time by setUpCheckStatus, so cards already bound keep their button state until
     * they are bound again.
     */
    private boolean isMyQuestion;

    public AnADashboardRecyclerViewAdapter(Activity activity, final List<AskandAnswerExpertQuestionList> questionsList, final RecyclerView recyclerView, AddAnswerClickListener addAnswerClickListener) {
        this.questionsList = questionsList;
        this.addAnswerClickListener = addAnswerClickListener;
        this.activity = activity;
        // Fixes the initials tile at 36dp by 36dp with bold text, matching the avatar it replaces
        // when there is no usable picture.
        builder = TextDrawable.builder()
                .beginConfig()
                .width(AppUtils.convertDpToPixel(36.0F, activity))
                .height(AppUtils.convertDpToPixel(36.0F, activity))
                .bold()
                .endConfig();

        // Only linear and staggered-grid managers get a scroll listener; with any other manager,
        // load-more never fires from scrolling.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Worked trigger: 20 items with the last visible at position 15 gives 20 <= 15
                    // + 5, so it fires; at position 14 it gives 20 <= 19 and waits.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so no further trigger happens
                        // until setLoaded clears it, which stops repeated calls while the same end
                        // of list stays in view.
                        loading = true;
                    }
                }
            });
        }

        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {

            final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = staggeredGridLayoutManager.getItemCount();
                    // findLastVisibleItemPositions returns one position per span, and index 1
                    // reads the second span, so this path needs a staggered grid with at least two
                    // spans.
                    lastVisibleItem = staggeredGridLayoutManager.findLastVisibleItemPositions(null)[1];
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });

        }

    }

    public void setMyQuestion(boolean b){
        isMyQuestion = b;
    }

    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer; the host adds a null to show the spinner and
        // removes it when the page arrives.
        return questionsList.get(position) != null ? VIEW_QUES_ITEM : VIEW_PROGRESS_BAR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants, but getItemViewType only ever
        // returns those.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case VIEW_PROGRESS_BAR:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.progressbar,
                                parent, false);

                vh = new ProgressViewHolder(v1);
                break;

            case VIEW_QUES_ITEM:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.e_dashboard_ana_question_list_item_adapter,
                                parent, false);

                vh = new QuestionItemViewHolder(v2);

        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof QuestionItemViewHolder) {
            final int itemPos = position;
            final QuestionItemViewHolder mholder = (QuestionItemViewHolder) holder;
            // Turns the pixel dimension back into dp by dividing by density, e.g. 384px at density
            // 2 gives 192, before AppUtils.convertDpToPixel produces the maximum height for the
            // image.
            float heightInDp = activity.getResources().getDimension(R.dimen.mn_192dp) /
                    activity.getResources().getDisplayMetrics().density;
            mholder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel(heightInDp, activity));
            final AskandAnswerExpertQuestionData data = getItem(position).getQuestion();

            // Each helper sets visibility and listeners in both branches, because holders are
            // recycled and would otherwise keep the previous question's state.
            setUpCheckStatus(mholder,data);
            showUserDetail(mholder, data);
            showQuestion(mholder, data);
            showQuestionMeta(mholder, data, itemPos);
        } else {
            ProgressViewHolder mholder = (ProgressViewHolder) holder;
            // The footer row needs nothing from the data, only an indeterminate spinner.
            mholder.progressBar.setIndeterminate(true);
        }
    }

    private void setUpCheckStatus(final QuestionItemViewHolder mholder, final AskandAnswerExpertQuestionData question) {
        // The paid flag is only read when isMyQuestion is true, and must then be non-null; the
        // click cast requires the hosting activity to be a DashboardActivity.
        if (isMyQuestion && question.getIsPaidQ().equals("1")) {
            mholder.btnCheckStatus.setVisibility(View.VISIBLE);
            mholder.btnCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity != null){
                        ((DashboardActivity) activity).showQuestionStatusBottomSheet(question.getId());
                    }
                }
            });
        } else {
            mholder.btnCheckStatus.setVisibility(View.GONE);
        }
    }

    private void showQuestionMeta(QuestionItemViewHolder holder, final AskandAnswerExpertQuestionData question, final int position) {



            // Unparseable counts become 0, which leaves the text empty; 1 gives "1 Answer" and 3
            // gives "3 Answers".
            int noOfComments = AppUtils.parseInt(question.getNoOfComments(), 0);
            String answerCountModifiedText = "";

            if (noOfComments > 0) {
                if (noOfComments == 1) {
                    answerCountModifiedText = " Answer";
                } else {
                    answerCountModifiedText = " Answers";
                }
                answerCountModifiedText = noOfComments + answerCountModifiedText;
            }

            holder.tvQuestionMeta.setText(answerCountModifiedText);

            // A question counts as expert-answered when either flag is "1": the write area is
            // hidden, the seal and indicator shown, and the button opens the detail screen instead
            // of the answer screen.
            if ((!TextUtils.isEmpty(question.getIsExpert()) && question.getIsExpert().equals("1")) || (!TextUtils.isEmpty(question.getHasExpertUp()) && question.getHasExpertUp().equals("1"))) {
                holder.write_answer_layout.setVisibility(View.GONE);
                holder.ivExpertSeal.setVisibility(View.VISIBLE);
                holder.expert_indicator.setVisibility(View.VISIBLE);
                holder.btnAnswerNow.setText("View Answer");
                holder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openQuestionDetailScreen(question.getId());
                    }
                });

            } else {
                holder.write_answer_layout.setVisibility(View.VISIBLE);
                holder.ivExpertSeal.setVisibility(View.GONE);
                holder.expert_indicator.setVisibility(View.GONE);
                holder.btnAnswerNow.setText("Answer Now");
                holder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All three answer entry points log the same event and differ only in the
                        // Location property, which tells the card button, text area and camera
                        // icon apart.
                        openAnswerScreen(question, false, position);
                        Map<String, Object> props = new HashMap<>();
                        props.put("Location", "List Question Card");
                        AppUtils.trackWebEngageEvent("pg_plus_Answer Now",props);

                    }
                });
            }

            // Set in both branches above, even when the layout has just been hidden for
            // expert-answered questions.
            holder.write_answer_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnswerScreen(question, false, position);
                    Map<String, Object> props = new HashMap<>();
                    props.put("Location", "List Text Area");
                    AppUtils.trackWebEngageEvent("pg_plus_Answer Now",props);
                }
            });

            holder.camera_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing true asks the post screen to open with the camera, through the
                    // openCamera extra.
                    openAnswerScreen(question, true, position);
                    Map<String, Object> props = new HashMap<>();
                    props.put("Location", "List Camera");
                    AppUtils.trackWebEngageEvent("pg_plus_Answer Now",props);
                }
            });

            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing uses the question's own URL and logs its own event, separate from
                    // the answer events.
                    String qUrl = question.getUrl();
                    AnAUtils.shareQuestionUrl(activity, qUrl);
                    Map<String, Object> props = new HashMap<>();
                    props.put("Location", "List Question Card");
                    AppUtils.trackWebEngageEvent("pg_plus_Share Question",props);
                }
            });



    }

    /**
     * The post screen gets the question id, owner id and card position, the question text with
     * HTML tags removed, and only the first image URL found in the HTML. Without a registered
     * listener the Intent is built and dropped.
     */
    private void openAnswerScreen(AskandAnswerExpertQuestionData question, boolean cameraKeyboard, int pos) {
        Intent intent = new Intent(activity, AnAPostActivity.class);
        intent.putExtra("questionId_addanswer", question.getId());
        intent.putExtra("is_answer", true);
        intent.putExtra("QUES_OWNER_ID", question.getUserId());
        intent.putExtra("openCamera", cameraKeyboard);
        intent.putExtra("position", pos);
        intent.putExtra("question_data", CommonUtils.removeHTMLTags(question.getHtml()));
        ArrayList<String> uris = CommonUtils.parseImageTag(question.getHtml());
        if (uris.size() > 0) {
            String url = uris.get(0);
            intent.putExtra("ques_img_uri", url);
        }
        if (addAnswerClickListener != null) addAnswerClickListener.onClickAddAnswer(intent);
    }

    private void showUserDetail(QuestionItemViewHolder holder, final AskandAnswerExpertQuestionData data) {
        // Name resolution: a missing user or empty full name gives "Mn User"; "..." is removed,
        // and a name that was only "..." becomes "User " plus the id; any other name has its first
        // letter capitalised.
        String userId = data.getUserId();
        AskandAnswerUserData userData = userDataMap.get(userId);


        String cs = "Mn User";
        if (userData != null && !TextUtils.isEmpty(userData.getUserFullName())) {
            cs = userData.getUserFullName();
        }
        String utname = cs.replace("...", "");
        if (TextUtils.isEmpty(utname)) {
            utname = "User " + userId;
        } else {
            utname = AppUtils.makeFirstCharCapital(utname);
        }
        holder.tvName.setText(utname);
        // Cleared first so a recycled holder does not show the previous author's picture while the
        // new one loads.
        holder.ivProfilePic.setImageDrawable(null);

        // A missing URL or one ending in "/76.jpg" is shown as the coloured initials tile instead
        // of a loaded picture.
        if (userData != null && userData.getUserImageUrl() != null && !userData.getUserImageUrl().endsWith("/76.jpg")) {
            holder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            holder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            holder.ivProfilePic.setVisibility(View.VISIBLE);
            holder.ivNameInitial.setVisibility(View.GONE);
            holder.ivProfilePic.setImageUrl(userData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            holder.ivProfilePic.setVisibility(View.GONE);
            holder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(utname);
            // utname is never empty by this point, so charAt(0) always has a character to draw.
            TextDrawable drawable = builder.buildRect("" + utname.charAt(0), color);

            holder.ivNameInitial.setImageDrawable(drawable);
        }
        // Subtitle joins the subject name and the time text derived from the last-asked value,
        // e.g. "Physics, " followed by that interval.
        String subtext = data.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(data.getLastAsked());
        holder.tvTimeStamp.setText(subtext);
    }

    private void showQuestion(QuestionItemViewHolder holder, final AskandAnswerExpertQuestionData question) {
        // Three cases: empty HTML, HTML containing an image tag, and text-only HTML, which is
        // stripped of tags, decoded and capitalised.
        String html = question.getHtml();
        // Empty html clears the text and hides the image; the click listener is still set.
        if (TextUtils.isEmpty(html)) {
            holder.tvQuestion.setText("");
            holder.questionImage.setVisibility(View.GONE);
        } else if (html.contains("<img")) {
            // split[0] is the text before the first image tag, e.g. "What is x? <img src=...>"
            // leaves "What is x? "; it is shown only when it has no src attribute of its own.
            String[] split = html.split("<img");
            if (!split[0].contains("src=\"")) {
                String s = CommonUtils.removeHTMLTags(split[0]);
                holder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(s.trim()).toString()));
            }
            ArrayList<String> uris = CommonUtils.parseImageTag(html);
            if (uris.size() > 0) {
                String url = uris.get(0);
                // The panorama placeholder is shown centred until the image loader replaces it
                // with the URL's image.
                holder.questionImage.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                holder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                holder.questionImage.setVisibility(View.VISIBLE);

                holder.questionImage.setImageUrl(url, QuavodorApplication.getInstance().getImageLoader());
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }
        } else {
            String s = CommonUtils.removeHTMLTags(html);
            holder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(s.trim()).toString()));
            holder.questionImage.setVisibility(View.GONE);
        }


        // Tapping anywhere in the question area opens the detail screen, whichever of the three
        // cases drew the text.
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

    /**
     * Called by the host after a page has been appended, re-arming the scroll trigger.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Lets the host block the scroll trigger while it starts a load itself.
     */
    public void setIsLoading() {
        loading = true;
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Later data overwrites earlier entries with the same user id; a null argument changes
     * nothing.
     */
    public void setAnAInitData(AskandAnswerInitData initData) {
        if (initData != null) {
            this.userDataMap.putAll(initData.getUsersMap());
        }
    }

    /**
     * Receives a fully prepared Intent for the answer screen and decides how to start it.
     */
    public interface AddAnswerClickListener {
        void onClickAddAnswer(Intent intent);
    }

    /**
     * Looks up each card view once at creation so binding only sets values.
     */
    public static class QuestionItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivExpertSeal;
        public TextView tvName;
        public TextView tvTimeStamp;
        public TextView tvQuestion;
        public FeedImageView questionImage;
        public TextView tvQuestionMeta;
        public Button btnAnswerNow;
        public Button btnShare;
        public RelativeLayout write_answer_layout;
        public ImageView camera_icon;
        public CircleImageView ivProfilePic;
        public CircleImageView ivNameInitial;
        public LinearLayout ll_question_container;
        public View expert_indicator;
        /**
         * Shown only for the user's own paid questions, as decided by setUpCheckStatus.
         */
        public TextView btnCheckStatus;

        public QuestionItemViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) v.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) v.findViewById(R.id.tvQuestionMeta);
            write_answer_layout = (RelativeLayout) v.findViewById(R.id.write_answer_layout);
            btnAnswerNow = (Button) v.findViewById(R.id.btnAnswerNow);
            btnShare = (Button) v.findViewById(R.id.btnShare);
            camera_icon = (ImageView) v.findViewById(R.id.camera_icon);
            questionImage = (FeedImageView) v.findViewById(R.id.questionImage);
            ivProfilePic = (CircleImageView) v.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) v.findViewById(R.id.ivNameInitial);
            ll_question_container = (LinearLayout) v.findViewById(R.id.ll_question_container);
            expert_indicator = v.findViewById(R.id.expert_indicator);
            ivExpertSeal = (ImageView) v.findViewById(R.id.ivExpertSeal);
            btnCheckStatus = (TextView) v.findViewById(R.id.btnCheckStatus);
        }

    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Shared by both scroll listeners and the setLoaded/setIsLoading pair; loading starts false,
     * so the first scroll near the end can fire.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
}
