// Stand-in for the Applozic chat SDK: one chat message, with its direction, delivery state and
// attachment (a FileMeta on the server, local file paths once downloaded).
package com.applozic.mobicomkit.api.conversation;

import com.applozic.mobicomkit.api.attachment.FileMeta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Message {

    /** type of a message this user sent; any other type (4) is one this user received. */
    private static final short TYPE_OUTBOX = 5;

    private String keyString;
    private String contactIds;
    private short type;
    /** One of ContentType's values; 0 is a plain text message. */
    private short contentType;
    private String message;
    private long createdAtTime;
    private int timeToLive;
    private FileMeta fileMeta;
    private List<String> filePaths;
    private boolean canceled;
    private boolean sentToServer;
    private boolean delivered;
    private boolean read;

    public String getKeyString() {
        return keyString;
    }

    /**
     * The user id of the other side of the conversation.
     */
    public String getContactIds() {
        return contactIds;
    }

    public void setType(short type) {
        this.type = type;
    }

    public boolean isTypeOutbox() {
        return type == TYPE_OUTBOX;
    }

    public short getContentType() {
        return contentType;
    }

    public void setContentType(short contentType) {
        this.contentType = contentType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreatedAtTime() {
        return createdAtTime;
    }

    public void setCreatedAtTime(long createdAtTime) {
        this.createdAtTime = createdAtTime;
    }

    public int getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    public FileMeta getFileMetas() {
        return fileMeta;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public boolean hasAttachment() {
        return fileMeta != null || (filePaths != null && !filePaths.isEmpty());
    }

    /**
     * True when the message has local files and all of them exist.
     */
    public boolean isAttachmentDownloaded() {
        if (filePaths == null || filePaths.isEmpty()) {
            return false;
        }
        for (String filePath : new ArrayList<>(filePaths)) {
            if (filePath == null || !new File(filePath).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An outgoing attachment that is not on the server yet.
     */
    public boolean isAttachmentUploadInProgress() {
        return isTypeOutbox() && !canceled && !sentToServer && filePaths != null && !filePaths.isEmpty();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isSentToServer() {
        return sentToServer;
    }

    public boolean getDelivered() {
        return delivered;
    }

    public boolean isDeliveredAndRead() {
        return delivered && read;
    }

    public boolean isTempDateType() {
        return contentType == ContentType.DATE_TEMP.getValue();
    }

    public boolean isCustom() {
        return contentType == ContentType.CUSTOM.getValue();
    }

    public boolean isChannelCustomMessage() {
        return contentType == ContentType.CHANNEL_CUSTOM_MESSAGE.getValue();
    }

    public boolean isVideoCallMessage() {
        return contentType == ContentType.VIDEO_CALL.getValue();
    }

    /**
     * Messages with a server key are equal when the keys are; others only to themselves.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Message) || keyString == null) {
            return false;
        }
        return keyString.equals(((Message) other).keyString);
    }

    @Override
    public int hashCode() {
        return keyString != null ? keyString.hashCode() : System.identityHashCode(this);
    }

    public enum ContentType {
        /** A link; no file behind it. */
        TEXT_URL((short) 1),
        /** A message the app lays out itself. */
        CUSTOM((short) 2),
        /** A notice about the group conversation (member joined, left, ...). */
        CHANNEL_CUSTOM_MESSAGE((short) 3),
        VIDEO_CALL((short) 4),
        /** A date divider the list puts between days; never sent. */
        DATE_TEMP((short) 5);

        private final short value;

        ContentType(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }
}
