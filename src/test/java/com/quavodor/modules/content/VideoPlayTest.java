/*
 * Opens a chapter, taps one of its videos and waits until the player has the stream. It then casts
 * an up-vote with a reason, submits it and waits for the thank-you toast. Finally it reads the
 * vote back through ContentManager for the signed-in user. That last check asks the server, not
 * the screen, so it proves the vote was stored and not only sent.
 */
package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.VideoPlayerActivity;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A chapter's video plays in the player, and the viewer's vote is stored with the video. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class VideoPlayTest {

    @Test
    public void chapterVideoPlaysAndTakesAVote() {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Upper Limb", true);
        ContentDriver.clickText(chapter, "Brachial Plexus in Ten Minutes");
        VideoPlayerActivity player = AppDriver.next(chapter, VideoPlayerActivity.class);
        JWPlayerView playerView = player.findViewById(R.id.mPlayerView);
        // The awaited condition is the player view's content description turning into the video's
        // title. String.valueOf turns a still-null description into "null", so the check fails
        // until the description is set, and contentEquals compares it with the title.
        AppDriver.waitUntil("the stream set up in the player",
                () -> "Brachial Plexus in Ten Minutes".contentEquals(String.valueOf(playerView.getContentDescription())));

        ContentDriver.clickId(player, R.id.upVote);
        ContentDriver.clickText(player, "Audio not clear");
        ContentDriver.clickId(player, R.id.btnSubmit);
        AppDriver.waitUntil("thanks", () -> "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        // The id is narrowed to int because getVideoFeedback takes an int, so an id above
        // Integer.MAX_VALUE would wrap.
        int userId = (int) QuavodorApplication.getInstance().getLoggedInUserId();
        // After the up-vote, the stored vote comes back as the string "1" in the response data.
        assertEquals("1", AppDriver.call(l -> new ContentManager(new ContentParser(), l)
                .getVideoFeedback("GET_VIDEO_FEEDBACK", "701", userId)).getData());
    }
}
