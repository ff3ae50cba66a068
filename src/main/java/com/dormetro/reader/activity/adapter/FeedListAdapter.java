/*
 * Binds Feed items to list rows that show an icon, a title, and a line with the author and a
 * friendly post time. Read state picks the title color. Every themed color or background is
 * reapplied on each bind so recycled rows follow the current theme. The icon placeholder depends
 * on whether a theme package is active.
 */
package com.dormetro.reader.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.utils.TimeUtils;

@SuppressLint("ResourceAsColor")
public class FeedListAdapter extends BaseListAdapter<Feed> {
    private Context ctx;

    public FeedListAdapter(Context context) {
        super(context);
        this.ctx = context;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View convertView = View.inflate(ctx, R.layout.item_feed_list, null);
        holder.userPic = (AsyncImageView) convertView
                .findViewById(R.id.user_head_imageview);
        holder.feedTitle = (TextView) convertView.findViewById(R.id.feed_title);
        holder.feedTag = (TextView) convertView.findViewById(R.id.feed_tag);
        holder.feedDesc = (TextView) convertView.findViewById(R.id.feed_desc);
        // The description view is hidden when the row is made, and freshConvertView never shows
        // it.
        holder.feedDesc.setVisibility(View.GONE);
        holder.lineV = convertView.findViewById(R.id.author_item_line);
        convertView.setTag(holder);
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Feed feed = getItem(position);
        // getReaded() == 1 gives feed_text_2, the same color as the author and time line; any
        // other value gives feed_text_1.
        if (feed.getReaded() == 1) {
            ThemeSettingHelper.setTextViewColor(ctx, holder.feedTitle, R.color.feed_text_2);

        } else {
            ThemeSettingHelper.setTextViewColor(ctx, holder.feedTitle, R.color.feed_text_1);
        }

        // The icon's background drawable is reapplied from the theme, apart from the placeholder
        // passed to the image load below.
        ThemeSettingHelper.setViewBackgroud(ctx, holder.userPic, R.drawable.feed_item_picture_bg);

        ThemeSettingHelper.setTextViewColor(ctx, holder.feedTag, R.color.feed_text_2);

        ThemeSettingHelper.setViewBackgroudColor(ctx, holder.lineV, R.color.list_devider);


        // The title is trimmed; a null title clears the reused row's text.
        if (feed.getT() != null) {
            holder.feedTitle.setText(feed.getT().trim());
        } else {
            holder.feedTitle.setText("");
        }

        // nickname & posttime
        holder.feedTag.setText((feed.getAn() == null ? "" : feed.getAn() + ".") + TimeUtils.friendlyTime(TimeUtils.gmtToLocaltime(feed.getPtime())));

        // equals is called on the returned name, so it must not be null; an empty name picks the
        // day placeholder, any other name the night one.
        if (ReaderApplication.INSTANCE.getmThemePackageName().equals("")) {// 白天模式
            holder.userPic.setAsyncCacheImage(feed.getIcon(), R.drawable.feed_item_picture_bg);
        } else {// 暗黑模式
            holder.userPic.setAsyncCacheImage(feed.getIcon(), R.drawable.feed_item_picture_bg_night);
        }

        // Set on every bind so animated icons show their first frame only.
        holder.userPic.setGifShowFirstFrame(true);
    }

    static class ViewHolder {

        View lineV;
        AsyncImageView userPic;
        TextView feedTitle;

        TextView feedTag;

        TextView feedDesc;
    }
}
