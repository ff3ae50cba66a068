/*
 * Fetches the system tag list from the server with a GET, stores it in the local database, then
 * reports to the caller's listener. Nested sub-tags are stored level by level through recursion,
 * with each parent list inserted before its children. The listener hears success whenever a
 * response arrives, even when the list is null or empty, and hears failure only on a request
 * error.
 */
package com.dormetro.reader.activity.helper;

import android.content.Context;

import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.List;

public class InitSysTagHelper extends BaseHelper {

	private Context ctx;
	private OnInitSysTagListener onInitSysTagListener;

	public InitSysTagHelper(Context ctx, OnInitSysTagListener onInitSysTagListener) {
		super(ctx);
		this.ctx = ctx;
		this.onInitSysTagListener = onInitSysTagListener;
	}

	public void initSysTag(){
		getHttpManager().loadData("get", Url.TAGLIST, null, new OnRequestListener() {
			@Override
			public void loadDataSuccess(Object t) {
				TagListResult tagResult = (TagListResult) t;
				//标签插入数据库
				List<Tag> tagList = tagResult.getTagList();
				if (tagList != null && tagList.size() > 0){
					insertTag(tagList);
				}
				onInitSysTagListener.onInitSysTagSuccess();
			}

			@Override
			public void loadDataError(Throwable t, int errorNo, String strMsg) {
				onInitSysTagListener.onInitSysTagFailture();
			}
		}, TagListResult.class);
	}
	/**
	 * 插入标签到数据库中
	 * @param tagList
	 */
	private void insertTag(List<Tag> tagList) {
		//插入父类标签
		getLocalDataManager().insertTags(tagList);
		//插入子集标签
		for (int i = 0; i < tagList.size(); i++) {
			// Recursion handles any depth, one insertTags call per list. For example, one parent
			// with two children, one of which has a child, takes three calls: the top list, the
			// two children, then the grandchild.
			List<Tag> subTags = tagList.get(i).getSubTags();
			if (subTags != null && subTags.size() > 0){
				insertTag(subTags);
			}
		}
	}
	public interface OnInitSysTagListener{
		public void onInitSysTagSuccess();
		public void onInitSysTagFailture();
	}
}
