/*
 * Runs QQ (Tencent) and Sina Weibo OAuth for subclasses, then either signs the user in or binds
 * the third-party account to the current user on the server. A subclass calls userSignin to log in
 * or bind to link an account. The SDK callbacks store the token in myToken and fetch the platform
 * profile into nickname, headUrl, gender and description. onDoAuthComplete then picks sign-in or
 * binding by whether platformSignin is set. platformSignin survives recreation and is cleared on
 * every error, on cancel and after a sign-in request, so a later auth falls back to binding.
 * Subclasses override onSigninSucc and onBindSucc to react to results.
 */
package com.dormetro.reader.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.libs.utils.LogUtil;
import com.libs.utils.PropertiesUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.model.ErrorInfo;
import com.sina.weibo.sdk.openapi.model.SinaUser;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.User;
import com.dormetro.reader.bean.UserResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.utils.ToastUtils;
import com.dormetro.reader.network.Url;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Tencent IUiListener and the Weibo auth listener at once. The two onComplete
 * overloads split the platforms: Object carries the QQ JSON result and Bundle carries the Sina
 * token values.
 */
public class BaseOAuthWeiboActivity extends SwipeActivity implements
		IUiListener, WeiboAuthListener {

	public static final String BIND_USER_DATA_KEY = "bind_user_data_key";
	public static final String BIND_OAUTH_TYPE_KEY = "bind_oauth_type_key";
	public static final int BIND_USER_SUCCEED = 1;
	public static final int BIND_USER_FAIL = 2;

	/**
	 * Set true only after the server accepts a binding, just before onBindSucc runs.
	 */
	protected boolean isBindSucc = false;
	private UserInfo mInfo = null;
	// QQ的
	public static final int QQ_SSO_CALLBACK_REQUESTCODE = 5657;
	private String nickname;
	private String headUrl;
	/**
	 * Gender code sent to the server: 0 unknown, 1 male, 2 female, as mapped in the two profile
	 * callbacks. It stays "0" if the platform reports no gender.
	 */
	private String gender = "0";
	private String description;

	private String age = "0";

	/**
	 * Shared by both platforms: whichever onComplete ran last overwrites it, and its values go
	 * into the sign-in or bind request.
	 */
	private MyToken myToken = new MyToken();

	/**
	 * Holds the OAuth result; for both platforms account and openid carry the same id, the QQ
	 * openid or the Sina uid.
	 */
	public static class MyToken {
		public String type;
		public String account;
		public String token;
		public String openid;
		public String expires_in;

		@Override
		public String toString() {
			return "MyToken [type=" + type + ", account=" + account
					+ ", token=" + token + ", openid=" + openid
					+ ", expires_in=" + expires_in + "]";
		}

	}

	public static final int SINA_SSO_CALLBACK_REQUESTCODE = 32973;
	public Tencent mTencent;
	public static String OAUTH_CALLBACK_URL = "http://www.vendor.example/products";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";
	private Oauth2AccessToken mAccessToken;
	public WeiboAuth mWeiboAuth;
	public SsoHandler mSsoHandler;
	
	public SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the sign-in marker so an auth callback arriving after recreation still takes
		// the sign-in path rather than binding.
		if (savedInstanceState != null) {
			platformSignin = savedInstanceState.getString("platform");
		}
		// App keys come from the PropertiesUtil config. The SSO handler and Tencent instance exist
		// only after onCreate, so bindSina and bindQQ need onCreate to have run.
		mWeiboAuth = new WeiboAuth(BaseOAuthWeiboActivity.this,
				PropertiesUtil.getConfig().getProperty("SINA_WEIBO_APP_KEY"),
				OAUTH_CALLBACK_URL, SCOPE);
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mTencent = Tencent.createInstance(PropertiesUtil.getConfig().getProperty("QQ_APP_KEY"), this);
	}
	
	public void bindTenct() {

	}

	public void bindSina() {
		mSsoHandler.authorize(this);
	}

	public void bindQQ() {
		// An existing valid session is logged out first so login runs anew and reports a fresh
		// token through onComplete(Object).
		if (mTencent.isSessionValid()) {
			mTencent.logout(this);
		}

		mTencent.login(this, "all", this);
	}

	private String platformSignin;

	/**
	 * Marks this auth as a sign-in before starting it. Only "qq" and "sina" start an auth;
	 * platform must not be null because equals is called on it.
	 */
	public void userSignin(String platform) {
		LogUtil.i("base oauth activity", "platform:" + platform);
		platformSignin = platform;
		LogUtil.i("base oauth activity", "platformSignin:" + platformSignin);

		if (platform.equals("qq")) {
			bindQQ();
		} else if (platform.equals("sina")) {
			bindSina();
		}
	}

	/**
	 * Unlike userSignin this leaves platformSignin as it is, so onDoAuthComplete sends a binding
	 * only while the marker is empty.
	 */
	public void bind(String type) {
		if ("sina".equals(type)) {
			bindSina();
		} else if ("qq".equals(type)) {
			bindQQ();
		}

	}

	/**
	 * 腾讯登录或留后调用的登录
	 */
	@Override
	public void onComplete(Object response) {
		LogUtil.i("base oauth activity", "qq onComplete platform:" + platformSignin);
		// Keys missing from the Tencent JSON leave the matching fields as empty strings.
		JSONObject values = (JSONObject) response;
		String openid = "";
		String access_token = "";
		String expires_in = "";
		try {
			if (values.has("openid")) {
				openid = values.getString("openid");
			}

			if (values.has("access_token")) {
				access_token = values.getString("access_token");
			}

			if (values.has("expires_in")) {
				expires_in = values.getString("expires_in");
			}

		} catch (JSONException e) {
			// A parse error clears the sign-in marker, so the flow goes on as a binding with
			// whatever fields were read.
			e.printStackTrace();
			platformSignin = "";
		}

		myToken.type = "qq";
		myToken.account = openid;
		myToken.openid = openid;
		myToken.token = access_token;
		myToken.expires_in = expires_in;
		LogUtil.i("qq onComplete", "type=" + myToken.type + ", openid=" + myToken.openid);
		// The token must be on mTencent before getQQUserInfo, because its ready() check needs a
		// valid session and an openid.
		mTencent.setOpenId(openid);
		mTencent.setAccessToken(access_token, expires_in);
		LogUtil.i("base oauth activity", "qq onComplete platform:" + platformSignin);

		getQQUserInfo();

	}

	@Override
	public void onError(UiError e) {
		platformSignin = "";

	}

	/**
	 * 新浪登录或留后调用的登录
	 */

	@Override
	public void onComplete(Bundle values) {
		// The parsed token is kept for getSinaUserInfo, which reads its uid and builds UsersAPI
		// from it.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);// 获取token,uid等信息
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String oauthUid = values.getString("uid");
		myToken.type = "sina";
		myToken.account = oauthUid;
		myToken.openid = oauthUid;
		myToken.token = token;
		myToken.expires_in = expires_in;
		LogUtil.i("sina onComplete", "type=" + myToken.type + ", openid=" + myToken.openid);
		getSinaUserInfo();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		platformSignin = "";
	}

	/**
	 * Example: userSignin("qq") sets platformSignin to "qq", so a sign-in request goes out;
	 * bind("qq") leaves it empty, so a binding with type "qq" goes out.
	 */
	protected void onDoAuthComplete(MyToken myToken, String type) {
		// 表明是登录

		LogUtil.i("base oauth activity", "onDoAuthComplete platform:" + platformSignin);
		if (!TextUtils.isEmpty(platformSignin)) {
			requestSignin(myToken);
			// Cleared only after requestSignin has put the platform into its params, which happens
			// synchronously, so the order matters.
			platformSignin = "";
		} else {
			requestBinding(myToken, type);
		}

	}

	/**
	 * Posts the platform, token, openid and fetched profile to USER_SIGNIN. The loading view is
	 * hidden only on failure; on success it is left to onSigninSucc.
	 */
	private void requestSignin(final MyToken myToken) {
		setLoadingView("正在登录...");
		setDialogCancelable();

		final AjaxParams signParams = new AjaxParams();
		signParams.put("platform", platformSignin);
		signParams.put("token", myToken.token);
		signParams.put("openid", myToken.openid);
		signParams.put("name", nickname);
		signParams.put("header", headUrl);
		signParams.put("gender", gender);
		getHttpManager().loadData("post",
				Url.USER_SIGNIN,
				signParams, new OnRequestListener() {
					@Override
					public void loadDataSuccess(Object t) {
						UserResult userResult = (UserResult) t;
						// Result code 0 persists the returned user and marks the user as
						// initialised; any other code is a failed login.
						if (userResult.getC() == 0) {
							User signUser = userResult.getUser();
							getSetting().persistenceUser(signUser);
							getSetting().IS_INIT_USER.setValue(true);
							onSigninSucc();
						}else{
							ToastUtils.makeText(getApplicationContext(), "登录失败");
							hideLoadingView();
						}
					}

					@Override
					public void loadDataError(Throwable t, int errorNo,
							String strMsg) {
						ToastUtils.makeText(getApplicationContext(), "登录失败");
						hideLoadingView();
					}
				}, UserResult.class);
	}

	/**
	 * Sends the same fields as sign-in, except that platform is the type argument rather than
	 * platformSignin.
	 */
	private void requestBinding(final MyToken myToken, final String type) {
		setLoadingView("正在绑定");
		setDialogCancelable();

		final AjaxParams params = new AjaxParams();
		params.put("platform", type);
		params.put("token", myToken.token);
		params.put("openid", myToken.openid);
		params.put("name", nickname);
		params.put("header", headUrl);
		params.put("gender", gender);

		if (mInfo != null) {
		}

		HttpManager.getInstance(this).loadData("post",
				Url.USER_BINDING, params,
				new OnRequestListener() {

					@Override
					public void loadDataSuccess(Object t) {
						BaseResult result = (BaseResult) t;
						if (result.getC() == 0) {
							if (type.equals("qq")) {
								getSetting().BIND_QQ.setValue("1");
							} else if (type.equals("sina")) {
								getSetting().BIND_SINA.setValue("1");
							}
							// The platform profile is copied into settings only while
							// USER_INFO_MODIFY is 0. Setting it to 1 keeps later bindings from
							// overwriting it. gender is always "0", "1" or "2", so parseInt
							// succeeds.
							if(getSetting().USER_INFO_MODIFY.getValue()==0){
								getSetting().USER_NICK_NAME.setValue(nickname);
								getSetting().USER_HEADER.setValue(headUrl);
								getSetting().USER_GENDER.setValue(Integer.parseInt(gender));
								getSetting().USER_DESCRIPTION.setValue(description);
								getSetting().USER_INFO_MODIFY.setValue(1);
							}
							isBindSucc = true;
							onBindSucc();
						}else if(result.getC() == 1){
							Toast.makeText(getApplicationContext(), "已经绑定过别的账号， 请切换账号", Toast.LENGTH_SHORT).show();
							hideLoadingView();
						}else{
							ToastUtils.makeText(getApplicationContext(), "绑定失败");
							hideLoadingView();
						}
					}

					@Override
					public void loadDataError(Throwable t, int errorNo,
							String strMsg) {
						// A network failure only hides the loading view and shows no message.
						hideLoadingView();
					}
				}, BaseResult.class);
	}

	/**
	 * Subclasses that override this must hide the loading view themselves or call super.
	 */
	protected void onBindSucc() {
		hideLoadingView();
	}

	/**
	 * Empty by default, so a sign-in success keeps the loading view up unless a subclass overrides
	 * this.
	 */
	protected void onSigninSucc() {
		
	}

	@Override
	public void onCancel() {
		platformSignin = "";
		// Records a Umeng event for the cancelled auth.
		MobclickAgent.onEvent(this, "weibo_bind", "qzone_or_sina:cancel");
	}

	/**
	 * QQ获取用户接口信息的，这个方法要在QQ登录成功之后调用
	 */
	private void getQQUserInfo() {
		setLoadingView();
		setDialogCancelable();
		// If the session is not ready, no profile is fetched and no server request is made.
		if (ready()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					platformSignin = "";
					LogUtil.i(
							"getuserinfo",
							"onerror"
									+ e.errorCode + "|"
									+ e.errorDetail + "|"
									+ e.errorMessage);
					// Only errorCode -2 gets a toast, asking the user to connect to the network;
					// other errors are only logged.
					if (e.errorCode == -2) {
						Toast.makeText(getApplicationContext(), "网络不给力，请连接网络",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onComplete(Object response) {
					LogUtil.i("getuserinfo", "onComplete");
					JSONObject json = (JSONObject) response;
					try {
						if (json.has("figureurl")) {
							headUrl = json.getString("figureurl_qq_2");
						}

						if (json.has("nickname")) {
							nickname = json.getString("nickname");
						}

						if (json.has("gender")) {
							// A gender value equal to "男" maps to 1 and any other present value
							// maps to 2.
							if (json.getString("gender").equals("男")) {
								gender = "1";
							} else {
								gender = "2";
							}
						}
					} catch (JSONException e) {
						platformSignin = "";
						e.printStackTrace();
					}
					LogUtil.i("base oauth activity", "getQQUserInfo onComplete platform:" + platformSignin);
					// Runs even after a JSON error, which has cleared platformSignin, so that case
					// ends in a binding.
					onDoAuthComplete(myToken, myToken.type);

				}

				@Override
				public void onCancel() {
					platformSignin = "";
					LogUtil.i("getuserinfo", "onCancel");
				}

			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}

	}

	public boolean ready() {
		return mTencent != null
				&& mTencent.isSessionValid()
				&& mTencent.getQQToken().getOpenId() != null;
	}

	/**
	 * 微博用户信息获取事件
	 */
	private void getSinaUserInfo() {
		// 获取用户信息接口
		UsersAPI usersAPI = new UsersAPI(mAccessToken);
		// Long.parseLong throws if the uid is null or not numeric.
		long uid = Long.parseLong(mAccessToken.getUid());
		usersAPI.show(uid, mListener);
	}

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {

			if (!TextUtils.isEmpty(response)) {

				SinaUser user = SinaUser.parse(response);
				if (user != null) {
					LogUtil.i("getSinaUserInfo", "获取User信息成功，用户昵称："
							+ user.screen_name);
					nickname = user.screen_name;
					headUrl = user.profile_image_url;
					// Weibo gender letters map as n→0, m→1, f→2; any other letter keeps the
					// previous value.
					if (user.gender.equals("n")) {
						gender = "0";
					} else if (user.gender.equals("m")) {
						gender = "1";
					} else if (user.gender.equals("f")) {
						gender = "2";
					}
					description = user.description;
					onDoAuthComplete(myToken, myToken.type);
				} else {

					// An unparseable response is shown raw in a toast, and neither sign-in nor
					// binding follows.
					LogUtil.i("2222sina onComplete", response);
					Toast.makeText(getApplicationContext(), response,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			platformSignin = "";
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			LogUtil.i("2222sina onComplete", info.toString());
			Toast.makeText(getApplicationContext(), info.toString(),
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 腾讯和新浪授权的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The Tencent login result is handed to handleLoginData, which reports back through this
		// activity's onComplete, onError or onCancel.
		if (requestCode == 10100 && resultCode == 10101 && data != null) {
			mTencent.handleLoginData(data, this);
		}

		super.onActivityResult(requestCode, resultCode, data);
		Log.i("base auth activity", "onActivityResult requestCode = " + requestCode);

		if (resultCode == RESULT_OK) {
			Log.i("requestCode", "" + requestCode);
			// The Sina SSO result is forwarded only on RESULT_OK; its authorizeCallBack leads to
			// onComplete(Bundle).
			if (requestCode == SINA_SSO_CALLBACK_REQUESTCODE) {
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the sign-in path survives the activity being recreated while the external auth
		// screen is shown.
		outState.putString("platform", platformSignin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
