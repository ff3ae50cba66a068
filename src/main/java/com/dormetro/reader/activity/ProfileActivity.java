/*
 * Shows the signed-in user's profile from ReaderSettings and routes each row tap. The name and
 * description rows open editors for a result, unbound QQ/Sina rows start a binding, the
 * achievements row opens its screen, and sign-out asks for confirmation. showUser is the one place
 * that fills the views. It runs on load, after a successful binding and after an editor returns
 * RESULT_OK, so each change shows by rereading the settings. Sign-out wipes the session and
 * restarts on the sign-in screen.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidex.widget.RoundAsyncImageView;
import com.libs.utils.AndroidUtils;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人资料: the stored user, QQ/Sina binding, the name and description editors, and sign-out.
 */
public class ProfileActivity extends BaseOAuthWeiboActivity {

    /**
     * These are the request codes for the two editors. onActivityResult treats both alike and
     * looks only at the result code.
     */
    private static final int REQUEST_EDIT_NAME = 1;
    private static final int REQUEST_EDIT_DESC = 2;

    /**
     * Every id here gets this activity as its click listener, and each needs a case in onClick to
     * do anything.
     */
    private static final int[] ROW_IDS = {R.id.profile_nickname_ll, R.id.profile_desc_ll,
            R.id.profile_qq_ll, R.id.profile_sina_ll, R.id.profile_achievement_ll, R.id.profile_signout_tv};

    /**
     * Every text view that applyTheme recolors; a new label must be added here to follow the
     * theme.
     */
    private static final int[] TEXT_IDS = {R.id.profile_header_title_tv, R.id.profile_nickname_title_tv,
            R.id.profile_nickname_tv, R.id.profile_desc_title_tv, R.id.profile_desc_tv, R.id.profile_qq_title_tv,
            R.id.profile_qq_tv, R.id.profile_sina_title_tv, R.id.profile_sina_tv,
            R.id.profile_achievement_title_tv, R.id.profile_signout_tv};

    private RoundAsyncImageView headerIV;
    private TextView nicknameTV;
    private TextView descTV;
    private TextView qqTV;
    private TextView sinaTV;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.activity_profile, null);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.profile_title));
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
        headerIV = (RoundAsyncImageView) findViewById(R.id.profile_header_iv);
        nicknameTV = (TextView) findViewById(R.id.profile_nickname_tv);
        descTV = (TextView) findViewById(R.id.profile_desc_tv);
        qqTV = (TextView) findViewById(R.id.profile_qq_tv);
        sinaTV = (TextView) findViewById(R.id.profile_sina_tv);
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        applyTheme();
    }

    @Override
    public void initData() {
        // The views are filled here, after initView has found them.
        showUser();
    }

    /**
     * Shows the user as ReaderSettings holds it; an empty nickname falls back to the device name,
     * as the settings header does.
     */
    private void showUser() {
        ReaderSettings setting = getSetting();
        headerIV.setAsyncCacheImage(setting.USER_HEADER.getValue(), R.drawable.default_person);
        String nickname = setting.USER_NICK_NAME.getValue();
        nicknameTV.setText(TextUtils.isEmpty(nickname) ? AndroidUtils.getDevice(this) : nickname);
        descTV.setText(setting.USER_DESCRIPTION.getValue());
        qqTV.setText(isBound(setting.BIND_QQ) ? R.string.profile_bound : R.string.profile_unbound);
        sinaTV.setText(isBound(setting.BIND_SINA) ? R.string.profile_bound : R.string.profile_unbound);
    }

    private boolean isBound(ReaderSettings.StringPreference bind) {
        // Only the exact string "1" means bound. Null, empty or any other value shows as unbound
        // and leaves the row tappable.
        return "1".equals(bind.getValue());
    }

    @Override
    public void onClick(View v) {
        // The base activity sees every click first, before the row cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.profile_nickname_ll:
                startActivityForResult(new Intent(this, EditUserNameActivity.class), REQUEST_EDIT_NAME);
                break;
            case R.id.profile_desc_ll:
                startActivityForResult(new Intent(this, EditUserDescActivity.class), REQUEST_EDIT_DESC);
                break;
            case R.id.profile_qq_ll:
                if (!isBound(getSetting().BIND_QQ)) {
                    // A bound row does nothing on tap. Only an unbound one starts bind, and its
                    // success comes back through onBindSucc.
                    bind("qq");
                }
                break;
            case R.id.profile_sina_ll:
                if (!isBound(getSetting().BIND_SINA)) {
                    bind("sina");
                }
                break;
            case R.id.profile_achievement_ll:
                startActivity(new Intent(this, AchievementActivity.class));
                break;
            case R.id.profile_signout_tv:
                // The cancel button has no listener, so it only dismisses the dialog; signOut runs
                // only on confirm.
                new AlertDialog.Builder(this).setTitle(R.string.profile_signout_confirm)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                signOut();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
        }
    }

    /**
     * Wipes the session as SigninActivity does, then leaves for the sign-in screen in a new task.
     */
    private void signOut() {
        // The in-memory tag and subscription caches are emptied first, so the next user starts
        // with empty caches.
        ReaderApplication.TAGLIST.clear();
        ReaderApplication.USER_SUBSCIRBTION.clear();
        getSetting().IS_SIGN_OUT.setValue(true);
        getSetting().clearUserInfo();
        // Cookies are removed from both the persistent store and the HTTP manager, so neither the
        // saved nor the live session survives.
        new PersistentCookieStore(this).clearAll();
        HttpManager.getInstance(this).clearCookie();
        getLocalDataManager().clearAllUserData();
        Intent intent = new Intent(this, SigninActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back cannot return to a
        // signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onBindSucc() {
        // The base handling runs first; then the rows are refilled so the new binding shows as
        // bound.
        super.onBindSucc();
        showUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the views as they are.
        if (resultCode == RESULT_OK) {
            showUser();
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeSettingHelper.setViewBackgroudColor(this, findViewById(R.id.profile_root_sv), R.color.app_bg);
        for (int id : TEXT_IDS) {
            ThemeSettingHelper.setTextViewColor(this, (TextView) findViewById(id), R.color.feed_text_1);
        }
    }

    @Override
    public void onThemeDefault() {
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
    }

    @Override
    public void onThemeNight() {
        setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人资料界面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人资料界面");
        MobclickAgent.onPause(this);
    }
}
