/*
 * Draws a one-time guide overlay whose hint positions come from four int extras supplied by the
 * launching Intent, each defaulting to 0 when absent. The text, the arrow and the dismiss button
 * are built in code with pixel margins and added to the guide_rl layout. Pressing the button
 * finishes the activity.
 */
package com.dormetro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	private RelativeLayout guideRL;
	/**
	 * Holds the buttons that close the guide, so onClick can tell them apart from other views.
	 */
	private List<View> btnViews = new ArrayList<View>();
	/**
	 * Screen position, in pixels, for the subscribe hint.
	 */
	private int left0, top0;
	/**
	 * Screen position, in pixels, for the multi-select hint and its arrow.
	 */
	private int left1, top1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		Intent intent = getIntent();
		left1 = intent.getIntExtra("left1", 0);
		top1 = intent.getIntExtra("top1", 0);
		left0 = intent.getIntExtra("left0", 0);
		top0 = intent.getIntExtra("top0", 0);
		LogUtil.i("guide", "left0:" + left0 + " top0:" + top0 + "| left1:" + left1 + " top1:" + top1);
		initView();
	}

	private void initView() {
		guideRL = (RelativeLayout) findViewById(R.id.guide_rl);
		guidetype();
	}

	private void guidetype() {
		//文字
		TextView tv = new TextView(this);
		RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This text starts near the left edge at height top1, on the same row as the arrow.
		rlLP.leftMargin = 10;
		rlLP.topMargin = top1;
		tv.setLayoutParams(rlLP);
		tv.getPaint().setFakeBoldText(true);
		tv.setText("点击多选框选择要订阅的分类");
		tv.setTextSize(20);
		//箭头
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.guide_right_arrow);
		RelativeLayout.LayoutParams arrowLP = new RelativeLayout.LayoutParams(200, 50);
		// The arrow is 200 px wide, so subtracting half its width centres it on left1; for example
		// left1 = 300 places it from 200 to 400 px.
		arrowLP.leftMargin = left1 - 100;
		arrowLP.topMargin = top1;
		iv.setLayoutParams(arrowLP);
		
		TextView tv1 = new TextView(this);
		RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlLP1.leftMargin = left0;
		rlLP1.topMargin = top0;
		tv1.setLayoutParams(rlLP1);
		tv1.setText("点击订阅，订阅分类下所有作者");
		tv1.setTextSize(20);
		
		//button
		RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnLP.leftMargin = 200;
		// The dismiss button uses a fixed pixel position, not one of the passed coordinates.
		btnLP.topMargin = 500;
		Button btn = new Button(this);
		btn.setText("知道了");
		btn.setLayoutParams(btnLP);
		btn.setOnClickListener(this);
		btnViews.add(btn);
		
		// RelativeLayout draws children in the order they are added, so the text added after the
		// arrow is drawn over it where they overlap.
		guideRL.addView(iv);
		guideRL.addView(tv);
		guideRL.addView(tv1);
		guideRL.addView(btn);
	}

	@Override
	public void onClick(View v) {
		// Only views registered in btnViews close the guide; a click on any other view does
		// nothing.
		if (btnViews.contains(v)) {
			finish();
		}
	}
}
