/*
 * Loads the user's own tags with a GET and stores them locally, first creating a default set on
 * the server when the user has none. A non-empty list goes straight to createUserTags. An empty
 * one triggers a POST that creates three default tags, and that reply's list is stored the same
 * way. The listener hears success only after a local insert writes rows. A non-zero code, a
 * request error, or an insert that writes nothing gives failure, and the first request's failures
 * also show a toast.
 */
package com.dormetro.reader.activity.helper;

import android.content.Context;
import android.widget.Toast;

import com.libs.utils.LogUtil;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class InitUserTagHelper extends BaseHelper {

    private OnInitUserTagListener onInitUserTagListener;
    private Context ctx;

    public InitUserTagHelper(Context ctx, OnInitUserTagListener onInitUserTagListener) {
        super(ctx);
        this.ctx = ctx;
        this.onInitUserTagListener = onInitUserTagListener;
    }

    /**
     * 初始化用户标签
     */
    public void initUserTag() {
        getHttpManager().loadData("get", Url.USER_TAGS, null, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                TagListResult tagListResult = (TagListResult) t;
                if (tagListResult.getC() == 0) {
                    // 成功
                    LogUtil.i("init", "tags:" + tagListResult.getTagList().size());
                    List<Tag> tagList = tagListResult.getTagList();
                    // An empty list is taken as "no tags yet": it chains into the creation request
                    // instead of reporting, and the listener is then answered from that second
                    // request.
                    if (tagList.size() == 0) {
                        LogUtil.i("init", "tagList.size() == 0");
                        requestCreateUserTags();
                    } else { //直接将初始化get出来的tags插入本地库
                        createUserTags(tagList);
                    }
                } else {
                    // The server's message text is shown to the user before failure is reported.
                    Toast.makeText(ctx, tagListResult.getM(), Toast.LENGTH_SHORT).show();
                    onInitUserTagListener.onInitUserTagFailture();
                }
            }

            @Override
            public void loadDataError(Throwable t, int errorNo, String strMsg) {
                onInitUserTagListener.onInitUserTagFailture();
                Toast.makeText(ctx, "tags fail", Toast.LENGTH_SHORT).show();
            }
        }, TagListResult.class);

    }

    private void requestCreateUserTags() {
        AjaxParams tagParams = new AjaxParams();
        // The three default names go as one comma-separated string, so a single request creates
        // all of them.
        tagParams.put("name", "必读,重要,一般");
        tagParams.put("type", "tag");
        // Uses the HttpManager singleton directly rather than the base helper's getHttpManager,
        // with the same listener pattern as the first request.
        HttpManager.getInstance(ctx).loadData("post", Url.USER_TAG_CREATE, tagParams, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                TagListResult tagListResult = (TagListResult) t;
                List<Tag> tagList = tagListResult.getTagList();
                // Only result code 0 carries a list; the returned list goes straight to local
                // storage.
                if (tagListResult.getC() == 0) {
                    createUserTags(tagList);
                } else {
                    onInitUserTagListener.onInitUserTagFailture();
                }
            }

            @Override
            public void loadDataError(Throwable t, int errorNo, String strMsg) {
                onInitUserTagListener.onInitUserTagFailture();
            }
        }, TagListResult.class);
    }

    /**
     * sorted_index follows list position: the first tag gets 0, the second 1, the third 2. The
     * listener hears success only when the insert returns a positive count, and failure on zero.
     */
    private void createUserTags(List<Tag> tagList){
        for (int i = 0; i < tagList.size(); i++) {
            tagList.get(i).setSorted_index(i);  //将index设置为数组的index
        }
        int result = getLocalDataManager().insertTags(tagList);
        if (result > 0) {
            onInitUserTagListener.onInitUserTagSuccess();
        } else {
            onInitUserTagListener.onInitUserTagFailture();
        }
    }

    public interface OnInitUserTagListener {
        void onInitUserTagSuccess();

        void onInitUserTagFailture();
    }
}
