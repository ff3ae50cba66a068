/*
 * Collects feedback text and sends it through the system chooser, not to a server. The right title
 * button triggers the send; an empty entry only toasts and keeps the screen open. The theme hooks
 * restyle the root, the edit box and the back icon for day and night.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈: the typed text goes out through the system's send chooser, as the share sheet's
 * system share does.
 */
public class FeedbackActivity extends BaseLoadingActivity {

    private EditText contentET;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.activity_feedback, null);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.feedback_title));
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
        setRightTitle(getString(R.string.feedback_send));
        contentET = (EditText) findViewById(R.id.feedback_content_et);
        applyTheme();
    }

    @Override
    protected void onRightClick() {
        // The text is trimmed first, so text made only of spaces or newlines counts as empty.
        String text = contentET.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.makeText(this, R.string.feedback_empty);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick any app that takes plain text; the subject and the text
        // both travel in the intent.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_title)));
        // The screen closes as soon as the chooser opens, so the typed text is dropped whether or
        // not the user completes the send.
        finish();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeSettingHelper.setViewBackgroudColor(this, findViewById(R.id.feedback_root_ll), R.color.app_bg);
        ThemeSettingHelper.setViewBackgroud(this, contentET, R.drawable.shape_edittext_bg);
        ThemeSettingHelper.setEditeTextTextColor(this, contentET, R.color.feed_text_1);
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
        // Analytics page timing is paired: onPageStart here and onPageEnd in onPause, under the
        // same page name.
        MobclickAgent.onPageStart("意见反馈界面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("意见反馈界面");
        MobclickAgent.onPause(this);
    }
}
