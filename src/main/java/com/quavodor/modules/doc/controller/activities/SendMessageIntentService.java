/*
 * Resends chat messages that were saved locally, but only when the work intent sets
 * AL_SYNC_ON_CONNECTIVITY to true. Each saved message is sent under a request tag built from its
 * id and kept in pendingChats until a callback for that tag arrives. A server error saves the
 * message again through enterChatMessage, while a success or a parsing error just drops the entry.
 */
package com.quavodor.modules.doc.controller.activities;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.doc.model.data.ChatMessageInfo;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class SendMessageIntentService extends JobIntentService implements OnAPIResponseListener {

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 101;


    /**
     * Extra key read in onHandleWork; work whose intent lacks it or sets it false does nothing.
     */
    public static final String AL_SYNC_ON_CONNECTIVITY = "AL_SYNC_ON_CONNECTIVITY";

    /**
     * Maps each request tag to the message sent under it, so a callback can find the message by
     * tag alone.
     */
    private final Map<String, ChatMessageInfo> pendingChats = new ConcurrentHashMap<>();

    /**
     * Every call uses JOB_ID, so all work goes through this service's one job queue.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, SendMessageIntentService.class, JOB_ID, intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getBooleanExtra(AL_SYNC_ON_CONNECTIVITY, false)) {
            List<ChatMessageInfo> list = new DocManager().getSavedChats();
            if (list != null && list.size() > 0) {
                int i = 0;
                for (; i < list.size(); i++) {
                    putChatMessage(list.get(i));

                    // Each entry is deleted right after putChat returns, without waiting for a
                    // response. A failed send saves the message again.
                    new DocManager().deleteChatEntry(list.get(i).getId());
                }
            }
        }
    }

    private void putChatMessage(ChatMessageInfo item) {

        DocManager docManager = new DocManager(new DocParser(), SendMessageIntentService.this);
        // The id is appended to the tag, so id 7 gives "req_tag_put_chat7" and replies to
        // different messages don't collide.
        String requestTag = "req_tag_put_chat" + item.getId();
        pendingChats.put(requestTag, item);
        // An image message sends its saved file under the part name "image"; a text-only message
        // passes null for the files.
        if (item.isHasImage()) {

            HashMap<String, File> imagesMap = new HashMap<>();

            imagesMap.put("image", new File(item.getImgFilePath()));

            docManager.putChat(requestTag, item.getQuestionId(), item.getChatMsg(), imagesMap);
        } else {
            docManager.putChat(requestTag, item.getQuestionId(), item.getChatMsg(), null);
        }

    }

    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        pendingChats.remove(requestTag);
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Only a message still pending is saved again, as a new stored entry that the next sync
        // will send.
        ChatMessageInfo item = pendingChats.remove(requestTag);
        if (item != null) {
            new DocManager().enterChatMessage(item.getQuestionId(), item.getChatMsg(), item.getImgFilePath(), item.isHasImage());
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        // A parsing error drops the pending entry without saving the message again.
        pendingChats.remove(requestTag);
    }
}
