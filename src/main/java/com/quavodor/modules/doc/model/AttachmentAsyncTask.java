/*
 * Copies the content behind a Uri into a local File on a background thread while a blocking
 * progress dialog is shown, then reports the file's path to a callback on the main thread.
 * AsyncTask fixes the order: onPreExecute shows the dialog, doInBackground asks FileClientService
 * to write the Uri into the file, and onPostExecute dismisses the dialog and calls onFileChosen.
 */
package com.quavodor.modules.doc.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.attachment.FileClientService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLConnection;

public class AttachmentAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Held weakly so a pending task does not keep an Activity alive; the constructor and
     * onPreExecute both read it, so the context has to still exist when the task is built and
     * started.
     */
    WeakReference<Context> context;
    ProgressDialog progressDialog;
    File file;
    Uri uri;
    FileClientService fileClientService;
    AttachmentFileCallback attachmentFileCallback;

    public AttachmentAsyncTask(File file, Uri uri, Context context, AttachmentFileCallback attachmentFileCallback) {
        this.context = new WeakReference<>(context);
        this.file = file;
        this.uri = uri;
        fileClientService = new FileClientService(this.context.get());
        this.attachmentFileCallback = attachmentFileCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context.get(), "", "Loading please wait...", true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (fileClientService != null) {
            fileClientService.writeFile(uri, file);
        }

        if (mimeType == null) {
            return true;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (file == null) {
            return;
        }
        Uri uri = Uri.parse(file.getAbsolutePath());
        if (attachmentFileCallback != null) {
            attachmentFileCallback.onFileChosen(uri);
        }
    }

    public interface AttachmentFileCallback {
        void onFileChosen(Uri uri);
    }
}
