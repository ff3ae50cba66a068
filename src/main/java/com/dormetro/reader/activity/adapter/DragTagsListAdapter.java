/*
 * Supplies rows for a list of tags to be reordered by dragging; each row shows a tag's name over
 * themed background and text colors. It extends ArrayAdapter directly and does its own view
 * creation and reuse in getView.
 */
package com.dormetro.reader.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.bean.Tag;

import java.util.List;

public  class DragTagsListAdapter extends ArrayAdapter<Tag> {
    private Context ctx;
    private List<Tag> tagList;

    public DragTagsListAdapter(Context context, List<Tag> tagList) {
        // Resource id 0 is passed because getView is overridden and inflates its own layout.
        super(context, 0, tagList);
        this.ctx = context;
        this.tagList = tagList;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView gets a fresh layout and holder; otherwise the holder stored in its
        // tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.item_drag_list_handle_right, null);

            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.drag_tag_name_tv);
            viewHolder.item_drag_list_root_rl = (RelativeLayout) convertView.findViewById(R.id.item_drag_list_root_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Tag tag = getItem(position);
        viewHolder.nameTV.setText(tag.getName());

        // Colors are set on every call, so reused rows pick up a theme change.
        ThemeSettingHelper.setViewBackgroudColor(ctx, viewHolder.item_drag_list_root_rl, R.color.app_bg);
        ThemeSettingHelper.setTextViewColor(ctx, viewHolder.nameTV, R.color.feed_text_1);

        return convertView;
    }

    public interface OnAuthorItemClickListener {
    }

    static class ViewHolder {
        RelativeLayout item_drag_list_root_rl;
        TextView nameTV;
    }

}
