/*
 * Shows the user's favorited feeds with one tab per favorite tag, using a ViewPager and a tab
 * strip. initView counts the locally stored favorite feeds and either builds the pager adapter or
 * shows the empty-state text. initData then runs loadLocalData with defaultLocalDataListener: its
 * onGetLocalData keeps only tags that have favorite feeds, and its success callback fills the
 * adapter and binds the tab strip. onResume repeats both steps when a settings flag marks the
 * favorite tags as changed.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.TagsPagerAdapter;
import com.dormetro.reader.activity.fragment.FeedFavoriteListFragment;
import com.dormetro.reader.activity.helper.MineBarcodeDialogHelper;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.activity.view.PagerSlidingTabStrip;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.network.OnGetLocalDataListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends SwipeActivity {

	private PagerSlidingTabStrip indicator;
	private TagsPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private List<Tag> tagList;
	/**
	 * Whether the tab strip has been bound to the pager; the first load binds it, and later loads
	 * only refresh it.
	 */
	private boolean is_init = false;
	private TextView noDataTV; //　引导提示语言
	/**
	 * Tags with at least one favorite feed, built by onGetLocalData and handed to the adapter.
	 */
	private List<Tag> currentTagList;
	/**
	 * Total favorite feeds counted by initView; at zero no adapter or tab strip is set up and
	 * initData loads nothing.
	 */
	private int count;
	public static boolean isReset = false;

	public static Map<String, FeedFavoriteListFragment> favMap = new HashMap<String, FeedFavoriteListFragment>();

	private RelativeLayout rootRL;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return getLayoutInflater().inflate(R.layout.activity_favorite, null);
	}

	@Override
	public void initView() {
		ReaderApplication.INSTANCE.addActivity(this);

		setTitle("收藏");
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);
		setRightDrawable(R.drawable.btn_ercode_icon_selector);

		rootRL = (RelativeLayout) findViewById(R.id.favorite_root_rl);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		count = getLocalDataManager().queryFavoriteFeedCount();
		noDataTV = (TextView) findViewById(R.id.favorite_none_tv);

		// The adapter and tab strip are only set up when favorites exist, so mPagerAdapter and
		// indicator stay null otherwise.
		if (count > 0) {
			mPagerAdapter = new TagsPagerAdapter(this,
					getSupportFragmentManager(), "favorite");
			mViewPager.setAdapter(mPagerAdapter);
			indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		} else {
			noDataTV.setVisibility(View.VISIBLE);
			findViewById(R.id.favorite_has_ll).setVisibility(View.GONE);
		}
		applyTheme();
	}

	@Override
	public void initData() {

	    // A fresh list on each call keeps a reload from adding the same tags again to the previous
	    // result.
	    currentTagList = new ArrayList<Tag>();

	    if (count > 0) {
		    loadLocalData(defaultLocalDataListener);
		}
	}

    private OnGetLocalDataListener defaultLocalDataListener = new OnGetLocalDataListener() {
        @Override
        public Object onGetLocalData() {
            tagList = ReaderApplication.getUserFavoriteTag();
            for(Tag tag : tagList){
                // This per-tag count shadows the count field and leaves it unchanged; the tag id
                // is passed as a string.
                int count= getLocalDataManager()
                        .queryFavoriteFeedCountByTagid(tag.getTagid()+"");
               if(count>0){
                   currentTagList.add(tag);
               }
            }
            return currentTagList;
        }

        @Override
        public void OnGetDataSuccess(Object object) {

            if (object != null) {
                // Clearing before appending makes the tabs match the filtered list instead of
                // adding to the old tabs.
                mPagerAdapter.clear();
                mPagerAdapter.appendData((List<Tag>) object);
                // The offscreen limit equals the tab count, so with 5 tags every page's fragment
                // stays alive while swiping instead of being rebuilt.
                mViewPager.setOffscreenPageLimit(((List<Tag>) object).size());
                if (!is_init) {
                    indicator.setViewPager(mViewPager);
                    is_init = true;
                } else {
                    indicator.notifyDataSetChanged();
                }
            }
        }
    };

	@Override
	public void onThemeDefault() {
		setRightDrawable(R.drawable.btn_ercode_icon_selector);
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);
		if(noDataTV != null){
			noDataTV.setTextColor(Color.GRAY);
		}
		// indicator is only looked up when favorites exist, so it can be null here.
		if(indicator != null){
			indicator.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onThemeNight() {
		setRightDrawable(R.drawable.btn_ercode_icon_selector_night);
		setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
		if(noDataTV != null){
			noDataTV.setTextColor(Color.WHITE);
		}
		if(indicator != null){
			indicator.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Unlike the first load, this fills the tabs with every favorite tag without filtering by feed
	 * count, and does nothing when no adapter or tab strip exists.
	 */
	public void changeTag() {
		if (mPagerAdapter != null && indicator != null) {
			tagList = ReaderApplication.getUserFavoriteTag();
			mPagerAdapter.clear();
			mPagerAdapter.appendData(tagList);
			mPagerAdapter.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
		}
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		
		new MineBarcodeDialogHelper(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的收藏界面");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的收藏界面");
		MobclickAgent.onResume(this);
		// rebuild the tabs when the favorite tags were changed elsewhere
		if (getSetting().IS_TAG_FAVORITE_CHANGED.getValue()) {
			
			// The flag is cleared before rebuilding so each change triggers one rebuild; initView
			// recounts favorites and recreates the adapter, then initData reloads the tags.
			getSetting().IS_TAG_FAVORITE_CHANGED.setValue(false);
			initView();
			initData();
		}
	}

	public void resetUI() {
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity registration made in initView.
		ReaderApplication.INSTANCE.removeActivity(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();
		ThemeSettingHelper.setViewBackgroudColor(this, rootRL, R.color.app_bg);
	}

}
