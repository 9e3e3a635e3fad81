/*
 * Feeds a question list into a RecyclerView with three card kinds chosen per entry: card type 1
 * becomes a prompt to post, any other non-null entry a question card, and a null entry a progress
 * spinner. Question cards look up their poster in a user map keyed by user id, read once in the
 * constructor from the comment list data. Taps go to the ItemClickEvents set through
 * setItemClickEvents. When the host is a DashboardActivity with a LinearLayoutManager, a scroll
 * listener asks the OnLoadMoreListener for more items near the end, and the loading flag blocks
 * further requests until setLoaded clears it.
 */
package com.quavodor.modules.school_talk.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.utils.EllipsizingTextView;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.school_talk.controller.activities.PostToSchool;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.data.UserData;

import java.util.HashMap;
import java.util.List;

public class SchoolTalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType; LOAD_MORE_CARD_VIEW (-1) marks null placeholder entries.
     */
    public static final int POST_YOUR_QUESTION_CARD_VIEW = 1;
    public static final int QUESTION_CARD_VIEW = 2;
    private final int LOAD_MORE_CARD_VIEW = -1;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set true when a load-more request fires and cleared only by setLoaded, so a burst of scroll
     * events triggers a single request.
     */
    private boolean loading = false;
    /**
     * Refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;

    private Context context;
    /**
     * Source of the user map; it can be replaced through setCommentListData.
     */
    SchoolTalkCommentListData commentListData;
    private List<SchoolTalkQuestionData> questionDataList;
    /**
     * Poster details keyed by user id; the empty map made here is replaced in the constructor by
     * the one from the comment list data.
     */
    private HashMap <Integer, UserData> userDataHashMap = new HashMap<Integer, UserData>();

    @SuppressWarnings("deprecation")
    public SchoolTalkAdapter(Context context, SchoolTalkCommentListData data,
                             List<SchoolTalkQuestionData> questionDataList, final RecyclerView recyclerViewFeeds) {
        // Shared Volley ImageLoader from the application, used for question avatars.
        imageLoader = QuavodorApplication.getInstance().getImageLoader();
        this.questionDataList = questionDataList;
        this.context = context;
        this.commentListData = data;
        this.userDataHashMap = commentListData.getUserData();
        // The scroll listener is attached only for a LinearLayoutManager inside a
        // DashboardActivity; elsewhere the adapter never calls onLoadMore.
        if (recyclerViewFeeds.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewFeeds.getLayoutManager();
            if (context instanceof DashboardActivity) {
                recyclerViewFeeds.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = (linearLayoutManager.findLastVisibleItemPosition());
                        // Fires when the end of the list is within 15 positions of the last
                        // visible item. For example, with 40 items a last visible position of 25
                        // gives 40 <= 40 and requests more, while 24 gives 40 <= 39 and does not.
                        if (!loading && totalItemCount <= (lastVisibleItem + 15)) {
                            MLog.e("totalItemcount---lastVisibleItem",totalItemCount + "----" + lastVisibleItem );
                            // Set before calling out, so scrolls during the load do not repeat the
                            // request.
                            loading = true;
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                        }
                    }
                });
            }
        }
    }


    public SchoolTalkCommentListData getCommentListData() {
        return commentListData;
    }

    /**
     * Only the field is replaced; userDataHashMap keeps the map read in the constructor, so
     * posters of new items must already be in it.
     */
    public void setCommentListData(SchoolTalkCommentListData data) {
        this.commentListData = data;
    }

    public List<SchoolTalkQuestionData> getQuestionDataList() {
        return questionDataList;
    }

    /**
     * Replaces the backing list without notifying; the caller must call a notify method for the
     * change to show.
     */
    public void setQuestionDataList(List<SchoolTalkQuestionData> questionDataList) {
        this.questionDataList = questionDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type picks the layout; any other value, -1 here, gets the progress item.
        if (viewType == QUESTION_CARD_VIEW) {
            return new SchoolTalkViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.school_talk_listview, parent, false));
        } else if (viewType == POST_YOUR_QUESTION_CARD_VIEW) {
            return new PostStatusViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.post_status_card, parent, false));
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public int getItemCount() {
        // Null placeholders count as items, so a trailing null shows the spinner at the end.
        return questionDataList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Only card type 1 yields the post prompt; every other type renders as a question card.
        if (questionDataList.get(position) != null) {
            if (questionDataList.get(position).getCardType() == 1) {
                return POST_YOUR_QUESTION_CARD_VIEW;
            }  else {
                return QUESTION_CARD_VIEW;
            }
        }
        else
            return LOAD_MORE_CARD_VIEW;

    }

    private ImageLoader imageLoader;

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders are matched by class rather than view type. Anything that is neither a question
        // card nor a post prompt is treated as the progress holder, whose indeterminate spinner is
        // tinted with the primary color by multiplying.
        if (holder instanceof SchoolTalkViewHolder) {
            onBindPostCardViewHolder(holder, position);
        } else if(holder instanceof PostStatusViewHolder){
            onBindPostStatusViewHolder(holder, position);
        }else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            ((ProgressViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.color_primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    private void onBindPostStatusViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PostStatusViewHolder viewHolder = (PostStatusViewHolder) holder;
        // The attachment row is always hidden on this prompt card.
        viewHolder.llattachment.setVisibility(View.GONE);
        String imageUrl = null;
        // The avatar is set only when a profile exists with a non-empty original image URL;
        // otherwise the image view is left untouched.
        if(QuavodorApplication.getInstance().getNewProfileData() != null){
            imageUrl = QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal();
        }
        if(!TextUtils.isEmpty(imageUrl)){
            viewHolder.UserImage.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
        }
        viewHolder.tvPostStatus.setHint("Post something cool...");
        viewHolder.tvPostStatus.setHintTextColor(context.getResources().getColor(R.color.edit_text_hint_color));
        // Tapping the header opens PostToSchool with isSchoolTalk set to true.
        viewHolder.header1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostToSchool.class);
                intent.putExtra("isSchoolTalk", true);
                context.startActivity(intent);
            }
        });
    }

    private void onBindPostCardViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolTalkViewHolder viewHolder = (SchoolTalkViewHolder) holder;
        // HTML formatted content
        final SchoolTalkQuestionData questionData = questionDataList.get(position);
        // The question body is stored as HTML and rendered as styled text.
        viewHolder.content.setText(Html.fromHtml(questionData.getHtml()));
        UserData userData = this.userDataHashMap.get(questionData.getUserId());
        // Wraps the full name in bold tags so Html.fromHtml renders it bold after the plain
        // prefix.
        String postedBy = "Posted by " + "<b>" + userData.getFullName() + "</b>";
        viewHolder.tvPostedQuesUser.setText(Html.fromHtml(postedBy));
        viewHolder.tvPostedQuesdate.setText(questionData.getLastAskedTimeInWords());
        // Concatenating with an empty string selects the CharSequence overload of setText rather
        // than the one taking a resource id.
        viewHolder.comment_count.setText(questionData.getNoOfAnswers() + "");
        // Visibility is reset first because a recycled holder may have had this row hidden.
        viewHolder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
        // User type 6 shows a fixed expert label; otherwise an empty school name hides the row,
        // and any other name is shown.
        if(userData.getUserType() == 6)
            viewHolder.tvPostedQuesUserschoolname.setText("Quavodor Expert");
        else
            if(userData.getSchoolName().length() == 0)
                viewHolder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
            else
                viewHolder.tvPostedQuesUserschoolname.setText(userData.getSchoolName());

        // A red flag is shown when the in-app attempt value is a non-empty string, and a plain
        // flag when it is empty.
        if (questionData.getNoOfInAppAttempt().equals("")) {
            viewHolder.ivFlag.setImageResource(R.drawable.flag);
        } else {
            viewHolder.ivFlag.setImageResource(R.drawable.red_flag);
        }

        // Without a link, null is passed to setImageUrl rather than skipping the call, so every
        // bind sets the avatar.
        if (userData != null && userData.getProfileImageLink() != null) {
            viewHolder.ivPostedQues.setImageUrl(userData.getProfileImageLink(), imageLoader);
        } else {
            viewHolder.ivPostedQues.setImageUrl(null, imageLoader);
        }
        viewHolder.ivPostedQues.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        // The card, comment count and comment icon all open comments through itemClickEvents,
        // passing the bound item and its bind-time position; itemClickEvents must be set before
        // any tap.
        viewHolder.rlCardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickEvents.openCommentActivity(questionData, position);
                }
        });

        viewHolder.comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickEvents.openCommentActivity(questionData, position);
            }
        });
        viewHolder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickEvents.openCommentActivity(questionData, position);
            }
        });
        // A flag tap reports the item through onMarkOffensive.
        viewHolder.ivFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickEvents.onMarkOffensive(questionData, position);
            }
        });
    }

    /**
     * Call after the load-more request finishes so the scroll listener can fire again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private class SchoolTalkViewHolder extends RecyclerView.ViewHolder {

        public TextView    comment_count,tvPostedQuesdate,tvPostedQuesUserschoolname,tvPostedQuesUser;
        public EllipsizingTextView content;
        public ImageView ivComment,ivFlag;
        public CircleImageView ivPostedQues;
        public RelativeLayout rlCardview;

        public SchoolTalkViewHolder(View itemView) {
            super(itemView);
            tvPostedQuesUserschoolname = (TextView) itemView.findViewById(R.id.tvPostedQuesUserschoolname) ;
            comment_count = (TextView)itemView.findViewById(R.id.tv_comment_feed);
            ivComment = (ImageView)itemView.findViewById(R.id.ivComment);
            ivFlag = (ImageView)itemView.findViewById(R.id.ivFlag);
            content = (EllipsizingTextView)itemView.findViewById(R.id.content);
            tvPostedQuesUser = (TextView)itemView.findViewById(R.id.tvPostedQuesUser);
            tvPostedQuesdate = (TextView)itemView.findViewById(R.id.tvPostedQuesdate);
            ivPostedQues = (CircleImageView)itemView.findViewById(R.id.ivPostedQues);
            rlCardview = (RelativeLayout)itemView.findViewById(R.id.rlCardview);
        }
    }

    private class PostStatusViewHolder extends RecyclerView.ViewHolder {

        CircleImageView UserImage;
        TextView tvPostStatus;
        RelativeLayout header1;
        LinearLayout llattachment;

        public PostStatusViewHolder(View itemView) {
            super(itemView);
            UserImage = (CircleImageView)itemView.findViewById(R.id.UserImage);
            tvPostStatus = (TextView)itemView.findViewById(R.id.tvPostStatus);
            header1 = (RelativeLayout)itemView.findViewById(R.id.header1);
            llattachment = (LinearLayout)itemView.findViewById(R.id.llattachment);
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
     * Set through setItemClickEvents; both methods receive the tapped item and the position it was
     * bound at.
     */
    public interface ItemClickEvents {
        void openCommentActivity(SchoolTalkQuestionData questionData, int position);

        void onMarkOffensive(SchoolTalkQuestionData questionData, int position);

    }

    ItemClickEvents itemClickEvents;

    public void setItemClickEvents(ItemClickEvents itemClickEvents) {
        this.itemClickEvents = itemClickEvents;
    }

    public interface DynamicHeight {
        void HeightChange(int lastheight, int currentHeight);
    }

}
