/*
 * Shows a payment page given in the "webUrl" intent extra inside a WebView with JavaScript
 * enabled, keeps every navigation inside the view and tracks load progress in a bar. When
 * navigation reaches the payment status path on the shop host, it finishes with result 2. The back
 * key finishes with result 1. These values match the processing and cancelled codes of
 * CreateOrderActivity, while the toolbar arrow finishes without setting any result.
 */
package com.quavodor.modules.purchase.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;

public class PaymentWebViewActivity extends BaseActivity {

    private static final String TAG = "PaymentWebViewActivity";

    private WebView webView;
    /**
     * Latest non-empty page title, updated on progress and on page finish; the toolbar keeps
     * showing "Payment".
     */
    private String title;

    /**
     * Starts as the intent URL and follows each navigation loaded in the view.
     */
    private String webUrl;

    private ProgressBar progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = (WebView) findViewById(R.id.webView);

        webUrl = getIntent().getStringExtra("webUrl");

        MLog.e(TAG, "web url.." + webUrl);
        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setValue(newProgress);
                String title = view.getTitle();
                // The title is stored only when it is non-empty and differs from the one already
                // held.
                if ((!TextUtils.isEmpty(title)) && (PaymentWebViewActivity.this.title == null || !PaymentWebViewActivity.this.title.equals(title))) {
                    PaymentWebViewActivity.this.title = title;
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        progress = (ProgressBar) findViewById(R.id.progressBar);
        // The bar stays hidden until onPageStarted shows it, and its drawable is tinted white.
        progress.setVisibility(View.GONE);

        progress.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        webView.getSettings().setJavaScriptEnabled(true);

        // The cache is cleared before loading, so no stored copy of a page is reused. A null URL
        // finishes the activity at once.
        if (webUrl != null) {
            webView.clearCache(true);
            webView.loadUrl(webUrl);
        } else {
            showLongToast("Invalid webUrl");
            finish();
        }

        setupToolbar();
    }

    @Override
    protected void setupToolbar() {
        // Getting the Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle("Payment");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hands the current URL to any app that can view it; a failure, such as no app to handle it,
     * is ignored.
     */
    private void openWebUrlInBrowser() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        } catch (Exception e) {

        }

    }

    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    /**
     * True only when the host is the shop domain or one of its subdomains and the path begins with
     * the payment status prefix. A null URL, host or path gives false, and the lower-casing with
     * the root locale makes host case irrelevant.
     */
    private boolean isPaymentStatusUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || path == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.ROOT);
        boolean hostMatches = host.equals("shop.example") || host.endsWith(".shop.example");
        return hostMatches && path.startsWith("/products/paymentStatus");
    }

    @Override
    public void onBackPressed() {
        // Result 1 equals CreateOrderActivity.RESULT_CODE_PAYMENT_CANCELLED.
        setResult(1);
        super.onBackPressed();
    }

    private class MyWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlt) {
            MLog.e(TAG, "url" + urlt);
            if (isPaymentStatusUrl(urlt)) {
                setResult(2);
                finish();
            } else {
                view.loadUrl(urlt);
                webUrl = urlt;
                return true;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.setVisibility(View.GONE);
            progress.setProgress(100);
            title = view.getTitle();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }

    }

    @Override
    protected void onDestroy() {
        // The cache and history are cleared before destroy, so nothing from the payment session
        // stays in this view.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
        super.onDestroy();
    }
}
