/*
 * Downloads all of the user's favorites with a GET and writes them into local storage, one insert
 * per tag group, then notifies the listener. initUserFavorite only delegates to
 * requestFavoriteFeed, so either method starts the same request. The response code decides the
 * outcome: 0 stores whatever groups arrived and reports success, while any other code or a request
 * error reports failure.
 */
package com.dormetro.reader.activity.helper;

import android.content.Context;

import com.dormetro.reader.bean.FavoriteResult;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.List;

/**
 * 初始化 用户所有收藏的数据
 */
public class InitUserFavoriteHelper extends BaseHelper {

    private OnInitUserFavoriteListener onInitUserFavoriteListener;

    public InitUserFavoriteHelper(Context ctx,OnInitUserFavoriteListener onInitUserFavoriteListener) {
        super(ctx);
        this.onInitUserFavoriteListener = onInitUserFavoriteListener;
    }

    /**
     * 初始换收藏数据
     */
    public void initUserFavorite(){
        requestFavoriteFeed();
    }

    public void requestFavoriteFeed(){
        getHttpManager().loadData("get", Url.USER_ALL_FAVORITE, null, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                FavoriteResult favoriteResult = (FavoriteResult) t;
                // Code 0 with a null or empty list still counts as success, with nothing inserted.
                if (favoriteResult.getC() == 0){
                    List<FavoriteResult.Favorite> favorites =  favoriteResult.getFavoriteLsit();
                    if (favorites != null && favorites.size() > 0){
                        for (int i = 0; i < favorites.size(); i++) {
                            FavoriteResult.Favorite fav = favorites.get(i);
                            // Each group pairs a numeric tag id, passed on as text, with an array
                            // of favorite ids, and the whole array for that tag goes in a single
                            // insertFavorite call.
                            String tagid = String.valueOf(fav.getTagid());
                            String[] fids = fav.getFid();
                            getLocalDataManager().insertFavorite(tagid,fids);
                        }
                    }
                    onInitUserFavoriteListener.onInitUserFavoriteSuccess();
                } else {
                    // 数据刷新失败
                    onInitUserFavoriteListener.onInitUserFavoriteFailture();
                }
            }

            @Override
            public void loadDataError(Throwable t, int errorNo, String strMsg) {
                onInitUserFavoriteListener.onInitUserFavoriteFailture();
            }
        }, FavoriteResult.class);
    }

    public interface OnInitUserFavoriteListener {
        void onInitUserFavoriteSuccess();
        void onInitUserFavoriteFailture();
    }
}
