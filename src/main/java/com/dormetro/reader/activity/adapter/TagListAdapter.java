/*
 * Binds Tag rows showing an icon and a name. When built with isSub true, each row also shows a
 * checkbox that writes the tag's choice. A tap on the icon or the name opens SubTypeListActivity
 * when the tag has sub-tags and AuthorTypeListActivity otherwise, passing the tag as the "tag"
 * extra.
 */
package com.dormetro.reader.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorTypeListActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.Tag;

public class TagListAdapter extends BaseListAdapter<Tag> {
	private Context ctx;

	/**
	 * Fixed at construction. It decides both whether the checkbox is shown and whether it is
	 * bound, so every recycled row matches.
	 */
	private boolean isSub;

	public TagListAdapter(Context ctx,boolean isSub) {
		super(ctx);
		this.ctx = ctx;
		this.isSub = isSub;
	}

	/**
	 * Create list item structure
	 */
	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		View contentView = View.inflate(ctx,R.layout.item_tag_list, null);

		viewHolder.iconIV = (AsyncImageView) contentView.findViewById(R.id.tag_icon_iv);

		viewHolder.nameTV = (TextView) contentView.findViewById(R.id.tag_name_tv);
		viewHolder.lineV = contentView.findViewById(R.id.setting_devide_line);
		viewHolder.subscribeTagCB = (CheckBox) contentView.findViewById(R.id.subscribe_tag_cb);
		// The checkbox is only made visible here; without isSub it keeps the visibility set in the
		// layout.
		if(isSub){
			viewHolder.subscribeTagCB.setVisibility(View.VISIBLE);
		}
		contentView.setTag(viewHolder);
		return contentView;
	}

	static class ViewHolder {
		AsyncImageView iconIV;

		TextView nameTV;
		CheckBox subscribeTagCB;
		View lineV;
	}

	/**
	 * Bind data to view
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	protected void freshConvertView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final Tag tag = getItem(position);

		ThemeSettingHelper.setTextViewColor(ctx, viewHolder.nameTV, R.color.discover_item_text);
		ThemeSettingHelper.setViewBackgroudColor(ctx, viewHolder.lineV, R.color.list_devider);

		viewHolder.nameTV.setText(tag.getName());
		// The icon loads asynchronously, and the row shows transparent until it arrives.
		viewHolder.iconIV.setAsyncCacheImage(tag.getIcon(), R.color.transparent);
		
		if(isSub){
			// The listener is replaced before setChecked, so the previous tag's listener never
			// receives this tag's state. The new listener only writes the tag's own value back.
			viewHolder.subscribeTagCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					tag.setChoice(isChecked);
				}
			});
			// A reused row shows the bound tag's choice, not the previous tag's.
			viewHolder.subscribeTagCB.setChecked(tag.isChoice());
		}

		// One listener serves both the icon and the name. Taps elsewhere in the row are not
		// handled here.
		View.OnClickListener onClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A non-empty sub-tag list leads to the sub-type screen. A null or empty list goes
				// straight to the author list.
				if(tag.getSubTags() != null && tag.getSubTags().size() > 0){
					Intent subIntent = new Intent(ctx,SubTypeListActivity.class);
					subIntent.putExtra("tag", tag);
					ctx.startActivity(subIntent);
				}else{
					Intent intent = new Intent(ctx,AuthorTypeListActivity.class);
					intent.putExtra("tag", tag);
					ctx.startActivity(intent);
				}
			}
			
		};
		viewHolder.iconIV.setOnClickListener(onClickListener);
		viewHolder.nameTV.setOnClickListener(onClickListener);

	}
}
