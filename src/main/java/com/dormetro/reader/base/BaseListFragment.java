/*
 * Unlike BaseListActivity, success and error first go to BaseTitleFragment's own handling before
 * the spinners stop, and no isRequesting flag is kept. Subclasses show and hide the empty image
 * through setEmptyView and hideEmptyView, since nothing here toggles it.
 */
package com.dormetro.reader.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.libs.widget.xlistview.XListView;
import com.dormetro.reader.R;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.network.OnGetLocalDataListener;

/**
 * A BaseTitleFragment around an XListView, with the empty-state image no_data_iv over it. The list
 * loads as in BaseListActivity: a refresh runs initRefreshParams first, both refresh and load-more
 * send getParams to getUrl and hand the getClazz result to onLoadSuccess.
 */
public class BaseListFragment extends BaseTitleFragment implements OnGetLocalDataListener,
        XListView.IXListViewListener {

    /**
     * This field is private here, unlike in BaseListActivity; subclasses reach it through
     * getListView.
     */
    private XListView listview;
    private View mEmptyView;
    /** Whether the request running or last answered was a refresh rather than a next page. */
    protected boolean isRefresh;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_list_fragment, container, false);
    }

    /** Finds the list; fragments that override this call it first. */
    @Override
    public void initView() {
        // getView() is null until onCreateFragmentView has returned, so this must run after the
        // view is made.
        listview = (XListView) getView().findViewById(R.id.listview);
        listview.setXListViewListener(this);
        mEmptyView = getView().findViewById(R.id.no_data_iv);
    }

    public XListView getListView() {
        return listview;
    }

    public ReaderSettings getSettings() {
        // Exposes the inherited getSetting under a public name.
        return getSetting();
    }

    public void setEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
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

    @Override
    public void loadDataSuccess(Object o) {
        // The parent's handling runs first, then the spinners stop, and then onLoadSuccess gets
        // the answer with the refresh flag of this request.
        super.loadDataSuccess(o);
        listview.stopRefresh();
        listview.stopLoadMore();
        onLoadSuccess(o, isRefresh);
    }

    /** The answer of a refresh or of a next page. */
    public void onLoadSuccess(Object t, boolean isRefresh) {
    }

    @Override
    public void loadDataError(Throwable t, int errorNo, String strMsg) {
        super.loadDataError(t, errorNo, strMsg);
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    /** Ends paging with msg in the list's footer. */
    public void setListViewNoMoreData(String msg) {
        listview.setNoLoadFooterView(msg, null);
    }

    public void loadLocalData() {
        // Passes this fragment as the OnGetLocalDataListener, so the overrides of onGetLocalData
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
