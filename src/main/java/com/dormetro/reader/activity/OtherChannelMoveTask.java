/*
 * Reuses MyChannelMoveTask's run unchanged, with myChannelGrid as the landing grid and
 * otherChannelAdapter as the list the channel leaves.
 */
package com.dormetro.reader.activity;

import android.widget.ImageView;

import com.dormetro.reader.bean.ChannelItem;

/** MyChannelMoveTask the other way: a channel tapped in the other grid flies into the user's grid. */
class OtherChannelMoveTask extends MyChannelMoveTask {

    OtherChannelMoveTask(ChannelActivity activity, ImageView moveImage, int[] start, ChannelItem channel, int position) {
        super(activity, moveImage, start, channel, position, activity.myChannelGrid, activity.otherChannelAdapter);
    }
}
