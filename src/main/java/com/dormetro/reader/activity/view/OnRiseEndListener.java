/*
 * Declares the single, argument-free callback a counting view makes at its end.
 */
package com.dormetro.reader.activity.view;

/**
 * Told when a RiseNumberTextView has finished counting up.
 */
public interface OnRiseEndListener {
    void onEndFinish();
}
