/*
 * Compound view for one share target: each constructor inflates share_item_view into this
 * LinearLayout and keeps its icon and text views, which the setters then fill.
 */
package com.libs.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.reader.R;

/**
 * 分享单元视图类
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareItemView extends LinearLayout {
 
	
	public ShareItemView(Context context) {
		super(context);
		initView(context);
	}

	public ShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ShareItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Assigned in initView, which each constructor calls right after super, so the setters can be
	 * used on any constructed instance.
	 */
	private LinearLayout container;
	private ImageView icon;
	private TextView text;
	
	private void initView(Context ctx) {
		View.inflate(ctx, R.layout.share_item_view, this);
		container = (LinearLayout) findViewById(R.id.container);
		icon = (ImageView) findViewById(R.id.icon);
		text = (TextView) findViewById(R.id.text);
	}
	
	/**
	 * The icon is set as the image view's background, not its image source.
	 */
	public void setShareIcon(int resId) {
		icon.setBackgroundResource(resId);
	}
	
	/**
	 * The int is a string resource id; to show a number as text, use the String overload.
	 */
	public void setShareText(int resId) {
		text.setText(resId);
	}
	
	public void setShareText(String content) {
		text.setText(content);
	}
	
}
