/*
 * Shows a short "onReceive" toast for every broadcast it receives, without reading anything from
 * the intent.
 */
package com.dormetro.reader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmBroadCast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "onReceive", Toast.LENGTH_SHORT).show();
	}

}
