/*
 * Shows one tag's favourite feeds as a paged list, with the tag taken from the "tag" argument that
 * newInstance stores. initData compares two local counts: if they match it reads local pages of 20
 * through defaultLocalDataListener, otherwise it starts a list refresh. An empty local page also
 * falls back to onRefresh. Network pages copy read flags from stored rows, update or insert feeds
 * locally and append to the adapter. lastid and pageNumber are paging cursors shared by the local
 * and network paths.
 */
package com.dormetro.reader.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.libs.utils.LogUtil;
import com.dormetro.reader.activity.adapter.FeedListAdapter;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.app.Configuration;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseListFragment;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.FeedListResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.network.OnGetLocalDataListener;
import com.dormetro.reader.network.Url;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 收藏文章
 *
 */
public class FeedFavoriteListFragment extends BaseListFragment implements AdapterView.OnItemClickListener{
	private String TAG = "FeedListFragment";
	private FeedListAdapter feedListAdapter;
	/**
	 * Kept across requests: tagid is put once in initData, and getParams overwrites lastid before
	 * every request.
	 */
	private AjaxParams params = new AjaxParams();
	private String tagId;
	/**
	 * An empty string asks for the first page. A local page sets it to its last fid, and a network
	 * page sets it to the server's lastid.
	 */
	private String lastid = "";
	/**
	 * Offset passed to the local query, counted in pages of 20. A network refresh resets it to 1
	 * because that page counts as the first one.
	 */
	private int pageNumber = 0;
	private Feed feed;
	public List<Feed> feedList;

	@Override
	public void initView() {
		super.initView();
		ReaderApplication.INSTANCE.addFragment(this);
		
		getNavigationBar().setVisibility(View.GONE);
		
		feedListAdapter = new FeedListAdapter(getActivity());
		getListView().setAdapter(feedListAdapter);
		
		getListView().setOnItemClickListener(this);
	
		
		// Needs arguments set through newInstance. For tag id 7 the preference key is
		// "favorite_7_fresh_time".
		tagId = String.valueOf(((Tag) getArguments().get("tag")).getTagid());
		Long fresh_time=getSettings().getLongPreference("favorite_"+tagId+"_fresh_time").getValue();

		// A stored value of 0 is treated as never refreshed, so the current time is shown and
		// saved.
		if(fresh_time==0)
		{
			//初始化刷新时间
			getListView().setLastRefreshTime(System.currentTimeMillis());
			getSettings().getLongPreference("favorite_"+tagId+"_fresh_time").setValue(System.currentTimeMillis());
		}
		else
		{
			getListView().setLastRefreshTime(fresh_time);
			
		}
	}
	
	public static FeedFavoriteListFragment newInstance(Tag item) {
		
		FeedFavoriteListFragment f = new FeedFavoriteListFragment();
		Bundle bundle = new Bundle();
		   bundle.putSerializable("tag", item);
		   f.setArguments(bundle);
		  return f;
		
		
		
	} 

	@Override
	public void initData() {
		LogUtil.e(TAG, "initData");
		
		Tag tag=(Tag) getArguments().get("tag");
		
		this.tagId =String.valueOf(tag.getTagid());
		params.put("tagid", tagId);
		int count=getLocalDataManager().queryFavoriteFeedCountByTagid(tagId);
		int realcount=getLocalDataManager().queryFavoriteFeedRealCountByTagid(tagId);
		LogUtil.i("favorite feed list", "count:"+count+"| real count:"+realcount);
		setLoadingView();
		// When the two local counts differ, the list goes to the network instead of showing local
		// rows.
		if(count!=realcount)
		{
			getListView().toRefreshing();
		}
		else{
			loadLocalData(defaultLocalDataListener);
		}
		

	}

	
	private OnGetLocalDataListener defaultLocalDataListener=new OnGetLocalDataListener() {
		
		@Override
		public Object onGetLocalData() {
			// Reads 20 rows at offset pageNumber. Because the field is read here, each later call
			// returns the next page.
			List<Feed> feeds=getLocalDataManager().queryFavoriteFeedByTagid(tagId, 20, pageNumber);
			return feeds;
		}
		
		@Override
		public void OnGetDataSuccess(Object object) {
			hideLoadingView();
			List<Feed> feeds=(List<Feed>)object;
			if(feeds!=null&&feeds.size()>0)
			{
				LogUtil.i("onLoadLocalDataSuccess", ""+feeds.size());
				lastid=feeds.get(feeds.size()-1).getFid()+"";
				feedListAdapter.appendData(feeds);
				getListView().setPullLoadEnable(true);
				pageNumber++;
				// A short page is taken as the last one: for example, 13 rows turn pull-to-load
				// back off after it was enabled above.
				if(feeds.size()<20)
				{
					getListView().setPullLoadEnable(false);
				}
			}
			else
			{
				// No local rows, so the loading view stays up while the network is asked.
				setLoadingView();
				onRefresh();
			}
		}
	};
	
