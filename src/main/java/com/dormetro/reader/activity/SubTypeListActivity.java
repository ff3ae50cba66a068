/*
 * Shows the sub tags of one category tag as a choosable list and posts the chosen tag ids as a
 * recommended subscription. initView finds the category in one of two ways: from a Page argument
 * matched against locally cached system tags, or from a Tag extra. It then builds the list
 * adapter, and initData loads that tag's sub tags into it. The adapter reports choice changes
 * through a callback that enables or disables the subscribe button, and both that button and the
 * right title run onRightClick. While SUBSCRIBE_TYPE reads "0", back, the left button and swipe do
 * not leave the screen.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.eluleci.appintroduction.AppIntrodutionUtil;
import com.libs.eluleci.appintroduction.listeners.StepActionListener;
import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.RecommendTagListAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.Page;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseListActivity;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.utils.ToastUtils;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class SubTypeListActivity extends BaseListActivity {
    private final String TAG="SubTypeListActivity";

    private RecommendTagListAdapter tagListAdapter;
    private Tag tag;
    /**
     * Sub tags of the category, shared by the choice callback, initData and onRightClick; initData
     * replaces a missing list with an empty one so those loops always have a list to walk.
     */
    private List<Tag> subTags;
    private Button recommend_btn;

    private boolean show_prompt=false;
    private List<Tag> tagList;
    private SubTypeListActivity mActivity;
    private RelativeLayout recommend_btn_parent_rl;
    private TextView recommend_btn_promt_tv;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this, R.layout.activity_recommend, null);
    }

    @Override
    public void initView() {
        super.initView();
        mActivity = this;
        recommend_btn_parent_rl = (RelativeLayout) findViewById(R.id.recommend_btn_parent_rl);
        recommend_btn_promt_tv = (TextView) findViewById(R.id.recommend_btn_promt_tv);
        recommend_btn =(Button) findViewById(R.id.recommend_btn);
        recommend_btn.setOnClickListener(this);

        // SUBSCRIBE_TYPE "0" is treated as no subscription yet: swipe back is disabled, the bottom
        // button area is shown and starts disabled; otherwise the right title text serves as the
        // subscribe action.
        if (getSetting().SUBSCRIBE_TYPE.getValue().equals("0")) {
            setSwipeBackEnable(false);  //未订阅时禁用手势滑动返回

            recommend_btn_parent_rl.setVisibility(View.VISIBLE);
            setBtnNoClick();
        } else {
            setRightTitle("订阅");
        }

        //初始化分类
        Page page=(Page) getIntent().getSerializableExtra("page");
        if(page!=null){

            tag=new Tag();
            // The page argument "tagid" must parse as an int; the tag starts with only its id and
            // is replaced below by the cached tag with the same id, which carries its name and sub
            // tags.
            tag.setTagid(Integer.parseInt(page.getArgs().get("tagid")));
            LogUtil.i(TAG, "page tagid:" + tag.getTagid());
            //拿到分类
            List<Tag> tags=getLocalDataManager().queryTags("sys");
            tags= changeCacheTagList(tags);
            // Only top-level tags remain after changeCacheTagList, so a match is found only for a
            // parent category; with no match the tag keeps just its id, and with several matches
            // the last one wins.
            for(Tag oldTag:tags){
                if(tag.getTagid()==oldTag.getTagid()){
                    tag=oldTag;
                }
            }
        }else {
            // Without a page the caller must supply a Tag extra, since the log line reads its id
            // at once.
            tag =(Tag) getIntent().getSerializableExtra("tag");
            LogUtil.i(TAG, "null:"+ tag.getTagid());
        }

        tagListAdapter=new RecommendTagListAdapter(this,callback);
        getListView().setAdapter(tagListAdapter);
        getListView().setPullLoadEnable(false);
        getListView().setPullRefreshEnable(false);
        getListView().setClickable(false);
        setTitle(tag.getName());

        applyTheme();
        ReaderApplication.INSTANCE.addActivity(this);
    }

    //列表选择变化时回调
    private OnSubscribeChoiceChangeCallback callback=new OnSubscribeChoiceChangeCallback() {
        @Override
        public void onSubscribeChoiceChange() {
            int choiceCount=0;
            for(Tag choiceTag:subTags){
                if(choiceTag.isChoice()){
                    choiceCount++;
                }
            }
            if(choiceCount>0){
                setBtnCanClick();
            }else{
                setBtnNoClick();
            }
        }
    };

    public interface OnSubscribeChoiceChangeCallback{
        public void onSubscribeChoiceChange();
    }
    @Override
    public void initData() {
        // A tag without sub tags leaves the list empty, and an empty subTags has nothing chosen.
        subTags=tag.getSubTags();
        if(subTags!=null){
            tagListAdapter.appendData(subTags);
        }else{
            subTags=new ArrayList<Tag>();
        }
        LogUtil.i(TAG,"initData");
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waits until more than two rows are laid out so that the second row (index 1) exists to
        // anchor the guide bubble on its checkbox.
        if (getListView().getChildCount() > 2) {
            // 首次引导推荐参数
            if (!getSetting().GUIDE_RECOMMOND.getValue()) {
                if(hasFocus){
                    LogUtil.i(TAG, "onWindowFocusChanged");

                    View tabView = getListView().getChildAt(1).findViewById(R.id.subscribe_tag_cb);
                    // The flag is saved before the guide is shown, so the guide appears at most
                    // once even when focus returns to the window.
                    getSetting().GUIDE_RECOMMOND.setValue(true);
                    AppIntrodutionUtil.showIntroductionView(this, null, tabView, "挑选几个您感兴趣的分类，打造专属您自己的个性阅读吧~", 0, new StepActionListener() {
                        @Override
                        public void beforeMessageShown() {
                        }

                        @Override
                        public void afterMessageShown() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Nests cached tags into a tree and returns only the top-level ones, mutating and returning
     * the given list. Parents are looked up among tags already seen, so each parent must come
     * before its children. Example: [A id 1 ptagid 0, B id 2 ptagid 1, C id 3 ptagid 1] gives
     * A.subTags [B, C] and returns [A].
     */
    private List<Tag> changeCacheTagList(List<Tag> cacheList){
        LogUtil.i(TAG, "changeCacheTagList");
        Map<String,Tag> tMap=new HashMap<String, Tag>();
        for(Tag qTag:cacheList){
            tMap.put(""+qTag.getTagid(), qTag);
            int ptagid = qTag.getPtagid();
            if (ptagid != 0) {
                Tag pTag = tMap.get("" + ptagid);
                if (pTag.getSubTags() == null) pTag.setSubTags(new ArrayList<Tag>());
                pTag.getSubTags().add(qTag);
            }
        }
        // Child tags are collected in a separate pass and removed together, keeping the index
        // loop's positions stable.
        List<Tag> tempList = new ArrayList<Tag>();
        for (int i = 0; i < cacheList.size(); i++) {
            Tag tempTag=cacheList.get(i);
            if (tempTag.getPtagid() != 0) {
                tempList.add(tempTag);
            }
        }
        cacheList.removeAll(tempList);
        return cacheList;
    }


    private void setListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tag tag = (Tag) parent.getItemAtPosition(position);
                Intent intent=new Intent(mActivity,AuthorTypeListActivity.class);
                intent.putExtra("tag", tag);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void applyTheme() {
        super.applyTheme();
        ThemeSettingHelper.setViewBackgroudColor(this,findViewById(R.id.listview),R.color.app_bg);
        ThemeSettingHelper.setViewBackgroudColor(this,recommend_btn_parent_rl,R.color.app_bg);
        // Rows are redrawn so they pick up the new theme colours; the null check covers a call
        // made before initView creates the adapter.
        if(tagListAdapter!=null)tagListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThemeDefault() {
        recommend_btn_promt_tv.setTextColor(Color.BLACK);
        // The back icon is shown only once a subscription exists, matching onLeftCLick, which
        // refuses to leave before that.
        if (!getSetting().SUBSCRIBE_TYPE.getValue().equals("0")) {
            setLeftDrawable(R.drawable.btn_left_back_icon_selector);
        }
    }

    @Override
    public void onThemeNight() {
        recommend_btn_promt_tv.setTextColor(Color.WHITE);
        if (!getSetting().SUBSCRIBE_TYPE.getValue().equals("0")) {
            setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
        }
    }

    @Override
    protected void onLeftCLick() {
        // An unsubscribed user is held on this screen with a toast; onBackPressed routes here so
        // the back key follows the same rule.
        if (getSetting().SUBSCRIBE_TYPE.getValue().equals("0")) {
            ToastUtils.makeText(getApplicationContext(), "您还没有任何订阅！请订阅");
        } else finish();
    }


    @Override
    public void onBackPressed() {
        onLeftCLick();
    }

    @Override
    protected void onRightClick() {
        //检测网络是否可用
        if(!AndroidUtils.isNetworkAvailable(mActivity)){
            ToastUtils.makeText(mActivity, R.string.net_msg_error);
        }else{
            // Joins the chosen sub tag ids with commas, e.g. ids 5 and 9 give "5,9"; no choice
            // gives an empty string, which shows a toast instead of sending a request.
            int choseCount=0;
            StringBuilder sb=new StringBuilder();
            for(Tag choiceTag:subTags){
                if(choiceTag.isChoice()){
                    if(choseCount>0)sb.append(",");
                    sb.append(String.valueOf(choiceTag.getTagid()));
                    choseCount++;
                }
            }
            String tagid=sb.toString();
            if(tagid.length()<=0){
                ToastUtils.makeText(mActivity, "请至少选一个分类订阅");
            }else{
                requestRecommendSubscribe(tagid);
            }
        }
    }
    private void requestRecommendSubscribe(String tagid) {
        //先获得用户现在已经存在的本地的分类
        tagList = ReaderApplication.getUserTag();
        // The loading view is shown before the asynchronous post starts.
        setLoadingView();
        AjaxParams params=new AjaxParams();
        params.put("tagid",tagid);
        getHttpManager().loadData("post", Url.USER_RECOMMEND_SUBCRIBE, params, new SubscribeCallback(mActivity, tagList),
                TagListResult.class);
    }
    private void setBtnCanClick(){
        recommend_btn_promt_tv.setText("不错的选择呢~");
        recommend_btn.setClickable(true);
        recommend_btn.setText("开始阅读");
        recommend_btn.setBackgroundResource(R.drawable.btn_red_selector);
    }
    private void setBtnNoClick(){
        recommend_btn_promt_tv.setText("亲，来了就选点分类订阅吧~");
        recommend_btn.setClickable(false);
        recommend_btn.setText("订阅");
        recommend_btn.setBackgroundResource(R.drawable.shape_btn_gray);
    }
    boolean isGetSubscribe=false;
    private boolean getSubscribe(){
        return isGetSubscribe;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: " + getSetting().SUBSCRIBE_TYPE.getValue());
        MobclickAgent.onPageStart("推荐界面");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("推荐界面");
        MobclickAgent.onPause(this);
    }



    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy: " + getSetting().SUBSCRIBE_TYPE.getValue());
        LogUtil.i(TAG, "2: " + getSetting().SUBSCRIBE_TYPE.getValue());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The bottom button performs the same subscribe action as the right title.
        if(v==recommend_btn){
            onRightClick();
        }
    }
}
