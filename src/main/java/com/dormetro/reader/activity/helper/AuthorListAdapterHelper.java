/*
 * Binds an author row view and handles its clicks, opening either the author detail screen or a
 * subscription dialog. initView fills the row, stores it as the current view and registers the
 * shared click listener. applyTheme, which is also the theme callback, then restyles that stored
 * view, so initView must run first. The dialog path merges the user's tag list with the author's
 * own category tags and records a same-name tag in a static field. It hands the result, with the
 * author's subscribed tags, to DialogSubscribeHelper.
 */
package com.dormetro.reader.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.libs.utils.LogUtil;
import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.adapter.AuthorListAdapter;
import com.dormetro.reader.activity.view.AuthorItemView;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuthorListAdapterHelper implements ThemeSettingHelper.ThemeCallback {

    /**
     * Taken from the application when the helper is created; the dialog path reads tag names from
     * tagList and subscribed tags from subscribeMap by author id.
     */
    private List<Tag> tagList = ReaderApplication.getUserTag();
    private Map<String, List<Tag>> subscribeMap = ReaderApplication.getUserSubscribe();//订阅
    private Activity mActivity;
    private List<Tag> subTagList = new ArrayList<>();
    private List<Tag> hasSubList = new ArrayList<>();
    /**
     * Rebuilt on each dialog open: the user's tags, followed by any author categories that
     * showSubscribeDialog appends.
     */
    private List<Tag> dialogTagList = new ArrayList<>();
    private AuthorItemView authorItemView;
    private AuthorListAdapter authorListAdapter;
    private String share_tagid = "";

    /**
     * 点击条目时打开订阅对话框，而不是作者详情
     */
    private boolean isItemOpenSubscribe = false;

    public void setItemOpenSubscribe(boolean isItemOpenSubscribe) {
        this.isItemOpenSubscribe = isItemOpenSubscribe;
    }

    /**
     * 是否在简介栏显示同名tag
     */
    private boolean isItemShowSameTagNameChecked = false;

    public void setItemShowSameTagNameChecked(boolean isItemShowSameTagNameChecked) {
        this.isItemShowSameTagNameChecked = isItemShowSameTagNameChecked;
    }

    /**
     * 同名标签，在简介上显示
     */
    public static String SAME_TAG_NAME = "";

    public AuthorListAdapterHelper(Activity activity){
        this.mActivity = activity;
    }

    public void setAdapter(AuthorListAdapter authorListAdapter){
        this.authorListAdapter = authorListAdapter;
    }

    public void setShareTagid(String tagid){
        this.share_tagid = tagid;
    }

    /**
     * Each call replaces the stored row view, so later theme changes apply to the row bound last.
     */
    public void initView(AuthorItemView itemAuthorListView){

        this.authorItemView = itemAuthorListView;

        Author cAuthor = itemAuthorListView.getAuthor();
        itemAuthorListView.setAuthorLogo(cAuthor.getLogo());
        itemAuthorListView.setAuthorName(cAuthor.getName());

        List<Tag>  hasSubList = ReaderApplication.getUserSubscribe().get(String.valueOf(cAuthor.getAid()));
        // An author with no subscribed tags (a null or empty list) switches the same-name option
        // on for the dialog; a non-empty list leaves the flag as it was.
        if (hasSubList != null && hasSubList.size() > 0){

        }else{
            setItemShowSameTagNameChecked(true);
        }
        // authorItemView was assigned above, and applyTheme reads it.
        applyTheme();
        itemAuthorListView.setSubscribe();

        itemAuthorListView.setOnAuthorItemClickListener(onAuthorItemClickListener);

    }

    AuthorItemView.OnAuthorItemClickListener onAuthorItemClickListener = new AuthorItemView.OnAuthorItemClickListener() {

        @Override
        public void onClickSubcription(Author author, AuthorItemView authorView) {
            showSubscribeDialog(author, authorView);
        }

        @Override
        public void onClickItem(Author author, AuthorItemView authorView) {
            LogUtil.i("onClickItem", "" + authorView.isOpenAuthorDetail());
            // With isItemOpenSubscribe false, a click opens AuthorDetailActivity only when the
            // view allows it, passing the author and the shared tag id as extras; otherwise it
            // opens the subscription dialog.
            if(!isItemOpenSubscribe){
                if(authorView.isOpenAuthorDetail()){
                    Intent intent = new Intent(mActivity, AuthorDetailActivity.class);
                    intent.putExtra("author", author);
                    intent.putExtra("tagid", share_tagid);
                    mActivity.startActivity(intent);
                }
            }else{
                LogUtil.i("author list view helper", "isItemShowSameTagNameChecked: " + isItemShowSameTagNameChecked);
                showSubscribeDialog(author, authorView);
            }
        }

        @Override
        public void onAddSubcriptionSucc() {

        }

        @Override
        public void onCancelSubcriptionSucc() {

        }
    };

    public void setThemeDefault() {
        Author author = authorItemView.getAuthor();
        authorItemView.setAuthorSubscribePush(String.valueOf(author.getPublish_daily()),
                String.valueOf(author.getSubscribe_count()));
    }

    public void setThemeNight() {
        Author author = authorItemView.getAuthor();
        authorItemView.setAuthorSubscribePushNight(String.valueOf(author.getPublish_daily()),
                String.valueOf(author.getSubscribe_count()));
    }

    /**
     * 显示订阅对话框
     * @param author
     * @param authorView
     */
    private void showSubscribeDialog(final Author author,final AuthorItemView authorView){
        subTagList.clear();
        hasSubList.clear();
        SAME_TAG_NAME = "";
        dialogTagList.clear();
        dialogTagList.addAll(tagList);

        // 作者自带的分类标签
        if(author.getCate().length > 0 && !TextUtils.isEmpty(author.getCate()[0])){
            LogUtil.i("author.getCate().length>0", "size:" + author.getCate().length+ " string:" + author.getCate().toString()
                    +" 0:" + author.getCate()[0]);

            String[] splitTag = author.getCate();
            for(int i = 0; i < splitTag.length; i++){//遍历分割出的tag
                Tag sTag = new Tag();
                sTag.setName(splitTag[i]);
                LogUtil.i("author.getCate().length>0", "splitTag[i]: " + splitTag[i]);
                boolean isSame = false;
                // After this scan, isSame is true if any user tag has this name, and SAME_TAG_NAME
                // holds this category whenever at least one user tag differs. Example: with user
                // tags A,B and categories A,C, A matches and is skipped, while C matches none and
                // is appended. That leaves A,B,C, with SAME_TAG_NAME set to C.
                for(int j = 0; j < tagList.size(); j++){//遍历所有tag
                    if(splitTag[i].equals(tagList.get(j).getName())){
                        isSame = true;
                    }else{
                        //设置同名
                        SAME_TAG_NAME = splitTag[i];
                        LogUtil.i("author list view helper", "SAME_TAG_NAME: " + SAME_TAG_NAME);
                    }
                }

                // With an empty user tag list the inner loop never runs and SAME_TAG_NAME stays
                // empty, so no category is added.
                if(!isSame && !TextUtils.isEmpty(SAME_TAG_NAME)){
                    LogUtil.i("author.getCate().length>0", "!isSame tag: " + splitTag[i]);
                    dialogTagList.add(sTag);
                }
            }

        }

        String aid = String.valueOf(author.getAid());

        // subscribeMap.get yields null when the author has no entry; the dialog helper also
        // receives the row view, the adapter and the same-name flag.
        new DialogSubscribeHelper(mActivity, author, dialogTagList, subscribeMap.get(aid),
                authorView, authorListAdapter, isItemShowSameTagNameChecked, null);
    }

    @Override
    public void applyTheme() {
        String appTheme = ReaderApplication.INSTANCE.getmThemePackageName();
        // Only the empty package name and "_night" are handled; any other theme leaves the row
        // unchanged.
        if (appTheme.equals("")) {
            setThemeDefault();
        } else if (appTheme.equals("_night")) {
            setThemeNight();
        }
    }
}
