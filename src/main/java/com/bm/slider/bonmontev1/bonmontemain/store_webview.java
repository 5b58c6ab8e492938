package com.bm.slider.bonmontev1.bonmontemain;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.slider.bonmontev1.R;

/**
 * Shows STORE_WEB_URL in a WebView: the Help page (STORE_WEB_URL_FLAG 0) or the recharge
 * payment page (flag 1).
 */
public class store_webview extends homeParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_webview);

		String url = getIntent().getStringExtra("STORE_WEB_URL");
		WebView webView = (WebView) findViewById(R.id.storeWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// keep the pages' links inside this view
		webView.setWebViewClient(new WebViewClient());
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
