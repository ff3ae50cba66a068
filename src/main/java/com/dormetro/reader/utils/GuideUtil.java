/*
 * Shows a popup of fixed text just above an anchor view, placed from the anchor's on-screen
 * coordinates. The popup is focusable and closes on outside touches.
 */
package com.dormetro.reader.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetro.reader.R;

public class GuideUtil {

    public static void showPopUp(Activity activity, View v) {
        LinearLayout mLayout = new LinearLayout(activity);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setBackgroundResource(R.color.trans_one);
        TextView mTextView = new TextView(activity);
        mTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTextView.setText("I'm a pop -----------------------------!");
        mTextView.setBackgroundResource(R.color.trans_one);
        // The popup's content is only the text view, in a window fixed at 300 by 200 pixels.
        PopupWindow popupWindow = new PopupWindow(mTextView,
                300, 200);
        popupWindow.setFocusable(true);
        // Outside touches close the popup only when a background drawable is also set, hence the
        // empty bitmap below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Subtracting the popup height puts its bottom edge on the anchor's top; an anchor at (40,
        // 900) places the popup at (40, 700).
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
    }
}
