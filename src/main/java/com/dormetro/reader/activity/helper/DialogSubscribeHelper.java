/*
 * Shows a multi-choice tag dialog for one author and turns the user's choice into server calls
 * that subscribe the author to tags, create new tags first when needed, or drop every
 * subscription. The constructor builds the dialog and shows it at once. The confirm button, both
 * footers and the add-tag prompt all route into the inner listener, which calls requestCreateTag
 * followed by requestSubscribeTag, or requestSubscribeTag alone. tagList and subscribeMap are
 * taken from ReaderApplication and are changed through those references. After a successful
 * change, setTagChanged broadcasts and raises settings flags.
 */
package com.dormetro.reader.activity.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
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
import com.dormetro.reader.activity.adapter.AuthorListAdapter;
import com.dormetro.reader.activity.adapter.TagChoiceAdapter;
import com.dormetro.reader.activity.view.AuthorItemView;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.dialog.MyDialog;
import com.dormetro.reader.interfaces.OnChoiceSubscribeListener;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxParams;

public class DialogSubscribeHelper extends BaseHelper {

	private Activity mActivity;
	private Dialog mDialog;
	private EditText nameET;
	private Tag tag;
	/**
	 * Tags returned by ReaderApplication.getUserTag(). Tags created here are appended to it, and
	 * OnConfirm uses membership in it to tell existing tags from ones the server must create.
	 */
	private List<Tag> tagList = ReaderApplication.getUserTag();
	/**
	 * Maps an author id to that author's subscribed tags. requestSubscribeTag replaces the
	 * author's entry, with null after an unsubscribe-all.
	 */
	private Map<String, List<Tag>> subscribeMap = ReaderApplication.getUserSubscribe();
	/**
	 * Existing tags picked in OnConfirm. requestCreateTag appends the newly created tags to it
	 * before subscribing.
	 */
	private List<Tag> subTagList = new ArrayList<Tag>();
	/**
	 * Tags from tagList whose ids are not in the final subscription. Their local subscription rows
	 * are deleted for this author.
	 */
	private List<Tag> hasSubList = new ArrayList<Tag>();
	/**
	 * Tags shown as list rows, in adapter order. Checked row positions from the ListView are used
	 * as indexes into this list.
	 */
	private List<Tag> dialogTagList;
	/**
	 * Names already shown in the dialog. addTag checks it to refuse a duplicate name.
	 */
	private Set<String> dialogTagNameSet;
	private ListView lv;
	private TagChoiceAdapter adapter;
	private OnAuthorDetailListener onAuthorDetailListener;
	private AuthorListAdapter authorListAdapter;
	private Author author;
	private AuthorItemView authorView;

	private boolean isShowGuide = false;