	@Override
	public String getUrl() {
		return Url.USER_FAVORITE_LIST;
	}

	@Override
	public Class getClazz() {
		return FeedListResult.class;
	}

	@Override
	public AjaxParams getParams() {
		// After initRefreshParams this sends "", so a refresh starts from the top.
		params.put("lastid", lastid);
		return params;
	}
	
	
	@Override
	public void initRefreshParams() {
		lastid = "";
	}
	
	@Override
	public void onLoadSuccess(Object t, boolean isRefresh) {
		final FeedListResult feedListResult = (FeedListResult) t;
		if (feedListResult != null) 
		{
			
			final List<Feed> resultFeeds = feedListResult.getFeedList();
			
			if (resultFeeds != null && resultFeeds.size() > 0) 
			{
				if (isRefresh) 
				{
					pageNumber =1;
					// Clearing before the append below makes a refresh replace the list rather
					// than extend it.
					feedListAdapter.clear();
				} 
				else 
				{
					pageNumber++;
				}
				
				//判断数据是否存在，存在则更新，不存在则插入
				List<Feed> insertFeeds=new ArrayList<Feed>();
				for(int i=0;i<resultFeeds.size();i++)
				{
					// The feed field changes on each pass, so the Runnable captures the final
					// local currentFeed; otherwise a queued update could write a later feed.
					feed=resultFeeds.get(i);
					final Feed currentFeed=feed;
					final Feed existFeed=getLocalDataManager().queryIsExistFeed(feed.getFid());
					if(existFeed!=null)
					{
						LogUtil.i("feed list fragment", "existfeed read status:"+existFeed.getReaded());
						// The server copy takes the locally stored read flag before it is written
						// and shown. Feeds not yet stored are collected and written in one
						// insertFeeds call after the loop.
						feed.setReaded(existFeed.getReaded());
						// The update runs on poolDB and may finish after the adapter already shows
						// the feed.
						Configuration.poolDB.execute(new Runnable() {
							
							@Override
							public void run() {
								getLocalDataManager().updateFeed(currentFeed);
							}
						});
					}
					else
					{
						insertFeeds.add(feed);
					}
				}
				feedListAdapter.appendData(resultFeeds);
				
				// The next request continues from the id the server returns, not from the last fid
				// in the page.
				lastid = feedListResult.getLastid();
				getLocalDataManager().insertFeeds(insertFeeds);
				if (resultFeeds.size() < 20) 
				{
					getListView().setPullLoadEnable(false);
				} 
				else 
				{
					getListView().setPullLoadEnable(true);
				}
			} 
			else 
			{
				// An empty result only stops pull-to-load; the adapter keeps whatever rows it
				// already has.
				getListView().setPullLoadEnable(false);
			}
			
			// The refresh time is saved for any non-null result, even one with no feeds.
			getSettings().getLongPreference("favorite_"+tagId+"_fresh_time").setValue(System.currentTimeMillis());
			getListView().setLastRefreshTime(System.currentTimeMillis());
			hideLoadingView();
			
		}
	}
	
	@Override
	public void loadDataError(Throwable t, int errorNo, String strMsg) {
		super.loadDataError(t, errorNo, strMsg);
		hideLoadingView();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		feedList=feedListAdapter.getList();
		Configuration.feedList=feedList;
		Intent intent = new Intent();
		// Header rows are subtracted: with one header, a tap at position 3 opens list index 2 of
		// Configuration.feedList.
		intent.putExtra("position", arg2-getListView().getHeaderViewsCount());
		intent.setClass(getActivity(), FeedDetailActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until initView has run.
		if (feedListAdapter != null) {
			feedListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addFragment in initView.
		ReaderApplication.INSTANCE.removeFragment(this);
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		LogUtil.i("feedfavoritelistfragment", "apply theme");
		if (feedListAdapter != null) {
			feedListAdapter.notifyDataSetChanged();
		}
	}
}
