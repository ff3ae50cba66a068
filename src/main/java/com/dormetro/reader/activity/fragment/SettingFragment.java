/*
 * Builds the settings screen: it shows the user's avatar and nickname, offline and push switches,
 * the font size label and the cache size, and sends each tap to a screen, dialog or background
 * task. initView looks up the views, fills them from stored settings and attaches listeners.
 * onResume and onHiddenChanged refresh the values that other screens can change. Switch changes
 * are saved through SettingManager and posted to Url.USER_SETTING, and the full set is posted
 * again when the fragment is hidden. applyTheme and the two theme callbacks recolour the layout
 * for the day or night theme.
 */
package com.dormetro.reader.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidex.widget.RoundAsyncImageView;
import com.ixintui.pushsdk.PushSdkApi;
import com.libs.eluleci.appintroduction.AppIntroduction;
import com.libs.eluleci.appintroduction.Step;
import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.AboutUsActivity;
import com.dormetro.reader.activity.CopyRightActivity;
import com.dormetro.reader.activity.FavoriteActivity;
import com.dormetro.reader.activity.FavoriteTagActivity;
import com.dormetro.reader.activity.FeedbackActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.OfflineContentActivity;
import com.dormetro.reader.activity.OfflineTimeActivity;
import com.dormetro.reader.activity.PrivateActivity;
import com.dormetro.reader.activity.ProfileActivity;
import com.dormetro.reader.activity.ShareAuthActivity;
import com.dormetro.reader.activity.TagsActivity;
import com.dormetro.reader.activity.helper.MineBarcodeDialogHelper;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.Constants;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseTitleFragment;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.utils.ActivityStartUtil;
import com.dormetro.reader.utils.DialogUtil;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

/**
 * Settings fragment reached from the main menu drawer; the title bar's left button opens and
 * closes that drawer.
 */
public class SettingFragment extends BaseTitleFragment {

    /**
     * Tag passed to LogUtil for every lifecycle and update log line in this class.
     */
    private String TAG = "SettingFragment";

