/*
 * Plays a single video whose address comes from the "url" intent extra, in a VideoView built in
 * code and centred in the layout. While the screen is in the foreground it holds a wake lock and
 * disables the keyguard. onPause saves the playback position and stops the video. onResume opens
 * the same URI again and seeks back to that position. Without a url nothing plays, and the resume
 * restart is skipped as well.
 */
package com.media;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dormetro.reader.R;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

public class PlayActivity extends Activity {
	private VideoView videoView;
	private RelativeLayout videolayout;
	private RelativeLayout rootView;

	private static final int MSG_PLAYING_ID = 0;

	private static final int MSG_PLAYING_TIME = 1000;
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	/**
	 * Playback position in milliseconds, saved in onPause and used for seeking on resume and in
	 * startPlay.
	 */
	private long position;
	private String currPlayUrl;
	private String title;
	private boolean offLine = false;
	private AjaxParams params = new AjaxParams();
	protected HashMap<String, Object> datas;
	private long currentTime;
	String tag = PlayActivity.class.getSimpleName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
		// SCREEN_DIM_WAKE_LOCK keeps it from turning off. The lock is acquired in onResume and
		// released in onPause.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "com.example.android.client");
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("com.android.client");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_main);
		// initData runs first because it creates the videoView that initView adds to the layout.
		initData();
		initView();
	}

	private void initView() {
		rootView = (RelativeLayout) findViewById(R.id.root);
		videolayout = (RelativeLayout) findViewById(R.id.video_layout);
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relp.addRule(RelativeLayout.CENTER_IN_PARENT);
		videolayout.addView(videoView, relp);
	}

	private void initData() {
		videoView = new VideoView(this);
		offLine = false;
		Intent intent = getIntent();
		// A missing intent gives an empty string, and a missing extra gives null;
		// TextUtils.isEmpty treats both as no url.
		currPlayUrl = intent != null ? intent.getStringExtra("url") : "";
		// Only play when a url was passed in
		if (!TextUtils.isEmpty(currPlayUrl)) {
			offLine = true;
			NativeInfos.mOffLinePlay = true;
		}

		if (offLine) {
			startPlay(currPlayUrl, title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
		mKeyguardLock.disableKeyguard();
		// Back from onPause's stop: the video opens again and plays on from where it was
		if (offLine && !videoView.isPlaying()) {
			videoView.setVideoURI(Uri.parse(currPlayUrl.trim()));
			videoView.start();
			videoView.seekTo((int) position);
		}
	}

	@Override
	protected void onPause() {
		// Read before closePlay, so the saved position is the point the viewer had reached.
		position = videoView.getCurrentPosition();
		closePlay();
		mKeyguardLock.reenableKeyguard();
		mWakeLock.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		closePlay();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen at once. The double-press check in finishActivity is not used
		// here.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public void finishActivity() {
		// A second call within 3000 ms of the last one closes the screen. currentTime starts at 0,
		// so the first call always shows the toast. For example, calls at t and t+2000 close the
		// screen, while calls at t and t+3500 show the toast twice.
		if (System.currentTimeMillis() - currentTime < 3000)
			finish();
		else {
			currentTime = System.currentTimeMillis();
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_LONG).show();
		}

	}

	private class BackEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}

	}

	private void startPlay(String url, String title) {
		videoView.setVideoURI(Uri.parse(url.trim()));
		// A new controller is made on each call, and its play and error callbacks do nothing.
		MicroMediaController mediaController = new MicroMediaController(this);
		mediaController.setOnPlayListener(new MicroMediaController.OnPlayListener() {
			
			@Override
			public void onPlayStar() {
				
			}
			
			@Override
			public void onError() {
				
			}
		});
		videoView.setMicroMediaController(mediaController);
		videoView.requestFocus();
		videoView.start();
		// A seek happens only when a position was saved; on the first start from initData the
		// position is 0, so playback starts at the beginning.
		if (position > 0) {
			videoView.seekTo((int) position);
		}
	}

	public VideoView getVideoView() {
		return videoView;
	}

	private void closePlay() {
		videoView.stopPlayback();

	}

	private void sendToServier(String feedid) {
		params.put("feedid", feedid);
	}


}
