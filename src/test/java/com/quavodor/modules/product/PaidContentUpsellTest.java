/*
 * Fetches the config through ConfigManager first, so the upsell sheet's text comes from the
 * server. It then starts ChapterDetailActivity by hand with the extras a chapter screen reads. A
 * click on a video row must bring up PurchaseBottomSheetWithChat, found by its fragment tag, and
 * the sheet's chat button must lead to StoreActivity. Every step waits for asynchronous loads with
 * AppDriver.waitUntil.
 */
package com.quavodor.modules.product;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.app_init_auth.model.parser.ConfigParser;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.product.controller.PurchaseBottomSheetWithChat;
import com.quavodor.modules.store.controller.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** A video of a chapter the user has not paid for opens the upsell sheet, which leads to the store. */
@RunWith(AppTestRunner.class)
public class PaidContentUpsellTest {

    @Test
    public void lockedVideoShowsTheServersPaidTextAndOpensTheStore() {
        AppDriver.signIn();
        // The app's start fetches the config, which carries the paid-content text.
        AppDriver.call(listener -> new ConfigManager(new ConfigParser(), listener).getConfig("MOBILE_CONFIG"));
        // The extras SubjectDetailActivity opens a chapter with; chapter 601 is not paid for.
        Bundle chapter = new Bundle();
        chapter.putStringArrayList("ChapterFeaturekey", new ArrayList<>(Collections.singletonList("VIDEOS")));
        chapter.putInt("subjectId", 301);
        chapter.putString("subjectName", "Anatomy");
        chapter.putString("passedChapterName", "Upper Limb");
        chapter.putString("CHAPTER_NAME", "Upper Limb");
        chapter.putLong("textbookID", 401);
        chapter.putInt("chapter1d", 601);
        chapter.putInt("hasAccess", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterDetailActivity.class).putExtras(chapter);
        // setup() takes the chapter screen through to resumed, so its video list starts loading.
        ChapterDetailActivity screen = Robolectric.buildActivity(ChapterDetailActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        AppDriver.waitUntil("videos listed", () -> AppDriver.withText(root, "Brachial Plexus in Ten Minutes") != null);
        ((View) AppDriver.withText(root, "Brachial Plexus in Ten Minutes").getParent().getParent()).performClick();

        // The sheet is looked up by the tag it is added under, its class's simple name.
        String tag = PurchaseBottomSheetWithChat.class.getSimpleName();
        AppDriver.waitUntil("upsell shown", () -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag(tag);
        // The sheet is a dialog fragment, so its texts are searched in the dialog's window and not
        // in the activity's.
        View sheetRoot = ((PurchaseBottomSheetWithChat) sheet).getDialog().getWindow().getDecorView();
        // "Chat with us" showing is the sign that the sheet's content has been laid out.
        AppDriver.waitUntil("sheet shown", () -> AppDriver.withText(sheetRoot, "Chat with us") != null);
        // This is the paid-content text taken from the config fetched at the start.
        assertNotNull(AppDriver.withText(sheetRoot, "Upgrade to unlock every video, note and test"));
        AppDriver.withText(sheetRoot, "Chat with us").performClick();
        // next fails unless the chat button started StoreActivity.
        AppDriver.next(screen, StoreActivity.class);
    }
}
