/*
 * Pages list fragments, one per Tag, each titled with the tag's name. type picks the fragment
 * class: null or empty gives FeedListFragment, "author" gives AuthorListFragment and "favorite"
 * gives FeedFavoriteListFragment. ref caches fragments by pager position. getItem reuses a cached
 * fragment or creates and caches one, and destroyItem evicts it. notifyUpdate passes each tag to
 * its fragment. getItemPosition answers POSITION_NONE, so every notifyDataSetChanged makes the
 * pager destroy and rebuild all pages.
 */
package com.dormetro.reader.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.libs.utils.LogUtil;
import com.dormetro.reader.activity.fragment.AuthorListFragment;
import com.dormetro.reader.activity.fragment.FeedFavoriteListFragment;
import com.dormetro.reader.activity.fragment.FeedListFragment;
import com.dormetro.reader.bean.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsPagerAdapter extends FragmentStatePagerAdapter {
	 private final String TAG = "TagsPagerAdapter";
	private List<Tag> datas;
	/**
	 * Keyed by position, not by tag, so it must be emptied together with datas, as clear does.
	 */
	private Map<Integer, Fragment> ref;
	private String type;
	
	/**
	 * Fragments built here must implement this, since notifyUpdate casts to it.
	 */
	public interface OnUpdateFragment{
		public void notifyData(Tag mtag);
	} 
	
	/**
	 * Leaves type null, which selects FeedListFragment.
	 */
	public TagsPagerAdapter(FragmentActivity fragmentActivity, FragmentManager fm) {
		super(fm);
		ref = new HashMap<Integer, Fragment>();
		datas = new ArrayList<Tag>();
	}
	
	public TagsPagerAdapter(FragmentActivity fragmentActivity, FragmentManager fm, String type) {
		super(fm);
		ref = new HashMap<Integer, Fragment>();
		datas = new ArrayList<Tag>();
		this.type = type;
	}

	public void appendData(List<Tag> tagList) {
		// A null list is ignored and does not refresh the pager.
		if(tagList != null) {
			datas.addAll(tagList);
			notifyDataSetChanged();
		}
	}
	
	public void notifyUpdate(){
		LogUtil.e("reader_dev", "notifyUpdate--------");
		if(datas != null) {
			for(int i = 0; i < datas.size(); i++) {
				Tag mTag = datas.get(i);
				// getItem creates and caches a missing fragment, so each tag reaches its
				// fragment's notifyData.
				Fragment f = getItem(i);
				if(f != null){
					((OnUpdateFragment)f).notifyData(mTag);
				}else {
					if(TextUtils.isEmpty(type)) {
						f = FeedListFragment.newInstance(mTag);
					} else if(type.equals("author")) {
						f = AuthorListFragment.newInstance(mTag);
					} else if(type.equals("favorite")) {
						f = FeedFavoriteListFragment.newInstance(mTag);
					}
					ref.put(i, f);
				}
			}
		}

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Fragment getItem(int position) {
		LogUtil.e(TAG, "getItem");
		Fragment fragment = getFragment(position);
		LogUtil.e(TAG, "getFragment" + fragment);
		// Cache miss, either never built or evicted by destroyItem. The new fragment is cached
		// under this position.
		if (fragment == null) {
			Tag item = datas.get(position);

			if(TextUtils.isEmpty(type)) {
				fragment = FeedListFragment.newInstance(item);
			} else if(type.equals("author")) {
				fragment = AuthorListFragment.newInstance(item);
			} else if(type.equals("favorite")) {
				fragment = FeedFavoriteListFragment.newInstance(item);
			}

			ref.put(position, fragment);
		}

		return fragment;
	}
	
	public Fragment getFragment(int position) {
		return ref.get(position);
	}

	 @Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
		 LogUtil.e(TAG, "destroyItem");
		 super.destroyItem(container, position, object);
		 // Evicted after the superclass saves and removes the fragment, so a later getItem at this
		 // position builds a fresh one.
		 ref.remove(Integer.valueOf(position));
	 }
	 
	 /**
	  * Does not notify the pager. Callers refresh it afterwards, as appendData does with a
	  * non-null list.
	  */
	 public void clear() {
		ref.clear();  
		datas.clear();
	 }
	 
	 @Override
	 public Object instantiateItem(ViewGroup container, int position) {
		 LogUtil.e(TAG, "instantiateItem");
		 return super.instantiateItem(container, position);
	 }

	@Override
	public CharSequence getPageTitle(int position) {
		return datas.get(position).getName();
	}

	@Override
	public int getItemPosition(Object arg0) {
		LogUtil.e(TAG, "getItemPosition");
		return POSITION_NONE;
	}
}
