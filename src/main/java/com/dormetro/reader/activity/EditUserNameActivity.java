/*
 * Lets the user edit their nickname and save it to the server. The stored nickname is read from
 * settings into the field. The keyboard Done key, the right title button and the save option of
 * the back dialog all go through editDone, which checks emptiness, trimmed length and allowed
 * characters before uploadUserName posts the name. On result code 0 the new name is written back
 * to settings and the screen finishes with RESULT_OK. Back navigation compares the field with the
 * stored nickname and asks before discarding a change.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.utils.ToastUtils;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

public class EditUserNameActivity extends BaseLoadingActivity {

	private String TAG = "EditUserNameAct";

	/**
	 * Serves as the Context for toasts, the dialog and the request manager inside the anonymous
	 * listeners.
	 */
	private EditUserNameActivity mActivity;

	private EditText editName;

	/**
	 * Nickname loaded from settings when the screen opens; editDone and isChanged compare the
	 * trimmed input against it.
	 */
	private String nickname;
	
	/**
	 * Trimmed input that passed the checks in editDone; the upload sends it and the success
	 * callback stores it.
	 */
	private String name;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return getLayoutInflater().inflate(R.layout.activity_edit_user_nickname, null);
	}

	@Override
	public void initView() {
		mActivity = this;
		editName = (EditText) findViewById(R.id.edit_name_edit);
		
		TextView desctv = (TextView) findViewById(R.id.edit_user_nickname_des_tv);
		// An empty theme package name gives gray text for the field and its description; any other
		// value gives white.
		if(ReaderApplication.INSTANCE.getmThemePackageName().equals("")){
			editName.setTextColor(Color.GRAY);
			desctv.setTextColor(Color.GRAY);
		}else{
			editName.setTextColor(Color.WHITE);
			desctv.setTextColor(Color.WHITE);
		}
		initTitle();

		editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action saves, but returning true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_DONE){
					editDone();
				}
				return true;
			}
		});
		applyTheme();
	}

	@Override
	public void initData() {

		setViewsValue();
	}

	public void setViewsValue() {
		nickname = getSetting().USER_NICK_NAME.getValue();
		if (!TextUtils.isEmpty(nickname)) {
			editName.setText(nickname);
		}
		// Puts the cursor after the loaded text so typing continues at the end of the current
		// nickname.
		editName.setSelection(nickname.length());
	}

	public void initTitle() {
		/**
		 * set the title
		 */
		setTitle(R.string.my_profile_nickname);
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);
		setRightTitle(getString(R.string.myprofile_done));
		LogUtil.i(TAG, "init title");
	}

	private void editDone(){
		// This check runs on the untrimmed text, so input of only spaces passes here and is then
		// rejected by the length check after trimming.
		if (TextUtils.isEmpty(editName.getText())) {
			ToastUtils.makeText(mActivity, R.string.editname_name_not_null);
		} else {
			name = editName.getText().toString().trim();
			// Length is counted in chars after trimming and must be 4 to 24; for example "  ab  "
			// trims to "ab", length 2, and is rejected.
			if (name.length() < 4 || name.length() > 24) {
				ToastUtils.makeText(mActivity, R.string.editname_name_length);
			} else {
				// An unchanged name skips the character check and the request, shows the success
				// toast and simply closes the screen.
				if (name.equals(nickname)) {
					ToastUtils.makeText(mActivity, R.string.editname_update_success);
					mActivity.finish();
				} else {

					boolean legal = checkNameIsLegal(name);
					if (!legal) {
						ToastUtils.makeText(mActivity, R.string.editname_name_not_standard);
					} else {
						uploadUserName();
					}
				}
			}
		}
	}

	public boolean checkNameIsLegal(String name) {

		// The class allows ASCII letters, digits, underscore, a range of CJK ideographs, hyphen,
		// period, comma, whitespace and the full-width comma and period.
		String regEx = "^[a-zA-Z0-9_\u4E00-\u9FA5-.,\\s，。]+$";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(name);

		// With the ^ and $ anchors, find succeeds only if the whole name matches, so a single
		// character outside the class, as in "ab!c", fails.
		return matcher.find();
	}

	public void editDelName$Click(View view) {
		editName.setText("");
	}

	private boolean isChanged(){
		// The field is trimmed before comparing, so added leading or trailing spaces alone do not
		// count as a change.
		return !(nickname.equals(editName.getText().toString().trim()));

	}

	/**
	 * http request
	 */
	public void uploadUserName() {
		// The loading view is shown first and hidden in both callbacks.
		setLoadingView();
		AjaxParams params = new AjaxParams();
		
		if (name!= null) {
			if(checkNameIsLegal(name)){
				params.put("name", name);
				HttpManager.getInstance(mActivity).loadData(
						"post",	Url.USER_MODIFY, params,
						new OnRequestListener() {
	
							public void loadDataSuccess(Object t) {
								hideLoadingView();
								BaseResult result = (BaseResult) t;
								// Only code 0 stores the name and leaves the screen; any other
								// code just hides the loading view and keeps the user here.
								if (result.getC() == 0) {
									getSetting().USER_NICK_NAME.setValue(name);

									//编辑资料成功后设置这个值
									if(getSetting().USER_INFO_MODIFY.getValue()== 0){
										getSetting().USER_INFO_MODIFY.setValue(1);
									}

									// RESULT_OK tells the calling screen that the nickname was
									// changed.
									EditUserNameActivity.this.setResult(RESULT_OK);
									finish();
								} else if (result.getC() == 1) {
								
								}
							}
	
							@Override
							public void loadDataError(Throwable throwable, int errorNo, String strMsg) {
								hideLoadingView();
							}
						}, BaseResult.class);
			}
		}
	}

	public void dialogEditTag() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("保存本次编辑？");
		builder.setPositiveButton("保存",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saving runs the same validation as the Done button, so invalid input
						// shows a toast and the screen stays open.
						editDone();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.show();
	}

	@Override
	protected void onRightClick() {
		editDone();
	}

	@Override
	protected void onLeftCLick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {

		// Back only prompts when the trimmed field differs from the stored nickname; otherwise it
		// leaves directly.
		if(isChanged()){
			dialogEditTag();
		}else{
			super.onBackPressed();
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();
		ThemeSettingHelper.setViewBackgroudColor(mActivity, findViewById(R.id.activity_edit_user_nickname_root_ll), R.color.app_bg);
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
		// Page start and end and session resume and pause are reported to the analytics agent in
		// matching pairs across onResume and onPause.
		MobclickAgent.onPageStart("编辑用户昵称界面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("编辑用户昵称界面");
		MobclickAgent.onPause(this);
	}
}
