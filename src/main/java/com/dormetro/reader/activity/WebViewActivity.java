package com.dormetro.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dormetro.reader.R;
import com.dormetro.reader.base.SwipeActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 专题活动类
 * 
 */
public class WebViewActivity extends SwipeActivity {

	private WebView webView;
	WebViewActivity self;

	@Override
	public void initView() {
		self = this;
		setTitle("微订阅");
		setLeftDrawable(R.drawable.icon_back);
		// The theme is applied before webView is looked up.
		applyTheme();

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientImpl(this));
		webView.setDownloadListener(new DownloadListenerImpl(this));
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_web_view, null);
	}

	@Override
	public void onThemeDefault() {
		setLeftDrawable(R.drawable.icon_back);
	}

	@Override
	public void onThemeNight() {
		setLeftDrawable(R.drawable.icon_back_night);
	}

	@Override
	public void initData() {
		// The page comes from getUrl: the "url" string extra, or a subclass's own page. JavaScript
		// is on, and page loads and downloads go through the two handlers set above.
		webView.loadUrl(getUrl());
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("html页面关闭");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("html页面打开");
		MobclickAgent.onResume(this);
	}

}
