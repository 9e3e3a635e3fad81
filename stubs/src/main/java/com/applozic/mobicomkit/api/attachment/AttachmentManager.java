// Stand-in for the Applozic chat SDK: which messages' attachments are being downloaded right now.
// Only touched on the main thread.
package com.applozic.mobicomkit.api.attachment;

import java.util.HashSet;
import java.util.Set;

public class AttachmentManager {

    private static final Set<String> inProgress = new HashSet<>();

    public static boolean isAttachmentInProgress(String messageKey) {
        return inProgress.contains(messageKey);
    }

    public static void addInProgress(String messageKey) {
        inProgress.add(messageKey);
    }

    public static void removeInProgress(String messageKey) {
        inProgress.remove(messageKey);
    }
}
