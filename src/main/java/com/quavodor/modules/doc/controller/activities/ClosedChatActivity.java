/*
 * Shows a finished expert question thread read-only. onCreate reads questionId from the intent and
 * requests the answer info through DocManager, and onAPIResponse turns the result into chat
 * Message objects. The question becomes the first entry in mList, then each element of the
 * answer's JSON array is appended. The list is ordered by the flow-based key stored in timeToLive,
 * and only then is the RecyclerView given its adapter. A progress dialog is shown while the
 * request runs and hidden in every response callback.
 */
package com.quavodor.modules.doc.controller.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.conversation.Message;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.doc.controller.adapters.ClosedChatAdapter;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClosedChatActivity extends BaseActivity implements OnAPIResponseListener {
    private String profileImageUrl;
    private ClosedChatAdapter chattingAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Toolbar toolbar;
    private RecyclerView chatRecyclerView;
    boolean closedChat = false;
    private String questionId;
    Bitmap bMap;
    /**
     * Built by setQuestionData and then parseJsonData, and handed to the adapter only after both,
     * so the list is complete and sorted when first shown.
     */
    private ArrayList<Message> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closedChat = getIntent().getBooleanExtra("closedChat", false);
        // questionId comes from the launching intent and is used both as the toolbar subtitle and
        // as the id sent in the request.
        questionId = getIntent().getStringExtra("questionId");
        // initView must run before setUpToolbar, which uses the toolbar that initView looks up.
        initView();
        setUpToolbar();
        getQuestionAnswerApiResponse(questionId, "");
    }

    private void initView() {
        setContentView(R.layout.closed_chat_activity);
        toolbar = findViewById(R.id.toolbar);
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
    }

    /**
     * Returns a new bitmap of the same size with corners of radius pixels. A filled rounded
     * rectangle is drawn first, then the source is drawn with SRC_IN, so only pixels inside that
     * shape survive and the corners stay transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private void setUpToolbar() {
        toolbar.setTitle("Expert");
        toolbar.setSubtitle("#" + questionId);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.argb(180, 255, 255, 255));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getImageBitmap(String url) {
    }

    /**
     * When offline, only a toast is shown and no request or progress dialog is started, so the
     * list stays empty. The request tag must match the case in onAPIResponse.
     */
    public void getQuestionAnswerApiResponse(String answrid, String token) {
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        showProgressDialog();
        new DocManager(new DocParser(), this).getAnswerInfo("req_tag_get_ans_info", answrid, "1");
    }

    @Override
    public void onAPIResponse(AppData data, String reqTagId) {
        // The dialog is hidden before any check so it closes even for null data, which is
        // otherwise ignored.
        hideProgressDialog();
        if (data != null) {
            if (data.isSucceeded()) {
                switch (reqTagId) {
                    case "req_tag_get_ans_info":
                        AskandAnswerExpertQuestionData questionData = (AskandAnswerExpertQuestionData) data.getData();
                        // The answer HTML holds a JSON array of messages; the question is added
                        // before parsing so it precedes them.
                        String answer = questionData.getAnswerData().getHtml();
                        setQuestionData(questionData);
                        parseJsonData(answer);
                        break;
                }
            } else {
                super.handleCommonErrors(data);
            }
        }
    }

    private void setQuestionData(AskandAnswerExpertQuestionData questionData) {
        Message message = new Message();
        // The logged-in profile's user id decides the type: 5 when it matches the question's
        // author, 4 otherwise. Integer.valueOf throws on a non-numeric id.
        if (Integer.valueOf(questionData.getUserId()) == QuavodorApplication.getInstance().getNewProfileData().getUserId()) {
            message.setType(Short.valueOf("5"));
        } else {
            message.setType(Short.valueOf("4"));
        }
        message.setMessage(questionData.getHtml());
        message.setCreatedAtTime(getAskedQuestionTimeInteval(questionData.getLastAsked()));
        // Sort key 0 puts the question ahead of the answers, whose keys are flow + 1.
        message.setTimeToLive(0);
        mList.add(message);
    }

    /**
     * Each array entry becomes one message. A JSON error stops parsing; the list is then shown
     * unsorted along with a message.
     */
    private void parseJsonData(String answer) {
        try {
            JSONArray json = new JSONArray(answer);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                Message msg = new Message();
                // A missing userId reads as 0, and a missing created value fails to parse, giving
                // time 0.
                if (obj.optInt("userId") == QuavodorApplication.getInstance().getNewProfileData().getUserId()) {
                    msg.setType(Short.valueOf("5"));
                } else {
                    msg.setType(Short.valueOf("4"));
                }
                msg.setCreatedAtTime(getAskedQuestionTimeInteval(obj.optString("created")));
                msg.setMessage(obj.optString("html"));
                // Example: flow 0 gives key 1 and flow 2 gives key 3; a missing flow reads as 0,
                // so its key is 1.
                msg.setTimeToLive(obj.optInt("flow") + 1);
                mList.add(msg);
            }
            // Sorting messages w.r.t their arrival order
            Collections.sort(mList, new Comparator<Message>() {
                @Override
                public int compare(Message message, Message t1) {
                    // Sorts ascending by key; Collections.sort is stable, so entries with equal
                    // keys keep their JSON array order.
                    return message.getTimeToLive() - t1.getTimeToLive();
                }
            });

            setUpRecyclerView();
        } catch (JSONException e) {
            e.printStackTrace();
            showShortToast("Unable to load the answers. Please try again later.");
            setUpRecyclerView();
        }
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string in the device's default time zone and returns epoch
     * milliseconds, or 0 when the text does not match.
     */
    public long getAskedQuestionTimeInteval(String lastAsked) {
        long mMiliDate;
        Date parsed = null;
        String outputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(outputPattern);
        Date date = new Date();
        try {
            parsed = inputFormat.parse(lastAsked);
        } catch (ParseException e) {
            return 0;
        }
        mMiliDate = parsed.getTime();
        return mMiliDate;

    }

    /**
     * Runs on both the success and the JSON-error paths, so the question, and any answers parsed
     * before a failure, are still shown.
     */
    private void setUpRecyclerView() {
                chattingAdapter = new ClosedChatAdapter(ClosedChatActivity.this, mList);
                mLayoutManager = new LinearLayoutManager(ClosedChatActivity.this);
        chatRecyclerView.setLayoutManager(mLayoutManager);
                chatRecyclerView.setAdapter(chattingAdapter);
                chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Keep the latest message visible when the list shrinks (e.g. keyboard shown)
                        if (bottom < oldBottom) {
                            chatRecyclerView.smoothScrollToPosition(chatRecyclerView.getAdapter().getItemCount());
                        }
                    }

                });
       }

    /**
     * Both failure callbacks only close the dialog; no adapter is set, so the screen shows no
     * messages.
     */
    @Override
    public void onInternalServerError(String reqTagId, String message) {
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException e, String reqTagId) {
        hideProgressDialog();
    }
}
