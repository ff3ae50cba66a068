/*
 * Shows the authors under one tag, filled first from a local database and then from the server
 * with cursor-based paging. initView reads the tag from the arguments and builds the adapter;
 * initData restores this tag's last-refresh time and loads a local page. Local pages arrive in
 * OnGetDataSuccess and server pages in onLoadSuccess; both append to the adapter and advance
 * lastid and pageNumber. onLoadMore asks the server only once a network refresh has succeeded, and
 * otherwise reads the next local page. An empty list shows a subscribe prompt or a network-error
 * image, which a tap follows as a link or a retry.
 */
package com.dormetro.reader.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.AuthorListAdapter;
import com.dormetro.reader.activity.adapter.TagsPagerAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseListFragment;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.AuthorListResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.network.Url;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class AuthorListFragment extends BaseListFragment implements ThemeSettingHelper.ThemeCallback,TagsPagerAdapter.OnUpdateFragment{
	private String TAG = "AuthorListFragment";
	private Activity mActivity;
	private AuthorListAdapter authorListAdapter;

	/**
	 * Shared request parameters: initData and notifyData set tagid once, and getParams overwrites
	 * lastid and count on every request.
	 */
	private AjaxParams params = new AjaxParams();
	/**
	 * Paging cursor sent to the server; initRefreshParams empties it for a refresh, and each
	 * loaded page moves it past its last author.
	 */
	private String lastid = "";
	private String noLoadMoreMsg = "没有更多作者了,快去<font color='#157dfb' size='16'>订阅</font>吧";
	/**
	 * Page counter for local queries; it rises with every non-empty local page and every server
	 * page, and a server refresh sets it to 1.
	 */
	private int pageNumber = 0;
	/**
	 * Becomes true only after a server refresh succeeds; until then onLoadMore pages through the
	 * local database even when the network is up.
	 */
	private boolean is_refresh_succ = false;
	private Tag tag;
	private boolean isInit = true;
	private boolean isCache = true;
	private boolean isNeedRefresh = false;
	/**
	 * Chooses both the empty-state image and what a tap on it does: a retry when true, the
	 * subscribe link when false.
	 */
	private boolean is_network_error = false;
	public AuthorListFragment(){
		super();
	}
	
	public AuthorListFragment(Tag tag){
		super();
		this.tag = tag;
	}
	
	/**
	 * The tag goes into the arguments under "tag" because initView reads it from there, replacing
	 * any tag given to a constructor.
	 */
	public static AuthorListFragment newInstance(Tag item){
		AuthorListFragment f = new AuthorListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag", item);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isCache = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void initView() {
		super.initView();
		ReaderApplication.INSTANCE.addFragment(this);
		mActivity = getActivity();
		getNavigationBar().setVisibility(View.GONE);
		getListView().setNoLoadFooterView("", null);
		getListView().setPullRefreshEnable(true);
		// applyTheme runs before the adapter exists, so its adapter branch is skipped here and
		// only the empty-state image is set.
		applyTheme();
		tag = (Tag) getArguments().getSerializable("tag");
		authorListAdapter = new AuthorListAdapter(mActivity, "tag", String.valueOf(tag.getTagid()), false);
		getListView().setAdapter(authorListAdapter);
		getView().findViewById(R.id.no_data_iv).setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		params.put("tagid", String.valueOf(tag.getTagid()));
		// The key is per tag, so tag id 7 uses "subscribe_7_fresh_time"; a stored 0 means no time
		// was saved yet, and the current time is written instead.
		Long freshTime = getSettings().getLongPreference("subscribe_"+tag.getTagid()+"_fresh_time").getValue();
		if(freshTime==0){
			getListView().setLastRefreshTime(System.currentTimeMillis());
			getSettings().getLongPreference("subscribe_"+tag.getTagid()+"_fresh_time").setValue(System.currentTimeMillis());
		}else{
			getListView().setLastRefreshTime(freshTime);
		}
		
		setLoadingView();
		getListView().setNoLoadFooterView("", null);
		// The first page always comes from the local database; a server load comes later through a
		// refresh or onLoadMore.
		loadLocalData();
	}
	
	
	@Override
	public String getUrl() {
		return Url.USER_TAG_AUTHOR;
	}

	@Override
	public Class getClazz() {
		return AuthorListResult.class;
	}
	

	@Override
	public AjaxParams getParams() {
		// Every request asks for 20 authors after lastid; tagid stays in params from initData or
		// notifyData.
		params.put("lastid",lastid);
		params.put("count","20");
		return params;
	}

	@Override
	public void initRefreshParams() {
		lastid = "";	
	}
	
	@Override
	public void onLoadMore() {
		LogUtil.i(TAG, "onLoadMore");
		// Clearing the refresh flag makes the coming result append to the list instead of
		// replacing it.
		isRefresh = false;
		if(AndroidUtils.isNetworkAvailable(getActivity())&&is_refresh_succ){
			LogUtil.i(TAG, "loadData");
			loadData();
		}else{
			LogUtil.i(TAG, "loadLocalData");
			loadLocalData();
		}
	}

	@Override
	public Object onGetLocalData() {
		LogUtil.i(TAG, "onGetLocalData");
		// Fetches 20 cached authors for this tag, at the page held in pageNumber.
		return getLocalDataManager().queryUserAuthorsByTagid(String.valueOf(tag.getTagid()),"1",20,pageNumber);
	}

	@Override
	public void OnGetDataSuccess(Object object) {
		LogUtil.i(TAG, "OnGetDataSuccess");
		List<Author> authorList = (List<Author>) object;
		if(authorList!=null&&authorList.size()>0){
			LogUtil.i(TAG, ""+authorList.size());
			authorListAdapter.appendData(authorList);
			// The cursor comes from the last local row, so a later server load continues after it;
			// with 20 rows whose last aid is 345, lastid becomes "345" and pageNumber goes up by
			// one.
			lastid = String.valueOf(authorList.get(authorList.size()-1).getAid());
			pageNumber++;
			LogUtil.i(TAG, "lastid："+lastid+" |pagenumber:"+pageNumber);
			// A page shorter than 20 means the cache has run out, so loading more is switched off
			// and the end prompt is shown.
			if(authorList.size()<20){
				setListViewNoMoreData(noLoadMoreMsg);
			}else{
				getListView().setPullLoadEnable(true);
			}
		}else{
			setListViewNoMoreData(noLoadMoreMsg);
		}
		if(authorListAdapter.getCount()==0){
			LogUtil.i(TAG, "authorListAdapter.getCount()==0");
			setEmptyView();
			getListView().setNoLoadFooterView("", null);
		}else{
			LogUtil.i(TAG, "authorListAdapter.getCount()>0");
			hideEmptyView();			
		}
		hideLoadingView();
	}

	@Override
	public void onLoadSuccess(Object t,boolean isRefresh) {
		LogUtil.i(TAG, "onLoadSuccess");
		is_network_error = false;
		AuthorListResult authorListResult = (AuthorListResult) t;
		List<Author> authorList = authorListResult.getAuthorList();
		// Results are handled only when getC() returns 0; any other value leaves the list, cursor
		// and refresh time unchanged.
		if(authorListResult.getC()==0){
			if(isRefresh){
				// After a refresh the shown server page counts as page 0, so the next local query
				// asks for page 1.
				pageNumber = 1;
				is_refresh_succ = true;
				authorListAdapter.clear();
			}else{
				pageNumber++;
			}
			if(authorList!=null&&authorList.size()>0){
				authorListAdapter.appendData(authorList);
				// Unlike the local path, the cursor here is taken from the server's lastid field
				// rather than from the last author.
				lastid = authorListResult.getLastid();
				// Server authors are written to the local database so later local loads can show
				// them.
				getLocalDataManager().insertAuthors(authorList);
				getListView().setPullLoadEnable(true);
				if(authorList.size()<20){
					setListViewNoMoreData(noLoadMoreMsg);
				}
			}else{
				setListViewNoMoreData(noLoadMoreMsg);
			}
			if(authorListAdapter.getCount()==0){
				LogUtil.i(TAG, "authorListAdapter.getCount()==0");
				ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id.no_data_iv),
						R.drawable.no_author_prompt);
				setEmptyView();
				getListView().setFooterViewHide();
			}else{
				LogUtil.i(TAG, "authorListAdapter.getCount()>0");
				hideEmptyView();			
			}
			
			// The refresh time is saved only after a handled server result, so a failed load keeps
			// the older time.
			getSettings().getLongPreference("subscribe_"+tag.getTagid()+"_fresh_time").setValue(System.currentTimeMillis());
			getListView().setLastRefreshTime(System.currentTimeMillis());
		}
	}
	
	@Override
	public void loadDataError(Throwable t, int errorNo, String strMsg) {
		super.loadDataError(t, errorNo, strMsg);
		// An error matters only when nothing is shown; a list that already has rows stays and
		// hides the empty view.
		if(authorListAdapter.getCount()==0){
			is_network_error = true;
			LogUtil.i(TAG, "authorListAdapter.getCount()==0");
			ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id.no_data_iv),
					R.drawable.network_error);
			setEmptyView();
			getListView().setFooterViewHide();
		}else{
			LogUtil.i(TAG, "authorListAdapter.getCount()>0");
			hideEmptyView();			
		}
	}
	
	@Override
	public void setListViewNoMoreData(String msg) {
		getListView().setPullLoadEnable(false);
		// In this 13-character text, characters 10 and 11 form the word that gets the colour and
		// the 1.2 times size.
		Spannable wordtoSpan = new SpannableString(
				"没有更多作者啦,快去订阅吧");
		// An empty theme package name gives a black word, and any other theme gives a white one.
		if (ReaderApplication.INSTANCE.getmThemePackageName().equals("")) {
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 10, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 10, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		wordtoSpan.setSpan(new RelativeSizeSpan(1.2f), 10, 12,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getListView().setNoLoadFooterViewFromSpannable(wordtoSpan,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = "wdy://tab=2";
						InternaljumpSingle.getInstance(getActivity())
								.openUrl(getActivity(), url);
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until initView runs, so a resume before that redraws nothing.
		if(authorListAdapter!=null){
			authorListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void applyTheme() {
		// The image follows is_network_error, so a theme change keeps the error image when the
		// last load failed.
		if(is_network_error){
			ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id.no_data_iv),
					R.drawable.network_error);
		}else{
			ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id.no_data_iv),
					R.drawable.no_author_prompt);
		}
		if(authorListAdapter!=null){
			authorListAdapter.notifyDataSetChanged();
			// An empty list gets a blank footer. Otherwise the end-of-list prompt is rebuilt in
			// the new theme colours; a list that can load more keeps its footer.
			if (authorListAdapter.getCount() == 0) {
				getListView().setNoLoadFooterView("", null);
			} else if (!getListView().isPullLoadEnable()) {
				setListViewNoMoreData("");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
		// Undoes the addFragment made in initView.
		ReaderApplication.INSTANCE.removeFragment(this);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.e(TAG, "setUserVisibleHint");
	}

	@Override
	public void notifyData(Tag newtag) {
		LogUtil.e("reader_dev", "notifyData ");
		isNeedRefresh = true;
		tag = newtag;
		// The next getParams call sends this new tagid along with whatever lastid is held at that
		// time.
		params.put("tagid", String.valueOf(newtag.getTagid()));
		// Only the tag, its request parameter and the flag are recorded. Nothing is reloaded here.
		if (getUserVisibleHint()) {
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.no_data_iv:
			// A tap does something only while the list is empty: with no network error it opens
			// the subscribe link, otherwise it shows loading and refreshes again.
			if(authorListAdapter.getCount()==0){
				if(!is_network_error){
					String url = "wdy://tab=2";
					InternaljumpSingle.getInstance(getActivity())
							.openUrl(getActivity(), url);
				}else{
					setLoadingView();
					hideEmptyView();
					onRefresh();
				}
			}
			break;
		default:
			break;
		}
	}
}
