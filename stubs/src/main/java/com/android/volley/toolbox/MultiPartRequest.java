// Stand-in for the multipart Volley request (com.android.volley.toolbox.MultiPartRequest), which the
// served Volley AAR does not have: posts files and text fields as multipart/form-data and hands the
// reply body to the listener as a String.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

/**
 * POST request whose body is a multipart/form-data form: one text part per entry of params and
 * one file part per entry of files. extraParams maps a file's part name to the MIME type sent
 * for that file (the callers put e.g. "file[0]" -> "image/jpeg"); a file without an entry gets a
 * type guessed from its name, or application/octet-stream.
 */
public class MultiPartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String DEFAULT_FILE_TYPE = "application/octet-stream";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Response.Listener<String> listener;
    private final Map<String, File> files;
    private final Map<String, String> params;
    private final Map<String, String> fileContentTypes;
    private final String boundary;
    /**
     * Built on the first getBody call (on Volley's network thread) and reused if the request is
     * retried, so the files are read only once.
     */
    private byte[] body;

    public MultiPartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            Map<String, File> files, Map<String, String> params, Map<String, String> extraParams) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.files = files;
        this.params = params;
        this.fileContentTypes = extraParams;
        this.boundary = "----MultiPartBoundary" + UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null) {
            try {
                body = buildBody();
            } catch (IOException e) {
                // Volley's dispatcher turns this into a VolleyError for the error listener.
                throw new IllegalStateException("Could not read a file for the multipart body", e);
            }
        }
        return body;
    }

    private byte[] buildBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(out, TWO_HYPHENS + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(out, LINE_END);
                write(out, entry.getValue() == null ? "" : entry.getValue());
                write(out, LINE_END);
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                write(out, TWO_HYPHENS + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                write(out, "Content-Type: " + contentTypeOf(entry.getKey(), file) + LINE_END);
                write(out, LINE_END);
                copy(file, out);
                write(out, LINE_END);
            }
        }
        write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        return out.toByteArray();
    }

    private String contentTypeOf(String partName, File file) {
        if (fileContentTypes != null && fileContentTypes.get(partName) != null) {
            return fileContentTypes.get(partName);
        }
        String guessed = URLConnection.guessContentTypeFromName(file.getName());
        return guessed != null ? guessed : DEFAULT_FILE_TYPE;
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static void copy(File file, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data, UTF_8);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
