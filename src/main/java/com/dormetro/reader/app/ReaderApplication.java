/*
 * Runs the app's startup: onCreate prepares analytics, configuration, settings and the image
 * cache, then initApp resumes a chain of init helpers at the first stored flag that is still
 * false. Each helper's success callback sets its flag and starts the next stage. Every helper
 * failure broadcasts the fail action, and a null user broadcasts the sign-in action. The last
 * stage loads tags, subscriptions and favorites from local storage into static caches on a
 * background thread and broadcasts success. Registered activities and fragments are kept in static
 * lists so that a theme suffix change reaches all of them.
 */
package com.dormetro.reader.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixintui.pushsdk.PushSdkApi;
import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.libs.utils.ServerExceptionUtils;
import com.dormetro.reader.activity.fragment.AuthorListFragment;
import com.dormetro.reader.activity.fragment.FeedListFragment;
import com.dormetro.reader.activity.helper.InitAppSettingHelper;
import com.dormetro.reader.activity.helper.InitSysTagHelper;
import com.dormetro.reader.activity.helper.InitUserFavoriteHelper;
import com.dormetro.reader.activity.helper.InitUserHelper;
import com.dormetro.reader.activity.helper.InitUserSettingHelper;
import com.dormetro.reader.activity.helper.InitUserSubscribeAuthorsHelper;
import com.dormetro.reader.activity.helper.InitUserTagHelper;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.User;
import com.dormetro.reader.bean.UserSubscribtion;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReaderApplication extends Application {

	/**
	 * Set in onCreate; the static getters below reach LocalDataManager through it, so they need
	 * onCreate to have run first.
	 */
	public static ReaderApplication INSTANCE;
	/**
	 * Set to true when sign-in is needed (signed out, or init returned no user); nothing here
	 * resets it.
	 */
	public static boolean isSignin = false;
	/**
	 * Set only by initFailture and never cleared here.
	 */
	public static boolean isInitFailture = false;
    /**
     * Author id mapped to that author's tags; filled lazily by getUserSubscribe only while the map
     * is empty.
     */
    public static Map<String, List<Tag>> USER_SUBSCIRBTION = new HashMap<>();
    public static List<Tag> TAGLIST = new ArrayList<>();
    public static List<Tag> FAV_TAGLIST = new ArrayList<>();
    /**
     * Names of the tags in TAGLIST, cleared and rebuilt each time getUserTag reloads the list.
     */
    public static Set<String> TAG_NAME_SET = new HashSet<>();
    /**
     * Names of the tags in FAV_TAGLIST; getUserFavoriteTag only adds to it and never clears it
     * first.
     */
    public static Set<String> FAVORITE_TAG_NAME_SET = new HashSet<>();
	public ReaderSettings mSettings;
	public String userid = "";

	/**
	 * The three broadcast intents are built once in onCreate and reused for every result.
	 */
	private Intent succIntent;
	private Intent failIntent;
	private Intent signInIntent;
	private LocalDataManager mLocalDataManger;
	/**
	 * Passed to initUser only when initApp resumes at the user stage; the app-setting success path
	 * passes "" instead.
	 */
	private String renew = "";
	// 上次启动时间
	private Long last_time;
    /**
     * Activities and fragments registered here get the current theme on registration and again on
     * every theme change.
     */
    private static ArrayList<Activity> ACTIVITY_LIST = new ArrayList<Activity>();
    private static ArrayList<Fragment> FRAGMENT_LIST = new ArrayList<Fragment>();
    public static Map<String,FeedListFragment> feed_list_fragment = new HashMap<String, FeedListFragment>();
    public static Map<String,AuthorListFragment> author_list_fragment = new HashMap<String, AuthorListFragment>();

	/**
	 * "" is the default theme suffix and "_night" the night one.
	 */
	private String mThemePackageName ="";
	/**
	 * Order matters: INSTANCE and mSettings must be set before initApp, because the init stages
	 * and static loaders use them.
	 */
	@Override
    public void onCreate () {
        super.onCreate();
        INSTANCE = this;
        initUmeng();

        // 初始化配置参数
        Configuration.initConfiguration(this);
        //上报错误到服务器
        ServerExceptionUtils.init(this);
        // 初始化设置信息
        mSettings = SettingManager.getInstance(this).getSetting();

        mLocalDataManger = LocalDataManager.getInstance(this);

        // 设置图片的缓存路径
        AsyncImageView.setAsyncImageParams(this, 6 * 1024 * 1024, Constants.IMAGE_CACHE_DIR, 100L * 1024 * 1024);
        // The intents must exist before initApp runs, since a stage can call sendBroadcast before
        // onCreate returns.
        succIntent = new Intent();
        succIntent.setAction("com.dormetro.reader.init_succ");
        failIntent = new Intent();
        failIntent.setAction("com.dormetro.reader.init_fail");
        signInIntent = new Intent();
        signInIntent.setAction("com.dormetro.reader.init_signin");
        initApp();
        // Reads the stored time before overwriting it with now, so getLastInAppTime returns the
        // previous launch's time, not this one.
        last_time = mSettings.LAST_IN_APP_TIME.getValue();
        mSettings.LAST_IN_APP_TIME.setValue(System.currentTimeMillis());
		// Even in day theme, setmThemePackageName is still called with "" so the stored "theme"
		// preference is always rewritten.
		if(SettingManager.getInstance(this).isNightTheme()){
			mThemePackageName = "_night";
		}
		setmThemePackageName(mThemePackageName);
    }
	   /**
	    * Registers for push only when no user token is stored; the log line reports whether a
	    * token is present without printing it.
	    */
	   public void initPush() {
	    	LogUtil.e("push", "user token "+(TextUtils.isEmpty(SettingManager.getInstance(ReaderApplication.this).getSettingValue(SettingManager.getInstance(ReaderApplication.this).getSetting().USER_TOKEN)) ? "empty" : "present"));
	        //没有用户token时注册推送
	        if(TextUtils.isEmpty(SettingManager.getInstance(ReaderApplication.this).getSettingValue(SettingManager.getInstance(ReaderApplication.this).getSetting().USER_TOKEN))){
				// The push app key is read as an int from the manifest meta-data entry
				// PUSH_APPKEY.
				PushSdkApi.register(ReaderApplication.this, AndroidUtils.getApplicaitonMetaData(ReaderApplication.this).getInt("PUSH_APPKEY"), "1.0", AndroidUtils.getVersionName(this));
	        }
	    }

	protected void initUmeng() {
		MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(false); //不统计默认页面
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
	
	/**
	 * May be null if no earlier launch stored a time, depending on the setting's default.
	 */
	public Long getLastInAppTime() {
		return last_time;
	}

	/**
	 * Checks the flags in chain order and starts the first stage whose flag is false; that stage
	 * then runs every later stage on success. Example: app setting and user done, user setting
	 * false, so initUserSetting runs, followed by user tag, system tag, subscriptions and
	 * favorites.
	 */
	public void initApp() {
		// Being signed out takes precedence: no stage runs and only the sign-in broadcast is sent.
		if(mSettings.IS_SIGN_OUT.getValue()){
			isSignin = true;
			sendBroadcast(signInIntent);
		}else if (!mSettings.IS_INIT_APP_SETTING.getValue()) {
			LogUtil.i("init","app setting");
			initAppSetting();
		} else if (!mSettings.IS_INIT_USER.getValue()) {
			LogUtil.i("init", "user/init");
			initUser(renew);
		}else if (!mSettings.IS_INIT_USER_SETTING.getValue()) {
			LogUtil.i("init", "init user setting");
			initUserSetting();
		}else if (!mSettings.IS_INIT_TAG.getValue()) {
			initUserTag();
			LogUtil.i("init", "initUserTag");
		} else if (!mSettings.IS_INIT_SYS_TAG.getValue()) {
			initSysTag();
			LogUtil.i("init", "initSysTag");
		} else if (!mSettings.IS_INIT_SUBSCRIBE.getValue()) {
			initUserSubscribe();
			LogUtil.i("init", "initUserAuthors");
		} else if (!mSettings.IS_INIT_SUCC.getValue()) {
			initUserFavorite();
			LogUtil.i("init", "initUserFavorite");
		} else {
			getUserSubscribtion();
			LogUtil.i("init", "getUserSubscribtion");
			// Sent right after the loader thread starts, so receivers may see the static caches
			// still empty.
			sendBroadcast(succIntent);
		}
	}

	private void initAppSetting() {
		InitAppSettingHelper initAppSettingHelper = new InitAppSettingHelper(
				this, new InitAppSettingHelper.OnInitAppSettingListener() {

					@Override
					public void onInitAppSettingSuccess() {
						mSettings.IS_INIT_APP_SETTING.setValue(true);
						// The next stage is started directly, without going back through initApp.
						initUser("");
					}

					@Override
					public void onInitAppSettingFailture() {
						initFailture();
					}
				});
		initAppSettingHelper.initAppSetting();

	}

	private void initUser(String renew) {
		InitUserHelper initUserHelper = new InitUserHelper(this,
				new InitUserHelper.OnInitUserListener() {

					@Override
					public void onInitUserSuccess(User user) {
						// A null user leaves IS_INIT_USER false, so a later initApp call retries
						// the user stage.
						if (user != null) {
							mSettings.IS_INIT_USER.setValue(true);
							initUserSetting();
						} else {
							isSignin = true;
							sendBroadcast(signInIntent);
						}
					}

					@Override
					public void onInitUserFailture() {
						LogUtil.i("init","onInitUserFailture");
						initFailture();
					}
				}, renew);
		initUserHelper.initUser();
	}

	private void initUserSetting() {
		InitUserSettingHelper initUserSettingHelper = new InitUserSettingHelper(
				this, new InitUserSettingHelper.OnInitUserSettingListener() {
					@Override
					public void onInitUserSettingSuccess() {
						mSettings.IS_INIT_USER_SETTING.setValue(true);
						initUserTag();
					}

					@Override
					public void onInitUserSettingFailture() {
						LogUtil.i("init", "onInitUserSettingFailture");
						initFailture();
					}
				});
		initUserSettingHelper.initUserSetting();
	}

	void initUserTag() {
		InitUserTagHelper initUserTagHelper = new InitUserTagHelper(this,
				new InitUserTagHelper.OnInitUserTagListener() {

					@Override
					public void onInitUserTagSuccess() {
						mSettings.IS_INIT_TAG.setValue(true);
						initSysTag();
					}

					@Override
					public void onInitUserTagFailture() {
						initFailture();
					}
				});
		initUserTagHelper.initUserTag();
	}

	void initSysTag() {
		// Reached from initUserTag's success as well as from initApp, so the flag is checked again
		// and a finished stage is skipped.
		if (!mSettings.IS_INIT_SYS_TAG.getValue()) {
			InitSysTagHelper initSysTagHelper = new InitSysTagHelper(this,
					new InitSysTagHelper.OnInitSysTagListener() {
						@Override
						public void onInitSysTagSuccess() {
							mSettings.IS_INIT_SYS_TAG.setValue(true);
							initUserSubscribe();
						}

						@Override
						public void onInitSysTagFailture() {
							initFailture();
						}
					});
			initSysTagHelper.initSysTag();
		} else {
			initUserSubscribe();
		}
	}

	void initUserSubscribe() {
		InitUserSubscribeAuthorsHelper initUserSubsribeAuthor = new InitUserSubscribeAuthorsHelper(
				this, new InitUserSubscribeAuthorsHelper.OnInitUserSubscribeAuthorListener() {
					@Override
					public void onInitUserSubscribeAuthorSuccess() {
						mSettings.IS_INIT_SUBSCRIBE
								.setValue(true);
						initUserFavorite();
					}

					@Override
					public void onInitUserSubscribeAuthorFailture() {
						initFailture();
					}
				});
		initUserSubsribeAuthor.initUserSubsribeAuthor();
	}

	void initUserFavorite() {
		// 获取收藏
		InitUserFavoriteHelper initUserFavoriteHelper = new InitUserFavoriteHelper(
				this, new InitUserFavoriteHelper.OnInitUserFavoriteListener() {

					@Override
					public void onInitUserFavoriteSuccess() {
						// IS_INIT_SUCC is the last flag; once it is set, later launches take
						// initApp's final branch.
						mSettings.IS_INIT_SUCC.setValue(true);

						getUserSubscribtion();
						sendBroadcast(succIntent);
					}

					@Override
					public void onInitUserFavoriteFailture() {
						initFailture();
					}
				});
		initUserFavoriteHelper.initUserFavorite();
	}

	/**
	 * Does not record which stage failed; flags set by earlier stages stay true, so the next
	 * initApp resumes at the failed stage.
	 */
	void initFailture() {
		isInitFailture = true;
		sendBroadcast(failIntent);
	}


	/**
	 * Tags load first so that the subscription matching can compare against a filled TAGLIST;
	 * favorites come last.
	 */
	private void getUserSubscribtion() {
		new Thread() {
			public void run() {
				getUserTag();
				getUserSubscribe();
				getUserFavoriteTag();
			};
		}.start();
	}

    /**
     * Queries local data only when the list is null or empty, so an empty result is queried again
     * on every call.
     */
    public static List<Tag> getUserTag () {
        if(TAGLIST == null || TAGLIST.size() ==0) {
            TAG_NAME_SET.clear();
            TAGLIST = LocalDataManager.getInstance(INSTANCE).queryTags("tag");
            for(int i = 0;i<TAGLIST.size();i++){
                TAG_NAME_SET.add(TAGLIST.get(i).getName());
        }

        }
        return TAGLIST;
    }
    /**
     * Loads favorite tags the same way as getUserTag, but keyed by "fav".
     */
    public static List<Tag> getUserFavoriteTag () {
        if(FAV_TAGLIST == null || FAV_TAGLIST.size() ==0) {
            FAV_TAGLIST = LocalDataManager.getInstance(INSTANCE).queryTags("fav");
            for(int i = 0;i<FAV_TAGLIST.size();i++){
                FAVORITE_TAG_NAME_SET.add(FAV_TAGLIST.get(i).getName());
            }
        }
        return FAV_TAGLIST;
    }
    /**
     * Builds the map only while it is empty. For each subscribed author it reads tag id strings
     * with "1", parses each id and keeps the TAGLIST tags whose tagid matches. Example: ids "3"
     * and "7" against tagids 1, 3 and 5 give a list holding only tag 3. A non-numeric id makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static Map<String, List<Tag>> getUserSubscribe(){
        if(USER_SUBSCIRBTION == null || USER_SUBSCIRBTION.size() ==0 ) {
            List<UserSubscribtion> subList = LocalDataManager.getInstance(INSTANCE).queryUserSubcribtion();
            for (UserSubscribtion userSub : subList) {
                List<Tag> tempList;
                String sub_aid = userSub.getAid();
                // If an author appears in several subscriptions, the first one wins and the rest
                // are skipped.
                if(USER_SUBSCIRBTION.get(sub_aid) == null){ //避免重复添加同一作者
                tempList = new ArrayList<>();
                List<String> queryUserTagsIdByAid = LocalDataManager.getInstance(INSTANCE).queryUserTagsIdByAid(sub_aid, "1");
                for (int i = 0; i < queryUserTagsIdByAid.size(); i++) {
                    for (int j = 0; j < getUserTag().size(); j++) {
                        if (Integer.parseInt(queryUserTagsIdByAid.get(i)) == getUserTag().get(j).getTagid()) {
                            tempList.add(getUserTag().get(j));
                        }
                    }
                }
                USER_SUBSCIRBTION.put(sub_aid, tempList);
                }
            	}
            }
        return USER_SUBSCIRBTION;
        }

	public void setRenew(String renew) {
		this.renew = renew;
	}

	/**
	 * The cast requires the activity to implement ThemeCallback, otherwise ClassCastException is
	 * thrown before it is added; the contains check keeps the list free of duplicates.
	 */
	public void addActivity(Activity ac) {
		ThemeSettingHelper.changeTheme((ThemeSettingHelper.ThemeCallback) ac,mThemePackageName);
		if(!ACTIVITY_LIST.contains(ac)) {
			ACTIVITY_LIST.add(ac);
		}

	}

	public void removeActivity(Activity ac) {
		if(!ACTIVITY_LIST.isEmpty() && ACTIVITY_LIST.contains(ac)) {
			ACTIVITY_LIST.remove(ac);
		}

		// Only asks the VM to collect; it does not force a collection.
		System.gc();

	}

	public void addFragment(Fragment fragment) {
		// The same cast rule applies here: the fragment must implement ThemeCallback.
		ThemeSettingHelper.changeTheme((ThemeSettingHelper.ThemeCallback)fragment,mThemePackageName);
		if(!FRAGMENT_LIST.contains(fragment)) {
			FRAGMENT_LIST.add(fragment);
		}

	}

	public void removeFragment(Fragment fragment) {
		if(!FRAGMENT_LIST.isEmpty() && FRAGMENT_LIST.contains(fragment)) {
			FRAGMENT_LIST.remove(fragment);
		}

		System.gc();

	}

	public String getmThemePackageName() {
		return mThemePackageName;
	}

	/**
	 * Stores the suffix and persists it under "theme" with a synchronous commit. It then reapplies
	 * the theme to every registered fragment, then every activity. An exception on one item, such
	 * as a failed cast, is printed and the loop goes on to the rest.
	 */
	public void setmThemePackageName(String mThemePackageName) {
		LogUtil.i("readerapplication", "setmThemePackageName");
		this.mThemePackageName = mThemePackageName;
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("theme",mThemePackageName).commit();
		for (Fragment fragment : FRAGMENT_LIST) {
			try {
				ThemeSettingHelper.changeTheme((ThemeSettingHelper.ThemeCallback)fragment,mThemePackageName);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		for(Activity activity : ACTIVITY_LIST) {
			try {
				ThemeSettingHelper.changeTheme((ThemeSettingHelper.ThemeCallback)activity,mThemePackageName);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}


	
}
