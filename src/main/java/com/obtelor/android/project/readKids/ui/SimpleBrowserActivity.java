package com.obtelor.android.project.readKids.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.httpUtils.L;

/**
 * Shows the page given in the "WEB_URL" extra (the registration help page), with the page's title
 * in the header.
 */
public class SimpleBrowserActivity extends BaitaiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_browser);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		final TextView title = (TextView) findViewById(R.id.head_center_tv);
		WebView webView = (WebView) findViewById(R.id.simple_web);
		// Links open in this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				title.setText(pageTitle);
			}
		});
		String url = getIntent().getStringExtra("WEB_URL");
		L.i("SimpleBrowserActivity %s", url);
		webView.loadUrl(url);
	}
}
