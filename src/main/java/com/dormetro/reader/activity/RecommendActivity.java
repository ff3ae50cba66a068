/*
 * Lets the user choose recommended tags and subscribe to them. Tags come from the local store
 * under "rec", and RecommendTagAdapter shows them, reporting choice changes through
 * TagSelectHandler. onRightClick, which the subscribe button also calls, joins the chosen tag ids
 * with commas and posts them to Url.USER_RECOMMEND_SUBCRIBE. SubscribeCallback handles the reply
 * and gets the list returned by ReaderApplication.getUserTag(). While the stored subscribe setting
 * is "0", the left button and system back both refuse to close the screen and the back icon is not
 * set.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.RecommendTagAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.Page;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.network.Url;
import com.dormetro.reader.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class RecommendActivity extends SwipeActivity {

	/**
	 * Set in initView and used as Context in onRightClick.
	 */
	RecommendActivity self;
	private final String TAG = "SubTypeListActivity";
	private boolean hasLoaded = false;

	private RelativeLayout emptyLayout;
	private TextView hintText;
	private Button subscribeButton;
	private GridView tagGrid;
	private RecommendTagAdapter tagAdapter;
	private Tag currentTag;

	boolean dirty = false;
	List<Tag> tags;
	List<Tag> selectedTags;
	/**
	 * Built with this activity at construction, before initView; passed to the adapter as the
	 * cells' choice callback.
	 */
	private SubTypeListActivity.OnSubscribeChoiceChangeCallback listener = new TagSelectHandler(this); // 单元格的点击监听

	/**
	 * tags is the comma-joined id string built in onRightClick, for example "3,7". The list from
	 * ReaderApplication.getUserTag() is taken here and passed to SubscribeCallback.
	 */
	private void subscribeTags(String tags) {

		selectedTags = ReaderApplication.getUserTag();
		setLoadingView();
		AjaxParams params = new AjaxParams();
		params.put("tagid", tags);

		getHttpManager().loadData("post", Url.USER_RECOMMEND_SUBCRIBE, params,
				new SubscribeCallback(this, selectedTags), TagListResult.class);
	}

	/**
	 * Enabled look: clickable, white text on the red selector.
	 */
	final void showSubscribeState() {
		hintText.setText("不错的选择呢~");
		subscribeButton.setClickable(true);
		subscribeButton.setText("订阅");
		subscribeButton.setTextColor(Color.WHITE);
		subscribeButton.setBackgroundResource(R.drawable.btn_red_selector);
	}

	/**
	 * Disabled look for first use: the label stays the same; only clickability and colors change.
	 */
	final void showUnsubscribeState() {
		hintText.setText("亲，来了就选点分类订阅吧~");
		subscribeButton.setClickable(false);
		subscribeButton.setText("订阅");
		subscribeButton.setTextColor(Color.BLACK);
		subscribeButton.setBackgroundResource(R.drawable.shape_btn_gray);
	}

	@Override
	public void initView() {
		super.initView();

		self = this;

		tagGrid = (GridView) this.findViewById(R.id.grid_type_list);

		emptyLayout = (RelativeLayout) this.findViewById(R.id.recommend_btn_parent_rl);
		hintText = (TextView) this.findViewById(R.id.recommend_btn_promt_tv);
		subscribeButton = (Button) this.findViewById(R.id.recommend_btn);
		subscribeButton.setOnClickListener(this);

		tagGrid.setClickable(false);

		// A subscribeCount of "0" marks first use. Swipe-back is off, the empty layout shows, the
		// button starts unclickable, and onLeftCLick refuses to leave.
		if (getSetting().SUBSCRIBE_TYPE.getValue().equals("0")) { // 订阅为0，初次使用
			setSwipeBackEnable(false); // 取消侧滑
			emptyLayout.setVisibility(View.VISIBLE);
			showUnsubscribeState();

		} else {
			// Otherwise subscribing is offered as a right title, and emptyLayout is not made
			// visible here.
			setRightTitle("订阅");
		}

		// The tag id comes from the Page's "tagid" argument when a page extra exists, otherwise
		// from the serialized "tag" extra. parseInt needs a numeric tagid.
		Page page = (Page) getIntent().getSerializableExtra("page");
		if (null != page) {
			currentTag = new Tag();
			currentTag.setTagid(Integer.parseInt(page.getArgs().get("tagid")));
			LogUtil.i(TAG, "page tagid:" + currentTag.getTagid());
		} else {
			currentTag = (Tag) this.getIntent().getSerializableExtra("tag");
			LogUtil.i(TAG, "null:" + currentTag.getTagid());
		}

		// Read once here; initData appends this list to the adapter, and onRightClick reads
		// isChoice from it.
		tags = getLocalDataManager().queryTags("rec");

		tagAdapter = new RecommendTagAdapter(this, "0", listener);
		tagGrid.setAdapter(tagAdapter);

		setTitle("建立你的兴趣阅读");

		applyTheme();
		// Registers this screen in the application's activity list.
		ReaderApplication.INSTANCE.addActivity(this);

	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_recommend_grid, null);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();

		ThemeSettingHelper.setViewBackgroudColor(this, findViewById(R.id.tag_rl), R.color.app_bg);
		ThemeSettingHelper.setViewBackgroudColor(this, emptyLayout,
				R.color.app_bg);

		// Redraws the cells so they pick up the theme colors; skipped while no adapter exists.
		if (null != tagAdapter)
			tagAdapter.notifyDataSetChanged(); // 更新GridView
	}

	@Override
	public void onThemeDefault() {

		hintText.setTextColor(Color.BLACK);

		// No back icon while the setting is "0", matching the refusal in onLeftCLick.
		if (!(getSetting().SUBSCRIBE_TYPE.getValue().equals("0"))) {
			setLeftDrawable(R.drawable.icon_back);
		}

	}

	@Override
	public void onThemeNight() {
		hintText.setTextColor(Color.WHITE);

		if (!(getSetting().SUBSCRIBE_TYPE.getValue().equals("0"))) {
			setLeftDrawable(R.drawable.icon_back_night);
		}

	}

	@Override
	protected void onLeftCLick() {

		// Read on each press, so once the setting is no longer "0" the screen can close.
		if (getSetting().SUBSCRIBE_TYPE.getValue().equals("0")) {
			ToastUtils.makeText(this.getApplicationContext(), "您还没有任何订阅！请订阅");
		} else {
			finish();
		}

	}

	@Override
	public void initData() {
		// Cells appear only if the local query returned a list.
		if (null != tags) {
			tagAdapter.appendData(tags);
		}

		LogUtil.i(TAG, "initData");
	}

	@Override
	protected void onRightClick() { // 订阅按钮处理
		// No request is built without a network; a toast explains why.
		if (!AndroidUtils.isNetworkAvailable(self)) {
			ToastUtils.makeText(self, R.string.net_msg_error);
			return;
		} else {

			// Joins the ids of chosen tags with commas and no trailing comma: chosen ids 3 and 7
			// give "3,7". With none chosen the string is empty, and a toast shows instead of a
			// request.
			StringBuilder selectedString = new StringBuilder();
			int count = 0;
			for (Tag t : tags) {
				if (t.isChoice() == true) {
					if (count > 0) {
						selectedString.append(",");
					}
					selectedString.append(String.valueOf(t.getTagid()));
					count++;
				}
			}
			String tagsString = selectedString.toString();
			if (tagsString.length() <= 0) {
				ToastUtils.makeText(self, "请至少选一个分类订阅");
			} else {
				this.subscribeTags(tagsString);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// System back goes through onLeftCLick, so it is blocked too while nothing is subscribed.
		this.onLeftCLick();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Only the subscribe button is handled here; it runs the same path as the right title.
		if (view == subscribeButton) {
			this.onRightClick();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy: " + getSetting().SUBSCRIBE_TYPE.getValue());
		LogUtil.i(TAG, "2: " + getSetting().SUBSCRIBE_TYPE.getValue());
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics page-end and pause calls pair with the start and resume calls in onResume.
		MobclickAgent.onPageEnd("推荐界面");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume: " + getSetting().SUBSCRIBE_TYPE.getValue());

		MobclickAgent.onPageStart("推荐界面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

}
