/*
 * Shows the reading screen as a title bar over a ViewPager of tag pages, with a sliding tab strip
 * bound to the pager. Tags load from ReaderApplication.getUserTag through loadLocalData at
 * startup. They are reloaded by changeTag when the IS_TAG_READER_CHANGED setting is set while the
 * screen is away. onHiddenChanged routes hiding and showing into onPause and onResume, so
 * analytics page timing and that refresh check run on each switch.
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
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseTitleFragment;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.network.OnGetLocalDataListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TagsFragment extends BaseTitleFragment {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip indicator;
    private TagsPagerAdapter mPagerAdapter;
    private List<Tag> tagList;
    private String TAG = TagsFragment.class.getSimpleName();
    private int mPagerPosition;
    private int mPagerOffsetPixels;
    /**
     * Loads the user tags into tagList. On a non-null result the adapter is refilled from that
     * list before the tab strip is bound, so the tabs reflect the loaded data.
     */
    private OnGetLocalDataListener defaultLocalDataListener = new OnGetLocalDataListener() {

        @Override
        public Object onGetLocalData() {
            tagList = ReaderApplication.getUserTag();
            return tagList;
        }

        @Override
        public void OnGetDataSuccess(Object object) {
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
        setTitle(R.string.reader_title);
        setLeftDrawable(R.drawable.btn_left_menu_icon_selector_night);
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        // Uses the adapter's default mode, unlike the subscription screen, which passes an extra
        // mode argument.
        mPagerAdapter = new TagsPagerAdapter(getActivity(), getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps all tag pages in memory: with 4 tags, up to 4 pages are kept on each side. The
        // limit is fixed here and is not recomputed when tags change.
        mViewPager.setOffscreenPageLimit(ReaderApplication.getUserTag().size());
        indicator = (PagerSlidingTabStrip) getView().findViewById(R.id.indicator);
        getTopView().setBackgroundResource(R.drawable.header_reader_bg);
        getTopView().setLayoutParams(
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(
                        getActivity(), 100)));
        getNavigationBar().setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    protected View onAddMiddleView() {
        TextView tv = (TextView) super.onAddMiddleView();
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    @Override
    public void initData() {
        loadLocalData(defaultLocalDataListener);
    }

    /**
     * Has no null check, so it must only run after initView has created the adapter and tab strip.
     * It discards the old list, refills the adapter and redraws the tabs.
     */
    public void changeTag() {
        LogUtil.e("devtag", "changeTag");
        tagList = null;
        tagList = ReaderApplication.getUserTag();
        mPagerAdapter.clear();
        mPagerAdapter.appendData(tagList);
        indicator.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        MobclickAgent.onPageEnd("阅读界面");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume " + isHidden());
        // The flag is reset before the rebuild so each change is applied once. A hidden screen
        // leaves the flag set until it is shown again.
        if (!isHidden() && getSetting().IS_TAG_READER_CHANGED.getValue()) {
            getSetting().IS_TAG_READER_CHANGED.setValue(false);
            changeTag();
        }
        MobclickAgent.onPageStart("阅读界面");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.i(TAG, "onHiddenChanged:" + hidden);
        // Pairs analytics page end and start with visibility, so time spent hidden is not counted.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
        super.onHiddenChanged(hidden);

    }

    @Override
    protected void onLeftCLick() {
        // Depends on MainActivity having set its static drawer field.
        MainActivity.mMenuDrawer.toggleMenu();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void applyTheme() {
        // Sets the root colour for the theme and keeps the navigation bar and tab strip
        // transparent over the header image.
        ThemeSettingHelper.setViewBackgroudColor(getActivity(),
                getView().findViewById(R.id.fragment_tags_layout_root_rl), R.color.app_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getNavigationBar(), R.color.transparent);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), indicator, R.color.transparent);
    }
}
