/*
 * Decides, by the URL's prefix, whether the WebView loads a link itself, the app opens it, or the
 * system gets it.
 */
package com.dormetro.reader.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormetro.reader.app.InternaljumpSingle;

/**
 * Keeps web and asset pages inside the WebView, opens wdy:// links in the app and hands any
 * other scheme (tel:, mailto:, market: ...) to the system.
 */
public class WebViewClientImpl extends WebViewClient {

	private Activity activity;

	public WebViewClientImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			return false;
		}
		if (url.startsWith("wdy://")) {
			InternaljumpSingle.getInstance(activity).openUrl(activity, url);
			return true;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// No app takes this scheme; the page stays as it is.
		}
		// Returning true stops the WebView from loading the link, even when no app took it.
		return true;
	}
}
