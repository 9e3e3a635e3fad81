/*
 * Shows either HTML content or a URL in a WebView, with the toolbar title and content taken from
 * the intent extras "webheaderdata" and "webdata". When CommonConstants.isUrlClick is false,
 * webData is treated as markup. Markup containing "<math" is wrapped in the MathJax page template
 * from FileUtils, and other markup is loaded as it is. When the flag is true, webData is loaded as
 * a URL. The WebViewClient sends links that Utils.parseHtmlString turns into a question id to
 * AnaQuestionDetailActivity, loads all other links in place, and shows the progress bar while a
 * page loads.
 */
package com.quavodor.modules.ana.controller.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.ana.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity {

	/** The Constant TAG. */
	private static final String TAG = null;
	private Dialog dialog;

	private View actionBarView;
	private TextView headerText;
	private WebView webView;
	/**
	 * Holds the MathJax page start read in onCreate; the closing tags appended there assume it
	 * leaves a div, body and html open.
	 */
	private String mathJx = null;

	String data = "<img alt=\"\" src=\"http://www.learning-portal.example/app/webroot/img/shared/content_ck_images/images/mathmlequation3457284795810769197.png\" style=\"width: 319px; height: 961px;\" />"
            + "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><msub><mn>222</mn><mn>2222</mn></msub></math>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mathJx  = FileUtils.getMathJaxFile(WebViewActivity.this);
		setContentView(R.layout.askandanswerdummy);
		ProgressBar progressBar=(ProgressBar) findViewById(R.id.progressBar);
		Drawable drawable= progressBar.getIndeterminateDrawable();
		// MULTIPLY tints the indeterminate spinner with the primary colour.
		drawable.setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.MULTIPLY);

		Bundle extras = this.getIntent().getExtras();
		String header = extras.getString("webheaderdata");
		initializeUi(header);
		String webData = extras.getString("webdata");
		
		webView = (WebView) findViewById(R.id.webdummy);
		setWbViewSettings(webView);
		// This static flag is read only when the activity is created, and it decides whether
		// webData is markup or an address.
		if (!CommonConstants.isUrlClick) {
		  MLog.e("DEBUG123-", "mathjxcoding resolving issue");

		if(webData.contains("<math")) {
		    String decodedHtml = null;
            try {
                decodedHtml = URLEncoder.encode(webData, "utf-8").replaceAll("\\+", " ");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Wrap the content with the MathJax page template
            String html = mathJx + webData + "</div></body></html>";
			// With a null base URL the content loads as about:blank, so relative links in it are
			// not resolved against any site.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			MLog.e(TAG, "dfdfdfdfdon load finished"+decodedHtml);
		}else{
			try {
				webView.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}else{
			webView.loadUrl(webData);
		}
		setWebViewClient();
	}

	public void initializeUi(String title) {
		setToolbar(title);
	}
	private void setToolbar(String header){
	    Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
	    toolbar.setContentInsetsAbsolute(0, 0);
	    setSupportActionBar(toolbar);
	    ActionBar actionBar =  getSupportActionBar();
	    if(actionBar != null){
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setTitle(header);
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;

	    default:
	        return super.onOptionsItemSelected(item);
	    }   
	}


	public void setWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String qid = Utils.parseHtmlString(url);
				if (qid != null) {
					Intent intent = new Intent(WebViewActivity.this, AnaQuestionDetailActivity.class);
					intent.putExtra("questionId", qid);
					openActivity(intent);
					return true;
				} else{
					view.loadUrl(url);
					return true;
				}
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					showProgress(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showProgress(false);
			}
		});
	}

	
	private void setWbViewSettings(WebView view) {
		WebSettings settings = view.getSettings();
		CommonUtils.setWebViewContentFontSize(settings, this);
		// JavaScript must stay on for the MathJax template to render formulas.
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDefaultTextEncodingName("utf-8");
		settings.getLoadsImagesAutomatically();
		settings.setJavaScriptEnabled(true);

		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This second call replaces LOAD_NO_CACHE, so LOAD_CACHE_ELSE_NETWORK is the mode in
		// effect.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);

	}

	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back first steps through the WebView's history and only closes the activity once
	        // there is nothing to go back to.
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && webView.canGoBack()) {
	            webView.goBack();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	   private void showProgress(boolean show){
		   // The bar is looked up on each call, and the null check makes this a no-op if the
		   // layout lacks it.
		   View progressView = findViewById(R.id.progressBar);
		   if(progressView == null)
			   return;
		   if(show)
		   progressView.setVisibility(View.VISIBLE);
		   else progressView.setVisibility(View.GONE);
	   }
}
