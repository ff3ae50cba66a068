/*
 * Searches authors by a typed query and lists the matches through the base list class.
 * requestSearch fills searchParams with q, an empty lastid and count 20, clears the adapter and
 * fetches the first page itself through HttpManager. getRequestParams reuses the same searchParams
 * with the newest lastid, so follow-up pages continue the latest query. Each page's authors are
 * appended to the adapter and written to local storage. A page shorter than 20 ends paging, while
 * a full page turns pull-to-load on. The inherited isRequesting flag blocks a new search until the
 * current request's callback clears it.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.AuthorListAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.BaseListActivity;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.AuthorListResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Search screen for authors. requestSearch loads the first page itself. Later pages come through
 * the base list class, which uses getUrl, getRequestParams and getClazz and returns results to
 * onLoadSuccess.
 */
public class SearchActivity extends BaseListActivity {

	private SearchActivity mActivity;
	private EditText searchET;
	private TextView searchClickTV;
	private AuthorListAdapter authorListAdapter;

	private TextView searchNullTV;
	/**
	 * Kept across requests: q and count set by requestSearch stay in place, so later page requests
	 * only replace lastid.
	 */
	private AjaxParams searchParams = new AjaxParams(); // 请求保存了的请求参数
	private int pageNumber = 0;
	/**
	 * Paging cursor taken from each response; reset to empty for a new search so the query starts
	 * from its first page.
	 */
	private String lastid;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {

		// 设置布局文件
		return getLayoutInflater().inflate(R.layout.activity_search, null);
	}

	@Override
	public void initView() {
		super.initView();

		mActivity = SearchActivity.this;

		// 设置标题栏
		setTitle(getString(R.string.search));
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);

		applyTheme();

		// 初始化布局
		searchET = (EditText) findViewById(R.id.search_et);
		searchClickTV = (TextView) findViewById(R.id.search_click_tv);

		searchNullTV = (TextView) findViewById(R.id.search_null_tv);

		authorListAdapter = new AuthorListAdapter(mActivity, "sys", "", false);

		getListView().setAdapter(authorListAdapter);
		// Pull-to-refresh stays off for good; pull-to-load is switched on only after a full page
		// arrives.
		getListView().setPullRefreshEnable(false);
		getListView().setPullLoadEnable(false);

