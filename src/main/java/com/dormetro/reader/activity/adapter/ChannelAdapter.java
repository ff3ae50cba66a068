/*
 * Backs a channel grid in ChannelActivity. It holds the channels in order and hides the newest
 * cell while a move animation runs toward it. listChanged records whether add, remove or move ever
 * touched the list; it is never reset, so it tells whether the channels changed since this adapter
 * was built.
 */
package com.dormetro.reader.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.ChannelItem;

import java.util.ArrayList;

/**
 * The cells of the user's channels in ChannelActivity. A channel added while the adapter is set
 * invisible keeps its cell hidden until setVisible(true), when its move animation has ended.
 */
public class ChannelAdapter extends BaseListAdapter<ChannelItem> {
    private Context ctx;
    private boolean visible = true;
    private boolean listChanged = false;

    public ChannelAdapter(Context context, ArrayList<ChannelItem> channels) {
        super(context);
        this.ctx = context;
        appendData(channels);
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        return View.inflate(ctx, R.layout.channel_item, null);
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ((TextView) convertView.findViewById(R.id.item_text)).setText(getItem(position).getName());
        // Only the last cell, the one just added, waits for its animation.
        convertView.setVisibility(!visible && position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    public ChannelItem getChannel(int position) {
        return getItem(position);
    }

    /**
     * All cells are refreshed, so the hidden last cell reappears once visibility is set back to
     * true.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyDataSetChanged();
    }

    public void addItem(ChannelItem channel) {
        listChanged = true;
        appendData(channel);
    }

    @Override
    public void remove(ChannelItem channel) {
        listChanged = true;
        super.remove(channel);
    }

    /** Puts the channel at from in the place of the one at to, the others closing up. */
    public void move(int from, int to) {
        listChanged = true;
        // For example, [A,B,C,D] with move(0,2): removing A gives [B,C,D], and inserting at 2
        // gives [B,C,A,D]. from must be below the size, and to is applied after the removal, so it
        // can be at most size - 1.
        getList().add(to, getList().remove(from));
        notifyDataSetChanged();
    }

    /** Whether a channel was added, removed or moved since the screen opened. */
    public boolean isListChanged() {
        return listChanged;
    }
}
