/*
 * Shows the user's reading achievement, fetched from the user/outcome endpoint: a rank derived
 * from the read count, several counters and a pie view of per-tag read ratios. initView finds the
 * views, collects them into textViews and rowViews for theming, and binds clicks. initData then
 * calls loadData, which shows a loading view, hides both the content and the refresh button, and
 * sends the request. OutcomeCallback either calls showAchievement or shows the refresh button
 * again. getLevelName writes remainingArticles as a side effect, and the first row's toast reads
 * that value, so the toast shows 0 until an achievement has been shown.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.activity.view.CakeSurfaceView;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.UserAchievement;
import com.dormetro.reader.bean.UserAchievementResult;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;
import com.dormetro.reader.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivity extends SwipeActivity {

	String tag = "AchievementActivity";
	/**
	 * Same object as this; it serves as Context and as click listener, so taps on bound views
	 * arrive in onClick.
	 */
	private AchievementActivity activityContext = AchievementActivity.this;
	private CakeSurfaceView cakeView;
	private RelativeLayout levelRow1, levelRow2, levelRow3, levelRow4,
			levelRow5;

	/**
	 * Text views that get the title color on each applyTheme. The list is filled in initView after
	 * the first applyTheme call there, so it is still empty during that call.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();

	/**
	 * Row backgrounds recolored on each applyTheme; only the first row also gets a click listener.
	 */
	private List<View> rowViews = new ArrayList<View>();

	LinearLayout contentLayout;

	TextView refreshButton;

	// 成就
	UserAchievement achievement;

	TextView countText1, countText2, countText3, countText4, countText5,
			countText6;
	private TextView titleText1, titleText2, titleText3, titleText4,
			titleText5, titleText6;

	/**
	 * Set by getLevelName and read by onClick for the first row's toast; stays 0 until an
	 * achievement is shown.
	 */
	private int remainingArticles = 0; // 剩余文章数

	/**
	 * Maps a read-article count to a rank name and stores how many more articles reach the next
	 * rank. The ranges are half-open and disjoint, so at most one branch matches. For example, 350
	 * gives 秀才 with 500 - 350 = 150 remaining. Below 50 the name is 未入流, 50 - number short of
	 * 童生.
	 */
	private String getLevelName(int number) {
		String levelName = "未入流";
		// Default below the first rank: a count of 30 leaves 20. A later branch overwrites both
		// values when its range matches.
		remainingArticles = 50 - number;

		if (number >= 50 && number < 200) {
			levelName = "童生";
			remainingArticles = 200 - number;
		}

		if (number >= 200 && number < 500) {
			levelName = "秀才";
			remainingArticles = 500 - number;
		}

		if (number >= 500 && number < 1000) {
			levelName = "举人";
			remainingArticles = 1000 - number;
		}

		if (number >= 1000 && number < 2000) {
			levelName = "进士";
			remainingArticles = 2000 - number;
		}

		if (number >= 2000 && number < 5000) {
			levelName = "翰林";
			remainingArticles = 5000 - number;
		}

		if (number >= 5000 && number < 10000) {
			levelName = "大学士";
			remainingArticles = 10000 - number;
		}

		if (number >= 10000 && number < 20000) {
			levelName = "大儒";
			remainingArticles = 20000 - number;
		}

		if (number >= 20000 && number < 50000) {
			levelName = "半圣";
			remainingArticles = 50000 - number;
		}

		if (number >= 50000 && number < 100000) {
			levelName = "亚圣";
			remainingArticles = 100000 - number;
		}

		// The top rank has no next rank, so the toast reports 0 remaining.
		if (number >= 100000) {
			levelName = "文圣";
			remainingArticles = 0;
		}

		return levelName;
	}

	/**
	 * Only the refresh button and the first row react to taps, and both are handled in onClick.
	 */
	private void bindClickListeners() {
		refreshButton.setOnClickListener(activityContext);
		levelRow1.setOnClickListener(activityContext);
	}

	@Override
	public void initView() {

		// 设置标题
		setTitle("阅读成就");

		setLeftDrawable(R.drawable.icon_back);
		// At this point textViews and rowViews are empty and countText1 is null, so only the base
		// theme and the root background apply. The second call at the end of this method colors
		// the collected views.
		applyTheme();

		refreshButton = (TextView) findViewById(R.id.refresh_button);

		contentLayout = (LinearLayout) findViewById(R.id.linearlayout);
		levelRow1 = (RelativeLayout) findViewById(R.id.level_row_1);
		levelRow2 = (RelativeLayout) findViewById(R.id.level_row_2);
		levelRow3 = (RelativeLayout) findViewById(R.id.level_row_3);
		levelRow4 = (RelativeLayout) findViewById(R.id.level_row_4);
		levelRow5 = (RelativeLayout) findViewById(R.id.level_row_5);
		cakeView = (CakeSurfaceView) findViewById(R.id.cake_view);

		countText1 = (TextView) findViewById(R.id.count_1);
		countText2 = (TextView) findViewById(R.id.count_2);
		countText3 = (TextView) findViewById(R.id.count_3);
		countText4 = (TextView) findViewById(R.id.count_4);
		countText5 = (TextView) findViewById(R.id.count_5);
		countText6 = (TextView) findViewById(R.id.count_6);

		titleText1 = (TextView) findViewById(R.id.title_1);
		titleText2 = (TextView) findViewById(R.id.title_2);
		titleText3 = (TextView) findViewById(R.id.title_3);
		titleText4 = (TextView) findViewById(R.id.title_4);
		titleText5 = (TextView) findViewById(R.id.title_5);
		titleText6 = (TextView) findViewById(R.id.title_6);

		// All collected views share the title color; applyTheme then gives countText1 its own red.
		textViews.add(refreshButton);
		textViews.add(countText1);
		textViews.add(countText2);
		textViews.add(countText3);
		textViews.add(countText4);
		textViews.add(countText5);
		textViews.add(countText6);

		textViews.add(refreshButton);
		textViews.add(titleText1);
		textViews.add(titleText2);
		textViews.add(titleText3);
		textViews.add(titleText4);
		textViews.add(titleText5);
		textViews.add(titleText6);

		rowViews.add(levelRow1);
		rowViews.add(levelRow2);
		rowViews.add(levelRow3);
		rowViews.add(levelRow4);
		rowViews.add(levelRow5);

		bindClickListeners();
		// The lists are now filled, so this pass colors every collected text view and row.
		applyTheme();
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_achievement, null);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();

		ThemeSettingHelper.setViewBackgroudColor(activityContext, findViewById(R.id.root_linear_layout), R.color.bg_white_1);

		if (textViews.size() > 0) {
			for (TextView textView : textViews) {
				ThemeSettingHelper.setTextViewColor(activityContext, textView, R.color.title_text);
			}
		}
		if (rowViews.size() > 0) {
			for (View view : rowViews) {
				ThemeSettingHelper.setViewBackgroudColor(activityContext, view,
						R.color.row_bg_color);
			}
		}

		// countText1 is null during the first applyTheme call from initView. Because this runs
		// after the loop, its red wins over the title color the loop gave it.
		if (countText1 != null && activityContext != null) {
			ThemeSettingHelper.setTextViewColor(activityContext, countText1, R.color.red_dark_color);
		}

	}

	@Override
	public void onThemeDefault() {
		setLeftDrawable(R.drawable.icon_back);
	}

	@Override
	public void onThemeNight() {
		setLeftDrawable(R.drawable.icon_back_night);
	}

	@Override
	protected void onLeftCLick() {
		// The left title button just closes the screen.
		this.finish();
	}

	@Override
	public void initData() {
		loadData();
	}

	/**
	 * Called from initData and from the refresh button. The reply is requested as
	 * UserAchievementResult, which OutcomeCallback casts to.
	 */
	public void loadData() {
		setLoadingView();

		// Both views are hidden while loading, so a retry starts from the same blank state; the
		// callback then shows one of them.
		refreshButton.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);

		// 从网络获取成就
		getHttpManager().loadData("get",
				Url.HOSTNAME + "user/outcome", null, new OutcomeCallback(this),
				UserAchievementResult.class);

	}

	/**
	 * Fills the screen from one achievement: the rank of the read count, the counts under the
	 * layout's titles and the pie of the read ratio per tag.
	 */
	void showAchievement(UserAchievement achievement) {
		this.achievement = achievement;
		// getLevelName also sets remainingArticles here, so the first row's toast matches this
		// read count.
		countText1.setText(getLevelName(achievement.getRead()));
		countText2.setText(String.valueOf(achievement.getRead()));
		countText3.setText(String.valueOf(achievement.getTodayread()));
		countText4.setText(String.valueOf(achievement.getSubs()));
		countText5.setText(String.valueOf(achievement.getFav()));
		countText6.setText(String.valueOf(achievement.getShare()));
		// Without a ratio, setData is not called and the pie keeps its earlier data.
		if (achievement.getRatio() != null) {
			cakeView.setData(achievement.getRatio());
		}
		// Content shows only after every counter is set; on success the refresh button stays
		// hidden.
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The user/outcome reply: its first achievement fills the screen; a failure or an empty reply
	 * brings back the refresh button.
	 */
	static class OutcomeCallback implements OnRequestListener {

		/**
		 * Both callbacks reach this activity's views and methods directly.
		 */
		private final AchievementActivity activity;

		OutcomeCallback(AchievementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void loadDataSuccess(Object o) {
			// The loading view is removed on every reply, before the result is checked.
			activity.hideLoadingView();
			UserAchievementResult result = (UserAchievementResult) o;
			// Success needs a non-null result, status code 0 and a non-empty list. Only the first
			// element is used; any others are ignored.
			if (result != null && result.getC() == 0 && result.getmUserAchievement() != null
					&& !result.getmUserAchievement().isEmpty()) {
				activity.showAchievement(result.getmUserAchievement().get(0));
			} else {
				activity.refreshButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void loadDataError(Throwable t, int errorNo, String strMsg) {
			// No automatic retry; the visible refresh button lets the user run loadData again.
			activity.hideLoadingView();
			activity.refreshButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// The base handler runs first; this method then handles only the two ids bound in
		// bindClickListeners.
		super.onClick(view);

		// 刷新
		if (view.getId() == R.id.refresh_button) {
			loadData();
		}

		// 点击下一文位，弹出离下一级还需阅读多少篇文章
		if (view.getId() == R.id.level_row_1) {
			// Uses the value from the last getLevelName call; for example, a read count of 350
			// shows 150.
			ToastUtils.show(activityContext, "下一文位还需阅读  "
					+ remainingArticles + " 篇文章");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics page-end and pause calls pair with the start and resume calls in onResume.
		MobclickAgent.onPageEnd("成就界面");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("成就界面"); // 统计页面
		MobclickAgent.onResume(this);
	}

}
