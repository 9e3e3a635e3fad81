package com.quavodor.application.utilities;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class FileUtils {

    /**
     * Asset holding the MathJax page template. Callers append the MathML content and then
     * "</div></body></html>" to its text.
     */
    public static final String MATH_JAX_ASSET_FILE = "mathjax.html";

    /**
     * Extensions compared with getFileExtension, lower case and without the dot.
     */
    public interface VideoFileType {
        String MP4 = "mp4";
    }

    /**
     * Text of the MathJax page template from the app's assets, or "" when it cannot be read, so
     * callers never prepend the text "null".
     */
    public static String getMathJaxFile(Context context) {
        return readAssetText(context, MATH_JAX_ASSET_FILE);
    }

    /**
     * Whole text of an asset file read as UTF-8, or "" when it cannot be read.
     */
    static String readAssetText(Context context, String fileName) {
        if (context == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            MLog.e("FileUtils", "Asset " + fileName + " not readable: " + e.getMessage());
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return builder.toString();
    }

    /**
     * Extension of the last path segment of a URL or path, lower case and without the dot. Query
     * and fragment are ignored: "https://h/v/a.MP4?x=1" gives "mp4". No extension gives "".
     */
    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0) {
            path = path.substring(0, queryIndex);
        }
        int fragmentIndex = path.indexOf('#');
        if (fragmentIndex >= 0) {
            path = path.substring(0, fragmentIndex);
        }
        String lastSegment = path.substring(path.lastIndexOf('/') + 1);
        int dotIndex = lastSegment.lastIndexOf('.');
        if (dotIndex < 0 || dotIndex == lastSegment.length() - 1) {
            return "";
        }
        return lastSegment.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Deletes the file at the path if it exists. Returns true only when a file was removed.
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.delete();
    }
}
