/*
 * Shows the subscription screen: a title bar with menu and add buttons over a ViewPager of tag
 * pages, with a sliding tab strip bound to that pager. Tags come from
 * ReaderApplication.getUserTag. They load first through loadLocalData, and again through changeTag
 * when the IS_TAG_SUBSCRIBE_CHANGED setting was raised while the screen was away. onHiddenChanged
 * routes hiding and showing into onPause and onResume, so analytics page timing and the pending
 * tag refresh run on each switch as well as on real lifecycle changes.
 */
package com.dormetro.reader.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.adapter.TagsPagerAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.activity.view.PagerSlidingTabStrip;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseTitleFragment;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.network.OnGetLocalDataListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SubscribeFragment extends BaseTitleFragment {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip indicator;
    private TagsPagerAdapter mPagerAdapter;
    private List<Tag> tagList;
    private RelativeLayout rootRL;
    private String TAG = SubscribeFragment.class.getSimpleName();

    /**
     * Loads the current user tags into tagList. On a non-null result the adapter is refilled from
     * that same list and only then bound to the tab strip, so the tabs are built from the loaded
     * data.
     */
    private OnGetLocalDataListener defaultLocalDataListener = new OnGetLocalDataListener() {

        @Override
        public Object onGetLocalData() {
            tagList = ReaderApplication.getUserTag();
            return tagList;
        }

        @Override
        public void OnGetDataSuccess(Object object) {
            // A null result leaves the pager empty and the tab strip unbound.
            if (object != null) {
                mPagerAdapter.clear();
                mPagerAdapter.appendData(tagList);
                indicator.setViewPager(mViewPager);
            }
        }
    };

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tags_layout, container, false);
    }

    @Override
    protected View onAppendTitleView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.tag_tab_bar, null);
    }

    @Override
    public void initView() {
        ReaderApplication.INSTANCE.addFragment(this);
        setTitle("订阅");
        setLeftDrawable(R.drawable.btn_left_menu_icon_selector_night);
        setRightDrawable(R.drawable.btn_right_add_icon_selector);
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        // The third argument selects an adapter mode. TagsFragment builds the same adapter without
        // it.
        mPagerAdapter = new TagsPagerAdapter(getActivity(), getChildFragmentManager(), "author");
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps every tag page alive off screen: with 5 tags the pager retains up to 5 pages on
        // each side. The count is read once here, and changeTag does not update it.
        mViewPager.setOffscreenPageLimit(ReaderApplication.getUserTag().size());
        indicator = (PagerSlidingTabStrip) getView().findViewById(R.id.indicator);
        getTopView().setBackgroundResource(R.drawable.header_subscribe_bg);
        // Fixes the header at 100 dp, converted to pixels for the device density, for example 300
        // px at a density of 3.
        getTopView().setLayoutParams(
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(
                        getActivity(), 100)));
        // A transparent bar lets the header background image show through behind the title.
        getNavigationBar().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected View onAddMiddleView() {
        // The cast requires the base title view to be a TextView. It is recoloured white to stand
        // out on the header image.
        TextView tv = (TextView) super.onAddMiddleView();
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    @Override
    public void initData() {
        loadLocalData(defaultLocalDataListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        MobclickAgent.onPageEnd("订阅界面");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("订阅界面");
        LogUtil.i(TAG, "onResume");
        // The flag is cleared before the rebuild so each change triggers it once. While the screen
        // is hidden the flag is left set and is picked up by the onResume that onHiddenChanged
        // calls when the screen is shown.
        if (!isHidden() && getSetting().IS_TAG_SUBSCRIBE_CHANGED.getValue()) {
            getSetting().IS_TAG_SUBSCRIBE_CHANGED.setValue(false);
            try {
                changeTag();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.i(TAG, "onHiddenChanged:" + hidden);
        // Hiding ends the analytics page and showing starts it again, so the recorded time matches
        // the time the screen is visible.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
        super.onHiddenChanged(hidden);

    }

    @Override
    protected void onLeftCLick() {
        // The drawer is a static field on MainActivity, so this depends on that activity having
        // set it.
        MainActivity.mMenuDrawer.toggleMenu();
    }

    public void changeTag() {
        LogUtil.e("devtag", "sub changeTag");
        // Does nothing before initView has created the pager and tab strip. After that, it
        // replaces all adapter data with a fresh tag list and redraws the tabs.
        if (mViewPager != null && indicator != null) {
            tagList = null;
            tagList = ReaderApplication.getUserTag();
            mPagerAdapter.clear();
            mPagerAdapter.appendData(tagList);
            indicator.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRightClick() {
        String url = "wdy://tab=2";
        InternaljumpSingle.getInstance(getActivity()).openUrl(getActivity(), url);
    }


    /**
     * Left empty because this screen does its theming in applyTheme.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public void onDefaultTheme() {
    }

    @Override
    public void onNightTheme() {
    }

    /**
     * Resets the root background colour and keeps the bar and tab strip transparent, so the header
     * image shows in either theme.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public void applyTheme() {
        LogUtil.i(TAG, "applyTheme");
        ThemeSettingHelper.setViewBackgroudColor(getActivity(),
                getView().findViewById(R.id.fragment_tags_layout_root_rl), R.color.app_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity().getApplicationContext(), getNavigationBar(),
                R.color.transparent);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), indicator, R.color.transparent);
    }

}
