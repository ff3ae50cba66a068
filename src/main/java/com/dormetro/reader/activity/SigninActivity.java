/*
 * Sign-in screen that signs in with a typed account and password, starts a platform sign-in, opens
 * sign-up or skips to MainActivity. Every click first wipes the stored session: tag and
 * subscription lists, user settings, cookies and local user data. A typed account is wrapped in a
 * MyToken and handed to the base class's sign-in hooks, and onSigninSucc then re-initialises the
 * application. A successful SignupActivity result closes this screen.
 */
package com.dormetro.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;

public class SigninActivity extends BaseOAuthWeiboActivity {

	/**
	 * Time of the last back press that showed the exit hint, in milliseconds; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long exitTime;

	private SigninActivity mActivity;

	private EditText usernameET;

	private EditText passwordET;

	private static final String TAG = "SigninActivity";

	private String username;

	private String password;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return this.getLayoutInflater()
				.inflate(R.layout.activity_signin, null);
	}

	@Override
	public void initView() {
		mActivity = this;
		setTitle("登录");
		usernameET = (EditText) findViewById(R.id.signin_username_et);
		passwordET = (EditText) findViewById(R.id.signin_password_et);
		setSwipeBackEnable(false);
		setListener();
	}

	private void setListener() {
		findViewById(R.id.signup_goto_tv).setOnClickListener(this);
		findViewById(R.id.signin_goto_tv).setOnClickListener(this);
		findViewById(R.id.qq_bind_ll).setOnClickListener(this);
		findViewById(R.id.sina_bind_ll).setOnClickListener(this);
		findViewById(R.id.skip_ll).setOnClickListener(this);
	}

	/**
	 * Trims both fields into username and password, then toasts and returns false for the first
	 * empty one; a field of only spaces counts as empty after the trim.
	 */
	private boolean checkUsernameAndPassword() {
		boolean isValid = false;
		username = usernameET.getText().toString().trim();
		password = passwordET.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(getApplicationContext(), "密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Runs for every click, before the switch, so skip, sign-up and platform sign-in also
		// start from a wiped session with IS_SIGN_OUT set to true.
		ReaderApplication.TAGLIST.clear();
		ReaderApplication.USER_SUBSCIRBTION.clear();
		getSetting().IS_SIGN_OUT.setValue(true);
		getSetting().clearUserInfo();
		new PersistentCookieStore(this).clearAll();
		HttpManager.getInstance(this).clearCookie();
		getLocalDataManager().clearAllUserData();
		switch (v.getId()) {
		case R.id.signin_goto_tv:
			if (checkUsernameAndPassword()) {
				// The account name and password sign in as a platform's openid and token do.
				MyToken myToken = new MyToken();
				myToken.type = "username";
				myToken.account = myToken.openid = username;
				myToken.token = password;
				userSignin(myToken.type);
				onDoAuthComplete(myToken, myToken.type);
			}
			break;
		case R.id.signup_goto_tv:
			// Request code 102 is matched in onActivityResult, so the two values must stay equal.
			startActivityForResult(new Intent(mActivity, SignupActivity.class),
					102);
			break;
		case R.id.skip_ll:
			// Undoes the IS_SIGN_OUT set above and renews with "1", whereas onSigninSucc passes an
			// empty string.
			getSetting().IS_SIGN_OUT.setValue(false);
			((ReaderApplication) getApplication()).setRenew("1");
			((ReaderApplication) getApplication()).initApp();
			startActivity(new Intent(mActivity, MainActivity.class));
			mActivity.finish();
			break;
		case R.id.sina_bind_ll:
			userSignin("sina");
			break;
		case R.id.qq_bind_ll:
			userSignin("qq");
			break;
		}

	}

	@Override
	protected void onSigninSucc() {
		hideLoadingView();
		getSetting().IS_SIGN_OUT.setValue(false);
		getSetting().IS_INIT_USER.setValue(true);
		((ReaderApplication) getApplication()).setRenew("");
		((ReaderApplication) getApplication()).initApp();
		startActivity(new Intent(mActivity, MainActivity.class));
		mActivity.finish();
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	private void exitApp() {
		// Example: a press at 10000 ms with exitTime 0 toasts and stores 10000; a press at 11500
		// ms, 1500 ms later, exits; a press at 12500 ms would toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result for code 102 closes this screen, and a cancelled sign-up leaves
		// it open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 102:
				this.finish();
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		LogUtil.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		LogUtil.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		// The page name must match the one passed to onPageEnd in onPause for Umeng to pair the
		// two calls.
		MobclickAgent.onPageStart("登录界面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
		MobclickAgent.onPageEnd("登录界面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

}
