/*
 * Shows one author's profile header above a paged list of that author's feeds. initData works out
 * the author from either a Page extra (holding "uid" and "type" arguments) or a serialized Author
 * extra. It puts the author id into one shared AjaxParams object, builds the header, attaches the
 * feed adapter and starts a refresh. The list base class takes getUrl, getRequestParams and
 * getClazz and hands parsed pages to onLoadSuccess, which keeps lastid for paging. Header details
 * come from the passed Author when it has a name; otherwise they are fetched from the server and
 * cached locally. Tapping subscribe opens a dialog whose success callback redraws the
 * subscribed-tag summary, and theme changes rerun initView and initData.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.libs.ercode.util.BarcodeUtil;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.FeedListAdapter;
import com.dormetro.reader.activity.helper.AuthorListAdapterHelper;
import com.dormetro.reader.activity.helper.DialogSubscribeHelper;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.activity.view.ExpandableTextView;
import com.dormetro.reader.app.Configuration;
import com.dormetro.reader.app.Page;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseListActivity;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.AuthorResult;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.FeedListResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.ThemeManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * Header views and the shared request params are fields because the theme callbacks, click
 * handling, paging and the subscribe dialog all reach them after initData has run.
 */
@SuppressLint("NewApi")
public class AuthorDetailActivity extends BaseListActivity {

    private static final String TAG = "AuthorDetailActivity";

    /**
     * Set in initView and used as the Context inside the anonymous listeners and the request
     * callback.
     */
    private AuthorDetailActivity mActivity;
    
    private ImageView backIV;
    private ImageView shareIV;

    private AsyncImageView authorHeadTopIV;
    private TextView authorNameTV;
    private AsyncImageView authorParentTagIV;
    private TextView authorsubscribeTV;
    private ImageView authorNoSubscribeIV;
    private TextView authorSubscribeAndPushTV;
    private ImageView authorBarcodeBgIV;
    private ImageView authorBarcodeIV;
    private ExpandableTextView authorDescTV;
    private View bottomLineIV;
    private ImageView text_expend_indicator;

    /**
     * Both lists are read from ReaderApplication when the activity is constructed. subscribeMap is
     * keyed by author id as a string, while setSubscribe and showSubscribeDialog call
     * getUserSubscribe again instead of using this field.
     */
    private List<Tag> tagList = ReaderApplication.getUserTag();
    private Map<String, List<Tag>> subscribeMap = ReaderApplication.getUserSubscribe();
    private List<Tag> subTagList = new ArrayList<Tag>();
    private List<Tag> hasSubList = new ArrayList<Tag>();
    /**
     * Rebuilt each time the dialog opens: the user's tags followed by any author categories that
     * are not among them.
     */
    private List<Tag> dialogTagList = new ArrayList<Tag>();

    /**
     * True when the user has no subscribed tags for this author; it is passed to
     * DialogSubscribeHelper.
     */
    private boolean isItemShowSameTagNameChecked = false;

    /**
     * One instance serves every request. aid, uid and count are put once in initData, and
     * getRequestParams adds lastid before each list request. The AUTHOR_DETAIL fetch sends this
     * same object.
     */
    private AjaxParams params = new AjaxParams();

    private String lastid = "";                         // 获取数据的起始id
    private String aid;//author id
    private Author author;

    private FeedListAdapter feedListAdapter;
    /**
     * Read from the "tagid" extra and possibly null; it is passed on to the feed detail and share
     * screens.
     */
    private String share_tagid = "";
    
    /**
     * Stored as strings by setAuthorDetailHeaderData. The "0.0" defaults are shown if a theme
     * callback draws the counts line before any author data is set.
     */
    private String pubCount = "0.0";
    private String subCount = "0.0";
    
