// Stand-in for the Applozic chat SDK: moves attachment files, from a picked Uri into a local file
// and from the chat server (GET {BASE_URL}/files/{blobKey}, see Applozic.java) into the app's
// files/chat_attachments folder.
package com.applozic.mobicomkit.api.attachment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.applozic.mobicomkit.ChatServer;
import com.applozic.mobicomkit.exception.ApplozicException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class FileClientService {

    private static final String TAG = "FileClientService";
    private static final String ATTACHMENT_FOLDER = "chat_attachments";

    public interface ProgressListener {
        void onProgress(int percentage);
    }

    private final Context context;

    public FileClientService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Copies the content behind uri into file, replacing it. Blocks, so it runs off the main thread.
     */
    public void writeFile(Uri uri, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                Log.e(TAG, "No content behind " + uri);
                return;
            }
            outputStream = new FileOutputStream(file);
            copy(inputStream, outputStream, -1, null);
        } catch (IOException e) {
            Log.e(TAG, "Could not copy " + uri + " to " + file, e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Downloads the attachment into the attachment folder and returns the file. Blocks, so it runs
     * off the main thread; progress is reported on the calling thread.
     */
    public File downloadFile(FileMeta fileMeta, ProgressListener progressListener) throws ApplozicException {
        File folder = new File(context.getFilesDir(), ATTACHMENT_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ApplozicException("Could not create " + folder);
        }
        // Only the last part of the name is used, so the file stays inside the folder.
        String name = TextUtils.isEmpty(fileMeta.getName()) ? fileMeta.getBlobKey() : new File(fileMeta.getName()).getName();
        File file = new File(folder, name);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            connection = ChatServer.open("/files/" + ChatServer.encodeSegment(fileMeta.getBlobKey()), "GET");
            ChatServer.checkStatus(connection);
            long length = connection.getContentLengthLong();
            if (length <= 0) {
                length = fileMeta.getSize();
            }
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(file);
            copy(inputStream, outputStream, length, progressListener);
            return file;
        } catch (IOException e) {
            closeQuietly(outputStream);
            outputStream = null;
            file.delete();
            throw new ApplozicException(e.getMessage(), e);
        } catch (ApplozicException e) {
            file.delete();
            throw e;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream inputStream, OutputStream outputStream, long length,
                             ProgressListener progressListener) throws IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        int lastPercentage = -1;
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            copied += read;
            if (progressListener != null && length > 0) {
                int percentage = (int) Math.min(100, copied * 100 / length);
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    progressListener.onProgress(percentage);
                }
            }
        }
        outputStream.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "Close failed", e);
            }
        }
    }
}