	/**
	 * Builds the dialog and shows it before returning, so constructing the helper is what opens
	 * it. choicedTags are matched to tagList by name, not identity, to pre-check rows. When
	 * isItemShowSameTagNameChecked is set and nothing was pre-chosen, rows named
	 * AuthorListAdapterHelper.SAME_TAG_NAME are checked and scrolled to instead.
	 */
	public DialogSubscribeHelper(final Activity activity, final Author author, List<Tag> tagList, List<Tag> choicedTags, final AuthorItemView authorView, AuthorListAdapter authorListAdapter, boolean isItemShowSameTagNameChecked, OnAuthorDetailListener onAuthorDetailListener) {
		super(activity);
		mActivity = activity;
		this.author = author;
		this.authorListAdapter = authorListAdapter;
		this.authorView = authorView;
		this.dialogTagList = tagList;
		this.onAuthorDetailListener = onAuthorDetailListener;
		dialogTagNameSet = new HashSet<String>();
		for (int i = 0; i < tagList.size(); i++) {
			dialogTagNameSet.add(tagList.get(i).getName());
		}
		mDialog = new MyDialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentview = View.inflate(activity, R.layout.dialog_subscribe_layout, null);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
		mDialog.getWindow().setWindowAnimations(R.style.dialogstyle);

		View footer = View.inflate(activity, R.layout.dialog_subscribe_footer2, null);
		// Both footers inflate the same layout. The second is relabelled as the
		// cancel-subscription entry and gets a different click handler.
		View footer2 = View.inflate(activity, R.layout.dialog_subscribe_footer2, null);
		((TextView) footer2.findViewById(R.id.sub_add_tag_tv)).setText("取消订阅");
		lv = (ListView) contentview.findViewById(R.id.listview);
		// Footers come after all tag rows, so positions 0 to n-1 stay tag indexes.
		lv.addFooterView(footer);
		lv.addFooterView(footer2);
		// Multiple-choice mode is what lets getCheckedItemPositions report every checked row.
		lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		Set<String> nameSet = new HashSet<String>();
		if (choicedTags != null && choicedTags.size() > 0) {
			for (int i = 0; i < choicedTags.size(); i++) {
				nameSet.add(choicedTags.get(i).getName());
			}
		}

		adapter = new TagChoiceAdapter(activity, lv);
		adapter.appendData(tagList);
		lv.setAdapter(adapter);

		// Every row is set explicitly, checked or unchecked, so no row keeps an earlier checked
		// state.
		for (int i = 0; i < tagList.size(); i++) {
			Tag tag = tagList.get(i);
			if (nameSet.contains(tag.getName())) {
				lv.setItemChecked(i, true);
				LogUtil.i("checked", i + "");
			} else {
				lv.setItemChecked(i, false);
				LogUtil.i("no check", i + "");
			}
		}
		LogUtil.i("dialog subscribe", isItemShowSameTagNameChecked + "");
		if (isItemShowSameTagNameChecked) {
			if (choicedTags == null || choicedTags.size() == 0) {
				for (int i = 0; i < tagList.size(); i++) {
					Tag tag = tagList.get(i);
					if (AuthorListAdapterHelper.SAME_TAG_NAME.equals(tag.getName())) {
						lv.setItemChecked(i, true);
						lv.setSelection(i);
						LogUtil.i("checked", i + "");
					}
				}
			}
		}
		Button cancel = (Button) contentview.findViewById(R.id.canel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (listener != null) {
					listener.OnCancel();
				}
			}
		});
		Button confirm = (Button) contentview.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm does not dismiss the dialog. It closes only after requestSubscribeTag
				// gets a success code, so a failed request leaves the choice open.
				SparseBooleanArray array = lv.getCheckedItemPositions();
				if (listener != null) {
					listener.OnConfirm(author, array, authorView, false);
				}
			}
		});

		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTag(adapter);
			}
		});

		footer2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAllSubsribe();
			}
		});
		// The dialog height is fixed at 80% of the screen, with full width. For example, a 1920 px
		// screen gives (int)(1920 * 0.8) = 1536 px.
		int screenHeight = AndroidUtils.getScreenHeight(activity);
		int height = (int) (screenHeight * 0.8);
		mDialog.setContentView(contentview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		mDialog.show();
	}

	/**
	 * Asks for confirmation first. Only the positive button calls OnConfirm with isCanel true; the
	 * negative button just closes the prompt.
	 */
	private void cancelAllSubsribe() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity);
		builder.setMessage("亲，您真的忍心取消订阅了么~~？");
		builder.setPositiveButton("直接退订", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SparseBooleanArray array = lv.getCheckedItemPositions();
				if (listener != null) {
					listener.OnConfirm(author, array, authorView, true);
				}
			}
		});
		builder.setNegativeButton("不忍心，再看看吧", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The confirm button and the unsubscribe prompt call this listener. OnConfirm is the only
	 * method with a body.
	 */
	OnChoiceSubscribeListener listener = new OnChoiceSubscribeListener() {

		@Override
		public void OnCreateTag(TagChoiceAdapter adapter, String tagName) {

		}

		@Override
		public void OnConfirm(Author author, SparseBooleanArray array, View view, boolean isCanel) {

			// A null list becomes an empty tagid parameter in requestSubscribeTag, which replaces
			// the author's subscription with none.
			if (isCanel) {
				requestSubscribeTag(author, null);
			} else {
				// 多选
				// 判断标签是否是新建的
				// 首先判断是否是本地的标签
				// 如果是则直接加入已选择订阅的标签列表
				// 如果不在则添加到新建的标签列表中
				List<Tag> createTagList = new ArrayList<Tag>();
				// Cleared on each confirm so that repeated confirms do not pile up tags from
				// earlier attempts.
				subTagList.clear();
				for (int i = 0; i < array.size(); i++) {
					if (array.get(array.keyAt(i))) { // array.keyAt(i)
						// 表示的是项的索引值，然后根据array.get()返回值判断是否选中
						// 不包含则在新建列表中统计
						// 包含则在订阅列表中统计
						Tag tag = dialogTagList.get(i);
						LogUtil.i("OnConfirm", dialogTagList.get(i).getName());
						// tagList.contains depends on Tag equality. Any picked tag it does not
						// find is treated as new and sent to the create request.
						if (!tagList.contains(tag)) {
							createTagList.add(tag);
						} else {
							subTagList.add(tag);
						}
					}
				}
				// If any picked tag is new, creation runs first, and requestCreateTag then
				// subscribes to subTagList plus the created tags. Otherwise every checked row is
				// collected again into a local list and subscribed directly.
				if (createTagList.size() > 0) {
					requestCreateTag(author, createTagList);
				} else {
					List<Tag> subTagList = new ArrayList<Tag>();
					for (int i = 0; i < array.size(); i++) {
						if (array.get(array.keyAt(i))) {
							Tag tag = dialogTagList.get(i);
							subTagList.add(tag);
						}
					}
					requestSubscribeTag(author, subTagList);
				}
			}
		}

		@Override
		public void OnCancel() {

		}
	};

	/**
	 * Sends all new names in one request as one comma-joined value. For example, names A and B
	 * give name=A,B.
	 */
	private void requestCreateTag(final Author author, final List<Tag> createList) {
		LogUtil.i("subTagList", "in requestCreateTag");
		AjaxParams createParams = new AjaxParams();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < createList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(createList.get(i).getName());
		}

		createParams.put("name", sb.toString());
		createParams.put("type", "tag");

		HttpManager.getInstance(mActivity).loadData("post", Url.USER_TAG_CREATE, createParams, new OnRequestListener() {

			@Override
			public void loadDataSuccess(Object t) {
				LogUtil.i("subTagList", "requestCreateTag succ");
				TagListResult tagListResult = (TagListResult) t;
				// A non-zero code shows the failure toast and returns, so nothing is stored and no
				// subscription request is made.
				if (tagListResult.getC() != 0) {
					Toast.makeText(mActivity, "添加标签失败", Toast.LENGTH_SHORT).show();
					return;
				}
				List<Tag> newTagList = tagListResult.getTagList();
				List<Tag> tList = new ArrayList<Tag>();
				// 过滤newTagList中已存在的标签
				for (int i = 0; i < newTagList.size(); i++) {
					Tag newTag = newTagList.get(i);
					if (ReaderApplication.TAG_NAME_SET.contains(newTag.getName())) {
						tList.add(newTag);
					}
				}
				newTagList.removeAll(tList); // 移除不需要新建的

				for (int i = 0; i < newTagList.size(); i++) {
					Tag newTag = newTagList.get(i);
					ReaderApplication.TAG_NAME_SET.add(newTag.getName());
					// Sort indexes continue after the current list. This runs before
					// tagList.addAll, so with 5 existing tags the new ones get 5, 6, and so on.
					newTag.setSorted_index(tagList.size() + i);
				}
				getLocalDataManager().insertTags(newTagList);
				tagList.addAll(newTagList);
				setTagChanged();
				subTagList.addAll(newTagList);
				requestSubscribeTag(author, subTagList);
			}

			@Override
			public void loadDataError(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mActivity, "添加标签失败", Toast.LENGTH_SHORT).show();
			}
		}, TagListResult.class);
	}

	/**
	 * Sends the full set of tag ids for the author as one comma-joined tagid value. For example,
	 * ids 3 and 7 give tagid=3,7. A null list sends an empty string.
	 */
	private void requestSubscribeTag(final Author author, final List<Tag> subTagList) {
		final String aid = String.valueOf(author.getAid());
		StringBuilder sb = new StringBuilder();
		if (subTagList != null) {
			for (int i = 0; i < subTagList.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(String.valueOf(subTagList.get(i).getTagid()));
			}
		} else {
			sb.append("");
		}
		AjaxParams params = new AjaxParams();
		params.put("aid", aid);
		params.put("tagid", sb.toString());
		HttpManager.getInstance(mActivity).loadData("post", Url.USER_SUBCRIBE_UPDATE, params, new OnRequestListener() {

			@Override
			public void loadDataSuccess(Object t) {
				final BaseResult baseResult = (BaseResult) t;
				// Only code 0 updates local state, notifies the views and dismisses the dialog.
				// Any other code does none of these and shows no message.
				if (baseResult.getC() == 0) {
					// 更新作者本地数据库表
					List<Author> authorList = new ArrayList<Author>();
					authorList.add(author);
					// Writes the author to the local store before its subscription rows.
					getLocalDataManager().insertAuthors(authorList);
					// 更新本地订阅表 author 订阅了哪些标签
					String[] aids = new String[1];
					aids[0] = aid;
					if (subTagList != null && subTagList.size() > 0) {
						for (int i = 0; i < subTagList.size(); i++) {
							// One insert per chosen tag id, each with a one-element aid array and
							// the flag "1".
							getLocalDataManager().insertUserSubcribtion(String.valueOf(subTagList.get(i).getTagid()), aids, "1");
						}
					}
					subscribeMap.put(aid, subTagList);
					if (authorListAdapter != null) {
						authorListAdapter.notifyDataSetChanged();
					}
					if (authorView != null) {
						authorView.setSubscribe();
					}
					if (onAuthorDetailListener != null) {
						onAuthorDetailListener.onSubscribeSuccess();
					}
					// 获取已经订阅了但是没有在subTagList中的其他tag，这些需要退订的.
					hasSubList.addAll(tagList);
					for (int i = 0; i < tagList.size(); i++) {
						if (subTagList != null) {
							for (int j = 0; j < subTagList.size(); j++) {
								if (tagList.get(i).getTagid() == subTagList.get(j).getTagid()) {
									hasSubList.remove(tagList.get(i));
								}
							}
						}
					}
					// 更新本地数据库退订部分
					for (int i = 0; i < hasSubList.size(); i++) {
						String tid = String.valueOf(hasSubList.get(i).getTagid());
						getLocalDataManager().deletetUserSubcribtion(tid, aid);
					}
					setTagChanged();
					Toast.makeText(mActivity, "操作成功", Toast.LENGTH_SHORT).show();
					mDialog.dismiss();
				}
			}

			@Override
			public void loadDataError(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}, BaseResult.class);
	}

	/**
	 * Broadcasts the change_tag action and sets both the subscribe-changed and reader-changed
	 * flags in settings.
	 */
	private void setTagChanged() {
		Intent intent = new Intent();
		intent.setAction("com.dormetro.reader.change_tag");
		mActivity.sendBroadcast(intent);
		getSetting().IS_TAG_SUBSCRIBE_CHANGED.setValue(true);
		getSetting().IS_TAG_READER_CHANGED.setValue(true);
	}

	/**
	 * Prompts for a name, rejects one already shown in the dialog, and otherwise creates the tag
	 * on the server. On success the returned tags are stored and appended to tagList,
	 * dialogTagList and the adapter, and the last row is checked.
	 */
	public void addTag(final TagChoiceAdapter adapter) {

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
			public void onClick(DialogInterface dialog, int which) {

				String tagName = nameET.getText().toString().trim();
				// The name is trimmed before the check, and it is compared only against names
				// shown in this dialog.
				if (dialogTagNameSet.contains(tagName)) {
					Toast.makeText(mActivity, "不能创建重复标签", Toast.LENGTH_SHORT).show();
				} else {
					setDialogLoadingView();
					tag.setName(tagName);
					// The new tag's sort index is the current tagList size, placing it after the
					// existing tags.
					tag.setSorted_index(tagList.size());
					AjaxParams params = new AjaxParams();
					params.put("name", tag.getName());
					params.put("type", "tag");
					HttpManager.getInstance(mActivity).loadData("post", Url.USER_TAG_CREATE, params, new OnRequestListener() {
						@Override
						public void loadDataSuccess(Object t) {
							TagListResult addResult = (TagListResult) t;
							if (addResult.getC() == 0) {
								// 添加成功
								List<Tag> addTagList = addResult.getTagList();
								// 更新本地数据库
								getLocalDataManager().insertTags(addTagList);
								// 更新订阅列表
								tagList.addAll(addTagList);
								// Only the first returned tag's name is added to the two name
								// sets, although every returned tag is appended to the lists.
								ReaderApplication.TAG_NAME_SET.add(addTagList.get(0).getName());
								dialogTagNameSet.add(addTagList.get(0).getName());
								dialogTagList.addAll(addTagList);
								LogUtil.i("dialog subscribe helper", "adapter count:" + adapter.getCount());
								adapter.appendData(adapter.getCount(), addTagList);
								LogUtil.i("dialog subscribe helper", "adapter count:" + adapter.getCount());
								// adapter.getCount counts tag rows only, not footers. For example,
								// 6 rows after the append means position 5, the newly added tag,
								// is checked.
								lv.setItemChecked(adapter.getCount() - 1, true);
								adapter.notifyDataSetChanged();
								Toast.makeText(mActivity, "添加标签成功", Toast.LENGTH_SHORT).show();
								setTagChanged();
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

	/**
	 * Casts the activity to BaseLoadingActivity, then MainActivity, then SwipeActivity, moving on
	 * when a cast or call throws. If the last cast also fails, its exception propagates.
	 */
	private void setDialogLoadingView() {
		try {
			((BaseLoadingActivity) mActivity).setLoadingView();
		} catch (Exception e) {
			try {
				((MainActivity) mActivity).setLoadingView();
			} catch (Exception e1) {
				((SwipeActivity) mActivity).setLoadingView();
			}
		}
	}

	/**
	 * Uses the same cast order as setDialogLoadingView, so the loading view is hidden on the
	 * activity type that showed it.
	 */
	private void hideDialogLoadingView() {
		try {
			((BaseLoadingActivity) mActivity).hideLoadingView();
		} catch (Exception e) {
			try {
				((MainActivity) mActivity).hideLoadingView();
			} catch (Exception e1) {
				((SwipeActivity) mActivity).hideLoadingView();
			}
		}
	}

	/**
	 * Called after a successful subscription update, when a listener was given.
	 */
	public interface OnAuthorDetailListener {
		public void onSubscribeSuccess();
	}
}
