/*
 * Splash screen that shows its layout and, after two seconds in the resumed state, opens
 * MainActivity and closes itself; pressing back twice within two seconds ends the process instead.
 */
package com.dormetro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.dormetro.reader.R;
import com.umeng.analytics.MobclickAgent;

public class SplashScreenActivity extends Activity {

	protected static final String TAG = "SplashScreenActivity";
	private long exitTime;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
	}

	protected void jump() {
		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back in MainActivity does not
		// return here.
		finish();
	}

	private void exitApp() {
		// exitTime starts at 0, so the first press shows the hint, and a second press within 2000
		// ms exits.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("闪屏界面");
		MobclickAgent.onResume(this);
		// A new delayed jump() is posted on every resume; onPause drops the pending one.
		handler.postDelayed(new Runnable() {
			public void run() {
				jump();
			}
		}, 2000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A null token clears every callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		MobclickAgent.onPageEnd("闪屏界面");
		MobclickAgent.onPause(this);
	}
}
