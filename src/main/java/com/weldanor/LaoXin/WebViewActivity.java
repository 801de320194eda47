/*
 * Shows the page named by the URL intent extra in a WebView with JavaScript on; subclasses put
 * that extra into the intent before calling onCreate, and the Up arrow closes the screen.
 */
package com.weldanor.LaoXin;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page: the URL extra, titled with the TITLE extra when there is one.
 */
public class WebViewActivity extends BaseActivity {

	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (getIntent().hasExtra("TITLE")) {
			getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links tapped in the page load inside this view rather than in
		// another browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
