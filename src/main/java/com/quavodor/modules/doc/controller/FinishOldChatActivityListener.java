/*
 * Callback for finish-old-chat broadcasts, receiving the createdTimeStamp extra from
 * AppNotificationBridgeBroadcastReceiver.
 */
package com.quavodor.modules.doc.controller;

public interface FinishOldChatActivityListener {
    String ACTION_FINISH_OLD_CHAT = "pgplus.aakash.digital.ACTION_FINISH_OLD_CHAT_SCREENS";
    void onFinishThisActivity(long createdTimeStamp);
}