		setListener();
	}

	@Override
	public void initData() {
		// 数据初始化

	}

	/**
	 * 设置点击事件监听器
	 */
	private void setListener() {
		searchClickTV.setOnClickListener(this);
		findViewById(R.id.search_reset_ll).setOnClickListener(this);
		findViewById(R.id.search_reset_btn).setOnClickListener(this);

		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search, yet every editor action
				// returns true and so counts as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					requestSearch();
				}
				return true;
			}
		});
	}

	/**
	 * 搜索
	 */
	private void requestSearch() {

		// Ignored while a request is in flight, so repeated taps or key presses cannot start
		// overlapping searches.
		if (!isRequesting) {

			String searchStr = searchET.getText().toString().trim();
			// Input that is empty or only whitespace trims to empty and is rejected with a toast,
			// leaving the list untouched.
			if (TextUtils.isEmpty(searchStr)) {
				Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// 隐藏没有更多数据提示
				getListView().setFooterViewHide();
				searchNullTV.setVisibility(View.INVISIBLE);
				setLoadingView();

				// Old results and the old cursor are dropped before the request, so the new
				// query's first page is not mixed with earlier results.
				authorListAdapter.clear();
				lastid = "";

				// 组装搜索参数
				searchParams.put("q", searchStr);
				searchParams.put("lastid", lastid);
				searchParams.put("count", String.valueOf(20));

				// isRequesting stays true until one of the two callbacks below resets it.
				isRefresh = true;
				isRequesting = true;
				HttpManager.getInstance(mActivity).loadData("get", Url.SEARCH, searchParams, new OnRequestListener() {

					@Override
					public void loadDataSuccess(Object t) {
						getListView().setPullLoadEnable(false);
						AuthorListResult result = (AuthorListResult) t;
						List<Author> authorList = result.getAuthorList();
						lastid = result.getLastid();

						authorListAdapter.clear();
						if (authorList.size() > 0) {
							authorListAdapter.appendData(authorList);

							String[] aids = new String[authorList.size()];
							for (int j = 0; j < authorList.size(); j++) {
								aids[j] = String.valueOf(authorList.get(j).getAid());
							}
							
							getLocalDataManager().insertAuthorAndSubscribe(authorList, "0", null, "0");

							// 20 matches the count sent in the request: 12 results means there is
							// no further page and the footer shows, while exactly 20 enables
							// pull-to-load for the next page.
							if (authorList.size() < 20) {
								setListViewNoMoreData("没有更多搜索结果啦");
							} else {
								getListView().setPullLoadEnable(true);
							}
						} else {
							// An empty first page shows the no-results text rather than the
							// no-more footer used for later pages.
							searchNullTV.setVisibility(View.VISIBLE);
						}
						hideLoadingView();
						isRequesting = false;
					}

					@Override
					public void loadDataError(Throwable t, int errorNo, String strMsg) {
						hideLoadingView();
						// Without this reset after a failure, every later search would be ignored.
						isRequesting = false;
						Toast.makeText(getApplicationContext(), "服务器出错啦！", Toast.LENGTH_SHORT).show();
					}
				}, AuthorListResult.class);
			}
		}
	}

	@Override
	public void onLoadSuccess(Object t, boolean isRefresh) {
		// Unlike requestSearch, this appends without clearing, and an empty page shows the no-more
		// footer instead of the no-results text.
		super.onLoadSuccess(t, isRefresh);
		getListView().setPullLoadEnable(false);
		AuthorListResult result = (AuthorListResult) t;
		List<Author> authorList = result.getAuthorList();
		lastid = result.getLastid();

		// The list changes only when getC() returns 0; for any other value the page is skipped and
		// the loading view stays up.
		if (null != result && result.getC() == 0) {

			if (authorList.size() > 0) {
				authorListAdapter.appendData(authorList);

				String[] aids = new String[authorList.size()];
				for (int j = 0; j < authorList.size(); j++) {
					aids[j] = String.valueOf(authorList.get(j).getAid());
				}

				getLocalDataManager().insertAuthorAndSubscribe(authorList, "0", null, "0");

				if (authorList.size() < 20) {
					setListViewNoMoreData("没有更多搜索结果啦");
				} else {
					getListView().setPullLoadEnable(true);
				}
			} else {
				setListViewNoMoreData("没有更多搜索结果啦");
			}
			hideLoadingView();
		}
	}

	@Override
	public String getUrl() {
		return Url.SEARCH;
	}

	@Override
	public Class getClazz() {
		return AuthorListResult.class;
	}

	@Override
	public AjaxParams getRequestParams() {
		// Only lastid changes between pages; q and count still hold the values from the most
		// recent requestSearch.
		searchParams.put("lastid", lastid);
		return searchParams;
	}

	private void clearSearchContent() {
		searchET.setText("");
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();
		ThemeSettingHelper.setViewBackgroudColor(mActivity, findViewById(R.id.search_root_ll), R.color.app_bg);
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
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both reset controls clear just the input text; the current results stay in the list.
		case R.id.search_reset_ll:
			clearSearchContent();
			break;
		case R.id.search_reset_btn:
			clearSearchContent();
			break;
		case R.id.search_click_tv:
			requestSearch();
			break;
		default:
			break;
		}
	}

	// 点击标题栏的左侧标签的响应事件
	@Override
	protected void onLeftCLick() {
		mActivity.finish();
	}

	@Override
	public void onBackPressed() {
		mActivity.finish();
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onPageStart here is paired with the onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("搜索界面");	
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索界面");
		MobclickAgent.onPause(this);
	}

}
