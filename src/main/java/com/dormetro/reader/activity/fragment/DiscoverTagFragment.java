package com.dormetro.reader.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.libs.utils.Logger;
import com.libs.widget.pull.OnFooterRefreshListener;
import com.libs.widget.pull.OnHeaderRefreshListener;
import com.libs.widget.pull.PullToRefreshView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.BarCodeActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SearchActivity;
import com.dormetro.reader.activity.helper.ThemeUtil;
import com.dormetro.reader.activity.adapter.DiscoverTagAdapter;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseTitleFragment;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Grid of system tags, shown from the local cache first and fetched from the server only when that
 * cache is empty.
 */
public class DiscoverTagFragment extends BaseTitleFragment implements OnHeaderRefreshListener , OnFooterRefreshListener {
    private String logTag = "DiscoverTagFragment";
    private GridView gridView;
    private List<Tag> tagList;
    private DiscoverTagAdapter tagAdapter;
    private PullToRefreshView refreshView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_single_tag_discovery, null);
    }

    @Override
    public void initView() {
        ReaderApplication.instance.register(this);
        getTitleBar().setVisibility(View.GONE);
        refreshView = (PullToRefreshView) this.getView().findViewById(R.id.ptr);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        gridView = (GridView) getView().findViewById(R.id.discovery_tag_gv);
        tagAdapter = new DiscoverTagAdapter(getActivity());
        gridView.setAdapter(tagAdapter);

        initData();
        // Runs last because it touches gridView, refreshView and tagAdapter, which must exist
        // first.
        applyTheme();
    }

    @Override
    protected void onTitleClick(View view) {
        // After an earlier camera denial, only a toast is shown instead of opening the scanner.
        if (BarCodeActivity.cameraDenied) {
            ToastUtil.show(getActivity(), "二维码相机访问权限被拒，请重新打开应用");
        } else {
            Intent intent = new Intent(getActivity(), BarCodeActivity.class);
            // Started through the activity, so request code 2 comes back to the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull from the top only ends any footer refresh; it issues no request.
        refreshView.onFooterRefreshComplete();
    }

    @Override
    public void onSuccess(Object res) {
        super.onSuccess(res);
        refreshView.onHeaderRefreshComplete();
        TagListResult ret = (TagListResult) res;
        if (ret != null) {
            tagList = ret.getTagList();
            // A null or empty list keeps the tags already shown and the cache as they are.
            if (tagList != null && tagList.size() > 0) {
                // Clear before adding, since the adapter appends and a refresh would otherwise
                // duplicate rows.
                tagAdapter.clearData();
                tagAdapter.addData(tagList);
                saveTags(tagList);
            }
            // The refresh time moves forward whenever a result object arrives, even with no tags
            // in it.
            refreshView.setLastUpdated(System.currentTimeMillis());
            getSettings().discoverTagRefreshTime.set(System.currentTimeMillis());
            Logger.debug(logTag, "discover refresh succ time:" + getSettings().discoverTagRefreshTime.get());
        }
    }

    private void saveTags(List<Tag> list) {
        // Persisted so the next loadData can show these without a request.
        getTagDao().saveTags(list);
    }

    @Override
    public void onFailure(Throwable error, int errorNo, String strMsg) {
        super.onFailure(error, errorNo, strMsg);
        // The loading view may come from loadData's first fetch, so it must be hidden here too.
        hideLoading();
        refreshView.onHeaderRefreshComplete();
    }

    /**
     * Left empty; theme changes for this screen are handled in applyTheme.
     */
    @Override
    public void onDayMode() {

    }

    @Override
    public void onNightMode() {

    }

    protected void initData() {
    }

    @Override
    public void loadData() {
        Long refreshTime = getSettings().discoverTagRefreshTime.get();
        // Zero means no time stored yet; it is seeded with now so the header shows a time.
        if (refreshTime == 0) {
            refreshView.setLastUpdated(System.currentTimeMillis());
            getSettings().discoverTagRefreshTime.set(System.currentTimeMillis());
        } else {
            refreshView.setLastUpdated(refreshTime);
        }
        // Show cached system tags, otherwise load them from the server
        List<Tag> queryUserTags = getTagDao().queryTags("sys");
        if (queryUserTags.size() > 0) {
            // No clearData here; this runs before any server result has filled the adapter.
            tagAdapter.addData(queryUserTags);
        } else {
            Logger.debug(logTag, "discover refresh : queryUserTags.size() = 0");
            showLoading();
            requestData();
        }
    }

    @Override
    public String getRequestMethod() {
        return "get";
    }

    @Override
    protected void openMainMenu() {
        MainActivity.instance.openMenu();
    }

    @Override
    public String getUrl() {
        Logger.debug(logTag, "discover refresh url:http://api.example/v1.3/taglist");
        return "http://api.example/v1.3/taglist";
    }

    @Override
    public Class getResultClass() {
        // onSuccess casts the response to this class.
        return TagListResult.class;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A pull from the bottom refetches the whole list, which then replaces the current rows.
        requestData();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void applyTheme() {
        ThemeUtil.applyBackground(getActivity().getApplicationContext(), gridView, R.color.theme_bg_color_1);
        ThemeUtil.applyBackground(getActivity().getApplicationContext(), refreshView, R.color.theme_bg_color_1);
        // Null-checked because applyTheme may be called before initView has made the adapter.
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_toolbar_search:
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.debug(logTag, "onHiddenChanged:" + hidden);
        // Showing or hiding a fragment does not run onPause or onResume, so they are called here
        // to keep the analytics page start and end paired.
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
        Logger.debug(logTag, "onPause");
        // Must match the name passed to onPageStart in onResume.
        MobclickAgent.onPageEnd("发现标签板块");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume");
        MobclickAgent.onPageStart("发现标签板块");
    }
}
