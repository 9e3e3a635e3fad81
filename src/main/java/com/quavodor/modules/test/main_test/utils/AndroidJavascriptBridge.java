/*
 * Gives JavaScript in a WebView calls into the hosting activity: a short toast, opening a video
 * and opening an image screen. The one-argument openVideo parses a video link and either splits
 * out its query fields for the seven-argument openVideo, which records a tracking event and then
 * opens the single video player, or hands the whole link to VideoActivity. Every call works
 * through the activity kept at construction.
 */
package com.quavodor.modules.test.main_test.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.VideoActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.content.controller.activities.SingleVideoPlayerActivity;
import com.quavodor.modules.test.main_test.controller.activities.ImageViewWebViewActivity;

public class AndroidJavascriptBridge{

    private static final String TAG = "AndroidJavascriptBridge";
    /**
     * Activity given at construction; every bridge call uses it to show toasts and start screens,
     * and the seven-argument openVideo casts it to BaseActivity.
     */
    Activity mContext;

    /*
     * Instantiate the interface and set the context
     */
    public AndroidJavascriptBridge(Activity context) {
        mContext = context;
    }

    /*
     * Without this android bridge is not callable in javascript
     */
    @JavascriptInterface
    public void toast(String message){
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void openVideo(final String videoUrl){
        Uri videoUri = Uri.parse(videoUrl);
        String videoPlayKey = videoUri.getQueryParameter("VideoPlayKey");
        // Only a link whose VideoPlayKey query value is JWPlayerView, in any letter case, goes to
        // the tracked player: VideoPlayKey=jwplayerview&videoId=7 takes this branch, while a link
        // with any other key value, or none, is passed whole to VideoActivity.
        if(!TextUtils.isEmpty(videoPlayKey) && videoPlayKey.equalsIgnoreCase("JWPlayerView")) {
            String videoPath = videoUri.getQueryParameter("videoURL");
            String videoTitle = videoUri.getQueryParameter("videoTitle");
            String videoId = videoUri.getQueryParameter("videoId");
            String subjectName = videoUri.getQueryParameter("subjectName");
            String subjectId = videoUri.getQueryParameter("subjectId");
            String chapterId = videoUri.getQueryParameter("chapterId");
            String textBookId = videoUri.getQueryParameter("textbookID");

            // Each of the three ids keeps its text only when AppUtils.parseInt gives a value above
            // zero, otherwise it becomes "0": a chapterId of "12" stays "12", while "-3" or "0"
            // becomes "0".
            if (AppUtils.parseInt(chapterId)> 0) {
                chapterId = chapterId;
            } else {
                chapterId = "0";
            }

            if (AppUtils.parseInt(textBookId)> 0) {
                textBookId = textBookId;
            } else {
                textBookId = "0";
            }

            if (AppUtils.parseInt(subjectId) > 0) {
                subjectId = subjectId;
            } else {
                subjectId = "0";
            }

            openVideo(videoPath, videoId, videoTitle, subjectName, subjectId, chapterId, textBookId);
        } else {
            // The whole link goes under passedVideoPath, and request code 100 sends the player's
            // result back to this activity's onActivityResult.
            Intent intent = new Intent(mContext, VideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("passedVideoPath", videoUrl);
            intent.putExtras(bundle);
            mContext.startActivityForResult(intent, 100);
        }
    }


    @JavascriptInterface
    public void openVideo(String videoPath, String videoId, String videoTitle, String subjectName, String subjectId, String chapterId, String textBookId){

        // The tracking runs before the screen opens. A videoId that is missing or not a number
        // is tracked as 0.
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().
                getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                .setSubjectId(AppUtils.parseInt(subjectId, 0))
                .setChapterId(AppUtils.parseInt(chapterId,0)).setTextBookId(AppUtils.parseInt(textBookId,0)).
                        setVideoId(AppUtils.parseInt(videoId, 0)).setFeatureId("F10"));


        // Only path, id, title and subject name reach the player; the subject, chapter and
        // textbook ids serve just the tracking call above. The cast below throws
        // ClassCastException if the activity is not a BaseActivity.
        Bundle bundle = new Bundle();
        bundle.putString("VIDEO_PATH", videoPath);
        bundle.putString("VIDEO_ID", videoId);
        bundle.putString("VIDEO_TITLE", videoTitle);
        bundle.putString("SUBJECT_NAME", subjectName);
        ((BaseActivity) mContext).openActivity(SingleVideoPlayerActivity.class, bundle);
    }

    @JavascriptInterface
    public void imageClick(final String imagepath){
        MLog.e(TAG, "imagepath...." + imagepath);
        // The image screen starts in a new task with the path under the imagepath extra.
        Intent mintent= new Intent(mContext, ImageViewWebViewActivity.class);
        mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mintent.putExtra("imagepath", imagepath);
        mContext.startActivity(mintent);

    }

}
