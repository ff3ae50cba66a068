/*
 * Shows the user's tags in a drag-sortable list and lets the user reorder, add, edit and delete
 * them. The constructor loads tagList, and initView hands it to DragTagsListAdapter. Add and
 * delete go to the server first. Only when the reply code is 0 do they change the local database,
 * tagList, ReaderApplication.TAG_NAME_SET and the adapter. A drag only reorders the adapter and
 * raises the change flags; changeTag saves the new order in onPause, writing each position locally
 * and posting the comma-joined tag ids. Every successful edit calls setTagChanged, which sets two
 * setting flags.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.libs.eluleci.appintroduction.AppIntrodutionUtil;
import com.libs.eluleci.appintroduction.listeners.StepActionListener;
import com.libs.utils.LogUtil;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.DragTagsListAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.utils.ToastUtils;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 标签界面
 */
public class TagsActivity extends SwipeActivity {

	/**
	 * Filled from ReaderApplication.getUserTag() when the activity object is built and given to
	 * the adapter; changeTag takes the saved order from this list, and add and delete change it
	 * directly.
	 */
	private List<Tag> tagList;
	/**
	 * Copy of tagList taken in initData.
	 */
	private List<Tag> tempList;

	private TagsActivity mActivity;

	private DragSortListView lv;
	private DragTagsListAdapter dragTagAdapter;

	/**
	 * Tag being built by either addTag method; each call replaces it, and the HTTP callbacks work
	 * with the server's returned tag instead.
	 */
	private Tag tag;

	private EditText addNameET;
	private EditText updateNameET;

	/**
	 * Set by requestDeleteTag just before the request and read back in its success callback to
	 * delete the local row.
	 */
	private String deleteId;

	private Intent addTagSuccIntent;

	/**
	 * Controller settings read once by buildController; changing them after initView does not
	 * touch the controller already built.
	 */
	public int dragStartMode = 0;
	public boolean removeEnabled = false;
	public int removeMode = 0;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	public DragSortController getController() {
		return mController;
	}

	private DragSortController mController;

