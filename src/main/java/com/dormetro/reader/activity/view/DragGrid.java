/*
 * A long press records the pressed position and stops the parent from intercepting. On the next
 * ACTION_UP the grid finds the cell under the finger and asks its ChannelAdapter to move the item
 * there. Up or cancel always clears the recorded position, and every event still reaches the
 * grid's own handling.
 */
package com.dormetro.reader.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.dormetro.reader.activity.adapter.ChannelAdapter;

/**
 * The user's channels, shown whole inside a scrolling parent. A long press takes a cell; letting
 * go over another cell moves the taken channel to that place.
 */
public class DragGrid extends OtherGridView implements AdapterView.OnItemLongClickListener {
    /**
     * This is INVALID_POSITION while no drag is under way.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        dragPosition = position;
        // The scrolling parent would otherwise take the finger's moves.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            // A drop outside every cell, or on the taken cell itself, moves nothing.
            if (dropPosition != INVALID_POSITION && dropPosition != dragPosition) {
                ((ChannelAdapter) getAdapter()).move(dragPosition, dropPosition);
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
        }
        return super.onTouchEvent(ev);
    }
}
