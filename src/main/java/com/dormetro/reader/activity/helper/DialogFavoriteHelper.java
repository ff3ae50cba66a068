/*
 * Shows a multiple-choice tag dialog for one feed so the user can pick favorite tags, add a new
 * favorite tag, or drop every favorite of the feed. The rows merge the user's favorite tags with
 * the feed's tags and its author's categories by name, and names the local store already links to
 * the feed's fid start checked. On confirm, checked rows that are not yet favorite tags are first
 * created on the server, then all chosen tag ids go out in one update request. On success local
 * favorites are inserted and removed, the FavoriteView refreshes and the dialog closes. List
 * positions index dialogFavTagList, so the adapter and that list must always grow together.
 */
package com.dormetro.reader.activity.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.adapter.TagChoiceAdapter;
import com.dormetro.reader.activity.view.FavoriteView;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.interfaces.OnChoiceFavoriteListener;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.http.AjaxParams;

public class DialogFavoriteHelper extends BaseHelper {

    /**
     * Host activity; also decides which loading view setDialogLoadingView and
     * hideDialogLoadingView drive.
     */
    private Activity mActivity;

    private Dialog dialog;

    /**
     * The user's favorite tags; rows 0 to size-1 of the dialog come from here, and tags created on
     * the server are appended to it.
     */
    private List<Tag> favTagList = ReaderApplication.getUserFavoriteTag();

    /**
     * Existing favorite tags picked on this confirm, later joined by the tags created on the
     * server. Also decides which old local favorites are kept. Emptied on each confirm.
     */
    private List<Tag> newFavTagList = new ArrayList<>();

    private List<Tag> addFavTagList = new ArrayList<>();

    /**
     * Backing list of the dialog rows: index i here is list position i, which the checked-position
     * array and setItemChecked both use.
     */
    private List<Tag> dialogFavTagList = new ArrayList<>();

    private Feed feed;

    private FavoriteView favoriteView;

    private Tag tag;

    private EditText nameET;

    /**
     * Tags the local store links to this feed's fid when the dialog opens; after a successful
     * update, any of them whose tagid is missing from newFavTagList is deleted locally.
     */
    private List<Tag> oldFavTagList = new ArrayList<>();

