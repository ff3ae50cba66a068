/*
 * Pages one ReaderWebViewFragment per Feed, and appendData adds feeds at the end. getItem stamps
 * each feed with its index and, because getFragment always answers null, creates a new fragment
 * every time. getItemPosition keeps the superclass answer, POSITION_UNCHANGED, so pages already
 * shown keep their fragments when feeds are appended.
 */
package com.dormetro.reader.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.libs.utils.LogUtil;
import com.dormetro.reader.activity.fragment.ReaderWebViewFragment;
import com.dormetro.reader.bean.Feed;

import java.util.ArrayList;
import java.util.List;

public class WebViewPagerAdapter extends FragmentStatePagerAdapter {
	 private final String TAG = "WebViewPagerAdapter";
	private List<Feed> datas;
	
	public WebViewPagerAdapter(FragmentActivity fragmentActivity, FragmentManager fm) {
		super(fm);
		datas = new ArrayList<Feed>();
	}

	public void appendData(List<Feed> feedList) {
		if(feedList != null) {
			datas.addAll(feedList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Fragment getItem(int position) {
		LogUtil.e(TAG, "getItem");
		Feed item = datas.get(position);
		// The position is set before the fragment is built, so the fragment receives the feed with
		// its index.
		item.setPosition(position);
		Fragment fragment = getFragment(position);
		if (fragment == null) {
			fragment = ReaderWebViewFragment.newInstance(item);
		}

		return fragment;
	}
	
	/**
	 * Always null, so getItem always builds a new fragment.
	 */
	public Fragment getFragment(int position) {
		return null;
	}

	 @Override
	 public void destroyItem(View container, int position, Object object) {
		 LogUtil.e(TAG, "destroyItem");
		 super.destroyItem(container, position, object);
	 }
	 
	 /**
	  * Empties the feeds without notifying the pager; callers refresh it afterwards.
	  */
	 public void clear() {
		datas.clear();
	 }
	 
	 @Override
	 public Object instantiateItem(ViewGroup container, int position) {
		 LogUtil.e(TAG, "instantiateItem");
		 return super.instantiateItem(container, position);
	 }

	@Override
	public int getItemPosition(Object arg0) {
		LogUtil.e(TAG, "getItemPosition");
		// POSITION_UNCHANGED leaves existing pages in place after notifyDataSetChanged; only new
		// positions are built.
		return super.getItemPosition(arg0);
	}
}
