/*
 * Extends the discover grid's cell binding with tap-to-choose in mode "0". Each tag's choice is
 * kept on the Tag itself, so it survives cell recycling and the callback can recount from the tag
 * list.
 */
package com.dormetro.reader.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.bean.Tag;

/**
 * Grid of recommended tags, in the discover grid's cells. In mode "0" a tap on a cell chooses or
 * unchooses its tag and tells the callback, a chosen cell showing on a red ground; in mode "1" the
 * cells act as the discover grid's.
 */
public class RecommendTagAdapter extends DiscoverTagListAdapter {
    private String mode;
    private SubTypeListActivity.OnSubscribeChoiceChangeCallback callback;

    public RecommendTagAdapter(Context ctx, String mode, SubTypeListActivity.OnSubscribeChoiceChangeCallback callback) {
        super(ctx);
        this.mode = mode;
        this.callback = callback;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        super.freshConvertView(position, convertView, parent);
        // Any mode but "0", null included, leaves the base cell untouched.
        if (!"0".equals(mode)) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final Tag tag = getItem(position);
        Context ctx = convertView.getContext();
        // Both colors are set on every bind, chosen or not, because a recycled cell still carries
        // the colors of its last tag.
        ThemeSettingHelper.setTextViewColor(ctx, viewHolder.nameTV, tag.isChoice() ? R.color.bg_white_1 : R.color.discover_item_text);
        ThemeSettingHelper.setViewBackgroudColor(ctx, viewHolder.itemLL, tag.isChoice() ? R.color.red_dark_color : R.color.transparent);
        // The listener is replaced on each bind, so it acts on this position's tag and not on the
        // tag the recycled view showed before.
        viewHolder.itemLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tag.setChoice(!tag.isChoice());
                // The flag flips before the refresh and the callback, so both see the new choice.
                notifyDataSetChanged();
                callback.onSubscribeChoiceChange();
            }
        });
    }
}
