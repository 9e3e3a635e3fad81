package com.quavodor.application.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.parser.ApiParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every module manager. A manager built with a parser and a listener sends requests
 * through its own WebService: the response body goes to the parser and the parsed AppData to the
 * listener. Managers built without them can only use the database and the serialized-object
 * cache; a network call on them throws IllegalStateException.
 */
public class Manager implements WebServiceRules {

    private WebService webService;
    /**
     * The DAO a subclass was built with, if any.
     */
    protected Dao dao;
    private FrameworkORMDatabaseHelper databaseHelper;

    public Manager() {
    }

    public Manager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        webService = new WebService(apiParser, onAPIResponseListener);
    }

    public Manager(Dao dao) {
        this.dao = dao;
    }

    /**
     * The shared app database helper, taken once per manager.
     */
    public FrameworkORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = QuavodorApplication.getInstance().getHelper();
        }
        return databaseHelper;
    }

    private WebService getWebService() {
        if (webService == null) {
            throw new IllegalStateException(WebService.WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE);
        }
        return webService;
    }

    @Override
    public void getData(String apiUrl, Map<String, String> headers, String tag) {
        getWebService().getData(apiUrl, headers, tag);
    }

    @Override
    public void postData(String apiUrl, Map<String, String> headers, Map<String, String> params, String tag) {
        getWebService().postData(apiUrl, headers, params, tag);
    }

    @Override
    public void putData(String apiUrl, Map<String, String> headers, Map<String, String> params, String tag) {
        getWebService().putData(apiUrl, headers, params, tag);
    }

    @Override
    public void postJSONRequest(String apiUrl, Map<String, String> headers, JSONObject params, String tag) {
        getWebService().postJSONRequest(apiUrl, headers, params, tag);
    }

    /**
     * Multipart upload whose file parts use the default content type.
     */
    public void uploadFiles(String serverUrl, Map<String, String> headers, Map<String, String> postParams,
                            Map<String, File> fileList, String requestTag) {
        getWebService().uploadFiles(serverUrl, headers, postParams, fileList, requestTag, null);
    }

    @Override
    public void uploadFiles(String serverUrl, Map<String, String> headers, Map<String, String> postParams,
                            Map<String, File> fileList, String requestTag, Map<String, String> dataPartMap) {
        getWebService().uploadFiles(serverUrl, headers, postParams, fileList, requestTag, dataPartMap);
    }

    /**
     * Puts the value under the key; a JSONException (null key) is only logged, so a request body is
     * built field by field without try blocks at each call.
     */
    protected void putStringInJSONObject(JSONObject object, String key, String value) {
        putObjectInJSONObject(object, key, value);
    }

    protected void putObjectInJSONObject(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on any manager, since pending requests live in the app-wide queue.
     */
    @Override
    public void cancelRequestByTag(String tag) {
        QuavodorApplication.getInstance().cancelPendingRequests(tag);
    }

    /**
     * Writes the object to the app's private file named fileName, replacing any earlier one. A
     * null object is written too, and is read back as null.
     */
    public void saveSerializedBeanObject(Context context, String fileName, AppData object) throws IOException {
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(getBeanFile(context, fileName)));
            outputStream.writeObject(object);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Reads back what saveSerializedBeanObject wrote. Returns null when nothing was saved under
     * that name or the stored class no longer exists.
     */
    public AppData getDeSerializedBeanObject(Context context, String fileName) throws IOException {
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(new FileInputStream(getBeanFile(context, fileName)));
            return (AppData) inputStream.readObject();
        } catch (FileNotFoundException e) {
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    private File getBeanFile(Context context, String fileName) {
        // A detached fragment passes a null context; the application's files directory is the
        // same one.
        Context appContext = context != null ? context.getApplicationContext()
                : QuavodorApplication.getInstance().getApplicationContext();
        return new File(appContext.getFilesDir(), fileName);
    }
}
