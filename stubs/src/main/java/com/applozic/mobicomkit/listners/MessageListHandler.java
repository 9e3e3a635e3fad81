// Stand-in for the Applozic chat SDK: the messages of a conversation
// (ApplozicConversation.getMessageListForChannel), on the main thread.
package com.applozic.mobicomkit.listners;

import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.exception.ApplozicException;

import java.util.List;

public interface MessageListHandler {

    /**
     * messageList is null exactly when e is not.
     */
    void onResult(List<Message> messageList, ApplozicException e);
}
