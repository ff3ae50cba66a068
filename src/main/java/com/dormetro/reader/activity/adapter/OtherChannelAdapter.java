/*
 * Adds nothing to ChannelAdapter; it gives the lower grid its own type with the same cells, hiding
 * and change tracking.
 */
package com.dormetro.reader.activity.adapter;

import android.content.Context;

import com.dormetro.reader.bean.ChannelItem;

import java.util.ArrayList;

/** The cells of the channels the user has not taken, in ChannelActivity's lower grid. */
public class OtherChannelAdapter extends ChannelAdapter {

    public OtherChannelAdapter(Context context, ArrayList<ChannelItem> channels) {
        super(context, channels);
    }
}
