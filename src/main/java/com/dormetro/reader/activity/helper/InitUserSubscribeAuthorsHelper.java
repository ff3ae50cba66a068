/*
 * Fetches the authors the user subscribes to, grouped by tag, and stores each group locally as
 * subscribed. It then records a one-time default subscribe type and reports success. The
 * IS_INIT_SUBSCRIBE_TYPE flag guards that default: while it is "0", the first successful response
 * sets SUBSCRIBE_TYPE to "1" if any groups came back or "0" if none, and turns the flag to "1" so
 * later calls leave SUBSCRIBE_TYPE as it is. Only a request error reports failure; the response
 * code is not checked.
 */
package com.dormetro.reader.activity.helper;

import android.content.Context;

import com.libs.utils.LogUtil;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.SubscirbeAuthorsResult;
import com.dormetro.reader.bean.SubscribeAuthors;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.List;

public class InitUserSubscribeAuthorsHelper extends BaseHelper {

    private OnInitUserSubscribeAuthorListener onInitUserSubscribeAuthorListener;

    public InitUserSubscribeAuthorsHelper(Context ctx, OnInitUserSubscribeAuthorListener onInitUserSubscribeAuthorListener) {
        super(ctx);
        this.onInitUserSubscribeAuthorListener = onInitUserSubscribeAuthorListener;
    }

    /**
     * 初始化用户订阅的作者
     */
    public void initUserSubsribeAuthor() {
        getHttpManager().loadData("get", Url.USER_ALL_SUBCRIBE, null, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                SubscirbeAuthorsResult subListResult = (SubscirbeAuthorsResult) t;
                List<SubscribeAuthors> subList = subListResult.getSubList();
                if (subList.size() > 0) {
                    for (int i = 0; i < subList.size(); i++) {
                        SubscribeAuthors subAuthors = subList.get(i);
                        String tagid = String.valueOf(subAuthors.getTagid());
                        List<Author> authorList = subAuthors.getAuthorList();
                        if (authorList.size() > 0) {
                            // ctimes is a parallel array: ctimes[j] holds the ctime of
                            // authorList.get(j), so three authors give three entries in the same
                            // order.
                            long[] ctimes = new long[authorList.size()];
                            for (int j = 0; j < authorList.size(); j++) {
                                ctimes[j] = authorList.get(j).getCtime();
                            }
                            // Each group is inserted with its tag id as text, its authors and
                            // their times, and the fixed final argument "1".
                            int result = getLocalDataManager().insertAuthorAndSubscribe(authorList, tagid, ctimes, "1");
                            if (result > 0) {
                            }
                        }
                    }

                    // Groups with no authors still count here, so a response whose groups are all
                    // empty still sets the type to "1".
                    if (getSetting().IS_INIT_SUBSCRIBE_TYPE.getValue().equals("0")) {
                        getSetting().IS_INIT_SUBSCRIBE_TYPE.setValue("1");
                        getSetting().SUBSCRIBE_TYPE.setValue("1");
                        LogUtil.i("init user subscribe", "has: " + getSetting().SUBSCRIBE_TYPE.getValue());
                    }
                } else {
                    if (getSetting().IS_INIT_SUBSCRIBE_TYPE.getValue().equals("0")) {
                        getSetting().IS_INIT_SUBSCRIBE_TYPE.setValue("1");
                        getSetting().SUBSCRIBE_TYPE.setValue("0");
                        LogUtil.i("init user subscribe", "none: " + getSetting().SUBSCRIBE_TYPE.getValue());
                    }
                }
                onInitUserSubscribeAuthorListener.onInitUserSubscribeAuthorSuccess();
            }

            @Override
            public void loadDataError(Throwable t, int errorNo, String strMsg) {
                onInitUserSubscribeAuthorListener.onInitUserSubscribeAuthorFailture();
            }
        }, SubscirbeAuthorsResult.class);

    }


    public interface OnInitUserSubscribeAuthorListener {
        void onInitUserSubscribeAuthorSuccess();

        void onInitUserSubscribeAuthorFailture();
    }
}