    /**
     * Turns the checked positions into a server update; isCancle true ignores the array and sends
     * an empty tag list, so every favorite of the feed is dropped.
     */
    OnChoiceFavoriteListener listener = new OnChoiceFavoriteListener() {
        @Override
        public void OnConfirm(Feed feed, SparseBooleanArray array, View view, boolean isCancle) {
            // Cleared first because requestFavoriteTag later diffs oldFavTagList against this
            // list; on the cancel path it stays empty, so all old favorites are deleted.
            newFavTagList.clear();
            if (isCancle) {
                requestFavoriteTag(feed, null);
            } else {
                List<Tag> createTagList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    int position = array.keyAt(i);
                    // The array can hold false entries, since positions unchecked by
                    // setItemChecked(i, false) or by the user remain as keys, so the value is
                    // tested, not just the key.
                    if (array.get(position)) {
                        // Rows built from feed or author names are new Tag objects, so whether
                        // contains finds them in favTagList depends on Tag.equals.
                        Tag tag = dialogFavTagList.get(position);
                        LogUtil.i("OnConfirm", dialogFavTagList.get(position).getName());
                        // 有新增
                        if (!favTagList.contains(tag)) {
                            createTagList.add(tag);
                        } else {
                            newFavTagList.add(tag);
                        }
                    }
                }
                // 创建收藏
                if (createTagList.size() > 0) {
                    // Creation must finish first because the update request needs the
                    // server-assigned tag ids; requestCreateTag then calls requestFavoriteTag
                    // itself.
                    requestCreateTag(feed, createTagList);
                } else {
                    requestFavoriteTag(feed, newFavTagList);
                }
            }
        }
    };

    private ListView lv;

    public DialogFavoriteHelper(final Activity mActivity, final Feed feed, final FavoriteView favoriteView) {
        super(mActivity);
        this.mActivity = mActivity;
        this.feed = feed;
        this.favoriteView = favoriteView;

        // Bare dialog without a title; content is set and shown only at the end of the
        // constructor, after all listeners are attached.
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentview = View.inflate(mActivity, R.layout.dialog_subscribe_layout, null);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画

        // FooterView
        View footer = View.inflate(mActivity, R.layout.dialog_subscribe_footer2, null);
        // Second footer reuses the same layout as the add-tag footer and is relabelled to act as
        // the drop-all-favorites row.
        View footer2 = View.inflate(mActivity, R.layout.dialog_subscribe_footer2, null);
        TextView cancelFavoriteTV = (TextView) footer2.findViewById(R.id.sub_add_tag_tv);
        cancelFavoriteTV.setText("取消收藏");

        lv = (ListView) contentview.findViewById(R.id.listview);
        // Footers are added before setAdapter, which older Android versions require; they sit
        // after the tag rows, so tag positions still start at 0.
        lv.addFooterView(footer);
        lv.addFooterView(footer2);
        // Multiple choice mode is what makes getCheckedItemPositions report the user's picks on
        // confirm.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // 显示不重复的标签
        dialogFavTagList.addAll(favTagList);

        String[] tags = feed.getTags();
        // A tag array whose first entry is empty is treated as no tags at all.
        if (tags != null && tags.length > 0 && !TextUtils.isEmpty(tags[0])) {
            for (String feedTag : tags) {
                Tag newTag = new Tag();
                newTag.setName(feedTag);

                boolean isSame = false;
                // Feed tags are checked by name only against favorites, so a feed tag already
                // among the favorites is not listed twice.
                for (int i = 0; i < favTagList.size(); i++) {
                    // 已存在
                    if (favTagList.get(i).getName().equals(feedTag)) {
                        isSame = true;
                    }
                }

                // 不存在
                if (!isSame && !TextUtils.isEmpty(feedTag)) {
                    dialogFavTagList.add(newTag);
                }
            }
        }

        Author author = feed.getAuthor();
        String[] cate = author.getCate();
        if (cate != null && cate.length > 0 && !TextUtils.isEmpty(cate[0])) {
            for (String authorTagName : cate) {
                Tag newTag = new Tag();
                newTag.setName(authorTagName);

                // With an empty list the first author category is added directly; the name loop
                // below then finds it and skips a second copy. Example: no favorites, no feed
                // tags, cate {"a","b"}: "a" is added here, "b" at the end, giving rows a, b.
                if (dialogFavTagList.size() == 0) {
                    dialogFavTagList.add(newTag);
                }

                boolean isSame = false;
                for (int i = 0; i < dialogFavTagList.size(); i++) {
                    // 已存在
                    if (dialogFavTagList.get(i).getName().equals(authorTagName)) {
                        isSame = true;
                    }
                }

                // 不存在
                if (!isSame && !TextUtils.isEmpty(authorTagName)) {
                    dialogFavTagList.add(newTag);
                }
            }
        }

        // 查询本地库 fid对应的曾经收藏的 tag
        LogUtil.i("old fid:", "fid:" + feed.getFid());
        // Queried once at construction; every later diff in requestFavoriteTag uses this snapshot.
        oldFavTagList = getLocalDataManager().queryFavoriteTagsByFid(feed.getFid());
        // Pre-checking matches by name because rows made from feed or author names carry no tag
        // id.
        Set<String> nameSet = new HashSet<>();
        for (Tag tag : oldFavTagList) {
            nameSet.add(tag.getName());
        }

        final TagChoiceAdapter adapter = new TagChoiceAdapter(mActivity, lv);
        // Adapter and dialogFavTagList receive the same data, keeping row positions equal to list
        // indexes.
        adapter.appendData(dialogFavTagList);
        lv.setAdapter(adapter);

        // Every row is set explicitly, checked or not, so the array seen on confirm starts from
        // the stored state.
        for (int i = 0; i < dialogFavTagList.size(); i++) {
            if (nameSet.contains(dialogFavTagList.get(i).getName())) {
                lv.setItemChecked(i, true);
                LogUtil.i("checked", "" + i);
            } else {
                lv.setItemChecked(i, false);
                LogUtil.i("no check", "" + i);
            }
        }

        // 取消按钮
        Button cancel = (Button) contentview.findViewById(R.id.canel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button confirm = (Button) contentview.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time so it reflects both the pre-checked rows and the user's
                // changes.
                SparseBooleanArray array = lv.getCheckedItemPositions();

                if (listener != null) {
                    listener.OnConfirm(feed, array, v, false);
                }
            }
        });

        // 添加tag
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTag(adapter);
            }
        });

        // 取消收藏
        footer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAllFavorite();
            }
        });

        int screenHeight = AndroidUtils.getScreenHeight(mActivity);
        // Dialog height is 80 percent of the screen, e.g. 1920 px gives (int) 1536.0 = 1536 px.
        int height = (int) (screenHeight * 0.8);

        dialog.setContentView(contentview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        dialog.show();

    }

    /**
     * 创建收藏标签
     */
    private void requestCreateTag(final Feed feed, List<Tag> createList) {
        // Names are joined with commas into one request, e.g. tags art and news give
        // name=art,news.
        AjaxParams create_params = new AjaxParams();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < createList.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(createList.get(i).getName());
        }

        create_params.put("name", sb.toString());
        create_params.put("type", "fav");

        // Shown here and hidden in both callbacks; on success it is hidden and then shown again by
        // requestFavoriteTag for the second request.
        setDialogLoadingView();
        HttpManager.getInstance(mActivity).loadData("post", Url.USER_TAG_CREATE,
                create_params, new OnRequestListener() {
                    @Override
                    public void loadDataSuccess(Object t) {
                        hideDialogLoadingView();
                        LogUtil.i("subTagList", "requestCreateTag succ");

                        TagListResult tagListResult = (TagListResult) t;
                        // A non-zero c means failure; the loading view is already hidden, and
                        // nothing is stored or sent.
                        if (tagListResult.getC() != 0) {
                            Toast.makeText(mActivity, "添加标签失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<Tag> newTagList = tagListResult.getTagList();
                        for (int i = 0; i < newTagList.size(); i++) {
                            Tag newTag = newTagList.get(i);
                            ReaderApplication.FAVORITE_TAG_NAME_SET.add(newTag.getName());
                            // New tags are numbered after the existing favorites, e.g. with 5
                            // favorites the two new tags get indexes 5 and 6.
                            newTag.setSorted_index(favTagList.size() + i);
                        }
                        getLocalDataManager().insertTags(newTagList);
                        favTagList.addAll(newTagList);
                        // Created tags join the picked existing favorites so the update request
                        // and the later local diff both see them.
                        newFavTagList.addAll(newTagList);

                        getSetting().IS_TAG_FAVORITE_CHANGED.setValue(true);
                        requestFavoriteTag(feed, newFavTagList);
                    }

                    @Override
                    public void loadDataError(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(mActivity, "添加标签失败", Toast.LENGTH_SHORT).show();
                        hideDialogLoadingView();
                    }
                }, TagListResult.class);
    }

    /**
     * 处理收藏
     */
    private void requestFavoriteTag(final Feed feed, final List<Tag> choiceTagList) {
        // choiceTagList null means drop every favorite of the feed.
        setDialogLoadingView();

        final String fid = String.valueOf(feed.getFid());

        StringBuilder sb = new StringBuilder();
        if (choiceTagList != null) {
            for (int i = 0; i < choiceTagList.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                // Ids are comma-joined, e.g. tags with ids 7 and 9 give tagid=7,9; a null or empty
                // list sends an empty string.
                sb.append(String.valueOf(choiceTagList.get(i).getTagid()));
            }
        } else {
            sb.append("");
        }

        AjaxParams params = new AjaxParams();
        params.put("fid", fid);
        params.put("tagid", sb.toString());

        HttpManager.getInstance(mActivity).loadData("get", Url.USER_FAVORITE_UPDATE,
                params, new OnRequestListener() {
                    @Override
                    public void loadDataSuccess(Object t) {
                        BaseResult baseResult = (BaseResult) t;
                        if (baseResult.getC() == 0) {
                            List<Tag> choiceTag = new ArrayList<Tag>();
                            if (choiceTagList != null && choiceTagList.size() > 0) {
                                String[] tagids = new String[choiceTagList.size()];
                                for (int i = 0; i < choiceTagList.size(); i++) {
                                    Tag subtag = choiceTagList.get(i);
                                    choiceTag.add(subtag);
                                    tagids[i] = String.valueOf(subtag.getTagid());
                                }
                                // 更新本地数据库
                                getLocalDataManager().insertFavorite(tagids, fid);

                            }

                            // 更新和删除本地数据库
                            List<Tag> hasFavList = new ArrayList<Tag>();
                            // Starts as a copy of the old favorites; entries whose tagid equals
                            // one in newFavTagList are removed, leaving only links to delete.
                            // Example: old ids {3,7}, new {7,9}: 7 and 9 are inserted above, only
                            // 3 is deleted here.
                            hasFavList.addAll(oldFavTagList);
                            for (int i = 0; i < oldFavTagList.size(); i++) {
                                Tag tag = oldFavTagList.get(i);
                                LogUtil.i("old tag", "tagid:" + tag.getTagid() + "| name:" + tag.getName());
                            }
                            for (int i = 0; i < newFavTagList.size(); i++) {
                                Tag tag = newFavTagList.get(i);
                                LogUtil.i("new tag", "tagid:" + tag.getTagid() + "| name:" + tag.getName());
                            }
                            for (int i = 0; i < oldFavTagList.size(); i++) {
                                for (int j = 0; j < newFavTagList.size(); j++) {
                                    // The diff uses newFavTagList, not choiceTagList; both hold
                                    // the same tags on the confirm path, and newFavTagList is
                                    // empty on the cancel path.
                                    if (oldFavTagList.get(i).getTagid() == newFavTagList.get(j).getTagid()) {
                                        hasFavList.remove(oldFavTagList.get(i));
                                    }
                                }
                            }
                            // 差集为需要删除的部分
                            for (int i = 0; i < hasFavList.size(); i++) {
                                Tag tag = hasFavList.get(i);
                                LogUtil.i("has tag", "tagid:" + tag.getTagid() + "| name:" + tag.getName());
                            }
                            for (int i = 0; i < hasFavList.size(); i++) {
                                String tid = String.valueOf(hasFavList.get(i).getTagid());
                                LogUtil.i("delete ", "tid:" + tid + "| fid:" + feed.getFid());
                                getLocalDataManager().deleteUserFavorite(tid, feed.getFid());
                            }

                            // Refreshed only after the local store is updated, so the view reads
                            // the new favorites.
                            favoriteView.setFavoriteTag();

                            Toast.makeText(mActivity, "操作成功", Toast.LENGTH_SHORT).show();
                            hideDialogLoadingView();

                            // Marks favorite tags as changed in settings so other screens can tell
                            // they must reload.
                            getSetting().IS_TAG_FAVORITE_CHANGED.setValue(true);

                            // The dialog stays open on any failure so the user can retry with the
                            // same checks.
                            dialog.dismiss();
                        } else {
                            hideDialogLoadingView();
                            Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void loadDataError(Throwable t, int errorNo, String strMsg) {
                        hideDialogLoadingView();
                        Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }, BaseResult.class);
    }

    /**
     * 添加标签
     */
    public void addTag(final TagChoiceAdapter adapter) {
        // The field tag only carries the typed name into the request parameters; the row actually
        // added is the tag the server returns.
        tag = new Tag();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View updateTagView = View.inflate(mActivity, R.layout.dialog_update_tag, null);
        builder.setView(updateTagView);
        builder.setTitle("添加标签");
        nameET = (EditText) updateTagView.findViewById(R.id.dialog_update_tag_et);

        CheckBox cb = (CheckBox) updateTagView.findViewById(R.id.dialog_setting_offline);
        cb.setVisibility(View.GONE);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final String tagName = nameET.getText().toString().trim();

                // 判断输入的收藏标签是否有重复值
                if (ReaderApplication.FAVORITE_TAG_NAME_SET.contains(tagName)) {
                    Toast.makeText(mActivity, "不能创建重复标签", Toast.LENGTH_SHORT).show();
                } else {
                    setDialogLoadingView();

                    tag.setName(tagName);
                    tag.setSorted_index(favTagList.size());
                    AjaxParams params = new AjaxParams();
                    params.put("name", tag.getName());
                    params.put("type", "fav");
                    HttpManager.getInstance(mActivity).loadData("post", Url.USER_TAG_CREATE,
                            params, new OnRequestListener() {
                                @Override
                                public void loadDataSuccess(Object t) {
                                    TagListResult addResult = (TagListResult) t;
                                    if (addResult.getC() == 0) {
                                        // 创建成功
                                        final Tag addTag = addResult.getTagList().get(0);
                                        List<Tag> addTagList = new ArrayList<Tag>();
                                        addTagList.add(addTag);
                                        // The new tag is stored, added to favorites, to the name
                                        // set, and to both dialogFavTagList and the adapter,
                                        // keeping row positions aligned; the new row starts
                                        // unchecked.
                                        getLocalDataManager().insertTags(addTagList);
                                        favTagList.add(addTag);
                                        ReaderApplication.FAVORITE_TAG_NAME_SET.add(addTag.getName());
                                        dialogFavTagList.add(addTag);
                                        adapter.appendData(addTagList);
                                        Toast.makeText(mActivity, "添加标签成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity, "添加标签失败", Toast.LENGTH_SHORT).show();
                                    }
                                    hideDialogLoadingView();
                                }

                                @Override
                                public void loadDataError(Throwable t, int errorNo, String strMsg) {
                                    Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
                                    hideDialogLoadingView();
                                }
                            }, TagListResult.class);
                }
            }


        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void cancelAllFavorite() {
            // The checked positions are passed but OnConfirm ignores them when isCancle is true.
            SparseBooleanArray array = lv.getCheckedItemPositions();
        if (listener != null) {
            listener.OnConfirm(feed, array, null, true);
        }
    }

    /**
     * 按宿主Activity的类型显示loadingView
     */
    private void setDialogLoadingView() {
        // Each cast that fails throws ClassCastException, which moves on to the next host type;
        // the first cast that succeeds ends the method, so a BaseLoadingActivity host never
        // reaches the other two.
        try {
            // 显示loadingView
            BaseLoadingActivity baseLoadingActivity = (BaseLoadingActivity) mActivity;
            baseLoadingActivity.setLoadingView();
            return;
        } catch (Exception e) {
        }

        try {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.setLoadingView();
        } catch (Exception e) {
            // The SwipeActivity cast sits in a catch block, so it is tried only when the host is
            // neither of the first two types.
            SwipeActivity swipeActivity = (SwipeActivity) mActivity;
            swipeActivity.setLoadingView();
        }

    }

    /**
     * 按宿主Activity的类型隐藏loadingView
     */
    private void hideDialogLoadingView() {
        // Same host-type order as setDialogLoadingView, so the view hidden is the one that was
        // shown.
        try {
            // 隐藏loadingView
            BaseLoadingActivity baseLoadingActivity = (BaseLoadingActivity) mActivity;
            baseLoadingActivity.hideLoadingView();
            return;
        } catch (Exception e) {
        }

        try {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.hideLoadingView();
        } catch (Exception e) {
            SwipeActivity swipeActivity = (SwipeActivity) mActivity;
            swipeActivity.hideLoadingView();
        }
    }
}
