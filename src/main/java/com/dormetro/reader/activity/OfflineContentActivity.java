/*
 * Lists locally stored tags for offline reading in a list with pull-to-load and pull-to-refresh
 * turned off. initData sets the title, back icon and theme, attaches an OfflineTagSettingAdapter
 * and calls loadLocalData; onGetLocalData supplies the tags stored under "tag" and
 * OnGetDataSuccess appends a received List<Tag> to the adapter. Theme callbacks swap the back icon
 * between day and night variants, and onResume and onPause report page start and end to the
 * analytics agent.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.OfflineTagSettingAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.BaseListActivity;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.LocalDataManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OfflineContentActivity extends BaseListActivity {
	
    private OfflineTagSettingAdapter adapter;
    
    private String TAG = "OfflineContentActivity";

	@Override
	public void initData() {
        setTitle(R.string.offline_content_title);
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
		applyTheme();
		// Theme is applied before the adapter and data are set up.
		adapter = new OfflineTagSettingAdapter(this,getListView());
		getListView().setPullLoadEnable(false);
		getListView().setPullRefreshEnable(false);
		getListView().setAdapter(adapter);
		loadLocalData();
	}
	
	@Override
	public void OnGetDataSuccess(final Object object) {
		// A null result leaves the list unchanged; a non-null one must be a List<Tag>, and each
		// delivery appends rows rather than replacing them.
		if (object != null) {
			List<Tag> list = (List<Tag>) object;
			adapter.appendData(list);
		} 
	}

	@Override
	public Object onGetLocalData() {
		return LocalDataManager.getInstance(this).queryTags("tag");
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();
		// Runs after the base theme, so this layout's background is set last.
		ThemeSettingHelper.setViewBackgroudColor(this, findViewById(R.id.new_main_layout), R.color.profile_content_bg);
	}
	
	@Override
	public void onThemeDefault() {
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);
	}

	@Override
	public void onThemeNight() {
		setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("离线内容界面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("离线内容界面");
		MobclickAgent.onPause(this);
	}
}
