/*
 * Supplies a ViewPager with fragments rebuilt on demand from a stored class name and argument
 * bundle per page. add appends a page and remove drops the page whose "tag" argument has a
 * matching id. Each change calls notifyDataSetChanged, and because getItemPosition answers
 * POSITION_NONE, the pager then rebuilds every page through getItem, which creates a new fragment
 * each time it is asked.
 */
package com.dormetro.reader.activity.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.libs.utils.LogUtil;
import com.dormetro.reader.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {
	String TAG = "PagerAdapter";
	
	/**
	 * One page's fragment class name and argument bundle, kept so the fragment can be rebuilt
	 * whenever the pager needs that page again.
	 */
	private static final class Holder {
		String mClassName;
		Bundle mParams;
	}

	private final FragmentActivity mFragmentActivity;
	private final List<Holder> mHolderList;
	private FragmentManager mFragmentManager;

	public PagerAdapter(FragmentActivity fragmentActivity) {
		super(fragmentActivity.getSupportFragmentManager());
		mFragmentActivity = fragmentActivity;
		mHolderList = new ArrayList<Holder>();
	}
	
	/**
	 * Takes the fragment manager from the caller, for example a fragment's child manager, instead
	 * of the activity's support manager.
	 */
	public PagerAdapter(FragmentActivity fragmentActivity, FragmentManager fm) {
		super(fm);
		mFragmentActivity = fragmentActivity;
		mHolderList = new ArrayList<Holder>();
	}

	public void add(Class<? extends Fragment> className, Bundle params) {
		Holder holder = new Holder();
		holder.mClassName = className.getName();
		holder.mParams = params;
		// The index is always the current size, so the page is appended at the end.
		final int position = mHolderList.size();
		mHolderList.add(position, holder);
		notifyDataSetChanged();
	}

	/**
	 * Every holder's params must hold a Tag under "tag", or the cast or getTagid fails. When
	 * several pages share the id, the last one found is removed. When none match, holder stays
	 * null and the list is unchanged, because add never stores a null holder.
	 */
	public void remove(int tagid) {
		Holder holder = null;
		for (int i = 0; i < mHolderList.size(); i++) {
			Tag t = (Tag) mHolderList.get(i).mParams.get("tag");
			if (t.getTagid() == tagid) {
				holder = mHolderList.get(i);
			}
		}

		mHolderList.remove(holder);
		notifyDataSetChanged();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogUtil.e(TAG, "instantiateItem");
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int position) {
		LogUtil.e(TAG, "getItem");
		Holder currentHolder = mHolderList.get(position);
		// Fragment.instantiate creates the fragment from its class name and sets the stored bundle
		// as its arguments.
		return Fragment.instantiate(mFragmentActivity, currentHolder.mClassName, currentHolder.mParams);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtil.e(TAG, "destroyItem");
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return mHolderList.size();
	}

	/**
	 * After a remove, pages past it move down one index, so every page is rebuilt from its holder.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
