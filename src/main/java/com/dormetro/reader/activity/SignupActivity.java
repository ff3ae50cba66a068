/*
 * Registration form that checks an account name, a password and its repeat, an optional telephone
 * and an optional email, then posts the account to the user binding URL. checkSignUp fills the
 * shared params and validates with SignupUtil in the same pass. requestSignUp sends those params
 * and decodes the reply as UserResult. The screen finishes after any successful reply but stays
 * open on a network error. A checkbox switches both password fields between masked and plain text.
 */
package com.dormetro.reader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.bean.UserResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.utils.SignupUtil;
import com.dormetro.reader.network.Url;

import net.tsz.afinal.http.AjaxParams;

public class SignupActivity extends BaseLoadingActivity {

	private EditText userNameET, nickNameET, passwordET, repeatPasswordET;

	private EditText telephoneET;

	private EditText emailET;

	private CheckBox displayPasswordCB;

	/**
	 * Request body shared by checkSignUp, which fills it, and requestSignUp, which sends it; only
	 * platform, username and password are put, so nickname, telephone and email are never sent.
	 */
	private AjaxParams params = new AjaxParams();

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return this.getLayoutInflater()
				.inflate(R.layout.activity_signup, null);
	}

	@Override
	public void initView() {
		setTitle("用户注册");
		userNameET = (EditText) findViewById(R.id.signup_username_et);
		nickNameET = (EditText) findViewById(R.id.signup_nickname_et);
		passwordET = (EditText) findViewById(R.id.signup_password_et);
		repeatPasswordET = (EditText) findViewById(R.id.signup_repeat_pass_et);
		telephoneET = (EditText) findViewById(R.id.signup_tel_et);
		emailET = (EditText) findViewById(R.id.signup_email_et);
		displayPasswordCB = (CheckBox) findViewById(R.id.display_pass_cb);
		displayPasswordCB.setChecked(false);
		setListener();

	}

	private void setListener() {
		findViewById(R.id.signup_tv).setOnClickListener(this);
		displayPasswordCB.setOnCheckedChangeListener(checkListener);
	}

	/**
	 * Checked shows both password fields in plain text; unchecked masks them again, so the two
	 * fields always change together.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				passwordET.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				repeatPasswordET
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				passwordET
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				repeatPasswordET
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			Toast.makeText(getApplicationContext(), "" + isChecked,
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.signup_tv:
			Toast.makeText(getApplicationContext(), "signup", Toast.LENGTH_SHORT)
					.show();
			if (checkSignUp()) {
				requestSignUp();
			}
			break;
		}

	}

	private boolean checkSignUp() {
		// Starts true, and each failed check sets it false after its toast, so only the first
		// failing rule is reported: account, then password, then repeat, then telephone if given,
		// otherwise email if given.
		boolean checkCurrent = true;
		String username = userNameET.getText().toString().trim();
		@SuppressWarnings("unused")
		String nickname = nickNameET.getText().toString().trim();
		String password = passwordET.getText().toString().trim();
		String telephone = telephoneET.getText().toString().trim();
		String email = emailET.getText().toString().trim();
		String repeatPassword = repeatPasswordET.getText().toString().trim();
		// Params are filled before validation, so they hold the latest input even when the check
		// fails.
		params.put("platform", "username");
		params.put("username", username);
		params.put("password", password);
		if (!TextUtils.isEmpty(username)
				&& SignupUtil.isAccountStandard(username)) {
			if (!TextUtils.isEmpty(password)
					&& SignupUtil.isPasswordStandard(password)) {
				// Both values are trimmed before the comparison, so trailing spaces in either
				// field do not cause a mismatch.
				if (!password.equals(repeatPassword)) {
					Toast.makeText(getApplicationContext(), "两次输入密码不一致",
							Toast.LENGTH_SHORT).show();
					checkCurrent = false;
				} else if (!TextUtils.isEmpty(telephone)) {
					if (!SignupUtil.isTelphoneStandard(telephone)) {
						Toast.makeText(getApplicationContext(), "电话号码不正确",
								Toast.LENGTH_SHORT).show();
						checkCurrent = false;
					}
				} else if (!TextUtils.isEmpty(email)) {
					if (!SignupUtil.isEmailStandard(email)) {
						Toast.makeText(getApplicationContext(), "点子邮箱不正确",
								Toast.LENGTH_SHORT).show();
						checkCurrent = false;
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "password is not null",
						Toast.LENGTH_SHORT).show();
				checkCurrent = false;
			}
		} else {
			Toast.makeText(getApplicationContext(), "用户名不符合规范",
					Toast.LENGTH_SHORT).show();
			checkCurrent = false;
		}
		Toast.makeText(getApplicationContext(), "" + checkCurrent,
				Toast.LENGTH_SHORT).show();
		return checkCurrent;
	}

	private void requestSignUp() {
		// Both callbacks hide the loading view, so any new reply path must also call
		// hideLoadingView.
		setLoadingView();
		HttpManager.getInstance(SignupActivity.this).loadData("post",
				Url.USER_BINDING, params, new OnRequestListener() {

					@Override
					public void loadDataSuccess(Object t) {
						hideLoadingView();
						Toast.makeText(getApplicationContext(), t.toString(),
								Toast.LENGTH_SHORT).show();
						UserResult ur = (UserResult) t;
						// Code 0 is the only accepted reply: it sets RESULT_OK, which
						// SigninActivity answers by finishing, and stores "1" in BIND_USERNAME;
						// any other code finishes with no result set.
						if (ur.getC() == 0) {
							SignupActivity.this.setResult(RESULT_OK);
							SignupActivity.this.getSetting().BIND_USERNAME
									.setValue("1");
						}
						SignupActivity.this.finish();
					}

					@Override
					public void loadDataError(Throwable t, int errorNo,
							String strMsg) {
						hideLoadingView();
						Toast.makeText(getApplicationContext(),
								"loadError" + t.toString(), Toast.LENGTH_SHORT)
								.show();
						LogUtil.i("signup loadDataError", t.toString());

					}
				}, UserResult.class);
	}

	@Override
	protected void onLeftCLick() {
		this.finish();
	}

}
