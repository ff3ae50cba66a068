/*
 * Shows a grid of discovery tags behind a search bar, with pull-to-refresh. initData shows cached
 * "sys" tags, rebuilt into a parent/child tree, and fetches from the server with GET only when the
 * cache is empty. A successful fetch replaces the grid, stores every level of tags in the local
 * database and records the refresh time. The title buttons open the menu drawer and the barcode
 * scanner, and the analytics page start and end follow both resume/pause and hide/show.
 */
package com.dormetro.reader.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.libs.utils.LogUtil;
import com.libs.widget.pull.PullToRefreshView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.BarCodeActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SearchActivity;
import com.dormetro.reader.activity.adapter.DiscoverTagListAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseTitleFragment;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.utils.ToastUtils;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverFragment extends BaseTitleFragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

	private String TAG = "DiscoverFragment";
	private PullToRefreshView ptv;
	private DiscoverTagListAdapter discoverTagListAdapter;
	private GridView mGridView;
	private List<Tag> tagList;

	@Override
	public View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_discover, null);
	}

	@Override
	public void initView() {
		ReaderApplication.INSTANCE.addFragment(this);
		setListener();
		ptv = (PullToRefreshView) getView().findViewById(R.id.discover_tag_ptv);
		ptv.setOnHeaderRefreshListener(this);
		ptv.setOnFooterRefreshListener(this);
		mGridView = (GridView) getView().findViewById(R.id.discover_tag_gv);
		discoverTagListAdapter = new DiscoverTagListAdapter(getActivity());
		mGridView.setAdapter(discoverTagListAdapter);
		setTitle("发现");
		applyTheme();
	}

	
	@Override
	public void initData() {
		// A stored value of 0 means no refresh time was saved, so the current time is shown and
		// saved.
		Long freshTime = getSetting().DISCOVER_REFRESH.getValue();
		if(freshTime==0){
			ptv.setLastUpdated(System.currentTimeMillis());
			getSetting().DISCOVER_REFRESH.setValue(
					System.currentTimeMillis());
		}else{
			ptv.setLastUpdated(freshTime);
		}
		// 从数据库里加载
		List<Tag> cachedTags = getLocalDataManager()
				.queryTags("sys");
		// With a non-empty cache no request is made here; the server list is fetched only when the
		// user pulls down.
		if (cachedTags.size() > 0) {
			// This local list hides the field; the field itself is set only by loadDataSuccess.
			List<Tag> tagList = changeCacheTagList(cachedTags);
			discoverTagListAdapter.appendData(tagList);
		} else {
			setLoadingView();
			loadData();
		}
	}

	protected void setListener() {
		getView().findViewById(R.id.discover_search_root_rl).setOnClickListener(this);
	}

	@Override
	public String getMethod() {
		return "get";
	}

	@Override
	public String getUrl() {
		return Url.TAGLIST;
	}

	@Override
	public Class getClazz() {
		return TagListResult.class;
	}

	@Override
	public void loadDataSuccess(Object t) {
		super.loadDataSuccess(t);
		ptv.onHeaderRefreshComplete();
		TagListResult tagResult = (TagListResult) t;
		// A null result leaves the grid and refresh time as they were; an empty tag list keeps the
		// old grid but still records the time.
		if (tagResult != null) {
			tagList = tagResult.getTagList();
			if (tagList != null && tagList.size() > 0) {
				discoverTagListAdapter.clear();
				discoverTagListAdapter.appendData(tagList);
				insertTag(tagList);
			}
			ptv.setLastUpdated(System.currentTimeMillis());
			getSetting().DISCOVER_REFRESH.setValue(
					System.currentTimeMillis());
			LogUtil.i(TAG, "discover refresh succ time:"+ getSetting().DISCOVER_REFRESH.getValue());
		}
	}
	
	/**
	 * Turns flat cached rows into a tree. Each child is added to the subTags of its parent, found
	 * in the map built so far, so a parent must come before its children. All children are then
	 * removed from the same list, which is returned. For rows A (id 1, parent 0) and B (id 2,
	 * parent 1), A gets subTags [B] and the result is [A].
	 */
	private List<Tag> changeCacheTagList(List<Tag> cachedTags){
		Map<String,Tag> tagMap = new HashMap<String, Tag>();
		for(Tag qTag:cachedTags){
			tagMap.put(String.valueOf(qTag.getTagid()), qTag);
			int ptagid = qTag.getPtagid();
			if(ptagid!=0){
				Tag pTag = tagMap.get(""+ptagid);
				if(pTag.getSubTags()==null){
					pTag.setSubTags(new ArrayList<Tag>());
				}
				pTag.getSubTags().add(qTag);
			}
		}
		List<Tag> tempList = new ArrayList<Tag>();
		for(int i = 0;i<cachedTags.size();i++){
			Tag tempTag = cachedTags.get(i);
			if(tempTag.getPtagid()!=0){
				tempList.add(tempTag);
			}
		}
		cachedTags.removeAll(tempList);
		return cachedTags;
	}
	
	/**
	 * Saves a list and then each non-empty subTags list in turn, so every level of the tree
	 * reaches the database.
	 */
	private void insertTag(List<Tag> tagList){
		getLocalDataManager().insertTags(tagList);
		for (int i = 0; i < tagList.size(); i++) {
			List<Tag> subTags = tagList.get(i).getSubTags();
			if (subTags != null && subTags.size() > 0) {
				insertTag(subTags);
			}
		}
	}

	@Override
	public void loadDataError(Throwable t, int errorNo, String strMsg) {
		super.loadDataError(t, errorNo, strMsg);
		// Hides the first-load spinner and ends the pull-down header, whichever one started the
		// request.
		hideLoadingView();
		ptv.onHeaderRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.discover_search_root_rl:
			getActivity().startActivity(new Intent(getActivity(),
					SearchActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onLeftCLick() {
		MainActivity.mMenuDrawer.toggleMenu();
	}

	@Override
	protected void onRightClick() {
		// Checks a static flag in BarCodeActivity; when it is set the scanner is not opened and a
		// message is shown.
		if(BarCodeActivity.is_camera_permission_refuse){
			ToastUtils.makeText(getActivity(),"二维码相机访问权限被拒，请重新打开应用");
		}else{
			Intent intent = new Intent(getActivity(), BarCodeActivity.class);
			// Started from the activity with request code 2, so the result goes to the activity's
			// onActivityResult.
			getActivity().startActivityForResult(intent,2);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
		MobclickAgent.onPageEnd("发现界面");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
   		MobclickAgent.onPageStart("发现界面");
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		LogUtil.i(TAG, "onHiddenChanged:"+hidden);
		// Showing or hiding a fragment does not call onPause or onResume, so they are called here
		// to keep the analytics start and end paired.
		if(hidden){
			onPause();
		}else{
			onResume();
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	@SuppressLint("ResourceAsColor")
	public void applyTheme() {
		super.applyTheme();
		ThemeSettingHelper.setViewBackgroudColor(getActivity()
				.getApplicationContext(), getView().findViewById(
				R.id.discover_root_ll),
				R.color.app_bg);
		ThemeSettingHelper.setViewBackgroud(getActivity()
				.getApplicationContext(), getView().findViewById(
				R.id.discover_search_root_rl),
				R.drawable.discover_search_bg);
		ThemeSettingHelper.setImageViewSrc(getActivity()
				.getApplicationContext(), (ImageView) getView().findViewById(
				R.id.search_iv), R.drawable.search_icon);
		// The guard covers any call made before initView has created the adapter.
		if(discoverTagListAdapter!=null){
			discoverTagListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDefaultTheme() {
		setRightDrawable(R.drawable.btn_ercode_icon_selector);
		setLeftDrawable(R.drawable.btn_left_menu_icon_selector);
	}

	@Override
	public void onNightTheme() {
		setRightDrawable(R.drawable.btn_ercode_icon_selector_night);
		setLeftDrawable(R.drawable.btn_left_menu_icon_selector_night);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadData();

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The grid has no paging, so a footer pull ends at once without a request.
		ptv.onFooterRefreshComplete();
	}
}
