package com.dormetro.reader.activity;

import com.dormetro.reader.R;
import com.dormetro.reader.network.Url;

/**
 * The copyright page from the assets, shown by WebViewActivity.
 */
public class CopyRightActivity extends WebViewActivity {

	@Override
	public void initView() {
		super.initView();
		setTitle(getString(R.string.copyright_title));
	}

	@Override
	protected String getUrl() {
		return Url.LOCAL_HOST + "/copyright.html";
	}
}
