/*
 * Gives each screen a shared frame. onCreate wraps the view from onCreateView in a layout with a
 * title bar, wires its buttons to onLeftCLick and onRightClick, then runs initView and initData;
 * onPostCreate attaches the swipe-back layout. The title-bar fields stay null on screens that set
 * their own content, so the title methods either check for null or need a title bar. One lazily
 * built dialog serves setLoadingView and hideLoadingView, and runLocalLoad moves local reads onto
 * the database pool and back to the main thread.
 */
package com.dormetro.reader.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.libs.swipebacklayout.SwipeBackLayout;
import com.libs.swipebacklayout.app.SwipeBackActivityBase;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.Configuration;
import com.dormetro.reader.app.OnChangeThemeListener;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.manager.ThemeManager;
import com.dormetro.reader.network.OnGetLocalDataListener;

/**
 * Base screen: a title bar above the view from onCreateView, swipe-back from the left edge and a
 * loading dialog. onCreate runs initView and then initData; applyTheme is left to the screen.
 */
public class SwipeActivity extends FragmentActivity implements SwipeBackActivityBase, View.OnClickListener,
        ThemeSettingHelper.ThemeCallback, OnChangeThemeListener {

    private SwipeBackLayout mSwipeBackLayout;
    private Dialog mLoadingDialog;
    private View mNavigationBar;
    /**
     * Package visible so BaseLoadingActivity can set the left button's text; null without a title
     * bar.
     */
    TextView mLeftTV;
    private TextView mTitleTV;
    private TextView mRightTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView and initView, so subclasses can reach getSwipeBackLayout
        // there; it is attached only later, in onPostCreate.
        mSwipeBackLayout = new SwipeBackLayout(this);
        View content = onCreateView(savedInstanceState);
        // A screen without a view of its own sets its content itself and has no title bar.
        if (content != null) {
            setContentView(R.layout.base_activity);
            ((ViewGroup) findViewById(R.id.base_content_fl)).addView(content,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mNavigationBar = findViewById(R.id.navigation_bar);
            mLeftTV = (TextView) findViewById(R.id.nav_left_tv);
            mRightTV = (TextView) findViewById(R.id.nav_right_tv);
            mTitleTV = (TextView) findViewById(R.id.nav_title_tv);
            mLeftTV.setOnClickListener(this);
            mRightTV.setOnClickListener(this);
            View middle = onAddMiddleView();
            if (middle != mTitleTV) {
                ViewGroup middleFL = (ViewGroup) findViewById(R.id.nav_middle_fl);
                middleFL.removeAllViews();
                middleFL.addView(middle);
            }
        }
        // Runs for both kinds of screen, after the title bar is wired, so initView may call
        // setTitle and the button setters when a title bar exists.
        initView();
        initData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attached after onCreate has set the content view, whether this class or the screen set
        // it.
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing first avoids leaking the dialog's window when the screen is destroyed while
        // the dialog shows.
        hideLoadingView();
        // Drops this screen from ThemeManager's listeners, keyed by its class name, so
        // onChangeTheme is not called on a destroyed screen.
        ThemeManager.getInstance().removeThemeListener(getLocalClassName(), this);
        super.onDestroy();
    }

    /** The screen's view, placed under the title bar; null leaves setContentView to the screen. */
    protected View onCreateView(Bundle savedInstanceState) {
        return null;
    }

    /** The middle of the title bar; by default the title TextView. Runs before initView. */
    protected View onAddMiddleView() {
        return mTitleTV;
    }

    public void initView() {
    }

    public void initData() {
    }

    public View getNavigationBar() {
        return mNavigationBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // mTitleTV is null on screens without a title bar, where only the window title changes.
        if (mTitleTV != null) {
            mTitleTV.setText(title);
        }
    }

    public void setLeftDrawable(int resId) {
        setButton(mLeftTV, null, resId);
    }

    public void setRightDrawable(int resId) {
        setButton(mRightTV, null, resId);
    }

    public void setRightTitle(String title) {
        setButton(mRightTV, title, 0);
    }

    /** Shows a title-bar button with either a text or an image (its background). */
    void setButton(TextView button, String text, int resId) {
        // A text call passes resId 0, which clears any image, and an image call passes null text.
        // For example setRightTitle("Save") shows "Save" with no background. The button must
        // exist, so these calls need a title bar.
        button.setText(text);
        button.setBackgroundResource(resId);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftTV) {
            onLeftCLick();
        } else if (v == mRightTV) {
            onRightClick();
        }
    }

    protected void onLeftCLick() {
        // By default the left button closes the screen, and so does a rightward fling in
        // BaseLoadingActivity.
        finish();
    }

    protected void onRightClick() {
    }

    /** Colours the title bar for the current theme, then calls onThemeDefault or onThemeNight. */
    @Override
    public void applyTheme() {
        // Screens with no title bar skip the colouring but still get onThemeNight or
        // onThemeDefault.
        if (mNavigationBar != null) {
            ThemeSettingHelper.setViewBackgroudColor(this, mNavigationBar, R.color.base_nav_bg);
            ThemeSettingHelper.setTextViewColor(this, mTitleTV, R.color.nav_title_text);
            ThemeSettingHelper.setTextViewColor(this, mLeftTV, R.color.nav_title_text);
            ThemeSettingHelper.setTextViewColor(this, mRightTV, R.color.nav_title_text);
        }
        if (ThemeSettingHelper.THEME_NIGHT.equals(ReaderApplication.INSTANCE.getmThemePackageName())) {
            onThemeNight();
        } else {
            onThemeDefault();
        }
    }

    public void onThemeDefault() {
    }

    public void onThemeNight() {
    }

    @Override
    public void onChangeTheme() {
        applyTheme();
    }

    public void setLoadingView() {
        setLoadingView(null);
    }

    /** Shows the modal loading dialog with msg, or the default text when msg is null. */
    public void setLoadingView(String msg) {
        // Built once and reused; later calls only change its text and show it again.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.dialogTheme);
            mLoadingDialog.setContentView(R.layout.dialog_loading);
        }
        TextView msgTV = (TextView) mLoadingDialog.findViewById(R.id.loading_tv);
        if (msgTV != null) {
            // The text is set on every call, so a message from an earlier call never stays.
            msgTV.setText(msg != null ? msg : getString(R.string.loading));
        }
        // Reset on every call, which undoes an earlier setDialogCancelable.
        mLoadingDialog.setCancelable(false);
        // Not shown on a finishing screen, whose window may be going away, and never shown twice.
        if (!isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingView() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /** Lets the back key close the loading dialog now showing. */
    public void setDialogCancelable() {
        if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(true);
        }
    }

    public ReaderSettings getSetting() {
        return SettingManager.getInstance(getApplicationContext()).getSetting();
    }

    public LocalDataManager getLocalDataManager() {
        return LocalDataManager.getInstance(getApplicationContext());
    }

    public HttpManager getHttpManager() {
        return HttpManager.getInstance(getApplicationContext());
    }

    public void loadLocalData(OnGetLocalDataListener listener) {
        runLocalLoad(listener);
    }

    /**
     * Runs onGetLocalData on the database thread, after the writes queued there, and hands its
     * result to OnGetDataSuccess on the main thread.
     */
    static void runLocalLoad(final OnGetLocalDataListener listener) {
        // Bound to the main looper, so runLocalLoad may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        Configuration.poolDB.execute(new Runnable() {
            @Override
            public void run() {
                // Any value, null included, is handed on unchanged. The listener is held until
                // both steps run, even after the screen closes.
                final Object data = listener.onGetLocalData();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnGetDataSuccess(data);
                    }
                });
            }
        });
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Null before onCreate.
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
