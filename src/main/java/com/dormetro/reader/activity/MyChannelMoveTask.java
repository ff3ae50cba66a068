/*
 * Works out where a moving channel lands, starts its flight, then removes the channel from the
 * grid it left. It is built with the tapped cell's window position and the channel's index in the
 * source adapter. The target grid must already hold the channel as its last, hidden child. The
 * second constructor lets OtherChannelMoveTask swap target and source.
 */
package com.dormetro.reader.activity;

import android.widget.GridView;
import android.widget.ImageView;

import com.dormetro.reader.activity.adapter.ChannelAdapter;
import com.dormetro.reader.bean.ChannelItem;

/**
 * Runs once a channel tapped in the user's grid has its hidden cell at the end of the other grid:
 * flies the tapped cell's image there and takes the channel out of the user's grid.
 */
class MyChannelMoveTask implements Runnable {
    private final ChannelActivity activity;
    private final ImageView moveImage;
    private final int[] start;
    private final ChannelItem channel;
    private final int position;
    private final GridView target;
    private final ChannelAdapter source;

    MyChannelMoveTask(ChannelActivity activity, ImageView moveImage, int[] start, ChannelItem channel, int position) {
        this(activity, moveImage, start, channel, position, activity.otherChannelGrid, activity.myChannelAdapter);
    }

    MyChannelMoveTask(ChannelActivity activity, ImageView moveImage, int[] start, ChannelItem channel, int position,
            GridView target, ChannelAdapter source) {
        this.activity = activity;
        this.moveImage = moveImage;
        this.start = start;
        this.channel = channel;
        this.position = position;
        this.target = target;
        this.source = source;
    }

    @Override
    public void run() {
        int[] end = new int[2];
        // The end point is the window position of the target grid's last child, so that child must
        // exist when run() is called.
        target.getChildAt(target.getChildCount() - 1).getLocationInWindow(end);
        activity.animateItemMove(moveImage, start, end, channel, target);
        // Removal goes by the channel at the stored position, so the source list must not have
        // shifted between the tap and this run.
        source.remove(source.getChannel(position));
    }
}
