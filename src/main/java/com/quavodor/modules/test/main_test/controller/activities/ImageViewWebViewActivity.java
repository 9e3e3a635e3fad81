package com.quavodor.modules.test.main_test.controller.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

/**
 * Shows one image from a question or solution full screen in a zoomable WebView. The image
 * address comes in the "imagepath" extra, as sent by the JavaScript bridge when an image is
 * tapped.
 */
public class ImageViewWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_web_view);

        String imagePath = getIntent().getStringExtra("imagepath");
        if (TextUtils.isEmpty(imagePath)) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
            return;
        }
        setupToolbar();

        WebView wvImage = findViewById(R.id.wvImage);
        WebSettings settings = wvImage.getSettings();
        // The image opens scaled to the screen width and can be pinch-zoomed.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        wvImage.loadUrl(imagePath);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            // The up arrow is handled by BaseActivity.onOptionsItemSelected, which finishes.
            ab.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }
}