    private RelativeLayout profileRL;
    private RelativeLayout setting_offline_content_rl;
    private TextView setting_offline_content_tv;
    private RelativeLayout setting_offline_time_rl;
    private RelativeLayout setting_share_app_rl;
    private RelativeLayout setting_clear_cache_rl;
    private RelativeLayout setting_check_update_rl;
    private RelativeLayout setting_feed_back_rl;
    private RelativeLayout setting_about_us_rl;
    /**
     * Created in onCheckUpdate and dismissed by updateListener when the update check reports back.
     */
    private ProgressDialog mProgressDialog;
    private RoundAsyncImageView headerIV;
    private TextView nicknameTV;
    private TextView setting_offline_time_tv;
    private CheckBox setting_wifi_offline_switch;
    /**
     * Label filled asynchronously by initCacheSize and blanked by deleteCache after a successful
     * clear.
     */
    private TextView cacheSizeTv;
    /**
     * Shows the name of the current font size; written in initView and again on every onResume.
     */
    private TextView font_setting_tv;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container (false), so the fragment
        // machinery adds it itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    /**
     * Runs once the layout exists: every lookup below uses getView(), so calling this earlier
     * would fail.
     */
    @Override
    public void initView() {

        ReaderApplication.INSTANCE.addFragment(this);
        setTitle("设置");
        profileRL = (RelativeLayout) getView().findViewById(R.id.setting_profile_rl);
        headerIV = (RoundAsyncImageView) getView().findViewById(R.id.setting_header_iv);
        nicknameTV = (TextView) getView().findViewById(R.id.setting_nickname_tv);
        // Loads the stored avatar URL with default_person as the placeholder shown until the image
        // is ready or when none is stored.
        headerIV.setAsyncCacheImage(getSetting().USER_HEADER.getValue(), R.drawable
                .default_person);
        String nickname = getSetting().USER_NICK_NAME.getValue();
        // An empty or missing nickname falls back to the device name from AndroidUtils, so the
        // label is never blank; onResume repeats the same choice.
        if (TextUtils.isEmpty(nickname)) {
            nicknameTV.setText(AndroidUtils.getDevice(getActivity()));
        } else {
            nicknameTV.setText(nickname);
        }
        setting_offline_content_rl = (RelativeLayout) getView().findViewById(R.id.setting_offline_content_rl);
        setting_offline_content_tv = (TextView) getView().findViewById(R.id.setting_offline_content_tv);
        setting_offline_time_rl = (RelativeLayout) getView().findViewById(R.id.setting_offline_time_rl);
        setting_offline_time_tv = (TextView) getView().findViewById(R.id.setting_offline_time_tv);
        setting_wifi_offline_switch = (CheckBox) getView().findViewById(R.id.setting_wifi_offline_switch);
        // The stored state is applied before setListener attaches the change listener, so this
        // setChecked does not trigger a save or a server post.
        setting_wifi_offline_switch.setChecked(SettingManager.getInstance(getActivity()).isWifiOffLineSwitchOn());
        setting_share_app_rl = (RelativeLayout) getView().findViewById(R.id.setting_share_app_rl);
        setting_clear_cache_rl = (RelativeLayout) getView().findViewById(R.id.setting_clear_cache_rl);
        setting_check_update_rl = (RelativeLayout) getView().findViewById(R.id.setting_check_update_rl);
        setting_feed_back_rl = (RelativeLayout) getView().findViewById(R.id.setting_feed_back_rl);
        setting_about_us_rl = (RelativeLayout) getView().findViewById(R.id.setting_about_us_rl);
        cacheSizeTv = (TextView) getView().findViewById(R.id.cache_sise_tv);
        /**字体大小部分**/
        RelativeLayout font_layout = (RelativeLayout) getView().findViewById(R.id.setting_read_rl);
        font_layout.setOnClickListener(this);
        font_setting_tv = (TextView) getView().findViewById(R.id.font_setting);
        // getFontSize() is used directly as an index into font_size_array, so the stored value
        // must lie between 0 and the array length minus 1; for example 1 shows the array's second
        // entry.
        font_setting_tv.setText(getResources().getStringArray(R.array.font_size_array)[SettingManager.getInstance
                (getActivity()).getFontSize()] + "");

        /**推送开关**/
        CheckBox cb = (CheckBox) getView().findViewById(R.id.theme_cb);
        // Set before the listener below is attached, so restoring the stored state sends nothing
        // to the push SDK or the server.
        cb.setChecked(SettingManager.getInstance(getActivity()).isPushSwitchOn());

        // Each toggle does three things in order: resumes or suspends the push SDK, stores the new
        // state locally, then posts push_switch as "1" or "0" to Url.USER_SETTING.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AjaxParams params = new AjaxParams();
                if (isChecked) {
                    params.put("push_switch", "1");
                    PushSdkApi.resumePush(SettingFragment.this.getActivity());
                } else {
                    params.put("push_switch", "0");
                    PushSdkApi.suspendPush(SettingFragment.this.getActivity());
                }
                SettingManager.getInstance(SettingFragment.this.getActivity()).setPushSwitch(isChecked);
                HttpManager.getInstance(SettingFragment.this.getActivity()).loadDataNoToast("post",
                        Url.USER_SETTING, params, null, BaseResult.class);
            }
        });
        // The cache size is computed in the background, so the label stays as laid out until the
        // task finishes.
        initCacheSize();
        setListener();
    }

    /**
     * Most rows use the fragment itself as click listener and are told apart by id in onClick;
     * only the Wi-Fi offline switch gets its own listener.
     */
    private void setListener() {
        profileRL.setOnClickListener(this);
        getView().findViewById(R.id.setting_tag_rl).setOnClickListener(this);
        getView().findViewById(R.id.setting_barcode_rl).setOnClickListener(this);
        getView().findViewById(R.id.setting_favorite_rl).setOnClickListener(this);
        getView().findViewById(R.id.setting_favorite_tag_ll).setOnClickListener(this);
        setting_offline_content_rl.setOnClickListener(this);
        setting_offline_time_rl.setOnClickListener(this);
        // Stores the new value first, then posts offlinewifiswitch as "1" or "0"; postUserSetting
        // sends the same key again when the fragment is hidden.
        setting_wifi_offline_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.getInstance(getActivity()).setWifiOFFLineSWITCH(isChecked);
                AjaxParams params = new AjaxParams();
                if (isChecked) {
                    params.put("offlinewifiswitch", "1");
                } else {
                    params.put("offlinewifiswitch", "0");
                }
                HttpManager.getInstance(getActivity()).loadDataNoToast("post", Url.USER_SETTING,
                        params, null, BaseResult.class);
            }
        });
        setting_share_app_rl.setOnClickListener(this);
        setting_clear_cache_rl.setOnClickListener(this);
        setting_check_update_rl.setOnClickListener(this);
        setting_feed_back_rl.setOnClickListener(this);
        setting_about_us_rl.setOnClickListener(this);
        getView().findViewById(R.id.setting_copyright_rl).setOnClickListener(this);
        getView().findViewById(R.id.setting_private_rl).setOnClickListener(this);
    }

    /**
     * Shows the offline guide only the first time: the flag is set to true before the guide
     * starts, so later calls skip it.
     */
    @Override
    public void initData() {
        if (!getSetting().GUIDE_SETTING_OFFLINE.getValue()) {
            getSetting().GUIDE_SETTING_OFFLINE.setValue(true);
            showGuide();
        }
    }

    /**
     * Highlights the offline section title with a one-step introduction. rememberPast(true) is
     * passed on to the AppIntroduction library.
     */
    private void showGuide() {
        final AppIntroduction appIntroduction = new AppIntroduction(getActivity(), null);
        appIntroduction.rememberPast(true);
        appIntroduction.addStep(new Step(getView().findViewById(R.id.setting_offline_title_tv), "这里可以离线噢，提前离线内容可以避免网络不好加载不出图片~", 0, null));
        appIntroduction.start();
        // Any touch on the main menu drawer advances the introduction. Returning false leaves the
        // event unconsumed, so the drawer still handles the touch normally.
        MainActivity.mMenuDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appIntroduction.onNextClicked();
                return false;
            }
        });
    }

    /**
     * The base class sees the click first. An id not listed below does nothing here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_barcode_rl:
                // The helper is built only for its constructor's effect; no reference is kept.
                new MineBarcodeDialogHelper(getActivity());
                break;
            case R.id.setting_profile_rl:
                ActivityStartUtil.launchSingleTop(getActivity(), ProfileActivity.class);
                break;
            case R.id.setting_favorite_rl:
                ActivityStartUtil.launchSingleTop(getActivity(), FavoriteActivity.class);
                break;
            case R.id.setting_favorite_tag_ll:
                ActivityStartUtil.launchSingleTop(getActivity(), FavoriteTagActivity.class);
                break;
            case R.id.setting_offline_time_rl:
                ActivityStartUtil.launchSingleTop(getActivity(), OfflineTimeActivity.class);
                break;
            case R.id.setting_offline_content_rl:
                ActivityStartUtil.launchSingleTop(getActivity(), OfflineContentActivity.class);
                break;
            case R.id.setting_tag_rl:
                ActivityStartUtil.launchSingleTop(getActivity(), TagsActivity.class);
                break;
            case R.id.setting_share_app_rl:
                // Share and the two policy screens start with a plain Intent, while the other
                // screens go through launchSingleTop. Share also passes type "app" to
                // ShareAuthActivity.
                Intent shareIntent = new Intent(getActivity(), ShareAuthActivity.class);
                shareIntent.putExtra("type", "app");
                getActivity().startActivity(shareIntent);
                break;
            case R.id.setting_read_rl:
                // Opens the font size dialog anchored to the tapped row; the new choice appears in
                // font_setting_tv on the next onResume.
                DialogUtil.showFontSettingDialog(getActivity(), v, null);
                break;
            case R.id.setting_clear_cache_rl:
                onClearCache();
                break;
            case R.id.setting_check_update_rl:
                onCheckUpdate();
                break;
            case R.id.setting_feed_back_rl:
                onFeedBack();
                break;
            case R.id.setting_copyright_rl:
                Intent copyrightIntent = new Intent(getActivity(), CopyRightActivity.class);
                getActivity().startActivity(copyrightIntent);
                break;
            case R.id.setting_private_rl:
                Intent privateIntent = new Intent(getActivity(), PrivateActivity.class);
                getActivity().startActivity(privateIntent);
                break;
            case R.id.setting_about_us_rl:
                ActivityStartUtil.launchSingleTop(getActivity(), AboutUsActivity.class);
                break;
        }
    }

    /**
     * Adds the sizes of the image cache directory and the app cache directory off the main thread,
     * then shows the formatted total prefixed by "已使用".
     */
    private void initCacheSize() {
        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A null result, which comes from an exception in doInBackground, or the
                    // literal "1B" leaves the label unchanged.
                    if (result != null && !"1B".equals(result)) {
                        cacheSizeTv.setText("已使用" + result);
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    String result = null;
                    try {
                        // Both directory sizes are added before formatting, so the label shows one
                        // combined figure rather than two.
                        long size = AndroidUtils.getFileSize(Constants.IMAGE_CACHE_DIR);
                        size += AndroidUtils.getFileSize(SettingFragment.this.getActivity().getCacheDir());
                        result = AndroidUtils.FormatFileSize(size);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }
            }.execute();
        } catch (Exception e) {
            // This outer catch covers only errors raised while creating or starting the task;
            // failures inside the work are caught in doInBackground.
            e.printStackTrace();
        }

    }

    /**
     * Holds the running cache-delete task. It is reset to null on both completion and
     * cancellation, so a non-null value means a deletion is still in progress.
     */
    private AsyncTask<?, ?, ?> mCurrentTask = null;

    /**
     * Deletes both cache directories in the background, with a loading view shown for the whole
     * run. It is reached only through the confirmation dialog in onClearCache.
     */
    private void deleteCache() {
        try {
            mCurrentTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the main thread before the background work, so the
                    // loading view appears before any file is touched.
                    SettingFragment.this.setLoadingView();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The app cache directory is deleted first and the image cache directory
                    // second; both use the same recursive delete as the size count in
                    // initCacheSize.
                    AndroidUtils.recursionDeleteFile(SettingFragment.this.getActivity().getCacheDir());
                    AndroidUtils.recursionDeleteFile(Constants.IMAGE_CACHE_DIR);
                    return null;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // A cancelled run must also hide the loading view and clear the task
                    // reference, because onPostExecute does not run after cancellation.
                    SettingFragment.this.hideLoadingView();
                    mCurrentTask = null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mCurrentTask = null;
                    SettingFragment.this.hideLoadingView();
                    // The label is blanked rather than recomputed, so it stays empty until
                    // initCacheSize next runs.
                    cacheSizeTv.setText("");
                    Toast.makeText(SettingFragment.this.getActivity(), SettingFragment.this.getString(R.string.clear_cache_success), Toast.LENGTH_SHORT).show();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the analytics event before opening the feedback screen.
     */
    protected void onFeedBack() {
        MobclickAgent.onEvent(getActivity(), "我的_意见反馈");
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(intent);
    }

    protected void onCheckUpdate() {
        MobclickAgent.onEvent(getActivity(), "我的_检查新版本");
        // The arguments are an empty title, indeterminate true and cancelable true, so the user
        // can dismiss the spinner with back before a result arrives.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.check_updating), true, true);
        UmengUpdateAgent.update(getActivity());
        // With automatic popup turned off, the result goes only to updateListener, which decides
        // whether to show the update dialog.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(updateListener);
    }

    /**
     * Maps the update status to user feedback: 0 shows the update dialog and 1, 2 and 3 each show
     * a toast. Any other value only dismisses the spinner and logs.
     */
    private UmengUpdateListener updateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // The spinner is dismissed before the status is checked, so it closes whatever the
            // outcome.
            mProgressDialog.dismiss();
            LogUtil.i(TAG, "UmengUpdateListener: " + updateStatus);
            switch (updateStatus) {
                case 0: //has update
                    UmengUpdateAgent.showUpdateDialog(SettingFragment.this.getActivity(), updateInfo);
                    break;
                case 1: // has no update
                    Toast.makeText(SettingFragment.this.getActivity(), R.string.already_new_version, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2: // none wifi
                    Toast.makeText(SettingFragment.this.getActivity(), R.string.not_wifi_no_update, Toast.LENGTH_SHORT).show();
                    break;
                case 3: //time out
                    Toast.makeText(SettingFragment.this.getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Asks for confirmation before clearing. Only the positive button starts deleteCache; the
     * negative button has no listener and just closes the dialog.
     */
    protected void onClearCache() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.system_tip);
        alert.setMessage(R.string.clear_cache_msg);
        alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCache();
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        // Skips showing the dialog on an activity that is already finishing, because a window
        // cannot be added to a finishing activity.
        if (!getActivity().isFinishing())
            alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        // Ends the analytics page under the same name that onResume starts, so the start and end
        // calls pair up.
        MobclickAgent.onPageEnd("设置界面");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        MobclickAgent.onPageStart("设置界面");
        // headerIV is null until initView has run, so the refresh is skipped if onResume comes
        // first.
        if (headerIV != null) {
            // Resets the themed placeholder background before reloading the avatar, so the
            // placeholder matches the current theme.
            ThemeSettingHelper.setViewBackgroud(getActivity(), headerIV, R.drawable.default_person);
            // Reloads avatar, nickname and font label from stored settings, because other screens
            // can change them while this fragment is paused.
            headerIV.setAsyncCacheImage(getSetting().USER_HEADER.getValue());
            String nickname = getSetting().USER_NICK_NAME.getValue();
            if (TextUtils.isEmpty(nickname)) {
                nicknameTV.setText(AndroidUtils.getDevice(getActivity()));
            } else {
                nicknameTV.setText(nickname);
            }

            font_setting_tv.setText(getResources().getStringArray(R.array.font_size_array)[SettingManager.getInstance
                    (getActivity()).getFontSize()] + "");
        }
    }

    /**
     * The title bar's left button opens or closes the shared menu drawer held by MainActivity.
     */
    @Override
    protected void onLeftCLick() {
        MainActivity.mMenuDrawer.toggleMenu();
    }

    /**
     * When the fragment is shown or hidden inside its activity, the fragment's own onPause and
     * onResume are not called. This method calls them directly so the analytics and refresh logic
     * still run, and on hide it also posts the current settings.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.i(TAG, "onHiddenChanged:" + hidden);
        if (hidden) {
            onPause();
            postUserSetting();
        } else {
            onResume();
        }
        // The super call comes after the forwarded lifecycle work.
        super.onHiddenChanged(hidden);
    }

    /**
     * Sends all three settings together as strings: offlinewifiswitch and push_switch as "1" or
     * "0", and fontsize as the stored index, for example "2". fontsize is sent only from here.
     */
    private void postUserSetting() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("offlinewifiswitch", SettingManager.getInstance(getActivity()).isWifiOffLineSwitchOn() ? "1" : "0");
        map.put("fontsize", String.valueOf(SettingManager.getInstance(getActivity()).getFontSize()));
        map.put("push_switch", SettingManager.getInstance(getActivity()).isPushSwitchOn() ? "1" : "0");
        SettingManager.getInstance(getActivity()).postUserSetting(map);
    }


    /**
     * Color resource ids are passed as ints to ThemeSettingHelper, which is why this lint warning
     * is suppressed.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void applyTheme() {
        // Lets the base class apply its theme first, then recolours this layout in groups: root
        // background, section titles, row backgrounds, row texts, divider, then arrows.
        super.applyTheme();
        ThemeSettingHelper.setViewBackgroudColor(getActivity().getApplicationContext(), getView()
                .findViewById(R.id.setting_root_sv), R.color.profile_bg);
        // Gives the avatar placeholder the current theme, the same call onResume makes.
        ThemeSettingHelper.setViewBackgroud(getActivity(), headerIV, R.drawable.default_person);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_user_title_tv), R.color.profile_sort_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_favorite_title_tv), R.color.profile_sort_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_offline_title_tv), R.color.profile_sort_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_tag_title_tv), R.color.profile_sort_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_read_title_tv), R.color.profile_sort_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_sys_title_tv), R.color.profile_sort_text);

        // Row containers get the content background colour, which sets them off against the root's
        // profile_bg.
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_profile_rl), R.color.profile_content_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_favorite_ll), R.color.profile_content_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_wifi_offline_rl), R.color.profile_content_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_offline_time_rl), R.color.profile_content_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_offline_content_rl), R.color.profile_content_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_tag_ll), R.color.profile_content_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_read_ll), R.color.profile_content_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_light_rl), R.color.profile_content_bg);
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView().findViewById(R.id
                .setting_sys_ll), R.color.profile_content_bg);

        // Row labels and value labels, including the cache size and font size values, use the
        // title text colour.
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id.setting_nickname_tv),
                R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id.setting_favorite_tv),
                R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_wifi_offline_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_offline_time_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_offline_content_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id.setting_tag_tv),
                R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_font_size_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .font_setting), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id.setting_light_tv),
                R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_share_app_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_clear_cache_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id.cache_sise_tv),
                R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_check_update_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_feed_back_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_copyright_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_private_tv), R.color.profile_title_text);
        ThemeSettingHelper.setTextViewColor(getActivity(), (TextView) getView().findViewById(R.id
                .setting_about_us_tv), R.color.profile_title_text);

        // The divider has its own list_devider colour, separate from the row colours.
        ThemeSettingHelper.setViewBackgroudColor(getActivity(), getView()
                .findViewById(R.id.setting_devide_line), R.color
                .list_devider);

        // Every arrow gets the same subscribe_arrow drawable through the helper, so arrows change
        // with the theme like the text.
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_login_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_favorite_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_favorite_tag_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_barcode_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_everyday_offline_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_offline_time_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_offline_content_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_tag_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_share_app_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_clear_cache_arrow), R.drawable
                .subscribe_arrow);

        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_feed_back_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_copyright_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_private_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_about_us_arrow), R.drawable
                .subscribe_arrow);
        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .setting_check_update_arrow), R.drawable
                .subscribe_arrow);

        ThemeSettingHelper.setViewBackgroud(getActivity(), getView().findViewById(R.id
                .font_setting_arrow), R.drawable.subscribe_arrow);
    }

    /**
     * In the default theme the left title button uses the day menu icon selector.
     */
    @Override
    public void onDefaultTheme() {
        setLeftDrawable(R.drawable.btn_left_menu_icon_selector);
    }

    /**
     * In the night theme the left title button uses the night variant of the same selector.
     */
    @Override
    public void onNightTheme() {
        setLeftDrawable(R.drawable.btn_left_menu_icon_selector_night);
    }
}
