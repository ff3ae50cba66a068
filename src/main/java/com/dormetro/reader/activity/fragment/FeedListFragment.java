/*
 * Shows the feed list of one tag. It loads local pages first and fetches from the network when
 * nothing is stored and a connection exists. Only the first of initData, onResume while visible,
 * or setUserVisibleHint with a view starts the local load, guarded by isInit. OnGetDataSuccess
 * appends a local page of 20; onLoadSuccess copies read flags from stored rows, saves feeds and
 * appends them. checkNetAndNoData chooses a network-error or no-feed image when the list is empty.
 * Tapping that image either retries or opens an internal link. lastid, pageNumber,
 * is_network_error and the static XListView.sDirectLoading are the shared state.
 */
package com.dormetro.reader.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.libs.widget.xlistview.XListView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.adapter.FeedListAdapter;
import com.dormetro.reader.activity.adapter.TagsPagerAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.app.Configuration;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseListFragment;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.FeedListResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.network.Url;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class FeedListFragment extends BaseListFragment implements AdapterView.OnItemClickListener ,TagsPagerAdapter.OnUpdateFragment{
	private String TAG = "FeedListFragment";
	private FeedListAdapter feedListAdapter;
	private AjaxParams params = new AjaxParams();
	/**
	 * Stays null until a local page, a network result or initRefreshParams sets it.
	 */
	private String lastid;
	private int pageNumber = 0;
	Feed feed;
	public List<Feed> feedList;
	private String noLoadMoreMsg="没有更多文章啦,快去<font color='#157dfb' size='16'>订阅</font>吧";
	private long interval_time;
	/**
	 * Stays true until one of the three entry points starts the first local load.
	 */
	private boolean isInit = true;
	/**
	 * Chooses which image applyTheme and onClick treat as shown: the network-error image when
	 * true, the no-feed prompt when false.
	 */
	private boolean is_network_error=false;
	private Tag tag;

	public FeedListFragment()
	{
		
	}

	/**
	 * initData later replaces this tag with the one stored in the arguments.
	 */
	public FeedListFragment(Tag tag)
	{
		this();
		this.tag = tag;
	}

	public static FeedListFragment newInstance(Tag item) {
		FeedListFragment f = new FeedListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag", item);
		f.setArguments(bundle);

		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.e(TAG, "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initView() {
		super.initView();
		getListView().setNoLoadFooterView("", null);
		ReaderApplication.INSTANCE.addFragment(this);
		getNavigationBar().setVisibility(View.GONE);

		feedListAdapter = new FeedListAdapter(getActivity());
		getListView().setAdapter(feedListAdapter);
		getListView().setSelector(android.R.color.transparent);
		getListView().setOnItemClickListener(this);
		// 应用对应主题背景
		applyTheme();
		// 默认隐藏无数据背景
		hideEmptyView();
		// Taps on the empty-state image reach the onClick override at the end of this class.
		getView().findViewById(R.id.no_data_iv).setOnClickListener(this);
	}
	

	@Override
	public void initData() {
		LogUtil.e(TAG, "initData");

		tag = (Tag)getArguments().get("tag");
		params.put("tagid", String.valueOf(tag.getTagid()));
		// The request size of 20 matches the local page size and the "fewer than 20" end checks.
		params.put("count", String.valueOf(20));

		// The flag is set before the guide is shown, so the guide appears only once for this
		// setting.
		if (!getSetting().GUIDE_MAIN.getValue()) {
			getSetting().GUIDE_MAIN.setValue(true);
			MainActivity.showGuide();
		}

		ReaderApplication application = (ReaderApplication)getActivity().getApplication();
		Long last_time = application.getLastInAppTime();
		long interval_time = System.currentTimeMillis() - last_time;

		LogUtil.i(TAG, "current time:" + System.currentTimeMillis());
		LogUtil.i(TAG, "last in time:" + last_time);
		LogUtil.i(TAG, "interval_time:" + interval_time);

		setListViewRefreshTime();
		setLoadingView();
		// 初始化时页脚改为空
		getListView().setNoLoadFooterView("", null);
		// This first load takes page 0; resuming or becoming visible must not append it again.
		isInit = false;
		loadLocalData();
	}
	
	// 设置刷新时间
	private void setListViewRefreshTime(){
		// Each tag keeps its own time, for example "reader_5_fresh_time" for tag 5. It is stored
		// apart from the "favorite_" keys.
		Long fresh_time = getSettings().getLongPreference("reader_" + tag.getTagid() + "_fresh_time").getValue();
		if (fresh_time == 0) {
			// 初始化刷新时间
			getListView().setLastRefreshTime(System.currentTimeMillis());
			getSettings().getLongPreference("reader_" + tag.getTagid() + "_fresh_time").setValue(System.currentTimeMillis());

		} else {
			getListView().setLastRefreshTime(fresh_time);

		}
		LogUtil.e("Friend", "freshTime " + fresh_time);
	}

	@Override
	public String getUrl() {
		return Url.USER_TAG_FEED;
	}

	@Override
	public Class getClazz() {
		return FeedListResult.class;
	}

	@Override
	public AjaxParams getParams() {
		params.put("lastid", lastid);
		return params;
	}
	
	@Override
	public void initRefreshParams() {
		lastid = "";
	}

	@Override
	public void onRefresh() {
		// 刷新时隐藏数据为空遮罩
		hideEmptyView();

		super.onRefresh();
		LogUtil.i(TAG, "onRefresh");
	}

	// 根据网络状态和列表数据显示或隐藏无数据提示
	private void checkNetAndNoData(){
		LogUtil.i(TAG, "onRefresh is_network_error = true;");

		// This is set before the count check and is only changed again when the list is empty. A
		// list with rows therefore leaves it true.
		is_network_error = true;

		hideLoadingView();
		// getActivity is null once the fragment is detached, and then nothing is shown or hidden.
		if (getActivity() != null)
		{
			if (feedListAdapter.getCount() == 0) {
				LogUtil.i(TAG, "feedListAdapter.getCount()==0");

				// No connection selects the network-error image. A connection with no rows selects
				// the no-feed prompt, whose tap opens a link instead of retrying.
				if (!AndroidUtils.isNetworkAvailable(getActivity())) {
					// 无网络
					is_network_error = true;
					ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id.no_data_iv), R.drawable.network_error);
				} else {
					// 有网络，但数据为空
					is_network_error = false;
					ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id.no_data_iv), R.drawable.no_feed_prompt);
				}

				// 没有数据,显示提示图示
				setEmptyView();
				getListView().setNoLoadFooterView("", null);
			} else {
				LogUtil.i(TAG, "feedListAdapter.getCount()>0");
				// 隐藏无数据
				hideEmptyView();
			}
		}

	}

	@Override
	public void onLoadSuccess(Object t, boolean isRefresh) {
		is_network_error = false;
		// 设置刷新标志
		// sDirectLoading is static, so it is shared by every XListView. It is set here on network
		// success and reset after local data arrives.
		XListView.sDirectLoading = true;

		final FeedListResult feedListResult = (FeedListResult) t;
		if (feedListResult != null) {
			// The clear happens before the empty check, so a refresh that returns no feeds leaves
			// an empty list. checkNetAndNoData then shows the prompt.
			if (isRefresh) {
				pageNumber = 1;
				// 清空适配器
				feedListAdapter.clear();

				// 记录刷新时间
				getSettings().getLongPreference("reader_" + tag.getTagid() + "_fresh_time").setValue(System.currentTimeMillis());
				getListView().setLastRefreshTime(System.currentTimeMillis());
			} else {
				pageNumber++;
			}

			final List<Feed> resultFeeds = feedListResult.getFeedList();

			if (resultFeeds != null && resultFeeds.size() > 0) {
				// 判断数据是否存在，存在则更新，不存在则插入
				List<Feed> insertFeeds = new ArrayList<Feed>();
				for (int i = 0; i < resultFeeds.size(); i++) {
					feed = resultFeeds.get(i);
					// A final copy is needed because the Runnable on poolDB runs later, after the
					// feed field has moved on to other items.
					final Feed currentFeed = feed;
					final Feed existFeed = getLocalDataManager().queryIsExistFeed(feed.getFid());
					if (existFeed != null) {
						LogUtil.i("feed list fragment", "existfeed read status:" + existFeed.getReaded());
						feed.setReaded(existFeed.getReaded());
						Configuration.poolDB.execute(new Runnable() {

							@Override
							public void run() {
								getLocalDataManager().updateFeed(currentFeed);
							}
						});
					} else {
						insertFeeds.add(feed);
					}
				}
				feedListAdapter.appendData(resultFeeds);

				// Later requests continue from the id the server returns.
				lastid = feedListResult.getLastid();
				getLocalDataManager().insertFeeds(insertFeeds);
				LogUtil.i("onLoadSuccess", "lastid：" + lastid);

				// With 20 feeds, loading more stays enabled. With 19 or fewer, the end-of-list
				// footer replaces it.
				if (resultFeeds.size() < 20) {
					setListViewNoMoreData(noLoadMoreMsg);
				} else {
					getListView().setPullLoadEnable(true);
				}
			} else {
				setListViewNoMoreData(noLoadMoreMsg);
			}
			hideLoadingView();
			// Runs after every non-null result, so the empty-state image follows the adapter's
			// final row count.
			checkNetAndNoData();
		}
	}

	@Override
	public void loadDataError(Throwable t, int errorNo, String strMsg) {
		super.loadDataError(t, errorNo, strMsg);
		hideLoadingView();
		checkNetAndNoData();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		feedList = feedListAdapter.getList();
		Configuration.feedList = feedList;
		Intent intent = new Intent();
		intent.putExtra("position", arg2 - getListView().getHeaderViewsCount());
		// The detail screen also receives the tag id as a string, next to the position that has
		// already been adjusted for header rows.
		intent.putExtra("tagid", String.valueOf(tag.getTagid()));
		intent.setClass(getActivity(), FeedDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public Object onGetLocalData() {
		// Reads 20 rows at offset pageNumber. That offset advances only when a local page actually
		// returns rows.
		List<Feed> feeds = getLocalDataManager().queryUserFeedsByTagid(String.valueOf(tag.getTagid()),
				20, pageNumber);
		return feeds;
	}

	@Override
	public void OnGetDataSuccess(Object object) {
		hideLoadingView();
		List<Feed> feeds = (List<Feed>)object;
		// An empty page appends nothing and leaves lastid and pageNumber as they were.
		if (feeds != null && feeds.size() > 0) {
			LogUtil.e("onLoadLocalDataSuccess", "" + feeds.size());
			feedListAdapter.appendData(feeds);
			lastid = String.valueOf(feeds.get(feeds.size() - 1).getFid());
			LogUtil.i("onLoadSuccess", "lastid：" + lastid);
			pageNumber++;
			if (feeds.size() < 20 ) {
				setListViewNoMoreData(noLoadMoreMsg);
			} else {
				getListView().setPullLoadEnable(true);
			}
		}

		// 刷新标志复位
		 XListView.sDirectLoading = false;
		// 停止刷新和加载更多状态
		getListView().stopRefresh();
		getListView().stopLoadMore();
		
		hideLoadingView();
		// An empty list with a connection starts a network refresh. Without one, checkNetAndNoData
		// shows the network-error image.
		if (feedListAdapter.getCount()==0 && AndroidUtils.isNetworkAvailable(getActivity()))
		{
			getListView().toRefreshing();
		}else
		{
			checkNetAndNoData();
		}
		
	}
	
	
	
	// 设置加载不到更多界面
	@Override
	public void setListViewNoMoreData(String msg) {
		// The text shown is fixed, and msg is not used. Indexes 10 to 12 cover the two characters
		// before the last one. They are drawn 1.2 times larger, in black when the theme package
		// name is empty and in white otherwise.
		getListView().setPullLoadEnable(false);
		Spannable WordtoSpan = new SpannableString("没有更多文章啦,快去订阅吧");
		if (ReaderApplication.INSTANCE.getmThemePackageName().equals("")) {
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 10, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 10, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		WordtoSpan.setSpan(new RelativeSizeSpan(1.2f), 10, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getListView().setNoLoadFooterViewFromSpannable(WordtoSpan, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer opens this internal link through InternaljumpSingle.
				String url = "wdy://tab=2";
				InternaljumpSingle.getInstance(getActivity()).openUrl(getActivity(), url);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (feedListAdapter != null) {
			feedListAdapter.notifyDataSetChanged();
		}
		// isInit lets only the first of the paths load local data: initData, resuming while
		// visible, or becoming visible once the view exists.
		if (getUserVisibleHint() && isInit) {
			isInit = false;
			loadLocalData();
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();

		// 根据网络状态设置无数据提示图
		if (is_network_error) {
			// getView must exist here, because initView calls this method after super.initView.
			ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id.no_data_iv), R.drawable.network_error);
		} else
		{
			ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id.no_data_iv), R.drawable.no_feed_prompt);
		}
		
		if (feedListAdapter != null) {
			feedListAdapter.notifyDataSetChanged();
			// An empty list gets a blank footer. Otherwise an end-of-list footer is rebuilt so its
			// text colour follows the new theme; a list that can load more keeps its footer.
			if (feedListAdapter.getCount() == 0) {
				getListView().setNoLoadFooterView("", null);
			} else if (!getListView().isPullLoadEnable()) {
				setListViewNoMoreData("");
			}

		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onCreateView, getView is null. The load is then left to initData or onResume.
		if (getView() != null && isVisibleToUser && isInit) {
			isInit = false;
			loadLocalData();
		}
	}

	@Override
	public void notifyData(Tag newtag) {
		LogUtil.e("reader_dev", "notifyData ");
		// Only the tag and its request parameter are swapped here. The list already shown is not
		// reloaded.
		this.tag=newtag;
		// Later requests ask for the new tag id.
		params.put("tagid", String.valueOf(newtag.getTagid()));
		if (getUserVisibleHint()) {
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		LogUtil.i(TAG, "id:" + v.getId());
		if (v.getId() == R.id.no_data_iv) {
			// The image only acts while the list is empty. Without a network error it opens the
			// internal link; with one it shows loading and refreshes again.
			if(feedListAdapter.getCount()==0){
				// 处理单击无数据图片事件
				if (!is_network_error) {
					String url = "wdy://tab=2";
					InternaljumpSingle.getInstance(getActivity()).openUrl(getActivity(), url);
				} else {
					setLoadingView();
					hideEmptyView();
					onRefresh();
				}
				
			}
			
		}
	}
}
