/*
 * Hosts two child fragments in the R.id.fragment container: a TagsFragment at index 0 and a
 * SubscribeFragment at index 1. getFragment creates each one lazily and caches it, and
 * switchFragment adds a fragment the first time it is shown, later only hiding and showing, while
 * tracking the visible one in currentFragment. initData shows index 0. The right navigation button
 * opens a popup radio menu whose preselection follows menuMode, with changes handled by
 * MenuCheckListener. onDestroy drops both cached children and clears the base Fragment's child
 * manager field through reflection.
 */
package com.dormetro.reader.activity.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseTitleFragment;

import java.lang.reflect.Field;

public class ReaderHome extends BaseTitleFragment {

    private Fragment subscribeFragment;
    private Fragment tagsFragment;
    /**
     * A value of 0 preselects the single-mode radio button in showPopup, and any other value
     * preselects the items button; this class only reads it.
     */
    int menuMode = 0;
    /**
     * The child fragment currently shown; switchFragment compares against it and updates it before
     * committing.
     */
    Fragment currentFragment;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_reader, group, false);
    }

    @Override
    public void initView() {
        LogUtil.i("ReadHome", "initView");
        ReaderApplication.INSTANCE.addFragment(this);
        setTitle(R.string.reader_title);
        // The night icon is set first; applyTheme below may swap it through onDefaultTheme or
        // onNightTheme.
        setLeftDrawable(R.drawable.btn_left_menu_icon_selector_night);
        setRightDrawable(R.drawable.search_icon);

        applyTheme();
    }

    @Override
    protected void onRightClick() {
        // The popup is anchored under the right navigation view, so it drops down from the button
        // that was tapped.
        showPopup(getNavigationBar().findViewById(R.id.nav_right_tv));
    }

    @Override
    public void initData() {
        // On the first call currentFragment is null, so switchFragment takes the add-only branch
        // with nothing to hide.
        switchFragment(currentFragment, getFragment(0));
    }

    final void switchFragment(Fragment src, Fragment dst) {
        // Switching to the fragment already shown does nothing and starts no transaction.
        if (currentFragment == dst) {
            return;
        }
        currentFragment = dst;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The first switch to a fragment adds it to the container; later switches only hide and
        // show, so each child keeps its views and state.
        if (!dst.isAdded()) {
            if (src != null) {
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state, at the cost of losing the switch if the activity is restored.
                fragmentTransaction.hide(src).add(R.id.fragment, dst).commitAllowingStateLoss();
            } else {
                fragmentTransaction.add(R.id.fragment, dst).commitAllowingStateLoss();
            }
        } else {
            fragmentTransaction.hide(src).show(dst).commitAllowingStateLoss();
        }
    }

    /**
     * Returns the cached child for index 0 or 1, creating and storing it on first use. Any other
     * index returns null.
     */
    final Fragment getFragment(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                if (tagsFragment == null) {
                    fragment = new TagsFragment();
                } else {
                    fragment = tagsFragment;
                }
                tagsFragment = fragment;
                break;
            case 1:
                if (subscribeFragment == null) {
                    fragment = new SubscribeFragment();
                } else {
                    fragment = subscribeFragment;
                }
                subscribeFragment = fragment;
                break;
        }
        return fragment;
    }

    public void showPopup(View parent) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.menu_single_mode_radiogroup, null);
        RadioGroup menuGroup = (RadioGroup) view.findViewById(R.id.menu_radiogroup);
        if (menuMode == 0) {
            menuGroup.check(R.id.single_menu_single);
        } else {
            menuGroup.check(R.id.items_menu_single);
        }
        // The popup holds the radio-group layout, and its size is 120 by 90 converted through
        // AndroidUtils.dip2px, with 10 added to each dimension.
        PopupWindow popupWindow = new PopupWindow(parent.getContext());
        popupWindow.setFocusable(true);
        // A background drawable is set along with outside-touchable so that touches outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(AndroidUtils.dip2px(getActivity(), 120) + 10);
        popupWindow.setHeight(AndroidUtils.dip2px(getActivity(), 90) + 10);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(parent, 0, 11);
        // The listener is attached after check() above, so the initial preselection does not fire
        // it.
        menuGroup.setOnCheckedChangeListener(new MenuCheckListener(this, popupWindow));
    }

    @Override
    protected void onLeftCLick() {
        MainActivity.mMenuDrawer.toggleMenu();
    }

    @Override
    public void onDefaultTheme() {
        setLeftDrawable(R.drawable.btn_left_menu_icon_selector);
        setRightDrawable(R.drawable.search_icon);
    }

    @Override
    public void onNightTheme() {
        setLeftDrawable(R.drawable.btn_left_menu_icon_selector_night);
        setRightDrawable(R.drawable.search_icon_night);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so that a later initData creates fresh child fragments.
        tagsFragment = null;
        subscribeFragment = null;
        LogUtil.i("ReadHome", "onDestroy");
        // Reset the support library's private child fragment manager via reflection
        try {
            // The base Fragment's private field is looked up by name. If it cannot be found or
            // set, the exception is only printed and destruction continues.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.i("ReadHome", "onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("ReadHome", "onStop");
    }
}
