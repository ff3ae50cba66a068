/*
 * Extends the platform VideoView so that a MicroMediaController hears of playback events only
 * after it is anchored to this view's parent. The prepared flag remembers a prepare that comes
 * before anchoring, and anchorController replays it, so the controller gets onPrepare whichever
 * happens first. Anchoring runs either in setMicroMediaController when a parent already exists or,
 * through a posted task, after the view is attached to a window.
 */
package com.media;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

/**
 * The platform VideoView driving a {@link MicroMediaController}: the controller is laid over the
 * parent RelativeLayout once this view is attached, and hears of prepare, completion, error and
 * release.
 */
public class VideoView extends android.widget.VideoView implements MicroMediaController.MediaPlayerControl {

	private MicroMediaController controller;
	/**
	 * True once setAnchorView has run for the current controller; every controller callback waits
	 * on it.
	 */
	private boolean anchored;
	private boolean prepared;
	private Uri uri;

	public VideoView(Context context) {
		super(context);
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (anchored) {
					controller.onPrepare();
				}
			}
		});
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (anchored) {
					controller.onComplete();
				}
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (anchored) {
					controller.onError();
				}
				// Returning true marks the error handled, so the platform view shows no error
				// dialog and no completion callback follows.
				return true;
			}
		});
	}

	@Override
	public void setVideoURI(Uri uri) {
		this.uri = uri;
		super.setVideoURI(uri);
	}

	/** The controller's anchor is the parent, so it is set once this view has one. */
	public void setMicroMediaController(MicroMediaController controller) {
		this.controller = controller;
		// A new controller starts unanchored so it gets its own setAnchorView.
		anchored = false;
		controller.setMediaPlayer(this);
		if (getParent() != null) {
			anchorController();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (controller != null && !anchored) {
			// Runs after the current attach finishes; anchorController checks again, so a second
			// call anchors only once.
			post(new Runnable() {
				@Override
				public void run() {
					anchorController();
				}
			});
		}
	}

	private void anchorController() {
		if (anchored || getParent() == null) {
			return;
		}
		anchored = true;
		controller.setAnchorView((View) getParent());
		if (prepared) {
			controller.onPrepare();
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		// Cleared so a later anchoring does not replay onPrepare for the stopped playback.
		prepared = false;
		if (anchored) {
			controller.onRelease();
		}
	}

	@Override
	public String getVideoTitle() {
		// The last path segment of the URI given to setVideoURI.
		return uri == null ? "" : uri.getLastPathSegment();
	}

	/** Switches the window between full screen and normal; true when it is now full screen. */
	@Override
	public boolean toggleScreen() {
		if (!(getContext() instanceof Activity)) {
			return false;
		}
		WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow().getAttributes();
		// full is the state being switched to: true when the flag is currently off.
		boolean full = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
		if (full) {
			((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		return full;
	}
}
