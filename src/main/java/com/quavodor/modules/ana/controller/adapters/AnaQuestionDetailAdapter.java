/*
 * Fills the question detail list with four kinds of cards: the question, its answers, a prompt to
 * add an answer, and popular questions, chosen per row from the card object each list item
 * carries. onCreateViewHolder inflates the layout for a view type, and onBindViewHolder casts both
 * the holder and the list item to the matching types before handing them to a bind method, which
 * fills name, text, image and vote views and routes taps to the hosting AnaQuestionDetailActivity.
 * When the activity finishes a vote, flag or answer-time request, it can call
 * updateLikeUnlikeAnswer, updateFlagView or updateAnswerTime, which change the shared list item
 * and ask for a rebind. Answer HTML is rendered with an image getter that downloads missing images
 * on background tasks into a static cache. Because the click handlers cast the context, it must be
 * an AnaQuestionDetailActivity.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.application.widgets.ColorGenerator;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.application.widgets.TextDrawable;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity.AnaCardType;
import com.quavodor.modules.ana.controller.activities.WebViewActivity;
import com.quavodor.modules.ana.model.data.AddAnswerCard;
import com.quavodor.modules.ana.model.data.AnaCardTypeData;
import com.quavodor.modules.ana.model.data.AnswerCard;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.ana.model.data.PopularQuesUserFilterData;
import com.quavodor.modules.ana.model.data.PopularQuestionCard;
import com.quavodor.modules.ana.model.data.QuestionCard;
import com.quavodor.modules.ana.utils.AnAUtils;
import com.quavodor.modules.ana.utils.CharsPerLineUtil;
import com.quavodor.modules.ana.utils.EllipsizingTextView;
import com.quavodor.modules.ana.utils.InitListener;
import com.quavodor.modules.ana.utils.TextMetaResults;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnaQuestionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String ELLIPSIS2 = "...<font color = '#4476b1'>(more)</font>";

    /**
     * Hosting screen. Click handlers cast it to AnaQuestionDetailActivity, BaseActivity or
     * Activity, so passing any other context fails at the first tap or bind that casts it.
     */
    private Context context;
    /**
     * The caller's own list is stored, not a copy. Rows are cast by view type, so each position
     * must hold the data class its card type promises, and updateAnswerTime expects the question
     * at index 0.
     */
    private ArrayList<AnaCardTypeData> questionDetailDataList;
    /**
     * Read once in the constructor from the question's answer list. Later additions to that list
     * are not reflected, so the question meta and answer titles keep showing the count from when
     * the adapter was built.
     */
    private int answerCount;
    private AskandAnswerInitData askandAnswerInitData;
    /**
     * Looks up the profile (name and image URL) by user id for the question and answer cards.
     * Popular questions carry their own name and image instead.
     */
    private Map<String, AskandAnswerUserData> userMap;

    /**
     * Position to already-rendered answer text. setAnswerData uses a stored entry in place of
     * parsing the HTML again. Keys are adapter positions, so an entry follows the slot and not the
     * item if rows move.
     */
    public HashMap<Integer, Spanned> hashMapElicpseText=new HashMap<Integer, Spanned>();
    /**
     * Static, so downloaded images are shared by every adapter instance and outlive this one. Keys
     * are absolute URLs after the host prefix is added in getImageHTML.
     */
    public static HashMap<String, Drawable> hashMapImages=new HashMap<String, Drawable>();
    /**
     * Chooses the background color of the letter avatar from the display name passed to getColor.
     */
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    /**
     * Configured once in the constructor. Each avatar fallback calls buildRect with the first
     * letter of a name.
     */
    private TextDrawable.IShapeBuilder builder;

    /**
     * Needs init data whose question data has a non-null answers list, or the answer count line
     * throws NullPointerException.
     */
    public AnaQuestionDetailAdapter(Context context, AskandAnswerInitData askandAnswerInitData, ArrayList<AnaCardTypeData> questionDetailDataList) {
        this.context = context;
        this.questionDetailDataList = questionDetailDataList;
        this.askandAnswerInitData = askandAnswerInitData;
        this.answerCount = this.askandAnswerInitData.getAskandAnswerExpertQuestionData().getAnswersList().size();
        this.userMap = this.askandAnswerInitData.getUsersMap();
        // Hands this adapter's per-position text map to EllipsizingTextView through its static
        // setter, so each new adapter replaces the map given by the previous one.
        EllipsizingTextView.setHashMap(hashMapElicpseText);
        // The letter avatar is sized to 36dp square, converted to pixels with this context's
        // display metrics, and drawn in bold.
        builder = TextDrawable.builder()
                .beginConfig()
                .width(AppUtils.convertDpToPixel(36,context))
                .height(AppUtils.convertDpToPixel(36,context))
                .bold()
                .endConfig();
    }

    /**
     * Views of the question card, found once when the layout is inflated and reused on every
     * rebind of that holder.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgvBack;
        private CircleImageView ivProfilePic;
        private CircleImageView ivNameInitial;
        private TextView tvName;
        private TextView tvTimeStamp;
        private TextView tvQuestion;
        private FeedImageView questionImage;
        private TextView tvQuestionMeta;
        private Button btnAnswerNow;
        private Button btnShare;
        private TextView tvOpenThread;
        private CardView cardViewQuestion;
        private ImageView ivExpertSeal;
        private ImageView ivFlag;
        private LinearLayout answerTimeLayout;
        private TextView answeredIn;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            imgvBack = (ImageView) itemView.findViewById(R.id.imgvBack);
            ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) itemView.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) itemView.findViewById(R.id.tvQuestion);
            questionImage = (FeedImageView) itemView.findViewById(R.id.questionImage);
            tvQuestionMeta =(TextView) itemView.findViewById(R.id.tvQuestionMeta);
            btnAnswerNow = (Button) itemView.findViewById(R.id.btnAnswerNow);
            btnShare = (Button) itemView.findViewById(R.id.btnShare);
            tvOpenThread = (TextView) itemView.findViewById(R.id.tvOpenThread);
            cardViewQuestion = (CardView) itemView.findViewById(R.id.cardViewQuestion);
            ivExpertSeal =(ImageView) itemView.findViewById(R.id.ivExpertSeal);
            ivFlag = (ImageView) itemView.findViewById(R.id.ivFlag);
            answerTimeLayout = (LinearLayout) itemView.findViewById(R.id.answerTimeLayout);
            answeredIn = (TextView) itemView.findViewById(R.id.answeredIn);
        }
    }

    /**
     * Views of one answer card. Vote buttons come in pairs, grey and green for up and grey and red
     * for down, and setLikedView and setUnLikedView show exactly one button of each pair. cardView
     * is the whole item view and serves as the tap target that opens the full answer.
     */
    public static class AnswerViewHolder extends RecyclerView.ViewHolder{
        private View cardView;
        private TextView tvName;
        private TextView tvTimeStamp;
        private CircleImageView ivProfilePic;
        private CircleImageView ivNameInitial;
        private TextView tvAnswer;
        private TextView tvAnswerMeta;
        private ProgressBar anserLoad_progressBar;
        private TextView btnUpVoteGrey;
        private TextView btnUpVoteGreen;
        private TextView btnDownVoteGrey;
        private TextView btnDownVoteRed;
        private LinearLayout llAnswerTitle;
        private TextView tvAnswerTitle;
        private View expert_indicator;
        private ImageView ivExpertSeal;
        private ImageView ivFlag;
        private ImageView ivReadMore;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) itemView.findViewById(R.id.tvTimeStamp);
            ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            tvAnswer = (TextView) itemView.findViewById(R.id.tvAnswer);
            tvAnswerMeta = (TextView) itemView.findViewById(R.id.tvAnswerMeta);
            anserLoad_progressBar=(ProgressBar)itemView.findViewById(R.id.anserLoad_progressBar);
            btnUpVoteGrey = (TextView) itemView.findViewById(R.id.btnUpVoteGrey);
            btnUpVoteGreen = (TextView) itemView.findViewById(R.id.btnUpVoteGreen);
            btnDownVoteGrey = (TextView) itemView.findViewById(R.id.btnDownVoteGrey);
            btnDownVoteRed = (TextView) itemView.findViewById(R.id.btnDownVoteRed);
            llAnswerTitle = (LinearLayout) itemView.findViewById(R.id.llAnswerTitle);
            tvAnswerTitle =(TextView) itemView.findViewById(R.id.tvAnswerTitle);
            expert_indicator = itemView.findViewById(R.id.expert_indicator);
            ivExpertSeal =(ImageView) itemView.findViewById(R.id.ivExpertSeal);
            ivFlag = (ImageView) itemView.findViewById(R.id.ivFlag);
            ivReadMore = (ImageView) itemView.findViewById(R.id.ivReadMore);
        }
    }

    /**
     * Views of the prompt card that invites the current user to answer. cardView is the whole item
     * view, and write_answer_layout, camera_icon and the card all open the answer editor.
     */
    public static class AddAnswerViewHolder extends RecyclerView.ViewHolder{
        private View cardView;
        private TextView tvName;
        private CircleImageView ivProfilePic;
        private CircleImageView ivNameInitial;
        private LinearLayout llAnswerTitle;
        private TextView tvAnswerTitle;
        public RelativeLayout write_answer_layout;
        private Button btnAnswerNow;
        private ImageView camera_icon;

        public AddAnswerViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            llAnswerTitle = (LinearLayout) itemView.findViewById(R.id.llAnswerTitle);
            tvAnswerTitle =(TextView) itemView.findViewById(R.id.tvAnswerTitle);
            write_answer_layout = (RelativeLayout) itemView.findViewById(R.id.write_answer_layout);
            camera_icon = (ImageView) itemView.findViewById(R.id.camera_icon);
        }
    }

    /**
     * Views of one popular-question card. The header row is found by the llAnswerTitle id and its
     * label by tvSimilarQuesTitle, and cvSimilarQCard is the card whose margins change with the
     * header.
     */
    public static class PopularQuestionItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvTimeStamp;
        public TextView tvQuestion;
        public TextView tvQuestionMeta;
        public RelativeLayout write_answer_layout;
        public Button btnAnswerNow;
        public Button btnShare;
        public ImageView camera_icon;
        public FeedImageView questionImage;
        public CircleImageView ivProfilePic;
        public CircleImageView ivNameInitial;
        public LinearLayout ll_question_container;
        public View expert_indicator;
        public ImageView ivExpertSeal;
        public LinearLayout llPopularQuesTitle;
        public TextView tvPopularQuesTitle;
        private CardView cvSimilarQCard;

        public PopularQuestionItemViewHolder(final View itemView) {
            super(itemView);

            this.tvName = (TextView) itemView.findViewById(R.id.tvName);
            this.tvTimeStamp = (TextView) itemView.findViewById(R.id.tvTimeStamp);
            this.tvQuestion = (TextView) itemView.findViewById(R.id.tvQuestion);
            this.tvQuestionMeta = (TextView) itemView.findViewById(R.id.tvQuestionMeta);
            this.write_answer_layout = itemView.findViewById(R.id.write_answer_layout);
            this.btnAnswerNow = (Button) itemView.findViewById(R.id.btnAnswerNow);
            this.btnShare = (Button) itemView.findViewById(R.id.btnShare);
            this.camera_icon = (ImageView) itemView.findViewById(R.id.camera_icon);
            this.questionImage = (FeedImageView) itemView.findViewById(R.id.questionImage);
            this.ivProfilePic = (CircleImageView) itemView.findViewById(R.id.ivProfilePic);
            this.ivNameInitial = (CircleImageView) itemView.findViewById(R.id.ivNameInitial);
            this.ll_question_container= (LinearLayout) itemView.findViewById(R.id.ll_question_container);
            this.expert_indicator=itemView.findViewById(R.id.expert_indicator);
            this.ivExpertSeal=(ImageView)itemView.findViewById(R.id.ivExpertSeal);
            this.llPopularQuesTitle = (LinearLayout) itemView.findViewById(R.id.llAnswerTitle);
            this.tvPopularQuesTitle =(TextView) itemView.findViewById(R.id.tvSimilarQuesTitle);
            cvSimilarQCard = (CardView) itemView.findViewById(R.id.cvSimilarQCard);
        }
    }

    // View types: 0 question, 1 answer, 2 add answer, 3 popular question
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type that matches no case leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case AnaCardType.QUESTION:
                // Each layout is inflated with attachToRoot false, so the RecyclerView attaches
                // the view itself when it places it.
                View questionCardView = LayoutInflater.from(context).inflate(R.layout.view_ana_question_card, parent, false);
                holder = new QuestionViewHolder(questionCardView);
                break;
            case AnaCardType.ANSWER:
                View answerCardView = LayoutInflater.from(context).inflate(R.layout.view_ana_answer_card, parent, false);
                holder = new AnswerViewHolder(answerCardView);
                break;
            case AnaCardType.ADD_ANSWER:
                View addAnswerCardView = LayoutInflater.from(context).inflate(R.layout.view_ana_add_answer_card, parent, false);
                holder = new AddAnswerViewHolder(addAnswerCardView);
                break;
            case AnaCardType.POPULAR_QUESTIONS:
                View popularQuestionCardView = LayoutInflater.from(context).inflate(R.layout.view_ana_popular_question, parent, false);
                holder = new PopularQuestionItemViewHolder(popularQuestionCardView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same getItemViewType value that chose the layout in onCreateViewHolder, so each
        // cast below matches the holder class created for that type.
        switch (getItemViewType(position)){
            case AnaCardType.QUESTION:
                bindQuestionViewHolder((QuestionViewHolder) holder, position);
                break;
            case AnaCardType.ANSWER:
                bindAnswerViewHolder((AnswerViewHolder) holder, position);
                break;
            case AnaCardType.ADD_ANSWER:
                bindAddAnswerViewholder((AddAnswerViewHolder)holder);
                break;
            case AnaCardType.POPULAR_QUESTIONS:
                bindPopularQuestionViewholder((PopularQuestionItemViewHolder) holder, position);
                break;
        }
    }

    /**
     * Rows typed as QUESTION, including the fallback in getItemViewType, must hold
     * AskandAnswerExpertQuestionData, or this cast throws ClassCastException.
     */
    private void bindQuestionViewHolder(QuestionViewHolder holder, final int position) {
        final AskandAnswerExpertQuestionData questionData = (AskandAnswerExpertQuestionData) questionDetailDataList.get(position);
        setQuestionData(questionData, holder);

        // The back arrow on the question card closes the detail screen.
        holder.imgvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnaQuestionDetailActivity) context).finish();
            }
        });

        // Asks the activity to start adding an answer, then logs an analytics event tagged with
        // the card location.
        holder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnaQuestionDetailActivity)context).onClickAddAnswer(v);
                Map<String, Object> eventPostParams = new HashMap<>();
                eventPostParams.put("Location","Question Details Card");
                AppUtils.trackWebEngageEvent("pg_plus_Answer Now",eventPostParams);
            }
        });

        // Sharing goes through the activity with the question's URL, followed by an analytics
        // event for the same location.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnaQuestionDetailActivity)context).onClickShare(questionData.getUrl());
                Map<String, Object> params = new HashMap<>();
                params.put("Location","Question Details Card");
                AppUtils.trackWebEngageEvent("pg_plus_Share Question",params);
            }
        });

        // Reports the question to the activity with type "1" and this position, the same pair
        // updateFlagView takes to mark the question as flagged.
        holder.ivFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AnaQuestionDetailActivity)context).showFlagPostAlert("",context.getResources().getString(R.string.FLAG_TITLE),position,"1",questionData.getId());
            }
        });

        // For a thread that is not open, answering is replaced by the closed-thread label and
        // expert seal, and the flag is hidden. Only the flag is switched back in the else branch.
        if (!((AnaQuestionDetailActivity) context).isOpenThread(askandAnswerInitData)){
            holder.btnAnswerNow.setVisibility(View.GONE);
            holder.tvOpenThread.setVisibility(View.VISIBLE);
            holder.ivExpertSeal.setVisibility(View.VISIBLE);
            holder.ivFlag.setVisibility(View.GONE);
        }


        else{
            holder.ivFlag.setVisibility(View.VISIBLE);
        }

        // Called after the branch above because setFlagViewVisibility only looks for the user's id
        // when the flag is visible, so a flag hidden here stays hidden.
        setFlagViewVisibility(holder.ivFlag, questionData.getNoOfInappAttempt(),"1");
    }

    /**
     * Rows typed as ANSWER must hold AskandAnswerExpertAnswerData. The holder and position are
     * captured by the click handlers below, which report the position back to the activity.
     */
    private void bindAnswerViewHolder(final AnswerViewHolder holder, final int position) {
        final AskandAnswerExpertAnswerData answerData = (AskandAnswerExpertAnswerData) questionDetailDataList.get(position);
        setAnswerProfileData(holder, answerData);
        setAnswerData(position,answerData, holder);

        int index = position - 1;
        // Chooses green or grey up-vote and red or grey down-vote from whether the current user id
        // is in the answer's liked and unliked lists.
        setLikedView(holder, index, answerData);
        setUnLikedView(holder, index, answerData);

        // Reports the answer with type "0", which updateFlagView uses to cast the row as an
        // answer.
        holder.ivFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AnaQuestionDetailActivity)context).showFlagPostAlert("",context.getResources().getString(R.string.FLAG_TITLE),position,"0",answerData.getId());
            }
        });

        // Either flag equal to "1" marks the answer as expert. For example, isExpert "0" and
        // hasExpertUp "1" still shows the seal and indicator and hides the flag. Empty or null
        // values count as not expert.
        if((!TextUtils.isEmpty(answerData.getIsExpert()) && answerData.getIsExpert().equals("1") ) || (!TextUtils.isEmpty(answerData.getHasExpertUp()) && answerData.getHasExpertUp().equals("1"))){
            holder.ivExpertSeal.setVisibility(View.VISIBLE);
            holder.expert_indicator.setVisibility(View.VISIBLE);
            holder.ivFlag.setVisibility(View.GONE);


        }else{
            holder.ivExpertSeal.setVisibility(View.GONE);
            holder.expert_indicator.setVisibility(View.GONE);
            holder.ivFlag.setVisibility(View.VISIBLE);
        }
        // Runs after the expert check, so an expert answer's hidden flag is left hidden and only a
        // visible flag can turn red.
        setFlagViewVisibility(holder.ivFlag, answerData.getNoOfInappAttempt(),"0");

        // The answer-count header row appears only on items that ask for it.
        if(answerData.isShowHeader()){
            holder.llAnswerTitle.setVisibility(View.VISIBLE);
        }else {
            holder.llAnswerTitle.setVisibility(View.GONE);
        }

        // Grey down-vote is shown only when the user has not down-voted, so the value is normally
        // -1. It becomes 0 only if the list already holds the user id.
        holder.btnDownVoteGrey.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Offline: shows a toast and returns before disabling the button, so nothing is
                // sent and the button stays tappable.
                if(!AppUtils.isInternetConnected(context)){
                    ((BaseActivity)context).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                ArrayList<String> unlikedList = answerData.getUnLikedList();
                int unlikeValue = -1;
                if (unlikedList != null && unlikedList.contains(AnAUtils.getUserId())) {
                    unlikeValue =0;
                }
                // Disabled before the request to block repeat taps. updateLikeUnlikeAnswer
                // re-enables the TextView passed to it. Integer.parseInt on the answer id throws
                // NumberFormatException for a non-numeric id, and nothing here catches it.
                holder.btnDownVoteGrey.setClickable(false);
                ((AnaQuestionDetailActivity) context).likeUnlikeQna("UnLike", unlikeValue, Integer.parseInt(answerData.getId()), position, "0", holder.btnDownVoteGrey);


                // The analytics block is wrapped so that a failure while building the event is
                // only logged and does not affect the vote request already sent.
                try {
                    Map<String, Object> eventRatedLiked = new HashMap<>();
                    eventRatedLiked.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getUserId()
                    );
                    eventRatedLiked.put("Answer ID", answerData.getId());
                    if(!TextUtils.isEmpty(answerData.getUserId())) {
                        eventRatedLiked.put("AnswererUserId", answerData.getUserId());
                    }
                    String answerText = AnAUtils.getAnswerData(answerData, false);
                    answerText = answerText.replace("\\", "");
                    if (!TextUtils.isEmpty(answerText)) {
                        String text = CommonUtils.removeHTMLTags(answerText);
                        // Text longer than 99 characters is cut with substring(0, 98), keeping 98
                        // characters. For example, a 150-character answer sends its first 98
                        // characters, while a 99-character one is sent whole after trimming.
                        int allowedChars = 99;
                        String subText = null;
                        if (text.length() > allowedChars) {
                            subText = text.substring(0, (allowedChars - 1));
                            eventRatedLiked.put("Answer Text", subText);
                        } else {
                            eventRatedLiked.put("Answer Text", text.trim());
                        }
                    }

                    eventRatedLiked.put("Rating", "Rated Down");
                    AppUtils.trackWebEngageEvent("pg_plus_Rated Answer", eventRatedLiked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Red down-vote is shown only when the user id is already in the unliked list, so this
        // normally sends 0. Unlike the grey button, it logs no analytics event and is disabled
        // after the call.
        holder.btnDownVoteRed.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!AppUtils.isInternetConnected(context)){
                    ((BaseActivity)context).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                ArrayList<String> unlikedList = answerData.getUnLikedList();
                int unlikeValue = -1;
                if (unlikedList != null && unlikedList.contains(AnAUtils.getUserId())) {
                    unlikeValue =0;
                }
                ((AnaQuestionDetailActivity) context).likeUnlikeQna("UnLike", unlikeValue, Integer.parseInt(answerData.getId()), position, "0", holder.btnDownVoteRed);
                holder.btnDownVoteRed.setClickable(false);
            }
        });

        // Grey up-vote sends 1, or 0 if the liked list already holds the user id. The button stays
        // disabled until updateLikeUnlikeAnswer runs.
        holder.btnUpVoteGrey.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!AppUtils.isInternetConnected(context)){
                    ((BaseActivity)context).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }

                ArrayList<String> likedList = answerData.getLikedList();
                int likeValue = 1;
                if (likedList != null && likedList.contains(AnAUtils.getUserId())) {
                    likeValue =0;
                }
                ((AnaQuestionDetailActivity) context).likeUnlikeQna("Like", likeValue, Integer.parseInt(answerData.getId()), position, "0", holder.btnUpVoteGrey);

                holder.btnUpVoteGrey.setClickable(false);
                // Builds the same analytics payload as the down-vote handler, with the rating set
                // to up, and only logs any failure.
                try {
                    Map<String, Object> eventRatedLiked = new HashMap<>();
                    eventRatedLiked.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getUserId()
                    );
                    eventRatedLiked.put("Answer ID", answerData.getId());
                    if(!TextUtils.isEmpty(answerData.getUserId())) {
                        eventRatedLiked.put("AnswererUserId", answerData.getUserId());
                    }
                    String answerText = AnAUtils.getAnswerData(answerData, false);
                    answerText = answerText.replace("\\", "");
                    if (!TextUtils.isEmpty(answerText)) {
                        String text = CommonUtils.removeHTMLTags(answerText);
                        int allowedChars = 99;
                        String subText = null;
                        if (text.length() > allowedChars) {
                            // Same cut as the down-vote event: over 99 characters keeps characters
                            // 0 to 97.
                            subText = text.substring(0, (allowedChars - 1));
                            eventRatedLiked.put("Answer Text", subText);

                        } else {
                            eventRatedLiked.put("Answer Text", text.trim());
                        }
                    }

                    eventRatedLiked.put("Rating", "Rated Up");
                    AppUtils.trackWebEngageEvent("pg_plus_Rated Answer", eventRatedLiked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Green is shown only when the user has already up-voted, so this normally sends 0. It
        // logs no analytics event.
        holder.btnUpVoteGreen.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!AppUtils.isInternetConnected(context)){
                    ((BaseActivity)context).showShortToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                ArrayList<String> likedList = answerData.getLikedList();
                int likeValue = 1;
                if (likedList != null && likedList.contains(AnAUtils.getUserId())) {
                    likeValue =0;
                }
                ((AnaQuestionDetailActivity) context).likeUnlikeQna("Like", likeValue, Integer.parseInt(answerData.getId()), position, "0", holder.btnUpVoteGreen);
                holder.btnUpVoteGreen.setClickable(false);
            }
        });


        // Tapping the card or the text opens the full answer in a web view, with
        // WEBVIEW_ACTIVITY_REQUEST_CODE.
        // Previews use getAnswerData with false, and the full view uses true.
        holder.cardView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Backslashes are removed before the HTML is handed to the web view, matching how
                // the preview text is prepared.
                String answerText = AnAUtils.getAnswerData(answerData, true);
                answerText = answerText.replace("\\", "");
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webdata", answerText);
                // The header is the subject name plus the time since lastAsked, the same string
                // shown in the card's timestamp.
                intent.putExtra("webheaderdata",
                        answerData.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(answerData.getLastAsked()));
                ((Activity)context).startActivityForResult(intent, CommonConstants.WEBVIEW_ACTIVITY_REQUEST_CODE);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Repeats the card's action on the text view, so a tap landing on the text also opens the
        // full answer.
        holder.tvAnswer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String answerText = AnAUtils.getAnswerData(answerData, true);
                answerText = answerText.replace("\\", "");
                Intent intent = new Intent(context, WebViewActivity.class);
                String header =answerData.getSubjectName() + ", " +
                        CommonUtils.getAskedQuestionTimeInteval(answerData.getLastAsked());
                intent.putExtra("webdata", answerText);
                intent.putExtra("webheaderdata",header);
                ((Activity)context).startActivityForResult(intent, CommonConstants.WEBVIEW_ACTIVITY_REQUEST_CODE);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Rows typed as POPULAR_QUESTIONS must hold PopularQuesUserFilterData. Profile, text and
     * button setup come before the header and margin logic.
     */
    private void bindPopularQuestionViewholder(final PopularQuestionItemViewHolder holder, final int position) {
        final PopularQuesUserFilterData question = (PopularQuesUserFilterData)questionDetailDataList.get(position);
        setPopularQuestionProfileData(holder, question);
        setPopularQuestionData(holder, question, position);
        showPopularQuestionMeta(holder, question, position);

        holder.tvPopularQuesTitle.setText("Popular questions from this chapter");

        // Margins are set on every bind because a recycled holder keeps the previous row's layout
        // params. A header row gets 24dp above the card, and on 10-inch tablets both branches add
        // 100dp on each side. requestLayout applies the changed params.
        if(question.isShowHeader()){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.cvSimilarQCard.getLayoutParams();
            if (((AnaQuestionDetailActivity)context).checkIsTablet10Inch()) {
                lp.setMargins(AppUtils.convertDpToPixel(100.0F, context), AppUtils.convertDpToPixel(24.0F, context), AppUtils.convertDpToPixel(100.0F, context), 0) ;
            } else {
                lp.setMargins(0, AppUtils.convertDpToPixel(24.0F, context), 0, 0) ;
            }
            holder.cvSimilarQCard.requestLayout();
            holder.llPopularQuesTitle.setVisibility(View.VISIBLE);
        }else {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.cvSimilarQCard.getLayoutParams();
            if (((AnaQuestionDetailActivity)context).checkIsTablet10Inch()) {
                lp.setMargins(AppUtils.convertDpToPixel(100.0F, context), 0, AppUtils.convertDpToPixel(100.0F, context), 0) ;
            } else {
                lp.setMargins(0, 0, 0, 0) ;
            }
            holder.cvSimilarQCard.requestLayout();
            holder.llPopularQuesTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every row of the shared list, whatever its card type.
        return questionDetailDataList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The view type is the number stored on the item's card object. Items with any other card
        // object fall back to QUESTION and are bound as a question card.
        if(questionDetailDataList.get(position).getCardType() instanceof QuestionCard) {
            // Each branch casts to the card class it just tested and returns the number that card
            // stores.
            return ((QuestionCard) questionDetailDataList.get(position).getCardType()).getCardType();
        } else if (questionDetailDataList.get(position).getCardType() instanceof AnswerCard){
            return ((AnswerCard) questionDetailDataList.get(position).getCardType()).getCardType();
        } else if(questionDetailDataList.get(position).getCardType() instanceof AddAnswerCard){
            return ((AddAnswerCard) questionDetailDataList.get(position).getCardType()).getCardType();
        } else if(questionDetailDataList.get(position).getCardType() instanceof PopularQuestionCard) {
            return ((PopularQuestionCard) questionDetailDataList.get(position).getCardType()).getCardType();
        } else {
            return AnaCardType.QUESTION;
        }
    }

    private void openOtherUsersProfile(int id){
    }

    /**
     * Fills the answer time, profile, question text, first image and answer count. The answer-time
     * row depends on a value that updateAnswerTime can set later.
     */
    private void setQuestionData(AskandAnswerExpertQuestionData question, final QuestionViewHolder holder) {

        // A null answer time hides the row. A non-null one, such as "2 hours", shows "Answered In
        // 2 hours".
        if(question.getAnswerTime() != null){
            holder.answerTimeLayout.setVisibility(View.VISIBLE);
            holder.answeredIn.setText("Answered In " + question.getAnswerTime());
        }else {
            holder.answerTimeLayout.setVisibility(View.GONE);
        }

        setQuestionProfileData(question, holder);
        String questionHtml = question.getHtml();
        // For HTML containing an image tag, arr[0] is the text before the first "<img". It is
        // shown only when it holds no src attribute. For example, "Solve this <img src=...>" shows
        // "Solve this".
        if(questionHtml.contains("<img")){
            String[] arr = questionHtml.split("<img");
            if(!arr[0].contains("src=\"")){
                holder.tvQuestion.setVisibility(View.VISIBLE);
                String str = CommonUtils.removeHTMLTags(arr[0]);
                holder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(str.trim()).toString()));
            }
            // All image URLs are parsed from the full HTML. Only the first is drawn on the card,
            // and the whole list goes to the image viewer.
            final ArrayList<String> imageUrls = CommonUtils.parseImageTag(questionHtml);
            if(imageUrls.size() > 0){
                // Converts the dimension from pixels back to dp and then to pixels again for
                // applyCustomMaxHeight. For example, 384px at density 2.0 gives 192, which is
                // converted back to 384px.
                float dimen = context.getResources().getDimension(R.dimen.mn_192dp)/context.getResources().getDisplayMetrics().density;
                holder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel(dimen, context));
                //set placeholder scaletype
                holder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                // The placeholder icon, drawn with CENTER scaling, stays in view until the image
                // loader delivers the first URL.
                holder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                holder.cardViewQuestion.setVisibility(View.VISIBLE);
                holder.questionImage.setImageUrl(imageUrls.get(0), QuavodorApplication.getInstance().getImageLoader());
                // Tapping the image opens the image viewer with every URL under the "imageUrls"
                // key, not just the one displayed.
                holder.questionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putStringArrayList("imageUrls", imageUrls);
                        ((BaseActivity)context).openActivity(ImageViewerActivity.class, params);
                    }
                });
            }else{
                holder.cardViewQuestion.setVisibility(View.GONE);
            }
        }else{
            // Without images, tags are stripped, entities are decoded by Html.fromHtml, and the
            // text is trimmed and given a capital first letter. The image card is hidden.
            String str = CommonUtils.removeHTMLTags(questionHtml);
            holder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(str.trim()).toString()));
            holder.cardViewQuestion.setVisibility(View.GONE);
        }

        // Uses the plural resource so 1 and larger counts get the right wording. Zero hides the
        // meta line.
        if(answerCount > 0){
            String answerCountStr = context.getResources().getQuantityString(
                    R.plurals.answer_count, answerCount, answerCount);
            holder.tvQuestionMeta.setText(answerCountStr);
            holder.tvQuestionMeta.setVisibility(View.VISIBLE);
        } else{
            holder.tvQuestionMeta.setVisibility(View.GONE);
        }
    }

    /**
     * Answer author name: full name from userMap, else the fixed default. Any "..." is removed,
     * and an empty result becomes "User " plus the id. For example, a stored full name of "..."
     * becomes "" and then "User 42". The name is never empty afterwards, so charAt(0) below has a
     * character to use.
     */
    private void setAnswerProfileData(AnswerViewHolder holder, AskandAnswerExpertAnswerData answerData) {
        final String userId = answerData.getUserId();
        AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
        String name = "Mn User";
        if(askandAnswerUserData != null && !TextUtils.isEmpty(askandAnswerUserData.getUserFullName())){
            name = askandAnswerUserData.getUserFullName();
        }
        name = name.replace("...","");
        if(TextUtils.isEmpty(name)){
            name = "User " + userId;
        } else{
            name = AppUtils.makeFirstCharCapital(name);
        }
        holder.tvName.setText(name);

        // A photo is used when the user has a non-null image URL that does not end with the fixed
        // suffix. Otherwise the first letter of the name is drawn on a color chosen from the name.
        if(askandAnswerUserData != null && askandAnswerUserData.getUserImageUrl() != null && !askandAnswerUserData.getUserImageUrl().endsWith("/76.jpg")) {
            holder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            holder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            holder .ivProfilePic.setVisibility(View.VISIBLE);
            holder.ivNameInitial.setVisibility(View.GONE);
            holder.ivProfilePic.setImageUrl(askandAnswerUserData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            holder.ivProfilePic.setVisibility(View.GONE);
            holder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(name);
            TextDrawable textDrawable = builder.buildRect(name.charAt(0)
                            + "", color);
            holder.ivNameInitial.setImageDrawable(textDrawable);
        }

        // The photo, letter avatar and name all call the same profile handler with the author id
        // parsed by AppUtils.parseInt.
        holder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });

        holder.ivNameInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        // Timestamp line: subject name, a comma, then the time since lastAsked.
        holder.tvTimeStamp.setText(answerData.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(answerData.getLastAsked()));
    }

    /**
     * Same name, avatar and timestamp rules as setAnswerProfileData, but for the question author,
     * and the photo's drawable is cleared first.
     */
    private void setQuestionProfileData(AskandAnswerExpertQuestionData question, final QuestionViewHolder holder) {
        final String userId = question.getUserId();
        AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
        String name = "Mn User";
        if(askandAnswerUserData != null && !TextUtils.isEmpty(askandAnswerUserData.getUserFullName())){
            name = askandAnswerUserData.getUserFullName();
        }
        name = name.replace("...","");
        if(TextUtils.isEmpty(name)){
            name = "User " + userId;
        } else{
            name = AppUtils.makeFirstCharCapital(name);
        }
        holder.tvName.setText(name);
        // Clears the drawable left from an earlier bind before choosing between photo and letter
        // avatar.
        holder.ivProfilePic.setImageDrawable(null);

        if(askandAnswerUserData != null && askandAnswerUserData.getUserImageUrl() != null && !askandAnswerUserData.getUserImageUrl().endsWith("/76.jpg")) {
            holder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            holder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            holder .ivProfilePic.setVisibility(View.VISIBLE);
            holder.ivNameInitial.setVisibility(View.GONE);
            holder.ivProfilePic.setImageUrl(askandAnswerUserData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            holder.ivProfilePic.setVisibility(View.GONE);
            holder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(name);
            TextDrawable textDrawable = builder.buildRect(name.charAt(0)
                            + "", color);
            holder.ivNameInitial.setImageDrawable(textDrawable);
        }

        holder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });

        holder.ivNameInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        holder.tvTimeStamp.setText(question.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked()));
    }

    /**
     * Same name and avatar rules, but the name and image URL come from the popular-question item
     * itself instead of userMap, and the timestamp uses the question's subject name.
     */
    private void setPopularQuestionProfileData(PopularQuestionItemViewHolder holder, PopularQuesUserFilterData question){
        final String userId = question.getUserId();
        String name = "Mn User";
        if(question != null && !TextUtils.isEmpty(question.getUserFullName())){
            name = question.getUserFullName();
        }
        name = name.replace("...","");
        if(TextUtils.isEmpty(name)){
            name = "User " + userId;
        } else{
            name = AppUtils.makeFirstCharCapital(name);
        }
        holder.tvName.setText(name);
        holder.ivProfilePic.setImageDrawable(null);

        if(question != null && question.getUserImage() != null && !question.getUserImage().endsWith("/76.jpg")) {
            holder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            holder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            holder .ivProfilePic.setVisibility(View.VISIBLE);
            holder.ivNameInitial.setVisibility(View.GONE);
            holder.ivProfilePic.setImageUrl(question.getUserImage(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            holder.ivProfilePic.setVisibility(View.GONE);
            holder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(name);
            TextDrawable textDrawable = builder.buildRect(name.charAt(0)
                            + "", color);
            holder.ivNameInitial.setImageDrawable(textDrawable);
        }

        holder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });

        holder.ivNameInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherUsersProfile(AppUtils.parseInt(userId, 0));
            }
        });
        holder.tvTimeStamp.setText(question.getQuestionSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked()));
    }

    /**
     * Sets the answer preview text, a layout-time check for the read-more icon, the position tag
     * used by image tasks, and the answer-count title.
     */
    private void setAnswerData(final int position, final AskandAnswerExpertAnswerData data, final AnswerViewHolder answerViewHolder) {
        // Runs once after the next layout, because the listener removes itself first. Read-more
        // shows when the text length exceeds characters per line times the usable lines. For
        // example, 40 characters per line with maxLines 5 and one line ignored allows 160, so a
        // 200-character text shows the icon. Failures only log and leave the icon unchanged.
        answerViewHolder.tvAnswer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                answerViewHolder.tvAnswer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    TextMetaResults textMetaResults = CharsPerLineUtil.getMaxCharsPerLine(answerViewHolder.tvAnswer);
                    boolean isReadMore = ((answerViewHolder.tvAnswer.getText().length()) > (textMetaResults.maxCharsPerLine * (answerViewHolder.tvAnswer.getMaxLines()-textMetaResults.noOfLineToIgnore)));
                    if (isReadMore) {
                        answerViewHolder.ivReadMore.setVisibility(View.VISIBLE);
                    } else {
                        answerViewHolder.ivReadMore.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tags the TextView with its position under the tvAnswer key. ImageGetterAsyncTask
        // compares this tag before replacing text, so a download finishing after the holder was
        // rebound to another row does not overwrite it.
        answerViewHolder.tvAnswer.setTag(R.id.tvAnswer, position);
        // A rendered text stored for this position replaces parsing, so images already drawn into
        // it are not requested again.
        if (hashMapElicpseText.get(position) != null) {
            Spanned spanned = hashMapElicpseText.get(position);
            answerViewHolder.tvAnswer.setText(spanned);
        } else {
            // The preview variant of the answer HTML is used here, and the full variant only in
            // the web view. Any image not in the static cache starts a download during parsing.
            String answerText = AnAUtils.getAnswerData(data, false);
            answerText = answerText.replace("\\", "");
            // The parsed text passes through noTrailingwhiteLines, and its result is cast back to
            // Spanned.
            final Spanned sp = (Spanned) AnAUtils.noTrailingwhiteLines(Html.fromHtml(answerText, getImageHTML(answerText, position, answerViewHolder.tvAnswer, answerViewHolder.anserLoad_progressBar), null));
            answerViewHolder.tvAnswer.setText(sp);
        }
        // Singular or plural title from the constructor count. For example, 1 gives "ANSWER (1)",
        // 3 gives "ANSWERS (3)", and 0 gives "ANSWER (0)".
        String aString = (answerCount > 1) ? "ANSWERS (" : "ANSWER (";
        String answerTitleStr = aString + answerCount + ")";
        answerViewHolder.tvAnswerTitle.setText(answerTitleStr);
    }

    /**
     * Uses the same split-on-image logic as setQuestionData, but shows or hides the image view
     * itself instead of a card, and has no image viewer tap. Tapping the text container opens the
     * detail screen for this question.
     */
    private void setPopularQuestionData(final PopularQuestionItemViewHolder viewHolder, PopularQuesUserFilterData question, final int position){
        final PopularQuesUserFilterData popularQuesUserFilterData=question;
        String questionHtml = popularQuesUserFilterData.getQuestionHtml();

        if (questionHtml.contains("<img")) {
            String[] arr = questionHtml.split("<img");
            // Text before the first image tag is shown only when it carries no src attribute.
            if (!arr[0].contains("src=\"")) {
                String str = CommonUtils.removeHTMLTags(arr[0]);
                viewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(str.trim()).toString()));
            }

            final ArrayList<String> imageUrls = CommonUtils
                    .parseImageTag(questionHtml);
            if (imageUrls.size() > 0) {

                // Same pixel-to-dp-to-pixel round trip as on the question card, so both cards cap
                // images at the same height.
                float dimen = context.getResources().getDimension(R.dimen.mn_192dp)/context.getResources().getDisplayMetrics().density;
                viewHolder.questionImage.applyCustomMaxHeight(AppUtils.convertDpToPixel(dimen, context));
                viewHolder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                viewHolder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                viewHolder.questionImage.setVisibility(View.VISIBLE);
                viewHolder.questionImage.setImageUrl(imageUrls.get(0),
                        QuavodorApplication.getInstance().getImageLoader());

            } else {
                viewHolder.questionImage.setVisibility(View.GONE);
            }
        } else {
            String str = CommonUtils.removeHTMLTags(questionHtml);
            viewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(str
                    .trim()).toString()));

            viewHolder.questionImage.setVisibility(View.GONE);
        }

        // Opens another detail screen for the popular question's id.
        viewHolder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionDetailScreen(popularQuesUserFilterData.getQuestionId());
            }
        });
    }

    /**
     * The InitListener here is the answer data. A null or empty liked list, or one without the
     * current user id, shows grey. A list containing the id shows green.
     */
    public void setLikedView(final AnswerViewHolder answerViewHolder, int position, InitListener initListener) {
        ArrayList<String> likedList = initListener.getLikedList();
        if(likedList != null && likedList.size() > 0){
            if(initListener.getLikedList().contains(AnAUtils.getUserId())){
                answerViewHolder.btnUpVoteGreen.setVisibility(View.VISIBLE);
                answerViewHolder.btnUpVoteGrey.setVisibility(View.GONE);
            }else{
                answerViewHolder.btnUpVoteGreen.setVisibility(View.GONE);
                answerViewHolder.btnUpVoteGrey.setVisibility(View.VISIBLE);
            }
        }else{
            answerViewHolder.btnUpVoteGreen.setVisibility(View.GONE);
            answerViewHolder.btnUpVoteGrey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the white icon for the question card (type "1") and light black for answers, then
     * re-enables taps. If the flag is visible and the attempts string is neither null nor the
     * literal "null", it is split on commas. For example, ",17" gives "" and "17", and user id
     * "17" matches, so the icon turns red and stops accepting taps.
     */
    public void setFlagViewVisibility(final ImageView imageView, String noOfAttempt, String type) {
        if(type.equals("1")){
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flag_white_24dp));
        }else{
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flag_light_black_24dp));

        }
        imageView.setClickable(true);
        // Only a flag that is already visible is checked, which leaves flags hidden for closed
        // threads and expert answers hidden.
        if (imageView.getVisibility() == View.VISIBLE && !(noOfAttempt == null) && !noOfAttempt.equalsIgnoreCase("null")) {
            String strArray[] = noOfAttempt.split(",");
                if (strArray.length > 0) {
                    for (int i = 0; i < strArray.length; i++) {
                        if (AnAUtils.getUserId().equalsIgnoreCase(strArray[i])) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flag_red_24dp));
                            imageView.setClickable(false);
                            break;
                        }
                    }
                }

        }
    }

    /**
     * Replaces the stored attempts string with a comma and the logged-in id, then rebinds the row
     * so setFlagViewVisibility reads the new string. Type "1" casts the row as the question, and
     * any other type as an answer.
     */
    public void updateFlagView(int position, String type) {
        if(type.equals("1")){
            AskandAnswerExpertQuestionData data = (AskandAnswerExpertQuestionData) questionDetailDataList.get(position);
            data.setNoOfInappAttempt("," + QuavodorApplication.getInstance().getLoggedInUserId());
        }else{
            AskandAnswerExpertAnswerData data = (AskandAnswerExpertAnswerData) questionDetailDataList.get(position);
            data.setNoOfInappAttempt("," + QuavodorApplication.getInstance().getLoggedInUserId());
        }
        notifyItemChanged(position);
    }

    /**
     * Mirror of setLikedView for down-votes: red when the unliked list contains the current user
     * id, grey when the list is null, empty or lacks it.
     */
    public void setUnLikedView(AnswerViewHolder answerViewHolder, int position, InitListener initListener) {
        ArrayList<String> unLikedList = initListener.getUnLikedList();
        if(unLikedList != null && unLikedList.size() > 0){
            if(initListener.getUnLikedList().contains(AnAUtils.getUserId())){
                answerViewHolder.btnDownVoteRed.setVisibility(View.VISIBLE);
                answerViewHolder.btnDownVoteGrey.setVisibility(View.GONE);
            }else{
                answerViewHolder.btnDownVoteRed.setVisibility(View.GONE);
                answerViewHolder.btnDownVoteGrey.setVisibility(View.VISIBLE);
            }
        }else{
            answerViewHolder.btnDownVoteRed.setVisibility(View.GONE);
            answerViewHolder.btnDownVoteGrey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Image getter for Html.fromHtml. A null source yields no drawable, and a source without
     * "http" gets a fixed host prefix. A cached drawable is returned at once. A missing one starts
     * a download task and returns null for now, and that task later parses the text again with a
     * new getter.
     */
    public Html.ImageGetter getImageHTML(final String data, final int position, final TextView textView, final ProgressBar progressBar){
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (source == null) {
                    return null;
                } else
                if (!source.contains("http")) {
                    source = "http://www.studyportal.example" + source;
                }
                // Cache lookup uses the prefixed URL, the same key doInBackground stores under.
                Drawable cachedImage = hashMapImages.get(source);
                if(cachedImage!=null){
                    return cachedImage;
                } else {
                    new ImageGetterAsyncTask(position, data,textView,progressBar).execute(source);
                    return null;
                }
            }
        };
    }

    /**
     * Downloads one image for an answer row, caches it, then parses that row's HTML again so the
     * cached image can be drawn. As an inner class, it uses the adapter's context for display
     * density.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        int position;
        String data;
        TextView textView;
        ProgressBar progressBar;
        public ImageGetterAsyncTask (int position, String data, TextView textView, ProgressBar progressBar) {
            this.position=position;
            this.data=data;
            this.textView=textView;
            this.progressBar=progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the row's progress bar while a download runs. onPostExecute hides it.
            if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source=params[0];
            Drawable drawable = null;
            try {
                // Opens the URL through the performance-monitoring wrapper and decodes a Drawable
                // from the stream.
                java.io.InputStream is = FirebasePerfUrlConnection.openStream(new URL(source));
                drawable = Drawable.createFromStream(is, "src name");
                is.close();
                float densityMultiplier = context.getResources().getDisplayMetrics().density;
                // Scales the intrinsic size by display density, then removes 20 pixels from each
                // side longer than 20. For example, 100x50 at density 2.0 becomes 200x100, then
                // 180x80, and the bounds become 0, 0, 180, 80.
                int h = (int) (drawable.getIntrinsicHeight() * densityMultiplier);
                int w = (int) (drawable.getIntrinsicWidth() * densityMultiplier);
                if(w>20){w=w-20;}
                if(h >20){h=h-20;}
                drawable.setBounds(0, 0, w, w * h / w);
                // Caches the scaled drawable under the URL, so the next getDrawable call for that
                // source returns it without another download.
                hashMapImages.put(source, drawable);
            }catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed URL records the URL with a null drawable.
                hashMapImages.put(source, null);
            }catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Other failures are only logged. The returned drawable may be null, which
            // onPostExecute ignores apart from hiding the progress bar.
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
            // Replaces the text only when a drawable arrived and the TextView is still tagged with
            // this task's position. It then sets a separate untagged "flagged" value and parses
            // the same HTML with a fresh getter, so images now cached are drawn and any still
            // missing start their own tasks.
            if(result!=null && Integer.valueOf(position).equals(textView.getTag(R.id.tvAnswer))){
                String withNewImage=data;
                textView.setTag("flagged");
                Html.ImageGetter imgGetter = getImageHTML(withNewImage, position, textView, progressBar);
                Spanned sp = Html.fromHtml(withNewImage.replace("\\", ""), imgGetter, null);
                textView.setText(sp);
            }
        }
    }

    /**
     * Applies a vote locally after the request. Missing lists are created and stored on the item.
     * Like toggles the user id in the liked list and removes it from the unliked list, and UnLike
     * does the reverse. For example, a down-voted user tapping Like ends up only in the liked
     * list, and the rebind shows green up and grey down.
     */
    public void updateLikeUnlikeAnswer(int position, String userAction, TextView textView){
        AskandAnswerExpertAnswerData data= (AskandAnswerExpertAnswerData) questionDetailDataList.get(position);
        ArrayList<String> likedList = data.getLikedList();
        ArrayList<String> unLikedList = data.getUnLikedList();
        if (likedList == null) {
            likedList = new ArrayList<>();
            data.setLikedList(likedList);
        }
        if (unLikedList == null) {
            unLikedList = new ArrayList<>();
            data.setUnLikedList(unLikedList);
        }
        if (userAction.equals("Like")) {
            if (likedList != null & likedList.contains(AnAUtils.getUserId())) {
                likedList.remove(AnAUtils.getUserId());
            } else {
                likedList.add(AnAUtils.getUserId());
            }
            if (unLikedList.contains(AnAUtils.getUserId())) {
                unLikedList.remove(AnAUtils.getUserId());
            }
        } else {
            if (unLikedList != null & unLikedList.contains(AnAUtils.getUserId())) {
                unLikedList.remove(AnAUtils.getUserId());
            } else {
                unLikedList.add(AnAUtils.getUserId());
            }
            if (likedList != null & likedList.contains(AnAUtils.getUserId())) {
                likedList.remove(AnAUtils.getUserId());
            }
        }

        // Re-enables the vote button that the click handler disabled, then rebinds the row so the
        // button pairs reflect the new lists.
        textView.setClickable(true);
        notifyItemChanged(position);

    }

    /**
     * Writes the answer time into row 0, which must hold AskandAnswerExpertQuestionData or the
     * cast throws ClassCastException. An empty or null list is skipped. The whole list is rebound.
     */
    public void updateAnswerTime(String avgAnswerTime){
        if(questionDetailDataList != null && questionDetailDataList.size() > 0){
            AskandAnswerExpertQuestionData data = (AskandAnswerExpertQuestionData) questionDetailDataList.get(0);
            data.setAnswerTime(avgAnswerTime);
            notifyDataSetChanged();
        }
    }

    private void showPopularQuestionMeta(final PopularQuestionItemViewHolder popularQuestionItemViewHolder, final PopularQuesUserFilterData question, final int position) {
        // Expert flags are ints on popular questions. If neither equals 1, the card offers "Answer
        // Now" and the write area. If either is 1, the write area is hidden and the button becomes
        // "View Answer", which opens the question's detail screen.
        if (question.getIsExpert() != 1 && question.getHasExpertUp() != 1) {
            popularQuestionItemViewHolder.write_answer_layout.setVisibility(View.VISIBLE);
            popularQuestionItemViewHolder.ivExpertSeal.setVisibility(View.GONE);
            popularQuestionItemViewHolder.expert_indicator.setVisibility(View.GONE);
            popularQuestionItemViewHolder.btnAnswerNow.setText("Answer Now");
            popularQuestionItemViewHolder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAnswerScreen(question, false, position);

                    Map<String, Object> eventPostParams = new HashMap<>();
                    eventPostParams.put("Location", "List Question Card");
                    AppUtils.trackWebEngageEvent("pg_plus_Answer Now", eventPostParams);
                }
            });
        } else {
            popularQuestionItemViewHolder.write_answer_layout.setVisibility(View.GONE);
            popularQuestionItemViewHolder.ivExpertSeal.setVisibility(View.VISIBLE);
            popularQuestionItemViewHolder.expert_indicator.setVisibility(View.VISIBLE);
            popularQuestionItemViewHolder.btnAnswerNow.setText("View Answer");
            popularQuestionItemViewHolder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuestionDetailScreen(question.getQuestionId());
                }
            });
        }

        // These listeners are set in both branches, so the write area and camera keep their
        // targets even while the write area is hidden.
        popularQuestionItemViewHolder.write_answer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswerScreen(question, false, position);

                Map<String, Object> eventPostParams = new HashMap<>();
                eventPostParams.put("Location", "List Text Area");
                AppUtils.trackWebEngageEvent("pg_plus_Answer Now",eventPostParams);
            }


        });

        popularQuestionItemViewHolder.camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera icon opens the answer editor with the camera flag set to true. The
                // write area passes false.
                openAnswerScreen(question, true, position);

                Map<String, Object> eventPostParams = new HashMap<>();
                eventPostParams.put("Location", "List Camera");
                AppUtils.trackWebEngageEvent("pg_plus_Answer Now",eventPostParams);
            }


        });

        popularQuestionItemViewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the question card, which shares through the activity, this passes the
                // activity and URL straight to AnAUtils.shareQuestionUrl.
                String shareUrl = question.getUrl();
                AnAUtils.shareQuestionUrl((AnaQuestionDetailActivity) context,shareUrl);
                Map<String, Object> params = new HashMap<>();
                params.put("Location", "List Question Card");
                AppUtils.trackWebEngageEvent("pg_plus_Share Question",params);
            }
        });

    }

    /**
     * Starts the answer editor for the detail screen's own question. It passes the id, the owner
     * id, the answer flag, the camera choice, the question text without tags and, if present, the
     * first image URL. The result returns to the activity under ADD_ANSWER_REQUEST_CODE.
     */
    private void anaPostActivity(String questionId, String html, boolean isOpenCamera,String queston_ownerID) {
        Intent intent = new Intent(context, AnAPostActivity.class);
        intent.putExtra("questionId_addanswer", questionId);
        intent.putExtra("QUES_OWNER_ID",queston_ownerID);
        intent.putExtra("is_answer", true);
        intent.putExtra("openCamera", isOpenCamera);
        intent.putExtra("question_data", CommonUtils.removeHTMLTags(html));

        // Only the first image URL parsed from the question HTML is sent, and only when there is
        // one.
        ArrayList<String> images = CommonUtils.parseImageTag(html);
        if(images.size() > 0){
            intent.putExtra("ques_img_uri", images.get(0));
        }
        ((AnaQuestionDetailActivity) context).openActivityForResult(intent, AnaQuestionDetailActivity.ADD_ANSWER_REQUEST_CODE);
    }

    /**
     * Same extras as anaPostActivity but built from a popular question, with its list position
     * added under "position". The result returns under the same request code.
     */
    private void openAnswerScreen(PopularQuesUserFilterData question, boolean isOpenCamera, int position){
        Intent intent = new Intent(context, AnAPostActivity.class);
        intent.putExtra("questionId_addanswer", question.getQuestionId());
        intent.putExtra("is_answer", true);
        intent.putExtra("QUES_OWNER_ID",question.getUserId());
        intent.putExtra("openCamera",isOpenCamera);
        intent.putExtra("position",position);

        intent.putExtra("question_data", CommonUtils.removeHTMLTags(question.getQuestionHtml()));

        ArrayList<String> images = CommonUtils.parseImageTag(question.getQuestionHtml());
        if(images.size() > 0){
            intent.putExtra("ques_img_uri", images.get(0));
        }
        ((AnaQuestionDetailActivity) context).openActivityForResult(intent, AnaQuestionDetailActivity.ADD_ANSWER_REQUEST_CODE);
    }

    private void openQuestionDetailScreen(String qID) {
        // Opens a new detail screen for the given question id under the "questionId" key, stacked
        // on top of the current one.
        Bundle params = new Bundle();
        params.putString("questionId",qID);
        ((BaseActivity)context).openActivity(AnaQuestionDetailActivity.class,params);
    }

    /**
     * Fills the prompt card for the signed-in user. The title always uses the singular "ANSWER
     * (n)" with the constructor count, unlike the answer cards' plural form.
     */
    private void bindAddAnswerViewholder(AddAnswerViewHolder holder) {
        holder.tvAnswerTitle.setText("ANSWER (" + answerCount + ")");

        String userName = getNameString();

        // An empty first name becomes the fixed default. "..." is then removed, and an empty
        // result becomes "User ", so name is never empty and charAt(0) below always has a
        // character.
        if(TextUtils.isEmpty(userName)){
            userName = "Mn User";
        }
        userName = userName.replace("...","");

        String name = "";
        if(TextUtils.isEmpty(userName)){
            name = "User ";
        } else{
            name = AppUtils.makeFirstCharCapital(userName);
        }
        holder.tvName.setText(name+", do you know the answer to this one?");

        holder.ivProfilePic.setImageDrawable(null);
        // The photo comes from the signed-in profile's original image URL. A missing profile or
        // empty URL falls back to the letter avatar.
        NewProfileData newProfileData=QuavodorApplication.getInstance().getNewProfileData();
        String imageurl=null;
        if(newProfileData!=null){
            imageurl=newProfileData.getUserImageUrlOriginal();
        }
        if(!TextUtils.isEmpty(imageurl)) {
            holder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            holder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            holder.ivProfilePic.setVisibility(View.VISIBLE);
            holder.ivNameInitial.setVisibility(View.GONE);
            holder.ivProfilePic.setImageUrl(imageurl, QuavodorApplication.getInstance().getImageLoader());
        } else {
            holder.ivProfilePic.setVisibility(View.GONE);
            holder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(name);
            TextDrawable textDrawable = builder.buildRect(name.charAt(0) + "",
                    color);
            holder.ivNameInitial.setImageDrawable(textDrawable);
        }

        holder.write_answer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The write area, camera icon and whole card all open the editor for the question
                // held in the init data. Only the camera passes true, and each logs its own
                // location.
                anaPostActivity(askandAnswerInitData.getAskandAnswerExpertQuestionData().getId(), askandAnswerInitData.getAskandAnswerExpertQuestionData().getHtml(), false, askandAnswerInitData.getAskandAnswerExpertQuestionData().getUserId());

                Map<String, Object> eventPostParams = new HashMap<>();
                eventPostParams.put("Location","List Text Area");
                AppUtils.trackWebEngageEvent("pg_plus_Answer Now",eventPostParams);
            }


        });

        holder.camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anaPostActivity(askandAnswerInitData.getAskandAnswerExpertQuestionData().getId(), askandAnswerInitData.getAskandAnswerExpertQuestionData().getHtml(), true, askandAnswerInitData.getAskandAnswerExpertQuestionData().getUserId());
                Map<String, Object> eventPostParams = new HashMap<>();
                eventPostParams.put("Location","List Camera");
                AppUtils.trackWebEngageEvent("pg_plus_Answer Now",eventPostParams);
            }


        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anaPostActivity(askandAnswerInitData.getAskandAnswerExpertQuestionData().getId(), askandAnswerInitData.getAskandAnswerExpertQuestionData().getHtml(), false, askandAnswerInitData.getAskandAnswerExpertQuestionData().getUserId());
                Map<String, Object> eventPostParams = new HashMap<>();
                eventPostParams.put("Location","No Answer Card");
                AppUtils.trackWebEngageEvent("pg_plus_Answer Now",eventPostParams);
            }
        });
    }

    /**
     * Returns the profile's first name when it is non-null, non-empty and not the text "null" in
     * any case. Otherwise, or if reading the profile throws, it returns an empty string, which the
     * caller replaces with the default name.
     */
    private String getNameString(){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (QuavodorApplication.getInstance().getNewProfileData() != null &&
                    QuavodorApplication.getInstance().getNewProfileData().getFirstName() != null &&
                                    QuavodorApplication.getInstance().getNewProfileData().getFirstName().length() != 0 &&
                                    !QuavodorApplication.getInstance().getNewProfileData().getFirstName().toLowerCase().equals("null")) {
                stringBuilder.append(QuavodorApplication.getInstance().getNewProfileData().getFirstName());
            }

        } catch (Exception e) {
            stringBuilder.append("");
        }
        return stringBuilder.toString();
    }


}
