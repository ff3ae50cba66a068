/*
 * Subclasses fill in the hooks that return null or do nothing here: getUrl, getClazz and
 * getRequestParams describe the request, initRefreshParams resets paging and onLoadSuccess takes
 * the answer. isRefresh is set before each request and read when its answer arrives, so it must
 * not change in between. Both an answer and an error stop the list's refresh and load-more
 * spinners.
 */
package com.dormetro.reader.base;

import android.os.Bundle;
import android.view.View;

import com.libs.widget.xlistview.XListView;
import com.dormetro.reader.R;
import com.dormetro.reader.network.OnGetLocalDataListener;
import com.dormetro.reader.network.OnRequestListener;

import net.tsz.afinal.http.AjaxParams;

/**
 * A screen around an XListView (id listview): pull-to-refresh reloads from the first page through
 * initRefreshParams, load-more asks for the next page, both posting getRequestParams to getUrl
 * and handing the getClazz result to onLoadSuccess. Local data comes through onGetLocalData.
 */
public class BaseListActivity extends SwipeActivity implements OnRequestListener, OnGetLocalDataListener,
        XListView.IXListViewListener {

    protected XListView listview;
    /** Whether the request running or last answered was a refresh rather than a next page. */
    protected boolean isRefresh;
    /**
     * Set when a request goes out and cleared by its answer or its error.
     */
    protected boolean isRequesting;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this, R.layout.base_list_activity, null);
    }

    /** Finds the list; screens that override this call it first. */
    @Override
    public void initView() {
        listview = (XListView) findViewById(R.id.listview);
        listview.setXListViewListener(this);
    }

    public XListView getListView() {
        return listview;
    }

    public String getUrl() {
        return null;
    }

    public Class getClazz() {
        return null;
    }

    public AjaxParams getRequestParams() {
        return null;
    }

    /** Resets the paging parameters before a refresh. */
    public void initRefreshParams() {
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        initRefreshParams();
        loadData();
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        loadData();
    }

    public void loadData() {
        isRequesting = true;
        // This is always a POST, answered through this activity's loadDataSuccess or
        // loadDataError.
        getHttpManager().loadData("post", getUrl(), getRequestParams(), this, getClazz());
    }

    @Override
    public void loadDataSuccess(Object o) {
        isRequesting = false;
        listview.stopRefresh();
        listview.stopLoadMore();
        // Only success hides the loading view; an error leaves it as it is.
        hideLoadingView();
        onLoadSuccess(o, isRefresh);
    }

    /** The answer of a refresh or of a next page. */
    public void onLoadSuccess(Object t, boolean isRefresh) {
    }

    @Override
    public void loadDataError(Throwable t, int errorNo, String strMsg) {
        // An error leaves isRefresh as it was and hands nothing to onLoadSuccess.
        isRequesting = false;
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    /** Ends paging with msg in the list's footer. */
    public void setListViewNoMoreData(String msg) {
        listview.setNoLoadFooterView(msg, null);
    }

    public void loadLocalData() {
        // Passes this activity as the OnGetLocalDataListener, so the overrides of onGetLocalData
        // and OnGetDataSuccess below are the ones used.
        loadLocalData(this);
    }

    @Override
    public Object onGetLocalData() {
        return null;
    }

    @Override
    public void OnGetDataSuccess(Object obj) {
    }
}
