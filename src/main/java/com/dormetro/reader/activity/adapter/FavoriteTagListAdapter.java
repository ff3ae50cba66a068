/*
 * Lists favorite tags by name and passes a tapped row's Tag to the OnClickFavoriteTagListener
 * given at construction. If that listener is null, taps do nothing.
 */
package com.dormetro.reader.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.Tag;

public class FavoriteTagListAdapter extends BaseListAdapter<Tag> {

    private Context ctx;
    private OnClickFavoriteTagListener onClickFavoriteTagListener;

    public FavoriteTagListAdapter(Context context, OnClickFavoriteTagListener onClickFavoriteTagListener) {
        super(context);
        this.ctx = context;
        this.onClickFavoriteTagListener = onClickFavoriteTagListener;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View contentView = View.inflate(ctx, R.layout.item_favorite_tag_list, null);
        viewHolder.nameTV = (TextView) contentView.findViewById(R.id.favorite_tag_name_tv);
        viewHolder.itemRL = (RelativeLayout) contentView.findViewById(R.id.favorite_tag_item_rl);
        contentView.setTag(viewHolder);
        return contentView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final Tag tag = getItem(position);
        viewHolder.nameTV.setText(tag.getName());

        // Reset on each bind so the captured tag matches the item the row now shows.
        viewHolder.itemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, against the listener fixed in the constructor.
                if (null != onClickFavoriteTagListener) {
                    onClickFavoriteTagListener.onClickItem(tag);
                }
            }
        });
    }

    /**
     * Implemented by the owner to react to a tap; onClickItem gets the Tag of the tapped row, the
     * same instance getItem returned for it.
     */
    public interface OnClickFavoriteTagListener {
        void onClickItem(Tag tag);
    }


    /**
     * Built in createConvertView and read back from the view's tag in freshConvertView.
     */
    static class ViewHolder {
        TextView nameTV;
        RelativeLayout itemRL;
    }


}
