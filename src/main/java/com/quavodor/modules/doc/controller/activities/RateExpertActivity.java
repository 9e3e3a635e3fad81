/*
 * Lets the user rate an expert's answer with one to five stars, a reason chosen from a horizontal
 * list and a free-text comment, then sends the rating and opens the dashboard. onCreate reads
 * questionId and answerId from the intent and, if answerId is missing, asks the server for it by
 * question. Rate options are first grouped from the local store into rateMap, then requested from
 * the server, and a non-empty reply replaces the map. Each star change clears rateId, restyles the
 * bar and shows the options stored under "star1" to "star5", and tapping an option sets rateId.
 * Every server reply arrives in onAPIResponse or an error callback and is routed by its request
 * tag.
 */
package com.quavodor.modules.doc.controller.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.model.data.RateData;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateExpertActivity extends BaseActivity implements DialogInterface.OnClickListener, OnAPIResponseListener {
    /**
     * Id of the chosen reason; empty means none is chosen. The adapter sets it on a tap, every
     * star change clears it, and sending is refused while it is empty.
     */
    String rateId = "";
    /**
     * Comes from the intent, or later from the "req_tag_get_expertid" reply; sending is refused
     * while it is empty.
     */
    private String answerId = "";
    private RatingBar ratingBar;
    private TextView tv_tittle;
    private TextView tv_oops;
    private TextView tv_wrongmsg;
    private EditText etComment;
    private CircleImageView ivUserProfileImage;
    private String choosenRate;
    private String questionId;
    Button btnSend;
    /**
     * Last whole star value (1 to 5) set by the rating listener and sent in the rating tracking
     * event; a rounded value of 0 leaves it unchanged.
     */
    private int rating;
    RecyclerView horizontalRV;
    /**
     * Maps a category name such as "star3" to its options, in the order they were received. It is
     * built by setRateMap from stored options and replaced by a non-empty server reply.
     */
    HashMap<String, ArrayList<RateData>> rateMap;
    /**
     * Return value of getAnswerInfo, added as "url" to failure events for the answer-id request
     * when it is non-empty.
     */
    String answerRequestUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_rating);
        initViews();
        questionId = getIntent().getStringExtra("questionId");
        answerId = getIntent().getStringExtra("answerId");
        // With no answerId the id is fetched by question; if questionId is also empty only a toast
        // is shown, and every later send stops at the answerId check.
        if (TextUtils.isEmpty(answerId)) {
            if (!TextUtils.isEmpty(questionId)) {
                getAnswerId();
            } else {
                showShortToast("QuestionId is Empty");
            }
        }
        // Runs whether or not answerId is known, so the reason lists can load while the answer id
        // is still being fetched.
        fetchRatingOptions();
        getIntent().getStringExtra("imageUrl");
        btnSend.setOnClickListener(sendButtonClickListener);
    }

    /**
     * Must run before anything in onCreate that touches the fields, since they are all null until
     * found here. The two header labels start hidden and getRateOptions shows them after the first
     * star choice.
     */
    private void initViews() {
        ivUserProfileImage = (CircleImageView) findViewById(R.id.ivUserProfileImage);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        tv_oops = findViewById(R.id.tv_oops);
        tv_wrongmsg = findViewById(R.id.tv_wrongmsg);
        tv_oops.setVisibility(View.GONE);
        tv_wrongmsg.setVisibility(View.GONE);
        tv_tittle = findViewById(R.id.tv_tittle);
        etComment = (EditText) findViewById(R.id.etComment);
        btnSend = (Button) findViewById(R.id.btnSend);
        horizontalRV = findViewById(R.id.horizontalRV);
        horizontalRV.setHasFixedSize(true);
        // Horizontal and not reversed, so reasons read left to right in list order.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(RateExpertActivity.this, LinearLayoutManager.HORIZONTAL, false);
        horizontalRV.setLayoutManager(horizontalLayoutManagaer);
        horizontalRV.setVisibility(View.VISIBLE);
    }

    /**
     * Stored options fill rateMap at once so reasons can show before the server replies. The
     * server request is always made; if its reply is empty or fails, the stored map stays in use.
     */
    private void fetchRatingOptions() {
        List<RateData> list = new DocManager().getRateOptions();
        if (list != null && list.size() > 0) {
            setRateMap(list);
        }
        getRatingOptions();
    }

    /**
     * The progress dialog shown here is hidden by whichever callback handles the reply. Offline, a
     * toast is shown and answerId stays empty.
     */
    public void getAnswerId() {
        if (questionId != null) {
            if (NetworkUtils.isConnected(this)) {
                showProgressDialog();
                answerRequestUrl = new DocManager(new DocParser(), RateExpertActivity.this).getAnswerInfo("req_tag_get_expertid", questionId, "1");
            } else {
                showShortToast("No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        TextView tvRateId;

        public HorizontalListViewHolder(View itemView) {
            super(itemView);
            tvRateId = (TextView) itemView.findViewById(R.id.tvRateId);
        }
    }

    /**
     * Shows one star level's reasons and highlights one of them at a time. A new adapter is made
     * on each star change, so the highlighted view is forgotten with the old adapter.
     */
    public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListViewHolder> {

        ArrayList<RateData> rateOptionsList;
        View previousSelectedRateOption;
        Context context;

        public HorizontalListAdapter(Context context, ArrayList<RateData> rateOptionsList) {
            this.rateOptionsList = rateOptionsList;
            this.context = context;
        }

        @NonNull
        @Override
        public HorizontalListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            @SuppressLint("InflateParams") View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_options_adapter, parent, false);
            HorizontalListViewHolder horizontalListViewHolder = new HorizontalListViewHolder(v);

            return horizontalListViewHolder;
        }

        @Override
        public void onBindViewHolder(final HorizontalListViewHolder holder, int position) {
            final RateData rateData = rateOptionsList.get(position);
            holder.tvRateId.setText(rateData.getDescription());
            holder.tvRateId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the highlight of the last tapped option before highlighting this one,
                    // so only one option looks selected.
                    if (previousSelectedRateOption != null) {
                        previousSelectedRateOption.setBackground(null);

                    }
                    previousSelectedRateOption = v;
                    // Writes the outer activity's rateId, which the send button needs and the
                    // tracking event later parses as an int.
                    rateId = rateData.getId();
                    holder.tvRateId.setBackground(context.getResources().getDrawable(R.drawable.cardview_selector));


                }
            });
        }

        @Override
        public int getItemCount() {
            return rateOptionsList.size();
        }

    }

    /**
     * Checks in this order: a rounded rating above zero, a known answerId, then a chosen reason.
     * For example, a rating of 0.4 rounds to 0 and only the "Rate your session" toast is shown.
     */
    private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (Math.round(ratingBar.getRating()) == 0) {
                showShortToast("Rate your session");
                return;
            }
            if (!TextUtils.isEmpty(answerId)) {
                if (!TextUtils.isEmpty(rateId)) {
                    showProgressDialog();
                    DocManager docManager = new DocManager(new DocParser(), RateExpertActivity.this);
                    // The reply comes back tagged "req_tag_send_rating" and is handled in
                    // onAPIResponse case 1 or in the error callbacks.
                    docManager.putRating("req_tag_send_rating", answerId, rateId, etComment.getText().toString());
                    // The local try count for the question is raised right after the request is
                    // made, before any reply, so a failed send still counts as a try.
                    new DocManager().increaseRateTryFor(questionId);
                } else {
                    showShortToast("Select the reason");
                }
            } else {
                showShortToast("AnswerId is empty");
            }
        }
    };

    /**
     * Picks the headline, prompt, tint and reason list from the rounded star value.
     */
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {

        @SuppressLint("ResourceType")
        @Override
        public void onRatingChanged(final RatingBar ratingBar, float rating, boolean fromUser) {
            // Reasons differ by star level, so a reason chosen for the old level is dropped.
            rateId = "";

            // The RatingBar progress drawable is cast to a LayerDrawable; layer 2 (filled stars)
            // is tinted by level, layer 1 is made transparent and layer 0 is made gray below.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            // Math.round rounds halves up, so 2.5 becomes 3 and picks "star3". A value that rounds
            // to 0 matches no case, so the text, the rating field and the reason list stay as they
            // were, while rateId is still cleared.
            switch (Math.round(rating)) {
                case 1:
                    tv_oops.setTextColor(getResources().getColor(R.color.accent));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateExpertActivity.this, R.color.accent));
                    tv_oops.setText("OOPS!");
                    tv_wrongmsg.setText("What went wrong?");
                    RateExpertActivity.this.rating = 1;
                    getRateOptions("star1");


                    break;
                case 2:
                    tv_oops.setTextColor(getResources().getColor(R.color.accent));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateExpertActivity.this, R.color.accent));
                    tv_oops.setText("OOPS!");
                    tv_wrongmsg.setText("What went wrong?");
                    RateExpertActivity.this.rating = 2;
                    getRateOptions("star2");
                    break;
                case 3:
                    tv_oops.setTextColor(getResources().getColor(R.color.orange));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateExpertActivity.this, R.color.orange));
                    tv_oops.setText("NICE!");
                    tv_wrongmsg.setText("Tell us where can we improve?");
                    RateExpertActivity.this.rating = 3;
                    getRateOptions("star3");
                    break;
                case 4:
                    tv_oops.setTextColor(getResources().getColor(R.color.color_primary));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateExpertActivity.this, R.color.color_primary));
                    tv_oops.setText("AWESOME!");
                    tv_wrongmsg.setText("What did you like about the session?");
                    RateExpertActivity.this.rating = 4;
                    getRateOptions("star4");
                    break;
                case 5:
                    tv_oops.setTextColor(getResources().getColor(R.color.color_primary));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateExpertActivity.this, R.color.color_primary));
                    tv_oops.setText("AWESOME!");
                    tv_wrongmsg.setText("What did you like about the session?");
                    RateExpertActivity.this.rating = 5;
                    getRateOptions("star5");
                    break;

            }

            // Runs for every value, 0 included, after the case-specific tint of layer 2.
            setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(RateExpertActivity.this, R.color.transparent));
            setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(RateExpertActivity.this, R.color.gray_1));

        }
    };

    /**
     * From API 21, DrawableCompat tints the drawable. Earlier versions use an SRC_IN color filter,
     * which paints the color over the drawable's opaque pixels and keeps its alpha.
     */
    private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            DrawableCompat.setTint(drawable, color);
        else
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Keys are category names such as "star3", matching the names grouped in setRateMap. If that
     * key has no options, the current adapter is removed, just as rateId has already been
     * cleared.
     */
    private void getRateOptions(final String choosenRate) {
        // The headline and prompt become visible on the first star choice, having been hidden in
        // initViews.
        tv_oops.setVisibility(View.VISIBLE);
        tv_wrongmsg.setVisibility(View.VISIBLE);
        this.choosenRate = choosenRate;
        // When neither the stored options nor the server produced a map, a toast is shown and the
        // list is left as it was.
        if (rateMap != null && rateMap.size() > 0) {
            ArrayList<RateData> rateDataArrayList = rateMap.get(choosenRate);
            if (rateDataArrayList != null && rateDataArrayList.size() > 0) {
                horizontalRV.setAdapter(new HorizontalListAdapter(RateExpertActivity.this, rateDataArrayList));
            } else {
                horizontalRV.setAdapter(null);
            }
        } else {
            showShortToast("RateMap is null");
        }
    }

    /**
     * No progress dialog is shown for this request. The reply, tagged
     * "req_tag_get_rating_options", is handled in onAPIResponse case 0.
     */
    public void getRatingOptions() {
        DocManager docManager = new DocManager(new DocParser(), RateExpertActivity.this);
        docManager.getQuestionRatingOptions("req_tag_get_rating_options");
    }

    /**
     * Hides the progress dialog on every reply, then turns the tag into a code and acts on it. An
     * unknown tag keeps code -1 and reaches the default branch, and a null or failed response goes
     * to handleCommonErrors.
     */
    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        int requestCode = -1;
        hideProgressDialog();
        if (response != null && response.isSucceeded()) {
            switch (requestTag) {
                case "req_tag_get_rating_options":
                    requestCode = 0;
                    break;
                case "req_tag_send_rating":
                    requestCode = 1;
                    break;
                case "ANA_ASK_QUESTION":
                    requestCode = 2;
                    break;
                case "req_tag_get_expertid":
                    requestCode = 3;
                    break;
            }

            switch (requestCode) {
                case 0:
                    // The reply data is cast to the grouped map. A null or empty map keeps the
                    // current rateMap, so the stored options stay usable.
                    HashMap<String, ArrayList<RateData>> tempMap = (HashMap<String, ArrayList<RateData>>) response.getData();
                    if (tempMap != null && !tempMap.isEmpty()) {
                        rateMap = tempMap;
                    }
                    break;
                case 1:
                    // After a successful send the local rate entry for the question is deleted.
                    // Ids in the event are parsed with a fallback of 0, so an empty or non-numeric
                    // rateId is logged as ReasonId 0.
                    new DocManager().deleteRateExpertEntry(questionId);
                    Map<String, Object> wEEventsMap = new HashMap<>();
                    wEEventsMap.put("QuestionId", AppUtils.parseInt(getIntent().
                            getStringExtra("questionId"), 0));
                    wEEventsMap.put("ExpertId", AppUtils.parseInt(getIntent().
                            getStringExtra("userId"), 0));
                    wEEventsMap.put("ReasonId", AppUtils.parseInt(rateId,
                            0));
                    wEEventsMap.put("Rating", rating);
                    wEEventsMap.put("Comment", etComment.getText().toString());
                    AppUtils.trackWebEngageEvent("pg_plus_DOC_Chat_Rating", wEEventsMap);
                    DocManager.trackANAEvents("" + QuavodorApplication.getInstance()
                                    .getLoggedInUserId(),
                            getIntent().getStringExtra("questionId") + "",
                            "21");
                    // Clears the posted-question prefs, then opens the dashboard with the task
                    // cleared, so this screen does not remain behind it.
                    clearSharedPrefs();
                    openDashboard();
                    break;
                case 2:
                    // The response object itself, not its data, is cast to AddAsnwerData.
                    AddAsnwerData data = (AddAsnwerData) response;
                    if (data.isStatus()) {
                        showLongToast(data.getMessage());
                        new DocManager().enterQuesStatus(data.getQuestionId());
                        Bundle bundle = new Bundle();
                        bundle.putInt("questionId", data.getQuestionId());
                        // The new question id is passed as an int extra.
                        openActivity(ConnectingToExpertActivity.class, bundle);
                        clearSharedPrefs();
                        finish();
                    } else {
                        showLongToast(data.getMessage());
                    }
                    break;
                case 3:
                    try {
                        // The data must be a JSONObject. Null data or another type throws, and the
                        // catch below only prints the trace, so answerId is left as it was.
                        JSONObject answer = ((JSONObject) response.getData()).optJSONObject("Answer");
                        if (answer != null && answer.length() > 0) {
                            // The loop overwrites answerId with each key, so it ends as the last
                            // key the iterator returns; with several keys only one is kept.
                            Iterator<String> itr = answer.keys();
                            while (itr.hasNext()) {
                                answerId = itr.next();
                            }
                            // Only an empty key reaches this, since a non-empty "Answer" object
                            // has at least one key.
                            if(TextUtils.isEmpty(answerId)){
                                showShortToast("AnswerId is Empty");
                                logApiFailWEevent(getApiFailAttrForGetAnswerIdApi(requestTag, "AnswerId is missing"));
                            }
                        } else {
                            showShortToast("AnswerId is Empty");
                            logApiFailWEevent(getApiFailAttrForGetAnswerIdApi(requestTag, "Answer JSONObject is missing"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            handleCommonErrors(response);
        }
    }

    private void openDashboard() {
        Bundle bundle = new Bundle();
        openActivityClearTask(DashboardActivity.class, bundle);
    }

    /**
     * Builds the attributes for a failed answer-id fetch; "url" is added only when the request
     * returned a non-empty url.
     */
    private Map<String, Object> getApiFailAttrForGetAnswerIdApi(String requestTag, String message) {
        Map<String, Object> eventAttributeMap = new HashMap<>();
        eventAttributeMap.put("requestTag", requestTag);
        eventAttributeMap.put("errorMessage", message);
        if (!TextUtils.isEmpty(answerRequestUrl)) {
            eventAttributeMap.put("url", answerRequestUrl);
        }
        return eventAttributeMap;
    }

    private void logApiFailWEevent(Map<String, Object> eventAttributeMap) {
        AppUtils.trackWebEngageEvent("pg_plus_DOC_api_fail", eventAttributeMap);
    }

    /**
     * After the toast and failure event, a failed rating send still opens the dashboard. Unlike a
     * successful send, the local rate entry is not deleted and the prefs are not cleared.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressDialog();
        showLongToast(errorMessage);
        Map<String, Object> wEEventsMap = new HashMap<>();
        wEEventsMap.put("requestTag", requestTag);
        wEEventsMap.put("errorMessage", errorMessage);
        logApiFailWEevent(wEEventsMap);
        if (requestTag.equals("req_tag_send_rating")) {
            openDashboard();
        }
    }

    /**
     * Same handling as onInternalServerError, with the exception text used both as the toast and
     * as errorMessage.
     */
    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressDialog();
        showLongToast(jsonException.toString());
        Map<String, Object> wEEventsMap = new HashMap<>();
        wEEventsMap.put("requestTag", requestTag);
        wEEventsMap.put("errorMessage", jsonException.toString());
        logApiFailWEevent(wEEventsMap);
        if (requestTag.equals("req_tag_send_rating")) {
            openDashboard();
        }
    }

    /**
     * The positive button sends an "ANA_ASK_QUESTION" request, handled in onAPIResponse case 2.
     * Any other button clears the posted-question prefs and closes the screen.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DocManager docManager = new DocManager(new DocParser(), RateExpertActivity.this);
            docManager.askQuestionToExpert("ANA_ASK_QUESTION");
        } else {
            clearSharedPrefs();
            finish();
        }
    }

    /**
     * Groups options by category name and keeps the input order within each group. For example,
     * options A(star1), B(star3), C(star1) give star1 to [A, C] and star3 to [B]. Any rateMap
     * already present is discarded.
     */
    private void setRateMap(List<RateData> optionsList) {
        rateMap = new HashMap();
        for (int i = 0; i < optionsList.size(); i++) {
            String categoryName = optionsList.get(i).getRateCategoryName();
            if (rateMap != null && rateMap.containsKey(categoryName)) {
                ArrayList<RateData> tempList = rateMap.get(categoryName);
                tempList.add(optionsList.get(i));
            } else {
                ArrayList<RateData> tempList = new ArrayList<>();
                tempList.add(optionsList.get(i));
                rateMap.put(categoryName, tempList);
            }
        }
    }

    /**
     * Removes every entry in "POSTED_QUES_INFO"; apply writes the change in the background without
     * blocking.
     */
    private void clearSharedPrefs() {
        SharedPreferences posted_quesinfo = getSharedPreferences("POSTED_QUES_INFO", MODE_PRIVATE);
        posted_quesinfo.edit().clear().apply();
    }

    /**
     * The body is empty and super is not called, so Back does not close the activity.
     */
    @Override
    public void onBackPressed() {

    }
}
