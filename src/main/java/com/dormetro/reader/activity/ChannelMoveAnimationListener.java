/*
 * Blocks taps in ChannelActivity while a moving channel's image animates. It raises
 * activity.isEditing on start and lowers it on end, after removing the animated view and its layer
 * and making the target adapter show its hidden last cell.
 */
package com.dormetro.reader.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;

import com.dormetro.reader.activity.adapter.ChannelAdapter;

/**
 * Follows a channel's flight between ChannelActivity's grids: taps are ignored while it flies; at
 * its end the flying image and its layer go and the channel's new cell shows.
 */
class ChannelMoveAnimationListener implements Animation.AnimationListener {
    private final ChannelActivity activity;
    private final ViewGroup layer;
    private final View child;
    private final GridView target;

    ChannelMoveAnimationListener(ChannelActivity activity, ViewGroup layer, View child, GridView target) {
        this.activity = activity;
        this.layer = layer;
        this.child = child;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.isEditing = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The child leaves the layer first, then the layer leaves its parent; the layer's parent
        // is read while the layer is still attached.
        layer.removeView(child);
        ((ViewGroup) layer.getParent()).removeView(layer);
        ((ChannelAdapter) target.getAdapter()).setVisible(true);
        activity.isEditing = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