    private String type = "feed";//为 "fav" 时加载收藏文章
    
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // Inflated with no parent; the base activity decides where the view goes.
        return View.inflate(this, R.layout.activity_author_detail, null);
    }

    @Override
    public void initView() {
        super.initView();

        mActivity = this;

        // The shared navigation bar is hidden because the layout has its own back and share image
        // views, which onClick handles.
        getNavigationBar().setVisibility(View.GONE);
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
        setRightTitle("分享");
        getListView().setLastRefreshTime(System.currentTimeMillis());

        LogUtil.i(TAG, "initView");

        backIV = (ImageView) findViewById(R.id.author_detail_back_iv);
        shareIV = (ImageView) findViewById(R.id.author_detail_share_iv);

    }

    @Override
    public void initData() {
        // Registered under the local class name; on a theme change the manager calls
        // onChangeTheme, which reruns initView and this method.
        ThemeManager.getInstance().addThemeListener(getLocalClassName(), this);

        LogUtil.i(TAG, "initData");

        // This must be read before the header is built, because the feed item click and the share
        // action forward it.
        share_tagid = getIntent().getStringExtra("tagid");

        // A Page yields a new Author with only its id set. With no name, initHeaderData fetches
        // the full details from the server.
        Page page = (Page)getIntent().getSerializableExtra("page");
        if(page!=null){
        	author = new Author();
        	type = page.getArgs().get("type");
        	// Integer.parseInt throws NumberFormatException if "uid" is missing or not numeric. A
        	// "uid" of "1024" makes aid "1024" below.
        	author.setAid(Integer.parseInt(page.getArgs().get("uid")));
        	LogUtil.i("page", "author id:"+author.getAid());
        }else{
        	author = (Author) getIntent().getSerializableExtra("author");
        }

        aid = String.valueOf(author.getAid());
        // The same id goes out as both aid and uid. count 20 is the page size that onLoadSuccess
        // checks against to decide whether more pages exist.
        params.put("aid", aid);
        params.put("uid",aid);
        params.put("count","20");

        LogUtil.i("aid", "aid= " + aid);

        // Must come before setListener, which attaches click listeners to the header views found
        // here, and before the adapter is created, so applyTheme inside sees a null adapter.
        initHeaderView();

        // Paired with removeActivity in onDestroy.
        ReaderApplication.INSTANCE.addActivity(this);

        feedListAdapter =   new FeedListAdapter(mActivity);
        getListView().setAdapter(feedListAdapter);
        // Pull-up loading stays off until onLoadSuccess receives a full page of 20.
        getListView().setPullLoadEnable(false);
        setListener();

        // The loading view shown here is hidden again in onLoadSuccess or loadDataError.
        setLoadingView();
        getListView().toRefreshing();

        LogUtil.i(TAG, "getListView().toRefreshing();");
    }

    /**
     * Finds the header views, applies the theme to them, and only then fills them with data, which
     * applies the theme once more.
     */
    private void initHeaderView() {


        LogUtil.i(TAG, "initHeaderView");

        authorHeadTopIV = (AsyncImageView) findViewById(R.id.author_detail_header_top_iv);
        authorNameTV = (TextView) findViewById(R.id.author_detail_header_name_tv);
        authorParentTagIV = (AsyncImageView) findViewById(R.id.author_detail_header_parent_tag_iv);
        authorsubscribeTV = (TextView) findViewById(R.id.author_detail_header_subscribe_tv);
        authorNoSubscribeIV = (ImageView) findViewById(R.id.author_detail_header_no_subscribe_iv);

        authorSubscribeAndPushTV = (TextView) findViewById(R.id.author_detail_header_subscribe_and_push_tv);
        authorBarcodeBgIV = (ImageView) findViewById(R.id.author_detail_header_barcode_bg_iv);
        authorBarcodeIV = (ImageView) findViewById(R.id.author_detail_header_barcode_iv);
        authorDescTV = (ExpandableTextView) findViewById(R.id.author_detail_header_desc_tv);
        bottomLineIV = findViewById(R.id.author_detail_header_line);
        text_expend_indicator = (ImageView)findViewById(R.id.text_expend_indicator);

        applyTheme();

        initHeaderData();

    }

    /**
     * Uses the in-memory author when it has a name. Otherwise it GETs AUTHOR_DETAIL with the
     * shared params. A failed request or a non-zero code leaves the header unfilled, since the
     * error callback does nothing.
     */
    private void initHeaderData(){
        if(!TextUtils.isEmpty(author.getName())){
            setAuthorDetailHeaderData(author);
        }else{//没有作者详情时从服务器获取
        	LogUtil.i("initHeaderData", "author id:"+author.getAid());
            HttpManager.getInstance(this).loadData("get",Url.AUTHOR_DETAIL,params,new OnRequestListener() {

                @Override
                public void loadDataSuccess(Object t) {
                    AuthorResult authorResult = (AuthorResult) t;
                    if (authorResult.getC() == 0) {

                        final Author fetchedAuthor =  authorResult.getAuthor();
                        // The field is replaced so that later share, subscribe and resume handling
                        // use the full fetched author, with its share url and categories, instead
                        // of the id-only one.
                        AuthorDetailActivity.this.author = fetchedAuthor;
                        setAuthorDetailHeaderData(fetchedAuthor);
                        LogUtil.i("author",fetchedAuthor.toString());
                        setTitle(fetchedAuthor.getName());

                        List<Author> authorList = new ArrayList<>();
                        authorList.add(fetchedAuthor);
                        // insertAuthors takes a list, so the single author is wrapped in one.
                        LocalDataManager.getInstance(mActivity).insertAuthors(authorList);
                    }

                }

                @Override
                public void loadDataError(Throwable t, int errorNo, String strMsg) {

                }
            },AuthorResult.class);

        }
    }
    /**
     * The parameter shadows the field. The expand listener below reads the description from the
     * parameter, while setSubscribe reads the field; in the fetch path the field is assigned
     * first, so both are the same author.
     */
    private void setAuthorDetailHeaderData(Author author) {
        authorNameTV.setText(author.getName());

        authorParentTagIV.setAsyncCacheImage(author.getTag_pic(),R.color.transparent);
        setSubscribe();

        /**
         * 设置头部背景图
         */
        if(ReaderApplication.INSTANCE.getmThemePackageName().equals("")){
            authorHeadTopIV.setAsyncCacheImage(author.getBg_pic(), R.drawable.small_no_loading);
        }else{
            authorHeadTopIV.setAsyncCacheImage(author.getBg_pic(), R.drawable.small_no_loading_night);
        }

        /**
         * 设置订阅数量
         */
        pubCount = "" + author.getPublish_daily();
        subCount = "" + author.getSubscribe_count();


        /**
         * 设置二维码
         */
        LogUtil.i("authordetail","barcode : "+author.getShare_url());
        // A QR code is drawn only for a non-empty share url. A null bitmap leaves the previous
        // image in place, and onResume draws the code again.
        if(!TextUtils.isEmpty(author.getShare_url())){
            LogUtil.i("setbarcode",author.getShare_url());
            Bitmap bm = BarcodeUtil.createQRCodeBitmap(mActivity, author.getShare_url());
            if(bm!=null){
                authorBarcodeIV.setImageBitmap(bm);
            }
        }

        /**
         * 设置简介
         */
        authorDescTV.setText(author.getDescription());
        authorDescTV.setTag(R.id.tag_expandable_text_view_reused,
                new Object());
        authorDescTV.setOnExpandListener(new ExpandableTextView.OnExpandListener() {

            @Override
            public void onExpand(ExpandableTextView view) {
                // The indicator's pressed state follows the expanded or collapsed state of the
                // description.
                text_expend_indicator.setPressed(true);
            }

            @Override
            public void onCollapse(ExpandableTextView view) {
                text_expend_indicator.setPressed(false);
            }

            @Override
            public void init(boolean canExpand) {
                // The indicator is shown only when the text can expand and the description is
                // non-empty; every other case hides it.
                if (canExpand) {
                    if(!TextUtils.isEmpty(author.getDescription())){
                        text_expend_indicator.setVisibility(View.VISIBLE);
                    }else{
                        text_expend_indicator.setVisibility(View.GONE);
                    }
                } else {
                    text_expend_indicator.setVisibility(View.GONE);
                }
            }
        });
        //透传点击事件
        authorDescTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorDescTV.toggle(false);
            }
        });

        // Run again after the data is set, so theme-dependent drawables and colors cover the
        // freshly filled header.
        applyTheme();

    }

    /**
     * Both the subscribe text and the no-subscribe image lead to showSubscribeDialog through
     * onClick.
     */
    private void setListener() {

        authorsubscribeTV.setOnClickListener(this);
        authorNoSubscribeIV.setOnClickListener(this);

        backIV.setOnClickListener(this);
        shareIV.setOnClickListener(this);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ArrayList<Feed> list = feedListAdapter.getList();
                // The adapter's list is handed to FeedDetailActivity through the static
                // Configuration.feedList, not through the intent.
                Configuration.feedList = list;
                Intent intent = new Intent();
                // List positions include header views, so they are subtracted. With one header,
                // tapping position 3 opens index 2.
                intent.putExtra("position", position - getListView().getHeaderViewsCount());
                intent.putExtra("tagid", share_tagid);
                intent.setClass(mActivity, FeedDetailActivity.class);
                startActivity(intent);

            }
        });


    }
    
    /**
     * 
     * setSubscribe: 设置订阅
     *
     */
    public void setSubscribe(){
        // Joins the names of at most the first two subscribed tags with commas: tags A, B, C give
        // "A,B"; a single tag A gives "A".
        List<Tag> subscribeTagList  = ReaderApplication.getUserSubscribe().get(String.valueOf(author.getAid()));
        StringBuilder sb = new StringBuilder();
        int j = 2;
        if (subscribeTagList != null && subscribeTagList.size() > 0) {
        	
        	if(subscribeTagList.size()<2)
        		j = subscribeTagList.size();
        	
            for (int i = 0; i < j; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(subscribeTagList.get(i).getName());
            }
        } 
        // Starts from the not-subscribed state, so a call made after unsubscribing hides the old
        // text again. INVISIBLE keeps the text's layout space.
        authorsubscribeTV.setVisibility(View.INVISIBLE);
        authorNoSubscribeIV.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(sb.toString())) {
            authorNoSubscribeIV.setVisibility(View.GONE);
            authorsubscribeTV.setText("");
            authorsubscribeTV.setVisibility(View.VISIBLE);
            authorsubscribeTV.append(Html.fromHtml("<font color='#989898'>" + sb.toString() + "</font>"));
        }
    }
    /**
     * The counts are shown in orange between black labels; the night variant below uses grey
     * labels and a darker orange.
     */
    public void setAuthorSubscribePush(String publish_daily, String subscribe_count){
        authorSubscribeAndPushTV.setText("");
        authorSubscribeAndPushTV.append(Html.fromHtml("<font color='#000000'>每日 </font><font color='#f48a21'>" + publish_daily + "</font><font color='#000000'>篇文章</font>" + "  · <font color='#f48a21'>" + subscribe_count + "</font><font color='#000000'>人订阅</font>"));
    }
    public void setAuthorSubscribePushNight(String publish_daily, String subscribe_count){
        authorSubscribeAndPushTV.setText("");
        authorSubscribeAndPushTV.append(Html.fromHtml("<font color='#7e7e7e'>每日 </font><font color='#b2683b'>" + publish_daily + "</font><font color='#7e7e7e'>篇文章</font>" + "  · <font color='#b2683b'>" + subscribe_count + "</font><font color='#7e7e7e'>人订阅</font>"));
    }

    /**
     * Resets the dialog state, including the static AuthorListAdapterHelper.SAME_TAG_NAME. It then
     * adds each non-empty author category that no user tag matches by name before opening
     * DialogSubscribeHelper.
     */
    private void showSubscribeDialog(Author author) {
        subTagList.clear();
        hasSubList.clear();
        AuthorListAdapterHelper.SAME_TAG_NAME = "";
        dialogTagList.clear();
        dialogTagList.addAll(tagList);

        // Only the first category is checked for emptiness here; empty later entries are skipped
        // by the isEmpty test inside the loop.
        if(author.getCate().length>0&&!TextUtils.isEmpty(author.getCate()[0])){
            LogUtil.i("author.getCate().length>0","size:"+author.getCate().length+" string:"+author.getCate().toString()+" 0:"+author.getCate()[0]);
            String[] splitTag = author.getCate();
            for(int i =0;i<splitTag.length;i++){
                Tag sTag = new Tag();
                sTag.setName(splitTag[i]);
                LogUtil.i("author.getCate().length>0","splitTag[i]: "+splitTag[i]);
                boolean isSame = false;
                for(int j=0;j<tagList.size() ;j++){
                    // SAME_TAG_NAME is overwritten whenever a category differs from any one user
                    // tag. With user tags [X, Y] and categories [X], X matches at j=0 but differs
                    // at j=1, so SAME_TAG_NAME ends as "X" and X is not added.
                    if (splitTag[i].equals(tagList.get(j).getName())) {
                        isSame = true;
                    } else {
                        AuthorListAdapterHelper.SAME_TAG_NAME = splitTag[i];
                        LogUtil.i("author list view helper","SAME_TAG_NAME: "+AuthorListAdapterHelper.SAME_TAG_NAME);
                    }

                }
                if (!isSame&&!TextUtils.isEmpty(splitTag[i])) {
                    LogUtil.i("author.getCate().length>0","!isSame tag: "+splitTag[i]);
                    dialogTagList.add(sTag);
                }
            }

        }

        String aid = String.valueOf(author.getAid());
        List<Tag> taglist = ReaderApplication.getUserSubscribe().get(aid);
        // Having no subscribed tags for this author makes the dialog start with
        // isItemShowSameTagNameChecked set to true.
        if (taglist != null && taglist.size() > 0) {
            isItemShowSameTagNameChecked = false;
        } else {
            isItemShowSameTagNameChecked = true;
        }

        // The helper is constructed only for its side effects. subscribeMap.get(aid) may be null
        // when the user has no subscription for this author.
        new DialogSubscribeHelper(mActivity, author, dialogTagList, subscribeMap.get(aid), null, null, isItemShowSameTagNameChecked, onAuthorDetailListener);
    }


    /**
     * After a successful subscribe, the header's tag summary is redrawn from the application's
     * subscription map.
     */
    DialogSubscribeHelper.OnAuthorDetailListener onAuthorDetailListener = new DialogSubscribeHelper.OnAuthorDetailListener(){
        @Override
        public void onSubscribeSuccess() {
            setSubscribe();
        }
    };

    @Override
    public AjaxParams getRequestParams() {
        params.put("lastid", lastid);
        return params;
    }

    @Override
    public void initRefreshParams() {
        lastid = "";
    }

    @Override
    public String getUrl() {
        return type.equals("fav")?Url.AUTHOR_FAV_FEED:Url.AUTHOR_DETAIL_FEED;
    }

    @Override
    public Class getClazz() {
        return FeedListResult.class;
    }

    /**
     * For a zero result code it records lastid, then merges the page into the adapter. A non-zero
     * code only hides the loading view.
     */
    @Override
    public void onLoadSuccess(Object t, boolean isRefresh) {

        LogUtil.i(TAG, "onLoadSuccess");

        hideLoadingView();
        FeedListResult feedListResult = (FeedListResult) t;
        if (feedListResult.getC() == 0) {
            // lastid is taken from every successful response, even an empty one. getRequestParams sends
            // it so the next page continues after it; initRefreshParams resets it to "" to start
            // again from the top.
            lastid = feedListResult.getLastid();
            List<Feed> feedList = feedListResult.getFeedList();
            if (feedList != null && feedList.size() > 0) {

                // The adapter is cleared only when a refresh brings new items, so a refresh that
                // returns nothing keeps the old list.
                if (isRefresh) {
                    feedListAdapter.clear();
                }
            	List<Feed> noExistFeeds = new ArrayList<>();
            	for(int i=0;i<feedList.size();i++){
            		// The loop writes to the feed field, so the current item is copied into a
            		// final local before the Runnable captures it. Without the copy, the
            		// background update could see a later feed.
            		feed= feedList.get(i);
                    Feed existFeed = getLocalDataManager().queryIsExistFeed(feed.getFid());
                    if (existFeed != null) {
                        LogUtil.i("feed list fragment", "existfeed read status:" + existFeed.getReaded());
                        feed.setReaded(existFeed.getReaded());
                        final Feed feedToUpdate = feed;
                        // Feeds already stored locally keep their stored read status and are
                        // updated on Configuration.poolDB; new ones are inserted together after
                        // the loop.
                        Configuration.poolDB.execute(new Runnable() {
                            @Override
                            public void run() {
                                getLocalDataManager().updateFeed(feedToUpdate);
                            }
                        });
                    }else{
                    	noExistFeeds.add(feed);
                    }
            	}
            	feedListAdapter.appendData(feedList);
                getLocalDataManager().insertFeeds(noExistFeeds);
                // This matches the count of 20 sent in params: a page of 13 shows the no-more-data
                // footer, while a page of 20 turns pull-up loading on.
                if (feedList.size() < 20) {
                    setListViewNoMoreData("没有更多文章啦");
                } else {
                    getListView().setPullLoadEnable(true);
                }
            } else {
                setListViewNoMoreData("没有更多文章啦");
            }
        }
    }

    @Override
    public void loadDataError(Throwable t, int errorNo, String strMsg) {
        // The base class handles the error first; the loading view is then hidden so it does not
        // stay on screen.
        super.loadDataError(t, errorNo, strMsg);
        LogUtil.i(TAG, "loadDataError");
        hideLoadingView();
    }
    /**
     * Used as the loop variable in onLoadSuccess.
     */
    Feed feed;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.author_detail_back_iv:
                finish();
                break;
            case R.id.author_detail_share_iv:
                onRightClick();
                break;
            case R.id.author_detail_header_subscribe_tv:
                // Both the subscribed-tag text and the no-subscribe image open the same dialog for
                // the current author.
                showSubscribeDialog(author);
                break;
            case R.id.author_detail_header_no_subscribe_iv:
                showSubscribeDialog(author);
                break;
        }
    }

    @Override
    protected void onRightClick() {
        // Shares the author, not a feed, tagged with the type "author" and the tagid this screen
        // received.
        Intent shareIntent = new Intent(this,ShareAuthActivity.class);
        shareIntent.putExtra("type","author");
        shareIntent.putExtra("author",author);
        shareIntent.putExtra("tagid",share_tagid);
        startActivity(shareIntent);
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }

    @Override
    public void onPause() {
        // The analytics page-end and pause calls use the same page name as the page-start and
        // resume calls in onResume.
        super.onPause();

        MobclickAgent.onPageEnd("作者详情界面");
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("作者详情界面");
        MobclickAgent.onResume(this);
        // Draws the QR code again on every resume. The null checks cover an author or barcode view
        // that has not been set up yet.
        if (author!=null&&!TextUtils.isEmpty(author.getShare_url())&&authorBarcodeIV!=null) {
            LogUtil.i("setbarcode",author.getShare_url());
            Bitmap bm = BarcodeUtil.createQRCodeBitmap(mActivity, author.getShare_url());
            if(bm!=null){
                authorBarcodeIV.setImageBitmap(bm);
            }
        }
    }

    @Override
    public void onChangeTheme() {
        // Rebuilds everything: views are looked up again, the theme listener and activity are
        // registered again, a new adapter is created and the list refreshes.
        initView();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void applyTheme() {
        // Reapplies theme drawables and colors to the header and root. The adapter is notified so
        // rows redraw; it is null on the first call from initHeaderView.
        super.applyTheme();

        ThemeSettingHelper.setViewBackgroud(this,backIV, R.drawable.btn_author_detail_back_selector);
        ThemeSettingHelper.setViewBackgroud(this,shareIV, R.drawable.btn_author_detail_share_selector);
        ThemeSettingHelper.setViewBackgroudColor(this,bottomLineIV, R.color.list_devider);


        ThemeSettingHelper.setViewBackgroudColor(this,findViewById(R.id.author_detail_root_rl), R.color.app_bg);


        ThemeSettingHelper.setTextViewColor(this,authorDescTV, R.color.feed_text_3);

        ThemeSettingHelper.setTextViewCompoundDrawablesWithIntrinsicBounds(this, authorsubscribeTV, 0, 0, R.drawable.subscribe_arrow, 0);


        if (feedListAdapter != null) {
            feedListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onThemeDefault() {

        LogUtil.i(TAG, "onDefaultTheme");
        // Draws the counts line with day colors from the stored pubCount and subCount.
        setAuthorSubscribePush(pubCount, subCount);

    }

    @Override
    public void onThemeNight() {
        LogUtil.i(TAG, "onNightTheme");
        // Night counterpart of onThemeDefault, using the same stored counts.
        setAuthorSubscribePushNight(pubCount, subCount);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the entry added in initData.
        ReaderApplication.INSTANCE.removeActivity(this);
    }
}
