package com.obtelor.android.project.readKids.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.TrendsData;

/**
 * Shows the page of a TrendsData (the "PATH" extra) under its title, as BoardsDetail shows a
 * board; links open in the same view. The header's right button is not used here.
 */
public class TrendsDetail extends BaitaiBaseActivity {

	private ProgressBar loading;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dynamic_detail);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		loading = (ProgressBar) findViewById(R.id.load_progress);
		TrendsData trendsData = getIntent().getParcelableExtra("PATH");
		((TextView) findViewById(R.id.head_center_tv)).setText(trendsData.getTitle());

		WebView webView = (WebView) findViewById(R.id.dynamic_web);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(trendsData.getUrl());
	}
}
