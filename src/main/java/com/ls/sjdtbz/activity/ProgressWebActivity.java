/*
 * Shows a web page under a title bar, with a loading bar. start() packs the title and url into the
 * intent, and onCreate reads them back, configures the WebView and loads the url. A
 * WebChromeClient passes load progress to the bar. Back presses step through the page history
 * before the screen closes.
 */
package com.ls.sjdtbz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ls.sjdtbz.R;

/**
 * 网页（协议、横幅链接）：标题 + 加载进度条 + WebView。
 */
public class ProgressWebActivity extends BaseActivity {

	private WebView web_view;
	private ProgressBar progress_bar;

	/**
	 * Callers go through this method because onCreate reads exactly the "title" and "url" extras.
	 */
	public static void start(Context context, String title, String url) {
		Intent intent = new Intent(context, ProgressWebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_web);
		setHeadVisibility(View.GONE);

		((TextView) findViewById(R.id.tv_base_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		web_view = (WebView) findViewById(R.id.web_view);
		WebSettings settings = web_view.getSettings();
		// Pages get JavaScript and DOM storage. The wide viewport together with overview mode
		// scales wide pages to fit the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 链接在本页内打开
		web_view.setWebViewClient(new WebViewClient());
		// 进度条随加载进度前进，加载完隐藏
		web_view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress_bar.setProgress(newProgress);
				// For example, progress 40 shows the bar at 40 and progress 100 hides it. A later
				// load that reports lower progress shows the bar again.
				progress_bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// 先在网页内后退，退到第一页再关闭
		if (web_view.canGoBack()) {
			web_view.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
