/*
 * Pass-through activity that opens the live-class stream URL from the liveClassStreamUrl extra,
 * preferring a Chrome Custom Tab and falling back to the in-app WebViewActivity if launching the
 * tab throws. It finishes right after starting either one. With no extras or an empty URL it stays
 * open on its own layout.
 */
package com.quavodor.application.fcm_push;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.ana.controller.activities.WebViewActivity;

public class RedirectToLiveClassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirect_to_live_class);
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            String url = extraBundle.getString("liveClassStreamUrl");
            if (!TextUtils.isEmpty(url)) {
                try {
                    // launchUrl throws, for example ActivityNotFoundException, when no browser can
                    // handle the URL, and that throw is what triggers the WebView fallback.
                    openLiveClassInCustomTab(url);
                }catch (Exception e){
                    openLiveClassInWebView(url);
                }
                // finish only runs inside the non-empty URL branch.
                finish();
            }
        }
    }

    private void openLiveClassInWebView(String url){
        Intent intent = new Intent(this, WebViewActivity.class);
        // The URL is passed under the webUrl extra key.
        intent.putExtra("webUrl", url);
        openActivity(intent);
    }

    /**
     * Styles the tab with no title, a URL bar that hides on scroll, the primary dark toolbar
     * colour and a white back arrow as the close icon.
     */
    private void openLiveClassInCustomTab(String url){
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_back_white_24dp));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }
}
