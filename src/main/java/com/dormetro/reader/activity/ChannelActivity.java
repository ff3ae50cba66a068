/*
 * Edits the user's channel set with two grids: the user's channels in a DragGrid and the other
 * channels in an OtherGridView, each backed by its own list and adapter. A tap in either grid
 * snapshots the tapped cell as an ImageView. It then calls setVisible(false) on the opposite
 * adapter, adds the ChannelItem to that adapter, and 50 ms later posts a move task with the
 * snapshot, the title's window location, the channel and its position. animateItemMove slides a
 * view across a full-window layer added to the decor view and hands the end handling to
 * ChannelMoveAnimationListener. On back, the user adapter's isListChanged decides between
 * finishing directly and the default back handling.
 */
package com.dormetro.reader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.ChannelAdapter;
import com.dormetro.reader.activity.adapter.OtherChannelAdapter;
import com.dormetro.reader.activity.view.DragGrid;
import com.dormetro.reader.activity.view.OtherGridView;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.bean.ChannelItem;

import java.util.ArrayList;

/**
 * 编辑频道类
 * 
 */
public class ChannelActivity extends BaseLoadingActivity implements AdapterView.OnItemClickListener {

	public static String TAG = "ChannelActivity";

	/**
	 * 我的頻道Grid
	 */
	DragGrid myChannelGrid;
	/**
	 * 新的頻道Grid
	 */
	OtherGridView otherChannelGrid;
	/**
	 * 我的頻道适配器
	 */
	ChannelAdapter myChannelAdapter;
	/**
	 * 其他頻道適配器
	 */
	OtherChannelAdapter otherChannelAdapter;
	/**
	 * 其他頻道列表
	 */
	ArrayList<ChannelItem> otherChannels = new ArrayList<ChannelItem>();
	/**
	 * 用户频道列表
	 */
	ArrayList<ChannelItem> myChannels = new ArrayList<ChannelItem>();
	/**
	 * While true, onItemClick ignores every tap in both grids.
	 */
	boolean isEditing = false;

	/**
	 * Adds child to target, then sets its margins to the given window coordinates. The margins act
	 * as absolute positions because target is the full-window layer from createAnimationLayer.
	 */
	private View placeView(ViewGroup target, View child, int[] location) {
		int l = location[0];
		int t = location[1];

		target.addView(child);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.leftMargin = l;
		lp.topMargin = t;
		child.setLayoutParams(lp);
		return child;
	}

	/**
	 * Destroying the cache first makes it redraw the view's current state. createBitmap copies the
	 * cache, so the image remains usable after the cache is disabled.
	 */
	private ImageView createDragImage(View convertView) { // 把要移动的view包装成图片
		convertView.destroyDrawingCache();
		convertView.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(convertView.getDrawingCache());
		convertView.setDrawingCacheEnabled(false);

		ImageView dragImg = new ImageView(this);
		dragImg.setImageBitmap(cache);
		return dragImg;
	}

	/**
	 * Slides item from start to end over 300 ms on a new layer above the window content.
	 * Fill-after is off, so the view does not hold the end transform. The listener receives the
	 * layer, the moving view and the target grid.
	 */
	final void animateItemMove(View item, int[] start, int[] end, ChannelItem channel, GridView target) { // 移动动画
		int[] location = new int[2];
		// The item's current window location becomes its margins on the layer, so it is drawn
		// where it already appears.
		item.getLocationInWindow(location);

		ViewGroup movingLayer = createAnimationLayer();
		View child = placeView(movingLayer, item, location);
		TranslateAnimation ta = new TranslateAnimation(start[0], end[0],
				start[1], end[1]);
		ta.setDuration(300);

		AnimationSet as = new AnimationSet(true);
		as.setFillAfter(false);
		as.addAnimation(ta);
		child.startAnimation(as);
		as.setAnimationListener(new ChannelMoveAnimationListener(this, movingLayer, child, target));
	}

	/**
	 * Each call adds a new match-parent LinearLayout to the window's decor view, so moving images
	 * draw above both grids.
	 */
	private ViewGroup createAnimationLayer() {
		ViewGroup animLayout = (ViewGroup) getWindow().getDecorView();
		LinearLayout layer = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layer.setLayoutParams(lp);

		animLayout.addView(layer);
		return layer;
	}

	private void resetState() {
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.channel, null);
	}

	@Override
	public void initView() {
		myChannelGrid = (DragGrid) findViewById(R.id.userGridView);
		otherChannelGrid = (OtherGridView) findViewById(R.id.otherGridView);
		setupAdapters();
	}

	/**
	 * Both grids use this activity as their item-click listener; onItemClick tells them apart by
	 * the parent's id.
	 */
	public void setupAdapters() { // 设置Adapter
		myChannelAdapter = new ChannelAdapter(this, myChannels);
		myChannelGrid.setAdapter(myChannelAdapter);

		otherChannelAdapter = new OtherChannelAdapter(this, otherChannels);
		otherChannelGrid.setAdapter(otherChannelAdapter);
		otherChannelGrid.setOnItemClickListener(this);
		myChannelGrid.setOnItemClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		resetState();
		if (myChannelAdapter.isListChanged()) {
			new Intent(this.getApplicationContext(), MainActivity.class);
			this.finish();
			Log.d(TAG, "数据发生改变");
		} else {
			super.onBackPressed();
		}
		// The exit animation is applied on both paths.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_channel, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isEditing) {
			return;
		}

		final ImageView mTitleMoveImageView;
		switch (parent.getId()) {
		case R.id.userGridView:
			// The first two user channels are fixed: tapping them does nothing.
			if (position == 0 || position == 1) {
				return;
			}

			mTitleMoveImageView = createDragImage(view);

			if (null == mTitleMoveImageView) {
				return;
			}

			TextView mTitleText = (TextView) view
					.findViewById(R.id.item_text);

			// The title text's location, not the whole cell's, becomes the start of the move.
			int[] itemImageLocation = new int[2];

			mTitleText.getLocationInWindow(itemImageLocation);

			ChannelItem channel = ((ChannelAdapter) parent.getAdapter())
					.getChannel(position);

			// The receiving adapter gets setVisible(false) and the channel right away. The move
			// task runs later with the snapshot, the start location, the channel and its original
			// position.
			otherChannelAdapter.setVisible(false);

			otherChannelAdapter.addItem(channel);

			// The task runs 50 ms later on this thread's looper, after the add above.
			new Handler().postDelayed(new MyChannelMoveTask(this,
					mTitleMoveImageView, itemImageLocation, channel, position), 50L);
			break;

		case R.id.otherGridView:
			mTitleMoveImageView = createDragImage(view);

			if (null == mTitleMoveImageView) {
				return;
			}

			TextView mTitleItem = (TextView) view
					.findViewById(R.id.item_text);

			int[] otherItemLocation = new int[2];

			mTitleItem.getLocationInWindow(otherItemLocation);
			ChannelItem otherChannel = ((OtherChannelAdapter) parent.getAdapter())
					.getChannel(position);
			// Mirror of the user-grid branch with no fixed positions: any other channel can be
			// moved into the user's grid.
			myChannelAdapter.setVisible(false);
			myChannelAdapter.addItem(otherChannel);

			new Handler().postDelayed(new OtherChannelMoveTask(this,
					mTitleMoveImageView, otherItemLocation, otherChannel, position), 50L);
			break;

		default:
			break;
		}

	}
}
