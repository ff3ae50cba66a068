/*
 * Lists discovery tags, each row showing the tag's name and an icon loaded asynchronously with a
 * transparent placeholder. Tapping a row opens SubTypeListActivity when the tag has at least one
 * sub-tag, and AuthorTypeListActivity otherwise. Either way the Tag itself is passed under the
 * extra key "tag".
 */
package com.dormetro.reader.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorTypeListActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.Tag;

public class DiscoverTagListAdapter extends BaseListAdapter<Tag> {
    private Context ctx;

    public DiscoverTagListAdapter(Context context) {
        super(context);
        this.ctx = context;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View contentView = View.inflate(ctx, R.layout.item_discover_tag_list, null);
        viewHolder.itemLL = (LinearLayout) contentView.findViewById(R.id.discover_tag_item_root_ll);
        viewHolder.iconIV = (AsyncImageView) contentView.findViewById(R.id.discover_tag_icon_iv);
        viewHolder.nameTV = (TextView) contentView.findViewById(R.id.discover_tag_name_tv);
        contentView.setTag(viewHolder);
        return contentView;
    }

    @SuppressLint("ResourceAsColor") @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final Tag tag = getItem(position);
        // Text color is reapplied on every bind so a recycled row follows the current theme.
        ThemeSettingHelper.setTextViewColor(ctx, viewHolder.nameTV, R.color.discover_item_text);
        viewHolder.nameTV.setText(tag.getName());
        // R.color.transparent is what the row shows until the icon arrives.
        viewHolder.iconIV.setAsyncCacheImage(tag.getIcon(), R.color.transparent);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null sub-tag list and an empty one both lead to the author list.
                if (tag.getSubTags() != null && tag.getSubTags().size() > 0) {
                    Intent subIntent = new Intent(ctx, SubTypeListActivity.class);
                    // This putExtra overload needs Tag to be Serializable or Parcelable.
                    subIntent.putExtra("tag", tag);
                    ctx.startActivity(subIntent);
                } else {
                    Intent intent = new Intent(ctx, AuthorTypeListActivity.class);
                    intent.putExtra("tag", tag);
                    ctx.startActivity(intent);
                }
            }
        };
        // The listener captures this bind's tag, so a recycled row opens the item it was last
        // bound to.
        viewHolder.itemLL.setOnClickListener(onClickListener);
    }

    static class ViewHolder {
        LinearLayout itemLL;
        AsyncImageView iconIV;
        TextView nameTV;
    }

}
