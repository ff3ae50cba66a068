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
	public void initViews() {
		self = this;
		setTitleText("微订阅");
		setBackIcon(R.drawable.icon_back);
		// The theme is applied before webView is looked up.
		applyTheme();

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientImpl(this));
		webView.setDownloadListener(new DownloadListenerImpl(this));
	}

	@Override
	protected View inflateContentView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_web_view, null);
	}

	@Override
	public void onDayMode() {
		setBackIcon(R.drawable.icon_back);
	}

	@Override
	public void onNightMode() {
		setBackIcon(R.drawable.icon_back_night);
	}

	@Override
	public void loadData() {
		// The page comes only from the "url" string extra of the starting intent. JavaScript is
		// on, and page loads and downloads go through the two handlers set above.
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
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
