/*
 * Binds Tag rows in a recommendation list. Each row shows the tag name, a subscribe checkbox and
 * the authors of up to two sub-tags, and a tap on the row opens AuthorTypeListActivity with the
 * tag. Checkbox state lives in a boolean array indexed by row position, which appendData grows.
 * Each checkbox change writes that array and the tag's choice, then tells the callback so the
 * owning screen can react. Theme colours and backgrounds are reapplied on every bind.
 */
package com.dormetro.reader.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorTypeListActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.Tag;

import java.util.Arrays;
import java.util.List;

public class RecommendTagListAdapter extends BaseListAdapter<Tag> {

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        LinearLayout itemLL;

        View topLineV;
        RelativeLayout topRL;

        RelativeLayout oneRL;

        RelativeLayout twoRL;

        TextView nameTV;

        CheckBox subscribeTagCB;

        ImageView oneIV;
        TextView oneTV;

        ImageView twoIV;
        TextView twoTV;

        View lineV;
    }

    private Context ctx;

    /**
     * One flag per row position. appendData must size it before any row binds, since
     * freshConvertView indexes it with the row position.
     */
    private boolean[] checks;

    private SubTypeListActivity.OnSubscribeChoiceChangeCallback callback;

    public RecommendTagListAdapter(Context ctx, SubTypeListActivity.OnSubscribeChoiceChangeCallback callback) {
        super(ctx);
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // Passing the parent with false applies the parent's layout params without attaching the
        // view; the ListView attaches it itself.
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.item_recommend_tag_list, parent, false);

        viewHolder.itemLL = (LinearLayout) contentView.findViewById(R.id.recommend_item_root_ll);

        viewHolder.topLineV = contentView.findViewById(R.id.recommend_item_top_line_v);
        viewHolder.topRL = (RelativeLayout) contentView.findViewById(R.id.recommend_item_top_rl);

        viewHolder.oneRL = (RelativeLayout) contentView.findViewById(R.id.recommend_item_sub_one_rl);
        viewHolder.twoRL = (RelativeLayout) contentView.findViewById(R.id.recommend_item_sub_two_rl);

        viewHolder.nameTV = (TextView) contentView.findViewById(R.id.recommend_item_name_tv);
        viewHolder.subscribeTagCB = (CheckBox) contentView.findViewById(R.id.subscribe_tag_cb);

        viewHolder.oneIV = (ImageView) contentView.findViewById(R.id.recommend_item_sub_one_icon_iv);
        viewHolder.oneTV = (TextView) contentView.findViewById(R.id.recommend_item__sub_one_author_tv);
        viewHolder.twoIV = (ImageView) contentView.findViewById(R.id.recommend_item_sub_two_icon_iv);
        viewHolder.twoTV = (TextView) contentView.findViewById(R.id.recommend_item__sub_two_author_tv);

        viewHolder.lineV = contentView.findViewById(R.id.setting_devide_line);
        contentView.setTag(viewHolder);
        return contentView;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void freshConvertView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final Tag tag = getItem(position);
        LogUtil.i("recommendTagAdatper1","tag check:" + tag.isChoice() + " | tag hashcode:" + tag.hashCode());
        // Reset first because a recycled view may have been row 0. Only the first row shows the
        // top line, and INVISIBLE keeps its space in the other rows.
        viewHolder.topLineV.setVisibility(View.INVISIBLE);
        if(position == 0){
            viewHolder.topLineV.setVisibility(View.VISIBLE);
        }
        
        viewHolder.nameTV.setText(tag.getName());

        // The listener is replaced before setChecked. Otherwise the previous row's listener, which
        // holds the old position, would receive this row's state and overwrite the old entry. With
        // the new listener in place, a state change only writes checks[position] back to itself,
        // syncs the tag's choice and notifies the callback.
        viewHolder.subscribeTagCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checks[position] = isChecked;
                tag.setChoice(checks[position]);
                callback.onSubscribeChoiceChange();
                LogUtil.i("recommendTagAdatper2","tag check:" + tag.isChoice() + " | tag hashcode:" + tag.hashCode());
            }
        });

        viewHolder.subscribeTagCB.setChecked(checks[position]);


        viewHolder.itemLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent subIntent = new Intent(ctx, AuthorTypeListActivity.class);
                subIntent.putExtra("tag", tag);
                subIntent.putExtra("isShowTagIcon",true);
                ctx.startActivity(subIntent);
            }
        });

        // Cleared so a recycled row does not keep the previous tag's authors when this tag has
        // fewer than two sub-tags.
        viewHolder.oneTV.setText("");
        viewHolder.twoTV.setText("");
        List<Tag> subTags = tag.getSubTags();
        if(subTags != null && subTags.size() > 0){

            Tag subOneTag = subTags.get(0);

            LogUtil.i("recommend tag list adapter","authors:" + subOneTag.getAuthors());
            // The authors are comma-separated, so "A,B" becomes "A B". getAuthors must not return
            // null here.
            String authorStr1 = subOneTag.getAuthors().replaceAll(",", " ");
            viewHolder.oneTV.setText(authorStr1);

            // The second author line is filled only when a second sub-tag exists; otherwise it
            // keeps the empty text set above.
            if(subTags.size() >= 2){
                Tag subTwoTag = subTags.get(1);

                String authorStr2 = subTwoTag.getAuthors().replaceAll(",", " ");
                viewHolder.twoTV.setText(authorStr2);
            }

        }

        // Reapplied on every bind so recycled rows follow the current theme.
        ThemeSettingHelper.setTextViewColor(ctx, viewHolder.nameTV, R.color.discover_item_text);
        ThemeSettingHelper.setTextViewColor(ctx, viewHolder.oneTV, R.color.feed_text_3);
        ThemeSettingHelper.setTextViewColor(ctx, viewHolder.twoTV, R.color.feed_text_3);

        ThemeSettingHelper.setViewBackgroud(ctx, viewHolder.itemLL, R.drawable.shape_recommend_item_border);
        ThemeSettingHelper.setViewBackgroudColor(ctx, viewHolder.topRL, R.color.recommend_item_top_bg);
        ThemeSettingHelper.setViewBackgroudColor(ctx, viewHolder.lineV, R.color.list_devider);
        ThemeSettingHelper.setViewBackgroudColor(ctx, viewHolder.topLineV, R.color.list_devider);
    }

    @Override
    public void appendData(List<Tag> data) {
        // super must run first so getCount already includes the new rows. For example, 10 rows
        // plus 5 appended grows the array to 15, and indices 10 to 14 start false.
        super.appendData(data);
        // Grown to cover every row; earlier rows keep their choices and new rows start unchecked.
        checks = checks == null ? new boolean[getCount()] : Arrays.copyOf(checks, getCount());
    }
}
