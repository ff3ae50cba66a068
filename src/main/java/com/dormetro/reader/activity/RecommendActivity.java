package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.util.Logger;
import com.libs.util.NetworkUtils;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.RecommendTagAdapter;
import com.dormetro.reader.activity.theme.ThemeUtil;
import com.dormetro.reader.app.Page;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RecommendActivity extends SwipeActivity {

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
	private TagSelectListener listener = new TagSelectHandler(this); // 单元格的点击监听

	private void subscribeTags(String tags) {

		// Snapshot of the subscribed tags, taken before the request is sent.
		selectedTags = ReaderApplication.getSubscribedTags();
		showLoading();
		net.tsz.afinal.http.b params = new net.tsz.afinal.http.b();
		params.a("tagid", tags);

		getApiClient().request("post", "http://api.example/v1.3/recommend/subscribe", params,
				new SubscribeCallback(this), TagListResult.class);
	}

	final void showSubscribeState() {
		hintText.setText("不错的选择呢~");
		subscribeButton.setClickable(true);
		subscribeButton.setText("订阅");
		subscribeButton.setTextColor(Color.WHITE);
		subscribeButton.setBackgroundResource(R.drawable.bg_round_button);
	}

	final void showUnsubscribeState() {
		hintText.setText("亲，来了就选点分类订阅吧~");
		subscribeButton.setClickable(false);
		subscribeButton.setText("订阅");
		subscribeButton.setTextColor(Color.BLACK);
		subscribeButton.setBackgroundResource(R.drawable.bg_round_gray_button);
	}

	@Override
	public void initViews() {
		super.initViews();

		self = this;

		tagGrid = (GridView) this.findViewById(R.id.grid_type_list);

		emptyLayout = (RelativeLayout) this.findViewById(R.id.layout_empty);
		hintText = (TextView) this.findViewById(R.id.text_hint);
		subscribeButton = (Button) this.findViewById(R.id.button_subscribe);
		subscribeButton.setOnClickListener(this);

		tagGrid.setClickable(false);

		// A subscribeCount of "0" marks first use. Swipe-back is off, the empty layout shows, the
		// button starts unclickable, and handleBack refuses to leave.
		if (getSettings().subscribeCount.getValue().equals("0")) { // 订阅为0，初次使用
			setSwipeBackEnabled(false); // 取消侧滑
			emptyLayout.setVisibility(View.VISIBLE);
			showUnsubscribeState();

		} else {
			setRightText("订阅");
		}

		// Either a "page" extra with a numeric tagid argument or a "tag" extra must be present. A
		// non-numeric tagid throws NumberFormatException, and a missing "tag" fails at the log
		// call.
		Page page = (Page) getIntent().getSerializableExtra("page");
		if (null != page) {
			currentTag = new Tag();
			currentTag.setTagid(Integer.parseInt((String) page.getArgs().get("tagid")));
			Logger.log(TAG, "page tagid:" + currentTag.getTagid());
		} else {
			currentTag = (Tag) this.getIntent().getSerializableExtra("tag");
			Logger.log(TAG, "null:" + currentTag.getTagid());
		}

		tags = getTagCache().getTags("rec");

		tagAdapter = new RecommendTagAdapter(this, "0", listener);
		tagGrid.setAdapter(tagAdapter);

		setTitleText("建立你的兴趣阅读");

		applyTheme();
		ReaderApplication.activityManager.addActivity(this);

	}

	@Override
	protected View inflateContentView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_recommend, null);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();

		ThemeUtil.setBackground(this, findViewById(R.id.tag_rl), R.color.recommend_bg_color);
		ThemeUtil.setBackground(this, emptyLayout,
				R.color.recommend_bg_color);

		// applyTheme may run before tagAdapter exists, so the grid is refreshed only once it does.
		if (null != tagAdapter)
			tagAdapter.notifyDataSetChanged(); // 更新GridView
	}

	@Override
	public void onDayMode() {

		hintText.setTextColor(Color.BLACK);

		// The back icon is set only when subscriptions exist, since back is blocked on first use.
		if (!(getSettings().subscribeCount.getValue().equals("0"))) {
			setBackIcon(R.drawable.icon_back);
		}

	}

	@Override
	public void onNightMode() {
		hintText.setTextColor(Color.WHITE);

		if (!(getSettings().subscribeCount.getValue().equals("0"))) {
			setBackIcon(R.drawable.icon_back_night);
		}

	}

	@Override
	protected void handleBack() {

		if (getSettings().subscribeCount.getValue().equals("0")) {
			ToastUtil.show(this.getApplicationContext(), "您还没有任何订阅！请订阅");
		} else {
			finish();
		}

	}

	@Override
	public void loadData() {
		if (null != tags) {
			tagAdapter.setTags(tags);
		}

		Logger.log(TAG, "initData");
	}

	@Override
	protected void onReload() { // 订阅按钮处理
		if (!NetworkUtils.isAvailable(self)) {
			ToastUtil.show(self, R.string.no_network);
			return;
		} else {

			// Joins the ids of the chosen tags with commas; for example, ids 3 and 7 give "3,7".
			// With none chosen the string is empty and no request is sent.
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
				ToastUtil.show(self, "请至少选一个分类订阅");
			} else {
				this.subscribeTags(tagsString);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// System back goes through handleBack, so it is blocked too while nothing is subscribed.
		this.handleBack();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == subscribeButton) {
			this.onReload();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.log(TAG, "onDestroy: " + getSettings().subscribeCount.getValue());
		Logger.log(TAG, "2: " + getSettings().subscribeCount.getValue());
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("推荐界面");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume: " + getSettings().subscribeCount.getValue());

		MobclickAgent.onPageStart("推荐界面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

}
