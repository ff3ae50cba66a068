/*
 * Reacts to a choice in ReaderHome's mode popup: it writes the mode into home.menuMode, swaps from
 * the fragment now shown to that mode's fragment through home.switchFragment, and closes the
 * popup.
 */
package com.dormetro.reader.activity.fragment;

import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.dormetro.reader.R;

/**
 * ReaderHome's mode menu: the single item shows the tags fragment, the items item the subscribe
 * fragment; either choice closes the popup.
 */
class MenuCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final ReaderHome home;
    private final PopupWindow popupWindow;

    MenuCheckListener(ReaderHome home, PopupWindow popupWindow) {
        this.home = home;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.single_menu_single) {
            home.menuMode = 0;
            home.switchFragment(home.currentFragment, home.getFragment(0));
        } else if (checkedId == R.id.items_menu_single) {
            home.menuMode = 1;
            home.switchFragment(home.currentFragment, home.getFragment(1));
        }
        // This runs for any checked id, so an id that matches neither item still closes the popup
        // and leaves the mode unchanged.
        popupWindow.dismiss();
    }
}
