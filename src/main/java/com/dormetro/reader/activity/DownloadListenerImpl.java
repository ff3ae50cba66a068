/*
 * Turns every download the WebView starts into an ACTION_VIEW of its URL, leaving the fetching to
 * whatever app on the device takes it.
 */
package com.dormetro.reader.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download link in the page is handed to the system (browser or download app).
 */
public class DownloadListenerImpl implements DownloadListener {

	private Activity activity;

	public DownloadListenerImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		try {
			// User agent, content disposition, MIME type and length are not passed on; only the
			// URL goes.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// Nothing on the device can fetch it.
		}
	}
}
