// Stand-in for the Applozic chat SDK: reads the messages of a group conversation and downloads a
// message's attachment from the chat server.
package com.applozic.mobicomkit.api.conversation;

import android.content.Context;

import com.applozic.mobicomkit.ChatServer;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.attachment.AttachmentManager;
import com.applozic.mobicomkit.api.attachment.FileClientService;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.MediaDownloadProgressHandler;
import com.applozic.mobicomkit.listners.MessageListHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplozicConversation {

    /**
     * Call on the main thread. The messages of the group conversation are read on a background
     * thread, oldest first, each typed for the signed-in user (sent by this user or received); the
     * handler gets them on the main thread.
     */
    public static void getMessageListForChannel(Context context, final String clientGroupId, final MessageListHandler handler) {
        final String userId = MobiComUserPreference.getInstance(context).getUserId();
        ChatServer.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<Message> messages = null;
                ApplozicException failure = null;
                try {
                    String path = "/channels/" + ChatServer.encodeSegment(clientGroupId) + "/messages";
                    if (userId != null) {
                        path += "?userId=" + ChatServer.encodeSegment(userId);
                    }
                    String body = ChatServer.get(path);
                    messages = new Gson().fromJson(body, new TypeToken<List<Message>>() {
                    }.getType());
                    if (messages == null) {
                        messages = new ArrayList<>();
                    }
                } catch (ApplozicException e) {
                    failure = e;
                } catch (JsonParseException e) {
                    failure = new ApplozicException("The chat server sent an unreadable message list", e);
                }
                final List<Message> result = messages;
                final ApplozicException resultFailure = failure;
                ChatServer.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(result, resultFailure);
                    }
                });
            }
        });
    }

    /**
     * Call on the main thread. The file is fetched on a background thread; the handler hears of the
     * start, the progress and the end on the main thread. On success the message's file paths name
     * the downloaded file.
     */
    public static void downloadMessage(Context context, final Message message, final MediaDownloadProgressHandler handler) {
        if (message.getFileMetas() == null) {
            handler.onCompleted(message, new ApplozicException("The message has no attachment on the server"));
            return;
        }
        final FileClientService fileClientService = new FileClientService(context);
        AttachmentManager.addInProgress(message.getKeyString());
        handler.onDownloadStarted();
        ChatServer.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fileClientService.downloadFile(message.getFileMetas(), new FileClientService.ProgressListener() {
                        @Override
                        public void onProgress(final int percentage) {
                            ChatServer.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgressUpdate(percentage, null);
                                }
                            });
                        }
                    });
                    ChatServer.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> filePaths = new ArrayList<>();
                            filePaths.add(file.getAbsolutePath());
                            message.setFilePaths(filePaths);
                            AttachmentManager.removeInProgress(message.getKeyString());
                            handler.onCompleted(message, null);
                        }
                    });
                } catch (final ApplozicException e) {
                    ChatServer.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AttachmentManager.removeInProgress(message.getKeyString());
                            handler.onCompleted(message, e);
                        }
                    });
                }
            }
        });
    }
}
