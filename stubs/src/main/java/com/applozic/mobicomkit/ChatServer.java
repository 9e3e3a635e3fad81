// Stand-in for the Applozic chat SDK: the HTTP client of the SDK's calls to the chat server
// (listed at the top of Applozic.java), and the threads its callbacks run on.
package com.applozic.mobicomkit;

import android.os.Handler;
import android.os.Looper;

import com.applozic.mobicomkit.exception.ApplozicException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatServer {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ChatServer() {
    }

    public static void runInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A path segment with its reserved characters escaped.
     */
    public static String encodeSegment(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens a connection to BASE_URL + path; the caller reads or writes it.
     */
    public static HttpURLConnection open(String path, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Applozic.BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        return connection;
    }

    public static String get(String path) throws ApplozicException {
        HttpURLConnection connection = null;
        try {
            connection = open(path, "GET");
            connection.setRequestProperty("Accept", "application/json");
            return readAnswer(connection);
        } catch (IOException e) {
            throw new ApplozicException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String postJson(String path, String json) throws ApplozicException {
        HttpURLConnection connection = null;
        try {
            connection = open(path, "POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(json.getBytes(StandardCharsets.UTF_8));
            } finally {
                outputStream.close();
            }
            return readAnswer(connection);
        } catch (IOException e) {
            throw new ApplozicException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Throws when the answer is not 2xx, with the server's "message" when it sent one.
     */
    public static void checkStatus(HttpURLConnection connection) throws IOException, ApplozicException {
        int code = connection.getResponseCode();
        if (code >= 200 && code < 300) {
            return;
        }
        String message = "Chat server answered HTTP " + code;
        InputStream errorStream = connection.getErrorStream();
        if (errorStream != null) {
            try {
                JsonElement body = JsonParser.parseString(readAll(errorStream));
                if (body.isJsonObject() && body.getAsJsonObject().has("message")) {
                    message = body.getAsJsonObject().get("message").getAsString();
                }
            } catch (RuntimeException notJson) {
                // The status line is the message then.
            }
        }
        throw new ApplozicException(message);
    }

    private static String readAnswer(HttpURLConnection connection) throws IOException, ApplozicException {
        checkStatus(connection);
        return readAll(connection.getInputStream());
    }

    private static String readAll(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inputStream.close();
        }
    }
}
