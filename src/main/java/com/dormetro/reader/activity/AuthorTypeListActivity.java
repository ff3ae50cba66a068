/*
 * Shows the authors filed under one discover tag, which arrives in the intent as a Tag, in a
 * pull-to-refresh list. Authors come either from the local database, 20 per page indexed by
 * pageNumber, or from the TAG_AUTHOR_LIST endpoint, paged by the lastid cursor. An empty local
 * page falls through to a network load. Network results are appended, after clearing the list on a
 * refresh, and written back to the local database under the tag id. The last refresh time per tag
 * is kept in the long preference discover_<tagId>_fresh_time.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.AuthorListAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseListActivity;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.AuthorListResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.ThemeManager;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * @ClassName: AuthorTypeListActivity
 * @Description: 发现中，某个类别下的作者列表
 */
public class AuthorTypeListActivity extends BaseListActivity {


    private TextView titleTV;
    private AuthorTypeListActivity mActivity;

    private AuthorListAdapter authorListAdapter;
    private Tag tag;

    private AsyncImageView tagIV;
    /**
     * One params object is reused for every request: tagid and count are put once in initView, and
     * lastid is overwritten in getRequestParams.
     */
    private AjaxParams params = new AjaxParams();
    /**
     * Page offset for the local query; it grows by one per non-empty page and is set to 1 after a
     * network refresh that returns authors.
     */
    private int pageNumber = 0;
    /**
     * An empty string asks the server for the first page; otherwise it holds the cursor for the
     * next page.
     */
    private String lastid = "";
    private int tagId;
    private List<Author> authorList;
    private boolean isShowTagIcon = false;

    @Override
    @SuppressLint("ResourceAsColor")
    public void initView() {
        super.initView();
        ThemeManager.getInstance().addThemeListener(getLocalClassName(), this);
        mActivity = this;
        // The intent must carry a Tag, since the next line dereferences it and would throw
        // NullPointerException otherwise.
        tag = (Tag) getIntent().getSerializableExtra("tag");
        tagId = tag.getTagid();
        isShowTagIcon = getIntent().getBooleanExtra("isShowTagIcon", false);
        LogUtil.i("author type list activity", isShowTagIcon + "");
        authorListAdapter = new AuthorListAdapter(mActivity, "sys", String.valueOf(tagId), isShowTagIcon);
        getListView().setAdapter(authorListAdapter);
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
        applyTheme();
        params.put("tagid", String.valueOf(tag.getTagid()));
        params.put("count", "20");
        titleTV.setText(tag.getName());
        ThemeSettingHelper.setTextViewColor(mActivity, titleTV, R.color.nav_title_text);
        tagIV.setAsyncCacheImage(tag.getIcon(), R.color.transparent);
        setListener();
        ReaderApplication.INSTANCE.addActivity(this);
    }

    @Override
    public void initData() {
        Long freshTime = getSetting().getLongPreference("discover_" + tagId + "_fresh_time").getValue();
        // A stored 0 means this tag was never refreshed, so the current time is shown and saved
        // instead.
        if (freshTime == 0) {
            getListView().setLastRefreshTime(System.currentTimeMillis());
            getSetting().getLongPreference("discover_" + tagId + "_fresh_time").setValue(System.currentTimeMillis());
        } else {
            getListView().setLastRefreshTime(freshTime);
        }

        // Load-more stays off until a page of authors arrives; OnGetDataSuccess and onLoadSuccess
        // switch it back on.
        getListView().setPullLoadEnable(false);// 关闭自动加载更多
        setLoadingView();
        onRefresh();
    }

