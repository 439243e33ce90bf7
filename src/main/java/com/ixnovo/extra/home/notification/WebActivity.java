package com.ixnovo.extra.home.notification;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

/**
 * Shows a web page in a full-screen WebView. Subclasses decide what to load in loadUrlorFinish.
 */
public class WebActivity extends ActionBarActivity {

	public static final String EXTRA_URL = "url";

	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		loadUrlorFinish();
	}

	/**
	 * Loads the URL extra, or finishes when there is none.
	 */
	protected void loadUrlorFinish() {
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			mWebView.loadUrl(url);
		} else {
			finish();
		}
	}
}
