/*
 * Shows a fun fact as an optional network image above an HTML body, both read from the imageUrl
 * and funFact intent extras. The WebView is set up before any content is loaded: JavaScript is
 * enabled, UTF-8 is the default encoding and the cache is bypassed. The image loads through the
 * application-wide image loader.
 */
package com.quavodor.application.webengage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;

public class FunFactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_fact);
        NetworkImageView nivImage = (NetworkImageView)findViewById(R.id.ivFunFactImage);
        WebView wvHtml = (WebView)findViewById(R.id.wvFunFactHtml);
        wvHtml.getSettings().setJavaScriptEnabled(true);
        wvHtml.getSettings().setDefaultTextEncodingName("utf-8");
        wvHtml.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvHtml.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String imageUrl = getIntent().getStringExtra("imageUrl");
        String funFact = getIntent().getStringExtra("funFact");


        // With no imageUrl extra the image view is set to GONE, so it takes no layout space.
        if(imageUrl != null){
            nivImage.setVisibility(View.VISIBLE);
            nivImage.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
        }else{
            nivImage.setVisibility(View.GONE);
        }

        // With no funFact extra nothing is loaded and the WebView stays blank.
        if(funFact != null){
            // A null base URL is passed, and the HTML string is read as UTF-8.
            wvHtml.loadDataWithBaseURL(null,funFact, "text/html", "UTF-8", null);
        }

    }
}
