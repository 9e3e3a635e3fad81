/*
 * Static helpers for the ask-and-answer screens. registerReceivers and sendBroadCast pair up to
 * finish open activities through one broadcast action. Other methods read the current user id,
 * pull a question id out of a content link, tidy answer HTML and share a question link. Images are
 * handled by picking a power-of-two sample size under a GPU texture limit and rotating a bitmap by
 * its EXIF orientation. The public static fields are process-wide state shared by every caller.
 */
package com.quavodor.modules.ana.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES10;
import android.provider.MediaStore;
import android.util.Log;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AnAUtils {
    private static String NUMBER_OF_ANSWERS = "";
    public final static int QUESTION_LIMIT = 15;
    public final static int ANSWER_LIMIT = 20;
    public final static String ASK_ANSWER_SCREEN_KEY = "ask_ans";
    public final static String SEARCH = "search";
    public static boolean isClosed = false;

    public static int questionScreenQuestionFlaged = -1;
    public static int removeLocation = -1;
    private static int noOfInappAttempt = -1;

    private static InitListener initListener2;
    private static InitListener initListener3;
    private static List<AskandAnswerExpertQuestionList> list;

    /**
     * The caller must keep the returned receiver to unregister it later. The receiver casts the
     * context it is given to Activity, so it must be registered with an Activity context or
     * onReceive throws ClassCastException.
     */
    public static BroadcastReceiver registerReceivers(Context context) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pgplus.aakash.digital.ACTION_FINISH");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ((Activity) context).finish();
            }
        };

        context.registerReceiver(receiver, intentFilter);

        return receiver;
    }


    /**
     * Every receiver registered through registerReceivers in this process gets this action, so
     * each of those activities finishes.
     */
    public static void sendBroadCast(Context context) {


        Intent intent = new Intent();
        intent.setAction("pgplus.aakash.digital.ACTION_FINISH");
        context.sendBroadcast(intent);

    }

    /**
     * Returns "-1" when no profile is loaded; otherwise it returns the profile's user id as a
     * string.
     */
    public static String getUserId() {

        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            return "-1";
        }

        return String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getUserId());

    }

    // Extracts the question id from an ask-answer or discuss question link
    public static String parseHtmlString(String StringData) {
        String temp = null;

        if (StringData != null) {
            String url = "https://content.example";
            String urlArray[] = url.split("www.");
            String finalUrl = "";
            for (int i = 0; i < urlArray.length; i++) {
                finalUrl = finalUrl + urlArray[i];
            }
            if (StringData.contains("https://content.example" + "/ask-answer") || StringData.contains(finalUrl + "/ask-answer")) {
                int index = StringData.lastIndexOf('/');

                if (index >= 0) {
                    temp = StringData.substring(index + 1, StringData.length());
                }
            } else if (StringData.contains("https://content.example" + "/discuss/question") || StringData.contains(finalUrl + "/discuss/question")) {
                String[] array = StringData.split("/");
                if (array.length > 5) {
                    temp = array[5];
                }
            }
        }

        return temp;
    }

    /**
     * Picks the original HTML or the processed HTML by the flag. It removes blank or
     * whitespace-only lines, collapses every whitespace run to one space and trims. Example: "
     * <p>a</p>\n\n\t<b>b</b>\n" becomes "<p>a</p> <b>b</b>".
     */
    public static String getAnswerData(AskandAnswerExpertAnswerData data, boolean isMainAnswerData) {
        String htmlAnswer;

        if (isMainAnswerData) {

            htmlAnswer = data.getHtmlOrg();

        } else {
            htmlAnswer = data.getHtml();
        }

        String regex = "(?m)^[ \t]*\r?\n";
        return htmlAnswer.replaceAll(regex, "").replaceAll("\\s+", " ").trim();
    }

    /**
     * Strips only trailing '\n' characters, not spaces or '\r'; "ab\n\n" becomes "ab", and null is
     * returned unchanged.
     */
    public static CharSequence noTrailingwhiteLines(CharSequence text) {
        if (text != null) {
            if (text.length() > 0) {
                while (text.length() > 0 && text.charAt(text.length() - 1) == '\n')
                    text = text.subSequence(0, text.length() - 1);
            }
        }
        return text;
    }


    public static void shareQuestionUrl(Activity activity, String webUrl) {

        String appUrl = "Hey! I found this question quite interesting. Check it out - ";

            // A relative path such as "/q/5" gets the site host prefixed; a link already
            // containing the host is left as is.
            if (!webUrl.contains("https://www.learning.example")) {
                webUrl = "https://www.learning.example" + webUrl;
            }
            appUrl += webUrl;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent,
                "Share with"));
    }

    interface InitListener {
        void onCacheReady();
    }

    /**
     * The first decode only reads the bounds, so no pixels are loaded. The size then doubles until
     * both sides fit the limit. Example: 5000x3000 with a limit of 2096 gives 5000, then 2500,
     * then 1250 on the long side, so the result is 4.
     */
    public static int calculateBitmapSampleSize(Context context, Uri bitmapUri) throws IOException {
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            is = context.getContentResolver().openInputStream(bitmapUri);
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            if (is != null) {
                is.close();
            }
        }

        int maxSize = getMaxImageSize();
        int sampleSize = 1;
        while (options.outHeight / sampleSize > maxSize || options.outWidth / sampleSize > maxSize) {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    /**
     * Used when the texture limit reads as 0; otherwise the limit is capped at SIZE_LIMIT.
     */
    private static final int SIZE_DEFAULT = 1048;
    private static final int SIZE_LIMIT = 2096;

    private static int getMaxImageSize() {
        int textureLimit = getMaxTextureSize();
        if (textureLimit == 0) {
            return SIZE_DEFAULT;
        } else {
            return Math.min(textureLimit, SIZE_LIMIT);
        }
    }

    private static int getMaxTextureSize() {
        // The array starts at 0, so if the GL call writes nothing the result is 0 and
        // getMaxImageSize falls back to SIZE_DEFAULT.
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }


    public static Bitmap getRotatedBitmap(Bitmap bitmap, Uri uri) {
        try {
            String filePath = getPath(uri);
            ExifInterface ei = new ExifInterface(filePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // EXIF values 6, 3 and 8 map to 90, 180 and 270 degrees. Any other value leaves the
            // matrix as identity.
            if (orientation == 6) {
                matrix.postRotate(90f);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
        }
        catch (Exception e){

        }
        return bitmap;
    }


    /**
     * Looks up the file path in the media DATA column; a null cursor gives null. The cursor is
     * closed in finally even when the column lookup throws.
     */
    private static String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = QuavodorApplication.getInstance().getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

        if(cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }
}
