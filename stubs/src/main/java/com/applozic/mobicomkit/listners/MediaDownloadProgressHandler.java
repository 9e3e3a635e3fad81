// Stand-in for the Applozic chat SDK: progress of an attachment download
// (ApplozicConversation.downloadMessage), on the main thread.
package com.applozic.mobicomkit.listners;

import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.exception.ApplozicException;

public interface MediaDownloadProgressHandler {

    void onDownloadStarted();

    void onProgressUpdate(int percentage, ApplozicException e);

    void onCompleted(Message message, ApplozicException e);
}
