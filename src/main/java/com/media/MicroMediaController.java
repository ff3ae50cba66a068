/*
 * Shows a cover image, play button, seek bar and time labels over a video and keeps them in step
 * with a MediaPlayerControl through one Handler. Two self-rescheduling messages drive it:
 * SHOW_PROGRESS refreshes the bar every 200 ms while playing, and MSG_PLAYING_ID checks once a
 * second whether the position moved, toggling a buffering spinner. The owner forwards player
 * events to onPrepare, onComplete, onError and onRelease, which start or stop these loops, while
 * touches and seek-bar drags act on the player directly. setMediaPlayer must come before
 * setAnchorView, since showing reads the player without a null check.
 */
package com.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Overlay of playback controls (cover picture, play button, seek bar and time
 * labels) kept in sync with a {@link MediaPlayerControl}. Touching the view
 * toggles pause/resume.
 */
public class MicroMediaController extends FrameLayout {

    private static final int MSG_PLAYING_ID = 0;
    /**
     * Delay in ms between buffering checks.
     */
    private static final int MSG_PLAYING_TIME = 1000;

    private MediaPlayerControl player;
    private Context context;
    private View anchor;
    private View root;
    private SeekBar mSeekBar;
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private boolean showing = false;
    private AudioManager audioManager;
    /**
     * Player position at the previous buffering check, compared against the next one.
     */
    private int position = 0;
    private boolean isPlaying = false;
    /**
     * Latches true in onError and is never cleared, so onPlayStar cannot fire again afterwards.
     */
    private boolean isError = false;
    private String picUrl;
    private String videoUrl;
    private String feedId;
    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
        }
    };

    private void initControllerView(View v) {

        mAsyncImageView = (AsyncImageView) v.findViewById(R.id.v_pic);
        if (picUrl != null) {
            mAsyncImageView.setAsyncCacheImage(picUrl, R.drawable.defaut_bg);
        }
        play_bt = (ImageView) v.findViewById(R.id.play);

        mSeekBar = (SeekBar) v.findViewById(R.id.play_seekbar);
        mSeekBar.setOnSeekBarChangeListener(seekListener);
        // Provisional maximum; setProgress replaces it with the duration in ms once one is known,
        // so bar progress and seekTo share units.
        mSeekBar.setMax(1000);

        progress = (ProgressBar) v.findViewById(R.id.progress);
        time = (TextView) v.findViewById(R.id.play_time);
        totalTime = (TextView) v.findViewById(R.id.total_time);
    }

    @Override
    public void onFinishInflate() {
        // For the XML constructor root is this view itself, so child views are bound once
        // inflation finishes.
        if (root != null) {
            initControllerView(root);
        }
    }

    public MicroMediaController(Activity context, boolean useFastForward) {
        super(context);
        this.context = context;
        init();
    }

    public MicroMediaController(Activity context, String picUrl, String videoUrl) {
        super(context);
        this.context = context;
        this.picUrl = picUrl;
        this.videoUrl = videoUrl;
        init();
    }

    public MicroMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        root = this;
        this.context = context;
        init();
    }

    public MicroMediaController(Activity context) {
        super(context);
        this.context = context;

        init();
    }

    private void init() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    /**
     * Set the view that acts as the anchor for the control view. This can be a
     * video surface or null.
     *
     * @param view 播放窗口View
     */
    public void setAnchorView(View view) {
        anchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );

        // Replaces any previous controller content with a freshly inflated layout that fills this
        // view.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);

        // show attaches this view to the anchor, so it runs only while showing is false.
        if (!showing) {
            show();
            showing = true;
        }
    }

    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the match-parent params in setAnchorView decide its size.
        root = inflate.inflate(R.layout.micro_play_controller, null);
        initControllerView(root);
        return root;
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (context instanceof Activity) {
                Activity t = (Activity) context;
                t.finish();
            }
        }
    };

    // rewind by 5 seconds
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = player.getCurrentPosition();
            pos -= 5000;
            player.seekTo(pos);
            setProgress();
        }
    };

    // fast forward by 15 seconds
    private View.OnClickListener forwardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = player.getCurrentPosition();
            pos += 15000;
            player.seekTo(pos);
            setProgress();
        }
    };

    public void show() {
        if (anchor != null) {
            setProgress();

            disableUnsupportedButtons();
            // The anchor must be a RelativeLayout; this view is sized from the anchor's current
            // width and height, which read 0 before its first layout.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    anchor.getWidth(), anchor.getHeight());

            ((RelativeLayout) anchor).addView(this, p);
            showing = true;
        }
        updatePausePlay();

        // Sent even with no anchor, starting the progress loop, which stops by itself once the
        // player is not playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    private void disableUnsupportedButtons() {
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Stops the progress loop and clears showing, but leaves the view attached to its parent.
     */
    public void hide() {
        if (anchor == null) {
            return;
        }
        if (anchor != null && showing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {
                LogUtil.w("MediaController", "already removed");
            }
            showing = false;
        }
    }

    private StringBuilder formatBuilder;
    private Formatter formatter;

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 gives 3725 s, then 1 h, 2 min,
     * 5 s, shown as 01:02:05. Under an hour, 65000 shows as 01:05, and negative input shows 00:00.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // A new builder on each call keeps earlier output out of the result.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%02d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns 0 without touching the views while dragging, so the user's thumb position is not
     * overwritten; otherwise returns the current position in ms.
     */
    private int setProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();

        if (mSeekBar != null) {

            // With no known duration the old maximum stays and progress is left as it is.
            if (duration > 0) {
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(position);
            }
            int percent = player.getBufferPercentage();
            // The buffer percentage is scaled to the bar's maximum, so 50% of 1000 gives 500.
            mSeekBar.setSecondaryProgress((int) (percent * (long) mSeekBar.getMax() / 100));
        }
        if (time != null) {
            time.setText(stringForTime(position));
        }
        if (totalTime != null) {
            totalTime.setText(stringForTime(duration));
        }
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            doPauseResume();
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAYING_ID:
                    // Reschedules itself whether or not the player is playing. An exception before
                    // sendPlayingMessage, such as from a null player, ends the loop silently.
                    try {
                        if (player.isPlaying()) {

                            // position unchanged since last tick: still buffering
                            if (player.getCurrentPosition() == position) {
                                showProgressBar();
                            } else {
                                hideProgressBar();
                            }
                            position = player.getCurrentPosition();
                        }
                        sendPlayingMessage();
                    } catch (Exception e) {
                        //无影响错误
                    }

                    break;
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    try {
                        setProgress();
                        // The loop continues only while not dragging, shown and playing. Otherwise
                        // show, hideProgressBar, doPauseResume or a drag release must send it
                        // again.
                        if (!dragging && showing && player.isPlaying()) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, 200);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Hides the play button while playing and shows it when paused and pausable; in any other
     * state the button keeps its visibility. Requires a player once the layout is inflated.
     */
    public void updatePausePlay() {
        if (root == null || play_bt == null)
            return;

        if (player.isPlaying()) {
            play_bt.setVisibility(View.GONE);
        } else if (player.canPause()) {
            play_bt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops both loops and rewinds the player and bar to zero, so the next tap starts from the
     * beginning. isPlaying is reset so that this tap announces a start again.
     */
    public void onComplete() {
        isPlaying = false;
        endPlayingMessage();
        updatePausePlay();
        mHandler.removeMessages(SHOW_PROGRESS);
        int duration = player.getDuration();
        if (mSeekBar != null) {

            if (duration > 0) {
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(0);
            }
            mSeekBar.setSecondaryProgress(0);
        }
        player.seekTo(0);
        if (time != null) {
            time.setText(stringForTime(0));
        }

    }

    /**
     * Only stops the loops; the views keep showing their last values.
     */
    public void onRelease() {
        isPlaying = false;
        endPlayingMessage();
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * A visible spinner here, such as one set by doPauseResume when canPause was false, starts
     * playback at once.
     */
    public void onPrepare() {
        if (progress.getVisibility() == View.VISIBLE) {
            player.start();
        }
        // The listener hears one start per play session; isPlaying is cleared again by onComplete,
        // onRelease and onError.
        if (!isPlaying && !isError) {
            if (mOnPlayListener != null) {
                mOnPlayListener.onPlayStar();//播放开始
            }

            isPlaying = true;
        }

        sendPlayingMessage();
        updatePausePlay();
    }

    public void onError() {
        isError = true;
        isPlaying = false;
        endPlayingMessage();
        updatePausePlay();
        mHandler.removeMessages(SHOW_PROGRESS);
        if (mOnPlayListener != null) {
            mOnPlayListener.onError();
        }
    }

    /**
     * The first call of a session announces a start. If the player is playing, it pauses and stops
     * the progress loop; if not and canPause is true, it starts. If canPause is false, it only
     * swaps the spinner and play button, leaving onPrepare to start playback while the spinner
     * shows.
     */
    public void doPauseResume() {
        if (!isPlaying && !isError) {
            if (mOnPlayListener != null) {
                mOnPlayListener.onPlayStar();//播放开始
            }
            isPlaying = true;
        }
        if (player.isPlaying()) {
            player.pause();
            mHandler.removeMessages(SHOW_PROGRESS);

        } else {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            if (player.canPause()) {
                player.start();

            } else {
                if (play_bt.getVisibility() == View.GONE) {
                    progress.setVisibility(View.GONE);
                    play_bt.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    play_bt.setVisibility(View.GONE);
                }
            }

        }
        updatePausePlay();
    }

    /**
     * While the thumb is held, dragging freezes setProgress and the progress loop. On release the
     * bar value, which is in ms once setProgress has set the duration as maximum, is sent to
     * seekTo and the loop restarts.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Programmatic setProgress calls arrive here too; only user moves count as dragging.
            if (!fromuser) {
                return;
            }
            dragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {

            if (dragging) {
                player.seekTo(bar.getProgress());
                LogUtil.e("MediaController","bar.getProgress()&&"+bar.getProgress());
                LogUtil.e("MediaController","position&&"+player.getCurrentPosition());
                dragging = false;
            }
            updatePausePlay();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };


    private boolean dragging;

    /**
     * Called when the position moves: hides the cover image and spinner and restarts the progress
     * loop, which ends on its own whenever a tick finds the player not playing.
     */
    public void hideProgressBar() {
        if (mAsyncImageView != null) {
            mAsyncImageView.setVisibility(View.INVISIBLE);
        }
        if (progress != null) {
            progress.setVisibility(View.INVISIBLE);
        }
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        updatePausePlay();
    }

    public void showProgressBar() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    /**
     * Times are in milliseconds: stringForTime divides them by 1000 and the bar uses them as
     * progress values.
     */
    public static interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        String getVideoTitle();

        void stopPlayback();

        boolean toggleScreen();
    }

    private OnPlayListener mOnPlayListener;

    /**
     * onPlayStar fires on the first tap or prepare of each play session and never after an error.
     */
    public static interface OnPlayListener {

        void onError();

        void onPlayStar();

    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.mOnPlayListener = onPlayListener;
    }

    private void sendPlayingMessage() {
        // Each call queues one more delayed tick; endPlayingMessage removes all pending ones.
        mHandler.sendEmptyMessageDelayed(MSG_PLAYING_ID, MSG_PLAYING_TIME);
    }

    private void endPlayingMessage() {
        mHandler.removeMessages(MSG_PLAYING_ID);
    }

    /**
     * Bound in initControllerView and null until a layout is inflated, hence the null checks
     * before use.
     */
    private ProgressBar progress;
    private TextView time, totalTime;
    private ImageView play_bt;
    private AsyncImageView mAsyncImageView;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
