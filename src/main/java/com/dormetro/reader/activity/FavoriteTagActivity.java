/*
 * Lists the user's favourite tags from the local store and lets the user add or delete them
 * through the server. Tapping a row opens a confirmation dialog, and confirming posts the tag id
 * to the delete endpoint. Tapping the add view opens a name dialog, and confirming posts the name
 * with type "fav" to the create endpoint. Each request shows the loading view first and hides it
 * in its callbacks. Only a success code changes the local store, the adapter and the in-memory
 * favourite lists.
 */
package com.dormetro.reader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.libs.widget.xlistview.XListView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.FavoriteTagListAdapter;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 收藏标签页面
 */
public class FavoriteTagActivity extends BaseLoadingActivity {
	private XListView listview;
	private FavoriteTagListAdapter tagListAdapter;
	/**
	 * Taken from the application when the activity is constructed; the add path appends new tags
	 * to it so the app-wide favourites stay current.
	 */
	private List<Tag> tagList, favList = ReaderApplication.getUserFavoriteTag();
	
	
	/**
	 * Kept so the nested dialog and request callbacks can pass the activity as a Context.
	 */
	private FavoriteTagActivity mActivity;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_favorite_tag, null);
	}

	@Override
	public void initView() {
		mActivity = this;
		setTitle("收藏标签");
		setLeftTitleNoLeftDrawable("返回");
		listview = (XListView) findViewById(R.id.listview);
	}

	@Override
	public void initData() {
		// Only tags stored with type "fav" are shown, matching the type sent when a tag is
		// created.
		tagList = getLocalDataManager().queryTags("fav");
		tagListAdapter = new FavoriteTagListAdapter(this, favoriteTagListener);
		tagListAdapter.appendData(tagList);
		// The list is fully loaded at once, so pull-to-refresh and load-more are both turned off.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setAdapter(tagListAdapter);
		// Wires the add view to this activity's onClick; it runs after listview has been set in
		// initView, which this method also relies on.
		setListener();
	}
	
	private void setListener() {
		findViewById(R.id.add_favorite_tag_tv).setOnClickListener(this);
	}
	
	/**
	 * Written just before the delete request and read back in its success callback to remove the
	 * row from the local store.
	 */
	String deleteId;
	public void dialogDeleteTag(final Tag tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除标签");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The loading view goes up before the request; both delete callbacks take it down
				// again.
				setLoadingView();
				requestDeleteTag(tag);
				dialog.dismiss();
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
	
	private void requestDeleteTag(final Tag tag) {
		deleteId = String.valueOf(tag.getTagid());
		AjaxParams deleteParams = new AjaxParams();
		deleteParams.put("tagid", deleteId);
		HttpManager.getInstance(this).loadData("post", Url.USER_TAG_DELETE, deleteParams, new OnRequestListener() {
			
			@Override
			public void loadDataSuccess(Object t) {
				hideLoadingView();
				// The local store, the adapter and the app-wide favourite list are only changed on
				// success (c == 0). On a failure code or an error nothing is removed.
				if (((BaseResult) t).getC() != 0) {
					Toast.makeText(getApplicationContext(), "删除标签失败", Toast.LENGTH_SHORT).show();
					return;
				}
				getLocalDataManager().deleteUserTag(deleteId);
				tagListAdapter.remove(tag);
				// Removes only the first entry whose tag id matches, then stops, so a duplicate id
				// would leave later copies in place.
				for (int i = 0; i < ReaderApplication.getUserFavoriteTag().size(); i++) {
					if (ReaderApplication.getUserFavoriteTag().get(i).getTagid() == tag.getTagid()) {
						ReaderApplication.getUserFavoriteTag().remove(i);
						break;
					}
				}
				Toast.makeText(getApplicationContext(), "删除标签成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void loadDataError(Throwable t, int errorNo, String strMsg) {
				// On a network error no toast is shown and the tag stays in the list.
				hideLoadingView();
			}
		}, BaseResult.class);
	}

	Tag tag;
	private EditText nameET;
	public void addTag() {
		// A fresh Tag for each dialog; only its name is set locally, and the tag actually added is
		// the one the server returns.
		tag = new Tag();
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View updateTagView = View.inflate(mActivity, R.layout.dialog_update_tag, null);
		builder.setView(updateTagView);
		builder.setTitle("添加标签");
		nameET = (EditText) updateTagView.findViewById(R.id.dialog_update_tag_et);
		CheckBox checkBox = (CheckBox)updateTagView.findViewById(R.id.dialog_setting_offline);
		// The shared tag dialog layout has an offline option that does not apply to favourite
		// tags, so it is hidden.
		checkBox.setVisibility(View.GONE);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tagName = nameET.getText().toString().trim();
				setLoadingView();
				tag.setName(tagName);
				AjaxParams params = new AjaxParams();
				params.put("name", tag.getName());
				params.put("type", "fav");
				HttpManager.getInstance(mActivity).loadData("post", Url.USER_TAG_CREATE, params, new OnRequestListener() {
					
					@Override
					public void loadDataSuccess(Object t) {
						TagListResult addResult = (TagListResult) t;
						if (addResult.getC() == 0) {
							// The server returns the created tag as the first element of its tag
							// list, carrying the id the local store and later deletes need.
							Tag addTag = addResult.getTagList().get(0);
							List<Tag> addTagList = new ArrayList<Tag>();
							addTagList.add(addTag);
							// The single new tag goes to the local store, the activity's list, the
							// app-wide favourites and the adapter, so all four stay in step.
							getLocalDataManager().insertTags(addTagList);
							tagList.add(addTag);
							favList.add(addTag);
							tagListAdapter.appendData(addTagList);
							Toast.makeText(mActivity, "添加标签成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, "添加标签失败", Toast.LENGTH_SHORT).show();
						}
						// Reached on both the success and failure codes, so the loading view never
						// stays up after a response.
						hideLoadingView();
					}
					
					@Override
					public void loadDataError(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						hideLoadingView();
					}
				}, TagListResult.class);
				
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
	
	@Override
	public void onClick(View v) {
		// The base class handles its own views first; only the add view is handled here.
		super.onClick(v);
		if (v.getId() == R.id.add_favorite_tag_tv) {
			addTag();
		}
	}
	
	@Override
	protected void onLeftCLick() {
		finish();
	}
	
	/**
	 * Rows report clicks through this listener, and every row click leads to the delete
	 * confirmation.
	 */
	private FavoriteTagListAdapter.OnClickFavoriteTagListener favoriteTagListener = new FavoriteTagListAdapter.OnClickFavoriteTagListener() {
		@Override
		public void onClickItem(Tag tag) {
			dialogDeleteTag(tag);
		}
	};
}
