/*
 * Handles the server's answer to a recommend subscribe. Only a result with c == 0 goes on to set
 * up the user's author subscriptions. When that succeeds, returned tags not yet known are appended
 * to the local tags, the in-memory caches are dropped, the change flags are set, and the app opens
 * an in-app link. Every failure (a nonzero c, a failed author setup or a network error) shows the
 * same toast and hides the loading view, leaving local data as it was.
 */
package com.dormetro.reader.activity;

import android.widget.Toast;

import com.dormetro.reader.activity.helper.InitUserSubscribeAuthorsHelper;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.network.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a recommend subscribe (POST recommend/subscribe), for the recommend screens. tagList
 * is the user's tags as they stood before the request.
 */
class SubscribeCallback implements OnRequestListener {
    private final SwipeActivity activity;
    private final List<Tag> tagList;

    SubscribeCallback(SwipeActivity activity, List<Tag> tagList) {
        this.activity = activity;
        this.tagList = tagList;
    }

    @Override
    public void loadDataSuccess(Object t) {
        // The cast assumes the request was parsed into a TagListResult; any other type throws
        // here.
        final TagListResult result = (TagListResult) t;
        if (result.getC() == 0) {
            // The local database and caches are touched only after the server returns c ==
            // 0 and the author subscriptions have been set up.
            new InitUserSubscribeAuthorsHelper(activity, new InitUserSubscribeAuthorsHelper.OnInitUserSubscribeAuthorListener() {
                @Override
                public void onInitUserSubscribeAuthorSuccess() {
                    Toast.makeText(activity.getApplicationContext(),"订阅成功", Toast.LENGTH_SHORT).show();
                    //更新本地数据库
                    List<Tag> returnedTags = result.getTagList();
                    List<Tag> newTags = new ArrayList<Tag>();

                    // Known tags are the user tags passed in plus the favorite tags, the union
                    // each returned tag is checked against.
                    List<Tag> knownTags=new ArrayList<Tag>();
                    knownTags.addAll(tagList);
                    knownTags.addAll(ReaderApplication.getUserFavoriteTag());

                    // Keeps only returned tags whose id is in neither the user tags nor
                    // the favorite tags, so nothing is inserted twice.
                    for (int i = 0; i < returnedTags.size(); i++) {
                        boolean isSame = false;
                        for (int j = 0; j < knownTags.size(); j++) {
                            // With known ids 3 and 7 and returned ids 3, 9 and 7, only 9 reaches
                            // newTags.
                            if (returnedTags.get(i).getTagid() == knownTags.get(j).getTagid()) {
                                isSame = true;
                            }
                        }
                        if (!isSame) {
                            newTags.add(returnedTags.get(i));
                        }
                    }
                    for (int i = 0; i < newTags.size(); i++) {
                        // New tags continue the order after the existing user tags: with 5
                        // user tags, three new ones get indexes 5, 6 and 7.
                        newTags.get(i).setSorted_index(tagList.size() + i);
                    }
                    // Only the new tags are inserted; known ones keep their stored sorted index.
                    activity.getLocalDataManager().insertTags(newTags);

                    // Caches are cleared and the change flags set so other screens pick up
                    // the new subscription. Setting SUBSCRIBE_TYPE to "1" lifts the back
                    // lock.
                    ReaderApplication.TAGLIST.clear();
                    ReaderApplication.USER_SUBSCIRBTION.clear();

                    activity.getSetting().IS_TAG_SUBSCRIBE_CHANGED.setValue(true);
                    activity.getSetting().IS_TAG_READER_CHANGED.setValue(true);
                    activity.getSetting().SUBSCRIBE_TYPE.setValue("1");
                    // The loading view is hidden before the jump below.
                    activity.hideLoadingView();

                    String url = "wdy://tab=0";
                    InternaljumpSingle.getInstance(activity).openUrl(activity, url);
                }

                @Override
                public void onInitUserSubscribeAuthorFailture() {
                    Toast.makeText(activity,"订阅失败，请重新订阅", Toast.LENGTH_SHORT).show();
                    activity.hideLoadingView();
                }
            }).initUserSubsribeAuthor();
        } else {
            // A nonzero c fails without starting the author setup, so nothing local changes and
            // the user can subscribe again.
            Toast.makeText(activity,"订阅失败，请重新订阅", Toast.LENGTH_SHORT).show();
            activity.hideLoadingView();
        }
    }
    @Override
    public void loadDataError(Throwable t, int errorNo, String strMsg) {
        // A network failure touches no local data either; it only clears the loading view and
        // tells the user.
        activity.hideLoadingView();
        Toast.makeText(activity.getApplicationContext(),"订阅失败，请重新订阅", Toast.LENGTH_SHORT).show();
    }
}
