/*
 * Adds only a title and the privacy page's address, under Url.LOCAL_HOST, to WebViewActivity's
 * page loading.
 */
package com.dormetro.reader.activity;

import com.dormetro.reader.R;
import com.dormetro.reader.network.Url;

/**
 * The privacy page from the assets, shown by WebViewActivity.
 */
public class PrivateActivity extends WebViewActivity {

	@Override
	public void initView() {
		super.initView();
		setTitle(getString(R.string.private_title));
	}

	@Override
	protected String getUrl() {
		return Url.LOCAL_HOST + "/private.html";
	}
}