	/**
	 * Drags start from the row view with id drag_handle, and removal uses click_remove. Both
	 * follow the fields above, so removal stays off and sorting stays on unless those fields
	 * change before initView.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;

	}

	/**
	 * Runs before onCreate, so tagList already exists when initView builds the adapter and
	 * initData copies it.
	 */
	public TagsActivity() {
		tagList = ReaderApplication.getUserTag();
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_tags, null);
	}

	@Override
	public void initView() {
		mActivity = this;

		setTitle("我的标签");
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);
		applyTheme();

		addTagSuccIntent = new Intent();
		addTagSuccIntent.setAction("com.dormetro.reader.add_tag_succ");

		lv = (DragSortListView) findViewById(R.id.change_lv);
		// One controller serves as both float-view manager and touch listener, so drag gestures
		// and the floating row share its state.
		mController = buildController(lv);
		lv.setFloatViewManager(mController);
		lv.setOnTouchListener(mController);
		lv.setDragEnabled(dragEnabled);
		lv.setDropListener(onDrop);
		lv.setDragScrollProfile(ssProfile);

		dragTagAdapter = new DragTagsListAdapter(mActivity, tagList);
		lv.setAdapter(dragTagAdapter);

		setListener();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is set before the guide is shown, so it appears once even though focus changes
		// fire repeatedly. getChildAt(0) needs at least one row laid out, because the guide
		// anchors on that row's drag handle.
		if (!getSetting().GUIDE_TAG.getValue()) {
			getSetting().GUIDE_TAG.setValue(true);
			View dragIV = lv.getChildAt(0).findViewById(R.id.drag_handle);
			AppIntrodutionUtil.showIntroductionView(mActivity, null, dragIV, "此处可以上下滑动调整标签顺序哦~", 0,
					new StepActionListener() {
						@Override
						public void beforeMessageShown() {
						}

						@Override
						public void afterMessageShown() {
						}
					});
		}
	}

	@Override
	public void initData() {
		tempList = new ArrayList<Tag>();
		tempList.addAll(tagList);
	}

	/**
	 * Moves the dragged tag from from to to. For example, drop(0, 2) on [A, B, C] removes A to
	 * give [B, C], then inserts it at 2 to give [B, C, A]. Nothing is sent here; the order is
	 * saved in onPause.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Tag item = dragTagAdapter.getItem(from);
			dragTagAdapter.notifyDataSetChanged();
			dragTagAdapter.remove(item);
			dragTagAdapter.insert(item, to);

			setTagChanged();
			for (Tag tag : tagList) {
				LogUtil.i("drag", tag.getName());
			}
		}
	};

	/**
	 * Scroll speed while dragging near an edge. Above 0.8 it jumps to item count / 0.001, so 20
	 * tags give 20000; otherwise it is linear, so w = 0.5 gives 5.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) dragTagAdapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	public void setListener() {

		findViewById(R.id.add_tag_tv).setOnClickListener(this);

		// Opens TagEditActivity with request code 10; onActivityResult refreshes the list on
		// RESULT_OK whatever the code.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tag tag = (Tag) parent.getItemAtPosition(position);
				Intent intent = new Intent(mActivity, TagEditActivity.class);
				intent.putExtra("tag", tag);
				mActivity.startActivityForResult(intent, 10);

			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Deleting needs at least two tags, and a tag that still has subscriptions is
				// refused. In that case false is returned, so the long press is not consumed.
				if (dragTagAdapter.getCount() > 1) {

					final Tag tag = (Tag) parent.getItemAtPosition(position);
					boolean isSub = getLocalDataManager().queryUserSubscribeByTagId(
							String.valueOf(tag.getTagid()));
					if (isSub) {
						Toast.makeText(getApplicationContext(), "标签下还有订阅，不能删除",
								Toast.LENGTH_LONG).show();
						return false;
					} else {
						dialogDeleteTag(tag);
					}

				} else {
					Toast.makeText(getApplicationContext(), "至少保留一个标签", Toast.LENGTH_LONG)
							.show();
				}
				return true;
			}
		});
	}

	/**
	 * Both flags are raised together on every reorder, add, edit and delete.
	 */
	private void setTagChanged() {
		getSetting().IS_TAG_SUBSCRIBE_CHANGED.setValue(true);
		getSetting().IS_TAG_READER_CHANGED.setValue(true);
	}

	/**
	 * Dialog path for a new tag. The trimmed name is checked against
	 * ReaderApplication.TAG_NAME_SET before any request, and the offline checkbox is hidden
	 * because it only applies to editing.
	 */
	public void addTag() {
		tag = new Tag();

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		View updateTagView = View.inflate(mActivity, R.layout.dialog_update_tag, null);
		builder.setView(updateTagView);
		builder.setTitle("添加标签");
		addNameET = (EditText) updateTagView.findViewById(R.id.dialog_update_tag_et);

		CheckBox cb = (CheckBox) updateTagView.findViewById(R.id.dialog_setting_offline);
		cb.setVisibility(View.GONE);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tagName = addNameET.getText().toString().trim();
				if (ReaderApplication.TAG_NAME_SET.contains(tagName)) {
					Toast.makeText(getApplicationContext(), "不能创建重复标签", Toast.LENGTH_SHORT)
							.show();
				} else {
					setLoadingView();

					tag.setName(tagName);
					AjaxParams params = new AjaxParams();
					params.put("name", tag.getName());
					params.put("type", "tag");

					HttpManager.getInstance(mActivity).loadData("post", Url.USER_TAG_CREATE,
							params, new OnRequestListener() {
								@Override
								public void loadDataSuccess(Object t) {
									TagListResult addResult = (TagListResult) t;

									// Code 0 means success. The first tag in the reply is taken as
									// the created one and goes into the database, tagList and the
									// name set, in that order, before the list refreshes.
									if (addResult.getC() == 0) {
										Tag addTag = addResult.getTagList().get(0);
										List<Tag> addTagList = new ArrayList<Tag>();
										addTagList.add(addTag);
										getLocalDataManager().insertTags(addTagList);
										tagList.add(addTag);
										ReaderApplication.TAG_NAME_SET.add(addTag.getName());
										dragTagAdapter.notifyDataSetChanged();
										setTagChanged();
										Toast.makeText(mActivity, "添加标签成功", Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(mActivity, "添加标签失败", Toast.LENGTH_SHORT)
												.show();
									}
									// Reached on both the success and failure codes; loadDataError
									// hides the loading view on its own.
									hideLoadingView();
								}

								@Override
								public void loadDataError(Throwable t, int errorNo, String strMsg) {
									Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
									hideLoadingView();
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_tag_tv:
			addTag();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	/**
	 * Saves the current list order. For tags [A(id 7), B(id 3)], A gets sorted_index 0 and B gets
	 * 1, each is written locally, and the server receives tagid "7,3".
	 */
	public void changeTag() {

		String[] tagidArray = new String[tagList.size()];
		int i = 0;
		while (i < tagList.size()) {
			Tag tag = tagList.get(i);
			tag.setSorted_index(i);
			tagidArray[i] = String.valueOf(tag.getTagid());
			LogUtil.i("tag", tag.getName() + "| " + tag.getTagid() + " | "
					+ tag.getSorted_index());
			getLocalDataManager().updateUserTag(tag);
			i++;
		}

		for (Tag tag : tagList) {
			LogUtil.i("drag", tag.getName());
		}

		StringBuilder sb = new StringBuilder();
		for (int t = 0; t < tagidArray.length; t++) {
			if (t > 0) {
				sb.append(",");
			}
			sb.append(tagidArray[t]);
		}

		AjaxParams sortParams = new AjaxParams();
		sortParams.put("tagid", sb.toString());

		requestTagSort(sortParams);

	}

	/**
	 * Edits the name and offline flag of a tag. A checked box means offline 0. The checkbox writes
	 * to the tag as soon as it is toggled, so only the name waits for the confirm button.
	 * Confirming saves the tag through LocalDataManager without a server call.
	 */
	public void dialogUpdateTagInfo(final Tag tag) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		View updateTagView = View.inflate(mActivity, R.layout.dialog_update_tag, null);
		builder.setView(updateTagView);
		builder.setTitle("修改标签");
		updateNameET = (EditText) updateTagView.findViewById(R.id.dialog_update_tag_et);
		updateNameET.setText(tag.getName());

		CheckBox cb = (CheckBox) updateTagView.findViewById(R.id.dialog_setting_offline);
		cb.setChecked(tag.getOffline() == 0);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tag.setOffline(0);
				} else {
					tag.setOffline(1);
				}
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				tag.setName(updateNameET.getText().toString().trim());
				LocalDataManager.getInstance(mActivity).updateUserTag(tag);
				dragTagAdapter.notifyDataSetChanged();
				setTagChanged();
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

	/**
	 * Asks for confirmation; the loading view shown here is hidden by both callbacks of
	 * requestDeleteTag.
	 */
	public void dialogDeleteTag(final Tag tag) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("删除标签");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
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

	/**
	 * Creates a tag without a dialog. Unlike the dialog path, it skips the TAG_NAME_SET check and
	 * sets sorted_index to the current list size before posting.
	 */
	public void addTag(final String tagName) {
		tag = new Tag();
		setLoadingView();
		tag.setName(tagName);
		tag.setSorted_index(tagList.size());
		AjaxParams params = new AjaxParams();
		params.put("name", tag.getName());
		params.put("type", "tag");

		HttpManager.getInstance(mActivity).loadData("post", Url.USER_TAG_CREATE, params,
				new OnRequestListener() {
					@Override
					public void loadDataSuccess(Object t) {
						TagListResult addResult = (TagListResult) t;

						if (addResult.getC() == 0) {
							Tag addTag = addResult.getTagList().get(0);
							List<Tag> addTagList = new ArrayList<Tag>();
							addTagList.add(addTag);
							getLocalDataManager().insertTags(addTagList);
							setTagChanged();
							tagList.add(addTag);
							dragTagAdapter.notifyDataSetChanged();
							Toast.makeText(mActivity, "添加标签成功", Toast.LENGTH_SHORT).show();
							setTagChanged();
						} else {
							Toast.makeText(mActivity, "添加标签失败", Toast.LENGTH_SHORT).show();
						}
						hideLoadingView();
					}

					@Override
					public void loadDataError(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						hideLoadingView();
					}
				}, TagListResult.class);
	}

	// 标签排序
	private void requestTagSort(AjaxParams sortParams) {
		// Uses loadDataNoToast, and both callbacks are empty, so the result is ignored; the local
		// order is already saved by changeTag.
		HttpManager.getInstance(this).loadDataNoToast("post", Url.USER_TAG_SORT,
				sortParams, new OnRequestListener() {

					@Override
					public void loadDataSuccess(Object t) {
					}

					@Override
					public void loadDataError(Throwable t, int errorNo, String strMsg) {
					}
				}, BaseResult.class);
	}

	/**
	 * On success it also clears the cached subscription list from
	 * ReaderApplication.getUserSubscribe(). On any non-zero code or error, local data stays as it
	 * was.
	 */
	private void requestDeleteTag(final Tag tag) {
		deleteId = String.valueOf(tag.getTagid());
		AjaxParams deleteParams = new AjaxParams();
		deleteParams.put("tagid", deleteId);

		HttpManager.getInstance(this).loadData("post", Url.USER_TAG_DELETE, deleteParams,
				new OnRequestListener() {

					@Override
					public void loadDataSuccess(Object t) {
						hideLoadingView();
						// The local row and list entry are removed only after the server reports
						// success (c == 0).
						if (((BaseResult) t).getC() != 0) {
							ToastUtils.makeText(mActivity, "操作失败");
							return;
						}
						getLocalDataManager().deleteUserTag(deleteId);
						tagList.remove(tag);
						ReaderApplication.TAG_NAME_SET.remove(tag.getName());
						dragTagAdapter.notifyDataSetChanged();
						ReaderApplication.getUserSubscribe().clear();
						setTagChanged();
						ToastUtils.makeText(mActivity, "删除标签成功");
					}

					@Override
					public void loadDataError(Throwable t, int errorNo, String strMsg) {
						hideLoadingView();
						ToastUtils.makeText(mActivity, "操作失败");
					}
				}, BaseResult.class);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with RESULT_OK redraws the list so edits made in TagEditActivity show
		// up.
		if (resultCode == RESULT_OK) {
			LogUtil.i("on activity result:", requestCode + "|" + resultCode);
			dragTagAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, so the order is saved and posted even when nothing moved.
		changeTag();
		MobclickAgent.onPageEnd("用户订阅标签界面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户订阅标签界面");
		MobclickAgent.onResume(this);
		// TagEditActivity sets this static flag; it is cleared here so the refresh happens once.
		// The null check covers a resume before initView has built the adapter.
		if (TagEditActivity.IS_EDIT_TAG) {
			TagEditActivity.IS_EDIT_TAG = false;
			if (dragTagAdapter != null) {
				dragTagAdapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();
		ThemeSettingHelper.setViewBackgroudColor(mActivity,
				findViewById(R.id.activity_tags_root_rl), R.color.app_bg);

		ThemeSettingHelper.setViewBackgroud(mActivity, findViewById(R.id.add_tag_tv),
				R.drawable.shape_edittext_bg);
		ThemeSettingHelper.setTextViewColor(mActivity,
				(TextView) findViewById(R.id.add_tag_tv), R.color.feed_text_1);
	}

	@Override
	public void onThemeDefault() {
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);
	}

	@Override
	public void onThemeNight() {
		setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
	}
}