    @Override
    protected View onAddMiddleView() {
        // initView relies on titleTV and tagIV being assigned here by the time it sets the title
        // text and tag icon.
        View titleView = View.inflate(this, R.layout.navigation_bar_middle_title_image, null);
        titleTV = (TextView) titleView.findViewById(R.id.tag_type_author_title_tv);
        tagIV = (AsyncImageView) titleView.findViewById(R.id.tag_type_author_title_iv);
        return titleView;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void applyTheme() {
        super.applyTheme();
        // The null checks let this run before initView has created the adapter or the title view.
        if (authorListAdapter != null) {
            authorListAdapter.notifyDataSetChanged();
        }
        if (titleTV != null) {
            ThemeSettingHelper.setTextViewColor(this, titleTV, R.color.nav_title_text);
        }
        ThemeSettingHelper.setViewBackgroudColor(this, findViewById(R.id.listview), R.color.app_bg);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onThemeDefault() {
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onThemeNight() {
        setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
    }

    @Override
    public Object onGetLocalData() {
        // This local list shadows the field; it asks for up to 20 authors of this tag at page
        // pageNumber.
        List<Author> authorList = getLocalDataManager().queryUserAuthorsByTagid(String.valueOf(tag.getTagid()), "0", 20, pageNumber);
        LogUtil.i("onLoadLocalData", "" + authorList.size());
        return authorList;
    }

    @Override
    public void OnGetDataSuccess(Object object) {
        List<Author> authorList = (List<Author>) object;
        LogUtil.i("onLoadLocalDataSuccess", "" + authorList.size());
        // Example: 13 local authors are appended, pageNumber goes from 0 to 1, load-more is
        // enabled, and then the end message is shown because 13 < 20.
        if (authorList.size() > 0) {
            authorListAdapter.appendData(authorList);
            // The cursor takes the aid of the last local author, so a later network load-more
            // continues after the rows already shown.
            lastid = String.valueOf(authorList.get(authorList.size() - 1).getAid());
            getListView().setPullLoadEnable(true); // 开启加载更多
            pageNumber++;
            if (authorList.size() < 20) {
                setListViewNoMoreData("此类别下没有更多作者啦~ ");
            }
        } else {
            // No local authors for this page, so the screen shows the loading view and fetches
            // from the server.
            setLoadingView();
            loadData();
        }
    }

    private void setListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Author author = (Author) parent.getItemAtPosition(position);
                Intent intent = new Intent(mActivity, AuthorDetailActivity.class);
                intent.putExtra("author", author);
                intent.putExtra("tagid", String.valueOf(tagId));
                intent.putExtra("tag", tag);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public AjaxParams getRequestParams() {
        params.put("lastid", lastid);
        params.put("count", "20");
        return params;
    }

    @Override
    public void initRefreshParams() {
        // Clearing the cursor makes a refresh request the first page again.
        lastid = "";
    }

    @Override
    public String getUrl() {
        return Url.TAG_AUTHOR_LIST;
    }

    @Override
    public Class getClazz() {
        return AuthorListResult.class;
    }

    @Override
    public void onLoadSuccess(Object t, boolean isRefresh) {
        hideLoadingView();
        AuthorListResult authorListResult = (AuthorListResult) t;
        authorList = authorListResult.getAuthorList();
        if (authorList != null && authorList.size() > 0) {
            // A refresh discards the shown rows and counts this response as page 1; a load-more
            // counts one more page.
            if (isRefresh) {
                pageNumber = 1;
                authorListAdapter.clear();
            } else {
                pageNumber++;
            }
            // The server's lastid is the cursor for the next load-more request through
            // getRequestParams.
            lastid = authorListResult.getLastid();
            authorListAdapter.appendData(authorList);


            // ctimes is parallel to authorList: entry i holds the ctime of author i, as
            // insertAuthorAndSubscribe receives them side by side.
            long[] ctimes = new long[authorList.size()];
            for (int i = 0; i < authorList.size(); i++) {
                ctimes[i] = authorList.get(i).getCtime();
            }

            getLocalDataManager().insertAuthorAndSubscribe(authorList, tag.getTagid() + "", ctimes, "0");

            // A page shorter than 20 is treated as the last one. For example, 20 authors keep
            // load-more on, while 7 show the end message.
            if (authorList.size() < 20) {
                setListViewNoMoreData("此类别下没有更多作者啦~ ");
            } else {
                getListView().setPullLoadEnable(true);
            }
        } else {
            // An empty response shows the end message and leaves the rows already listed in place.
            setListViewNoMoreData("此类别下没有更多作者啦~ ");
        }

        // The fresh time is saved after every successful response, even an empty one.
        getSetting().getLongPreference("discover_" + tagId + "_fresh_time").setValue(System.currentTimeMillis());
        getListView().setLastRefreshTime(System.currentTimeMillis());
    }

    @Override
    public void loadDataError(Throwable t, int errorNo, String strMsg) {
        super.loadDataError(t, errorNo, strMsg);
        // The loading view is hidden on failure too, since only onLoadSuccess hides it otherwise.
        hideLoadingView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发现分类作者列表界面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("发现分类作者列表界面");
        MobclickAgent.onResume(this);
        if (authorListAdapter != null) {
            authorListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }

}
