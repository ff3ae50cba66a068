/*
 * Lets the user edit their profile description, showing the characters left while typing and
 * posting the new text to the server. initView sets up the length filter and counter, and initData
 * fills in the stored description. The right title button validates the length, then either
 * finishes when the text is unchanged or uploads it. A successful upload updates the local setting
 * and returns RESULT_OK.
 */
package com.dormetro.reader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxParams;

public class EditUserDescActivity extends BaseLoadingActivity {

    private String desc;
    private String TAG = "EditUserDescActivity";
    private EditText editDesc;
    /**
     * Both bounds are checked in onRightClick on the trimmed text; maxLength also caps typing
     * through the InputFilter.
     */
    int minLength = 5;
    int maxLength = 30;

    private TextView mTextView;
    private EditUserDescActivity mActivity;
    private String oldDesc;

    TextWatcher mWatcherDesc = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            // The counter shows maxLength minus the current length, so 12 characters display 18;
            // it turns red below zero.
            int left = maxLength - s.length();
            if (left < 0) {
                mTextView.setTextColor(Color.RED);
            } else {
                mTextView.setTextColor(Color.BLACK);
            }
            mTextView.setText("" + left);
        }
    };

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.activity_edit_user_desc,
                null);
    }

    @Override
    public void initView() {
        mActivity = this;
        initUmengParams();
        editDesc = (EditText) findViewById(R.id.edit_desc_edittext);
        // The LengthFilter stops input beyond maxLength characters.
        editDesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editDesc.addTextChangedListener(mWatcherDesc);
        editDesc.setHint("请不要谩骂或使用暴力、粗俗、攻击性语言，不要发布任何联系方式，违者封禁账号~请大家共同维护好社区秩序。");
        mTextView = (TextView) findViewById(R.id.edit_desc_number);
        // Starts at the full allowance; afterTextChanged updates it on every edit, including the
        // setText in setViewsValue.
        mTextView.setText("" + maxLength);
        initTitle();
    }

    @Override
    public void initData() {
        setViewsValue();
    }

    private void initUmengParams() {
    }

    public void setViewsValue() {
        // Kept to detect an unchanged description in onRightClick.
        oldDesc = getSetting().USER_DESCRIPTION.getValue();
        if (!TextUtils.isEmpty(oldDesc)) {
            editDesc.setText(oldDesc);
            // Puts the cursor after the restored text.
            editDesc.setSelection(oldDesc.length());
        }
    }

    public void initTitle() {
        setTitle(getString(R.string.account_logout));
        setRightTitle(getString(R.string.myprofile_done));
        LogUtil.i(TAG, "init title");

    }

    @Override
    protected void onLeftCLick() {
        finish();
    }

    @Override
    protected void onRightClick() {
        // The emptiness check runs before trimming. Whitespace-only text passes here but trims to
        // length 0 and is then caught by the length check.
        if (TextUtils.isEmpty(editDesc.getText())) {
            Toast.makeText(this, getString(R.string.editdesc_desc_not_null),
                    Toast.LENGTH_SHORT).show();
        } else {
            desc = editDesc.getText().toString().trim();
            // Example: "  hi  " trims to 2 characters, below minLength 5, so the length toast
            // shows.
            if (desc.length() < minLength || desc.length() > maxLength) {
                Toast.makeText(this, getString(R.string.editdesc_desc_length),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Unchanged text shows the success toast and finishes without a request or
                // RESULT_OK.
                if (desc.equals(oldDesc)) {
                    Toast.makeText(this,
                            getString(R.string.editdesc_update_succ),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    uploadUserDesc();
                }

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("编辑用户简介界面"); // 手动统计页面
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("编辑用户简介界面");
        MobclickAgent.onPause(this);

    }

    /**
     * desc is set in onRightClick before this is called. A non-zero result code hides the loading
     * view but leaves the screen open with no message.
     */
    public void uploadUserDesc() {
        setLoadingView();

        AjaxParams params = new AjaxParams();
        if (desc != null) {
            params.put("description", desc);
            HttpManager.getInstance(mActivity).loadData("post", Url.USER_MODIFY,
                    params, new OnRequestListener() {
                        @Override
                        public void loadDataSuccess(Object t) {
                            hideLoadingView();
                            BaseResult result = (BaseResult) t;
                            if (result.getC() == 0) {
                                // The local setting changes only after the server confirms, so a
                                // failed upload keeps the old description.
                                getSetting().USER_DESCRIPTION.setValue(desc);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void loadDataError(Throwable t, int errorNo,
                                                  String strMsg) {
                            hideLoadingView();
                        }
                    }, BaseResult.class);
        }
    }

}
