/*
 * Drives the slide-out navigation menu. It inflates the menu layout, sends every row to one click
 * handler, and passes row choices to the hosting MainActivity as integer positions through
 * onMenuItemClick. The user's header image and nickname come from SettingManager, and the
 * night-mode checkbox mirrors SettingManager's stored theme flag. Toggling the theme flips that
 * flag, updates the application's theme package suffix, redraws the header background and posts
 * the new choice to the server. Views are bound only once onActivityCreated runs, so
 * updateUserInfo must not be called before that.
 */
package com.dormetro.reader.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidex.widget.RoundAsyncImageView;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.ProfileActivity;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.OfflineManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.service.OfflineService;
import com.dormetro.reader.network.Url;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Positions passed to onMenuItemClick. The theme row sends SETTING_INDEX + 1, which is 4, one
     * past these four entries.
     */
    private static final int READER_INDEX = 0;
    private static final int SUBCRIME_INDEX = 1;
    private static final int DISCOVER_INDEX = 2;
    private static final int SETTING_INDEX = 3;
    /**
     * Stays null when the host is not a MainActivity, and then every click that forwards a
     * position is dropped.
     */
    private MainActivity mActivity;
    private RoundAsyncImageView headerIV;
    private TextView nameTV;
    private LinearLayout hasSigninLL;

    private RelativeLayout subcrime;//订阅
    private RelativeLayout reader;//阅读
    private RelativeLayout discover;//发现
    private RelativeLayout setting;//设置
    private RelativeLayout offline_layout;//离线下载
    private CheckBox offline_cb;
    private LinearLayout noSigninLL;
    private RelativeLayout theme_setting;//夜间模式
    private CheckBox theme_cb;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_left_menu, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment's view exists only after onCreateView has returned, so the getView lookups
        // happen here rather than in onAttach.
        initView();
    }

    public void initView() {

        hasSigninLL = (LinearLayout) getView().findViewById(R.id.has_sign_in_ll);
        headerIV = (RoundAsyncImageView) getView().findViewById(R.id.user_header_iv);
        nameTV = (TextView) getView().findViewById(R.id.username_tv);
        reader = (RelativeLayout) getView().findViewById(R.id.reader_layout);
        // Shows the reading row as selected when the menu is first built.
        reader.setSelected(true);
        subcrime = (RelativeLayout) getView().findViewById(R.id.subcrime_layout);
        discover = (RelativeLayout) getView().findViewById(R.id.discover_layout);
        setting = (RelativeLayout) getView().findViewById(R.id.setting_layout);
        offline_layout = (RelativeLayout) getView().findViewById(R.id.offline_btn);

        offline_cb = (CheckBox) getView().findViewById(R.id.offline_cb);
       // Both checkboxes are made non-clickable so taps reach their parent rows. The row's click
       // handler decides the new state, and the checkbox only displays it.
       offline_cb.setClickable(false);

        theme_setting = (RelativeLayout) getView().findViewById(R.id.theme_setting);
        theme_cb = (CheckBox) getView().findViewById(R.id.theme_cb);
        theme_cb.setClickable(false);

        theme_cb.setChecked(SettingManager.getInstance(getActivity()).isNightTheme());

        updateUserInfo();
        setListener();
    }

    private void setListener() {
        theme_setting.setOnClickListener(this);
        reader.setOnClickListener(this);
        subcrime.setOnClickListener(this);
        discover.setOnClickListener(this);
        setting.setOnClickListener(this);
        offline_layout.setOnClickListener(this);
        hasSigninLL.setOnClickListener(this);
    }

    /**
     * Refreshes the header image, its placeholder background and the nickname from stored
     * settings, and re-syncs the night-mode checkbox. It can be called again after initView, but
     * not before, because the views would still be null.
     */
    public void updateUserInfo() {
        headerIV.setAsyncCacheImage(SettingManager.getInstance(getActivity()).getSetting().USER_HEADER.getValue());
        ThemeSettingHelper.setViewBackgroud(getActivity(), headerIV, R.drawable.default_person);
        nameTV.setText(SettingManager.getInstance(getActivity()).getSetting().USER_NICK_NAME.getValue());
        theme_cb.setChecked(SettingManager.getInstance(getActivity()).isNightTheme());
    }

    /**
     * Forwards the position to the host on a new thread rather than the caller's thread. getView
     * is read when that thread runs.
     */
    public void clickItem(final int position) {
        new Thread() {

            @Override
            public void run() {
                if (mActivity != null) {
                    mActivity.onMenuItemClick(getView(), position);
                }
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.theme_setting:
                changeThemeSetting();
                if (mActivity != null) {
                    // Runs after the theme has been switched, so by the time the host receives
                    // position 4, SettingManager already holds the new value.
                    mActivity.onMenuItemClick(getView(), SETTING_INDEX + 1);
                }
                break;
            case R.id.has_sign_in_ll:
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing ProfileActivity on the
                // back stack instead of stacking a second copy.
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                profileIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Started through the activity, not the fragment, so the result for request code
                // 10 is delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(profileIntent, 10);
                break;
            case R.id.reader_layout:
                if (mActivity != null) {
                    mActivity.onMenuItemClick(getView(), READER_INDEX);
                }
                break;
            case R.id.subcrime_layout:
                if (mActivity != null) {
                    mActivity.onMenuItemClick(getView(), SUBCRIME_INDEX);
                }
                break;
            case R.id.discover_layout:
                if (mActivity != null) {
                    mActivity.onMenuItemClick(getView(), DISCOVER_INDEX);
                }
                break;
            case R.id.setting_layout:
                if (mActivity != null) {
                    mActivity.onMenuItemClick(getView(), SETTING_INDEX);
                }
                break;
            case R.id.offline_btn:
                // Works as a toggle based on the service's running flag at tap time: a running
                // offline download is paused, otherwise one is started.
                if (OfflineService.isOfflineRunning()) {
                    OfflineManager.getInstance(getActivity()).pauseOfflineService(getActivity());
                } else {
                    OfflineManager.getInstance(getActivity()).startOfflineService(getActivity());
                }
                break;
            default:
                break;

        }
    }

    /**
     * Flips the stored theme flag and mirrors it in the checkbox, the application's theme package
     * suffix ("" for day, "_night" for night) and the header background, then sends dayandnight as
     * 0 or 1. For example, with night mode on, a tap sets night to false and the suffix to "", and
     * posts dayandnight=0.
     */
    private void changeThemeSetting() {
        AjaxParams params = new AjaxParams();
        if (SettingManager.getInstance(getActivity()).isNightTheme()) {
            SettingManager.getInstance(getActivity()).setNightTheme(false);
            ReaderApplication.INSTANCE.setmThemePackageName("");
            params.put("dayandnight", "0");
        } else {
            SettingManager.getInstance(getActivity()).setNightTheme(true);
            ReaderApplication.INSTANCE.setmThemePackageName("_night");
            params.put("dayandnight", "1");
        }
        theme_cb.setChecked(SettingManager.getInstance(getActivity()).isNightTheme());
        // Re-applied after the suffix changes so the header background is set again under the new
        // theme.
        ThemeSettingHelper.setViewBackgroud(getActivity(), headerIV, R.drawable.default_person);
        // The local change is already complete, and nothing here waits on or checks this request's
        // result.
        HttpManager.getInstance(getActivity()).loadDataNoToast("post", Url.USER_SETTING, params, null, BaseResult.class);
    }

    /**
     * Contract the host implements. Positions are the index constants above, plus 4 from the theme
     * row.
     */
    public interface OnMenuClickListener {

        void onMenuItemClick(View v, int position);
    }


    /**
     * Returns true when the local store holds at least one tag for this query, and false for an
     * empty list.
     */
    private boolean checkOfflineContentExist() {
        List<Tag> tags = LocalDataManager.getInstance(getActivity()).queryUserTags("tag", 1);
        if (tags.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

}
