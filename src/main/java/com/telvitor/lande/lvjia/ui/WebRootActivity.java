package com.telvitor.lande.lvjia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvitor.lande.lvjia.R;

/**
 * Shows the web page given by the url extra; links open in the same view, and the reload button
 * loads the current page again.
 */
public class WebRootActivity extends BaseActivity {

	private static final String EXTRA_URL = "url";

	public static void startActivity(Context context, String url) {
		context.startActivity(new Intent(context, WebRootActivity.class).putExtra(EXTRA_URL, url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webroot);

		final WebView webView = (WebView) findViewById(R.id.webView);
		// Without a WebViewClient, a followed link would be handed to another app; with one, it
		// loads in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));

		findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the page currently shown, which after a followed link is no longer the
				// url extra.
				webView.reload();
			}
		});
	}
}
