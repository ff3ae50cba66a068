/*
 * Binds Tag names into CheckedTextView rows, taking each row's checked state from the ListView
 * given to the constructor. That ListView tracks the choices by position, so it must be the list
 * that shows this adapter.
 */
package com.dormetro.reader.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagChoiceAdapter extends BaseListAdapter<Tag> {
	
	private List<Tag> subTagList;
	
	private ListView listview;
	private Context ctx;
	private List<String> nameList = new ArrayList<String>();

	public TagChoiceAdapter(Context ctx,ListView list) {
		super(ctx);
		this.ctx = ctx;
		this.listview = list;
	}

	/**
	 * Create list item structure
	 */
	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		// The holder is stored in the view's tag so freshConvertView can reuse the looked-up text
		// view.
		ViewHolder viewHolder = new ViewHolder();
		View contentView = View.inflate(ctx,R.layout.tag_choice_item, null);
		viewHolder.check = (CheckedTextView) contentView.findViewById(R.id.text1);
		contentView.setTag(viewHolder);
		return contentView;
	}
	/**
	 * Bind data to view
	 */
	@Override
	protected void freshConvertView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		Tag tag = getItem(position);
		viewHolder.check.setText(tag.getName());
		// ListView.isItemChecked reflects the list's choice mode and the positions it has recorded
		// as checked.
		if(listview.isItemChecked(position)){
			viewHolder.check.setChecked(true);
			LogUtil.i("dapter", "" + position);
		}
	}
	class ViewHolder {
		CheckedTextView check;
	}
	
}
