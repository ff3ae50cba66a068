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

import com.libs.utils.Logger;
import com.libs.utils.NetworkUtils;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseTitleFragment;

import java.lang.reflect.Field;

/**
 * Hosts the tags and subscribe child fragments and switches between them in R.id.fragment.
 */
public class ReaderHome extends BaseTitleFragment {

    private Fragment subscribeFragment;
    private Fragment tagsFragment;
    /**
     * 0 checks the single-mode item when the popup opens; any other value checks the items-mode
     * item.
     */
    int menuMode = 0;
    Fragment currentFragment;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_reader, group, false);
    }

    @Override
    public void initView() {
        Logger.info("ReadHome", "initView");
        ReaderApplication.instance.register(this);
        setTitleText(R.string.main_tag);
        setLeftButtonImage(R.drawable.ic_tag_login_select);
        showBackButton(false);
        setRightButtonImage(R.drawable.title_search);

        applyTheme();
    }

    @Override
    protected void onTitleClick(View view) {
        showPopup(view);
    }

    @Override
    public void loadData() {
        switchFragment(currentFragment, getFragment(0));
    }

    final void switchFragment(Fragment src, Fragment dst) {
        // Switching to the fragment already shown does nothing.
        if (currentFragment == dst) {
            return;
        }
        currentFragment = dst;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Hide and show keep both fragments and their state alive instead of replacing one with
        // the other.
        if (!dst.isAdded()) {
            if (src != null) {
                // commitAllowingStateLoss lets the switch run after state is saved, at the cost of
                // it being lost on restore.
                fragmentTransaction.hide(src).add(R.id.fragment, dst).commitAllowingStateLoss();
            } else {
                fragmentTransaction.add(R.id.fragment, dst).commitAllowingStateLoss();
            }
        } else {
            fragmentTransaction.hide(src).show(dst).commitAllowingStateLoss();
        }
    }

    /**
     * 0 gives the tags fragment and 1 the subscribe fragment, each made once and cached; any other
     * index returns null.
     */
    final Fragment getFragment(int i) {
        Fragment subscribeFragment2 = null;
        switch (i) {
            case 0:
                if (tagsFragment == null) {
                    subscribeFragment2 = new TagsFragment();
                } else {
                    subscribeFragment2 = tagsFragment;
                }
                tagsFragment = subscribeFragment2;
                break;
            case 1:
                if (subscribeFragment == null) {
                    subscribeFragment2 = new SubscribeFragment();
                } else {
                    subscribeFragment2 = subscribeFragment;
                }
                subscribeFragment = subscribeFragment2;
                break;
        }
        return subscribeFragment2;
    }

    public void showPopup(View parent) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.menu_single_mode_radiogroup, null);
        RadioGroup menuGroup = (RadioGroup) view.findViewById(R.id.menu_radiogroup);
        if (menuMode == 0) {
            menuGroup.check(R.id.single_menu_single);
        } else {
            menuGroup.check(R.id.items_menu_single);
        }
        PopupWindow popupWindow = new PopupWindow(parent.getContext());
        popupWindow.setFocusable(true);
        // A background drawable is set so outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 120 by 90 dp, plus 10 px on each side.
        popupWindow.setWidth(NetworkUtils.dpToPx(getActivity(), 120) + 10);
        popupWindow.setHeight(NetworkUtils.dpToPx(getActivity(), 90) + 10);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(parent, 0, 11);
        // The listener gets the popup window along with this fragment.
        menuGroup.setOnCheckedChangeListener(new MenuCheckListener(this, popupWindow));
    }

    @Override
    protected void openMainMenu() {
        MainActivity.instance.openMenu();
    }

    @Override
    public void onDayMode() {
        setLeftButtonImage(R.drawable.ic_tag_login);
        setRightButtonImage(R.drawable.title_search);
    }

    @Override
    public void onNightMode() {
        setLeftButtonImage(R.drawable.ic_tag_login_select);
        setRightButtonImage(R.drawable.title_search_day);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so that a later loadData creates fresh child fragments.
        tagsFragment = null;
        subscribeFragment = null;
        Logger.info("ReadHome", "onDestroy");
        // Reset the support library's private child fragment manager via reflection
        try {
            // Cleared so a later attach builds a new child manager rather than reusing the
            // destroyed one; the field is private, so a lookup failure is only printed.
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
        Logger.info("ReadHome", "onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ReadHome", "onStop");
    }
}
