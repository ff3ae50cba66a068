/*
 * Shows a pull-to-refresh grid of system tags that the base fragment fetches with a GET to
 * Url.TAGLIST and parses as TagListResult. initData first fills the grid with tags queried from
 * local storage with "sys", and requests from the server only when that query returns nothing.
 * Header and footer pulls both call loadData and replace the list. A non-empty reply clears the
 * adapter, appends the new tags and writes them to local storage. The time of each non-null reply
 * goes into the DISCOVER_REFRESH setting, which the refresh view shows as its last update;
 * initView must run before initData, which uses its views and adapter.
 */
package com.dormetro.reader.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.libs.utils.LogUtil;
import com.libs.widget.pull.PullToRefreshView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.BarCodeActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SearchActivity;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.activity.adapter.DiscoverTagListAdapter;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseTitleFragment;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.utils.ToastUtils;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Listens to both pull edges of the same refresh view; each edge triggers an identical reload.
 */
public class DiscoverTagFragment extends BaseTitleFragment implements PullToRefreshView.OnHeaderRefreshListener , PullToRefreshView.OnFooterRefreshListener {
    private String logTag = "DiscoverTagFragment";
    private GridView gridView;
    private List<Tag> tagList;
    private DiscoverTagListAdapter tagAdapter;
    private PullToRefreshView refreshView;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_discover, null);
    }

    @Override
    public void initView() {
        ReaderApplication.INSTANCE.addFragment(this);
        getNavigationBar().setVisibility(View.GONE);
        refreshView = (PullToRefreshView) this.getView().findViewById(R.id.discover_tag_ptv);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        gridView = (GridView) getView().findViewById(R.id.discover_tag_gv);
        // Constructed without tags; content arrives through appendData from storage or from the
        // network reply.
        tagAdapter = new DiscoverTagListAdapter(getActivity());
        gridView.setAdapter(tagAdapter);

        // Applied once here so the grid and refresh view get the theme background before any data
        // is shown.
        applyTheme();
    }

    @Override
    protected void onRightClick() {
        if (BarCodeActivity.is_camera_permission_refuse) {
            // The static camera-refusal flag on BarCodeActivity decides this branch. When it is
            // set, only a toast appears, asking the user to reopen the app.
            ToastUtils.show(getActivity(), "二维码相机访问权限被拒，请重新打开应用");
        } else {
            Intent intent = new Intent(getActivity(), BarCodeActivity.class);
            // Launched from the activity, so request code 2 is delivered to the activity's result
            // callback and not to this fragment.
            getActivity().startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull from the top refetches the whole list, as a pull from the bottom does.
        loadData();
    }

    @Override
    public void loadDataSuccess(Object res) {
        super.loadDataSuccess(res);
        // Both indicators are stopped because the request may have come from either a header or a
        // footer pull.
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
        TagListResult ret = (TagListResult) res;
        if (ret != null) {
            tagList = ret.getTagList();
            // When the reply has no tags, the current grid content and the stored tags stay as
            // they were. Only the timestamp below changes.
            if (tagList != null && tagList.size() > 0) {
                tagAdapter.clear();
                tagAdapter.appendData(tagList);
                saveTags(tagList);
            }
            refreshView.setLastUpdated(System.currentTimeMillis());
            // Saved so that the next initData can show this time in place of the current time.
            getSetting().DISCOVER_REFRESH.setValue(System.currentTimeMillis());
            LogUtil.d(logTag, "discover refresh succ time:" + getSetting().DISCOVER_REFRESH.getValue());
        }
    }

    private void saveTags(List<Tag> list) {
        // Persisted so the next initData can show these without a request.
        getLocalDataManager().insertTags(list);
    }

    @Override
    public void loadDataError(Throwable error, int errorNo, String strMsg) {
        super.loadDataError(error, errorNo, strMsg);
        // The loading view may come from initData's first fetch, so it must be hidden here too.
        hideLoadingView();
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
    }

    @Override
    public void onDefaultTheme() {

    }

    @Override
    public void onNightTheme() {

    }

    @Override
    public void initData() {
        Long refreshTime = getSetting().DISCOVER_REFRESH.getValue();
        // A stored value of 0 marks that no refresh was ever recorded. In that case the current
        // time is saved and displayed.
        if (refreshTime == 0) {
            refreshView.setLastUpdated(System.currentTimeMillis());
            getSetting().DISCOVER_REFRESH.setValue(System.currentTimeMillis());
        } else {
            refreshView.setLastUpdated(refreshTime);
        }
        // Show cached system tags, otherwise load them from the server
        List<Tag> cachedTags = getLocalDataManager().queryTags("sys");
        // When any stored tags exist, they are shown and no network request is made until the user
        // pulls.
        if (cachedTags.size() > 0) {
            tagAdapter.appendData(cachedTags);
        } else {
            LogUtil.d(logTag, "discover refresh : cachedTags.size() = 0");
            // The loading view shown here is hidden in loadDataError when the request fails.
            setLoadingView();
            loadData();
        }
    }

    @Override
    public String getMethod() {
        return "get";
    }

    @Override
    protected void onLeftCLick() {
        MainActivity.mMenuDrawer.toggleMenu();
    }

    @Override
    public String getUrl() {
        LogUtil.d(logTag, "discover refresh url:" + Url.TAGLIST);
        return Url.TAGLIST;
    }

    @Override
    public Class getClazz() {
        return TagListResult.class;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void applyTheme() {
        // Backgrounds are set before notifyDataSetChanged so that the rebuilt grid cells draw over
        // the themed colour.
        ThemeSettingHelper.setViewBackgroudColor(getActivity().getApplicationContext(), gridView, R.color.app_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity().getApplicationContext(), refreshView, R.color.app_bg);
        // Guarded because applyTheme can be called while tagAdapter is still unset.
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.discover_search_root_rl:
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(logTag, "onHiddenChanged:" + hidden);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(logTag, "onPause");
        // Ends the analytics page that onResume started under the same section name.
        MobclickAgent.onPageEnd("发现标签板块");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(logTag, "onResume");
        MobclickAgent.onPageStart("发现标签板块");
    }
}
