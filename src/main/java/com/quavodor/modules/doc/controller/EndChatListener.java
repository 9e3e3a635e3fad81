/*
 * Callback for chat-ended broadcasts, which AppNotificationBridgeBroadcastReceiver fills from URI
 * query values.
 */
package com.quavodor.modules.doc.controller;

public interface EndChatListener {
    String ACTION_CHAT_ENDED = "pgplus.aakash.digital.ACTION_CHAT_ENDED";
    void onChatEnded(String questionId, String userId, String chatUserId, String message);
}
