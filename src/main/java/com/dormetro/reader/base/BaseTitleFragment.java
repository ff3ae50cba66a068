/*
 * Builds a fragment's screen from a shared layout. onCreateView inflates it, wires the title
 * buttons to onLeftCLick and onRightClick, and slots in the middle, appended and content views
 * that subclasses supply; initView and then initData run once the activity exists. A subclass
 * loads from the server by overriding getUrl, getParams and getClazz and calling loadData, with
 * this fragment as the request listener, so loadDataSuccess and loadDataError hide the spinner.
 * Local loads go through SwipeActivity's database thread.
 */
package com.dormetro.reader.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.OnGetLocalDataListener;
import com.dormetro.reader.network.OnRequestListener;

import net.tsz.afinal.http.AjaxParams;

/**
 * Base fragment: a top view (title bar, then the view from onAppendTitleView) above the view from
 * onCreateFragmentView, and a loading spinner. initView and then initData run once the view
 * exists; loadData sends getParams to getUrl by getMethod.
 */
public class BaseTitleFragment extends Fragment implements View.OnClickListener, ThemeSettingHelper.ThemeCallback,
        OnRequestListener {

    private View mTopView;
    private View mNavigationBar;
    private View mLoadingView;
    private TextView mLeftTV;
    private TextView mTitleTV;
    private TextView mRightTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned root to
        // container itself.
        View root = inflater.inflate(R.layout.base_title_fragment, container, false);
        mTopView = root.findViewById(R.id.base_top_ll);
        mNavigationBar = root.findViewById(R.id.navigation_bar);
        mLoadingView = root.findViewById(R.id.base_loading_pb);
        mLeftTV = (TextView) root.findViewById(R.id.nav_left_tv);
        mRightTV = (TextView) root.findViewById(R.id.nav_right_tv);
        mTitleTV = (TextView) root.findViewById(R.id.nav_title_tv);
        mLeftTV.setOnClickListener(this);
        mRightTV.setOnClickListener(this);
        // Called after mTitleTV is found, so by default it returns the title itself and the frame
        // is left as is. Any other view replaces all the frame's children, the title included.
        View middle = onAddMiddleView();
        if (middle != mTitleTV) {
            ViewGroup middleFL = (ViewGroup) root.findViewById(R.id.nav_middle_fl);
            middleFL.removeAllViews();
            middleFL.addView(middle);
        }
        View append = onAppendTitleView();
        if (append != null) {
            ((ViewGroup) root.findViewById(R.id.base_title_append_fl)).addView(append);
        }
        ViewGroup contentFL = (ViewGroup) root.findViewById(R.id.base_content_fl);
        // onCreateFragmentView must be overridden to return a view, since its result goes into the
        // content frame unchecked.
        contentFL.addView(onCreateFragmentView(inflater, contentFL, savedInstanceState));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the activity's onCreate, so code in initView and initData can use
        // getActivity() and the views built in onCreateView.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** A bar shown under the title bar, inside the top view; none by default. */
    protected View onAppendTitleView() {
        return null;
    }

    /** The middle of the title bar; by default the title TextView. */
    protected View onAddMiddleView() {
        return mTitleTV;
    }

    public void initView() {
    }

    public void initData() {
    }

    /** The title bar with the appended bar; its parent is a RelativeLayout. */
    public View getTopView() {
        return mTopView;
    }

    public View getNavigationBar() {
        return mNavigationBar;
    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }

    public void setTitle(int resId) {
        mTitleTV.setText(resId);
    }

    public void setLeftDrawable(int resId) {
        mLeftTV.setBackgroundResource(resId);
        mLeftTV.setVisibility(View.VISIBLE);
    }

    public void setRightDrawable(int resId) {
        mRightTV.setBackgroundResource(resId);
        mRightTV.setVisibility(View.VISIBLE);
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
    }

    protected void onRightClick() {
    }

    /** Colours the title bar for the current theme, then calls onDefaultTheme or onNightTheme. */
    @Override
    public void applyTheme() {
        // Uses getActivity(), so it must run while the fragment is attached.
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), mNavigationBar, R.color.base_nav_bg);
        ThemeSettingHelper.setTextViewColor(getActivity(), mTitleTV, R.color.nav_title_text);
        // The constant is compared first, so a null theme name picks the default theme.
        if (ThemeSettingHelper.THEME_NIGHT.equals(ReaderApplication.INSTANCE.getmThemePackageName())) {
            onNightTheme();
        } else {
            onDefaultTheme();
        }
    }

    public void onDefaultTheme() {
    }

    public void onNightTheme() {
    }

    public void setLoadingView() {
        // The spinner sits in this fragment's own layout, unlike SwipeActivity's modal dialog.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    /** Through the application, so that it also serves a local load that ends after a detach. */
    public ReaderSettings getSetting() {
        return SettingManager.getInstance(ReaderApplication.INSTANCE).getSetting();
    }

    public LocalDataManager getLocalDataManager() {
        return LocalDataManager.getInstance(ReaderApplication.INSTANCE);
    }

    public void loadLocalData(OnGetLocalDataListener listener) {
        // Uses no fragment state; the listener is called on the main thread even if the fragment
        // has been detached by then.
        SwipeActivity.runLocalLoad(listener);
    }

    /** "get" or "post"; any value but "get" posts. */
    public String getMethod() {
        return "post";
    }

    public String getUrl() {
        return null;
    }

    public AjaxParams getParams() {
        return null;
    }

    public Class getClazz() {
        return null;
    }

    public void loadData() {
        // Each getter is read at call time, and getUrl returns null unless overridden. The reply
        // comes back to loadDataSuccess or loadDataError on this fragment.
        HttpManager.getInstance(ReaderApplication.INSTANCE).loadData(getMethod(), getUrl(), getParams(), this, getClazz());
    }

    @Override
    public void loadDataSuccess(Object o) {
        hideLoadingView();
    }

    @Override
    public void loadDataError(Throwable t, int errorNo, String strMsg) {
        hideLoadingView();
    }
}
