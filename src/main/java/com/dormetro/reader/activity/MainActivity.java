/*
 * MainActivity hosts the main screen: a left slide-out menu drawer behind a fragment container
 * that shows one of four tabs. On creation it opens any data URL from the launch intent through
 * InternaljumpSingle, attaches the drawer and registers a receiver for init success, failure and
 * sign-in broadcasts. Those broadcasts, and the state checked in init, become message codes for
 * the handler, which either hides the loading overlay and calls initMain, shows a retry prompt, or
 * moves to SigninActivity. Tabs are created lazily by getContent and swapped by switchContent,
 * which both onNewIntent and menu clicks go through.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.libs.menudrawer.MenuDrawer;
import com.libs.menudrawer.Position;
import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.fragment.DiscoverFragment;
import com.dormetro.reader.activity.fragment.LeftMenuFragment;
import com.dormetro.reader.activity.fragment.SettingFragment;
import com.dormetro.reader.activity.fragment.SubscribeFragment;
import com.dormetro.reader.activity.fragment.TagsFragment;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.OnChangeThemeListener;
import com.dormetro.reader.app.Page;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.manager.ThemeManager;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity implements View.OnClickListener, LeftMenuFragment.OnMenuClickListener, OnChangeThemeListener {
	/**
	 * Shared across instances: set by each initMenuDrawer and cleared in onDestroy only when the
	 * destroyed activity is still MAIN_ACTIVITY.
	 */
	public static MenuDrawer mMenuDrawer = null;
	public static MainActivity MAIN_ACTIVITY = null;
	/**
	 * Built on the first showDialog(PRASSAGE_DIALOG) through onCreateDialog; hideLoadingView
	 * relies on it staying null until then.
	 */
	private Dialog mLoadDialog = null;
	public static final int PRASSAGE_DIALOG = 12345;
	private String TAG = "MainActivity";
	/**
	 * The tab fragment now shown; null until the first switchContent task runs, which initContent
	 * checks so a tab already opened by a link is kept.
	 */
	private Fragment mContent;
	private ReaderApplication mApplication;
	/**
	 * The four tab fragments are each created on first request by getContent and then reused, so a
	 * hidden tab keeps its state.
	 */
	private Fragment mTagsFragment;
    private Fragment subFragment;
    private Fragment disCoverFragment;
    private Fragment settingFragment;
	private LeftMenuFragment mMenu;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always only warns.
	 */
	private long exitTime;
	private TextView initTV;
	private ChangeUiBroadcast changeUiBroadcast;
	private ChangeTagBroadcast changeTagBroadcast;
	/**
	 * Index of the highlighted menu radio button; starts at 0 to match the tab initContent shows.
	 */
	private int currentIndex = 0;
	/**
	 * Set once changeUiBroadcast is registered in init, so onDestroy unregisters only what was
	 * registered.
	 */
	private boolean isRegisterReceiver= false; 
	
	/**
	 * Set at the end of initMain's first run; until then a back press goes straight to the exit
	 * check instead of opening the menu.
	 */
	private boolean isInitSucc=false;
	
	/**
	 * Handler codes: ChangeUiBroadcast sends SUCC, FAILTRUE and SIGNIN, onClick sends RETRY and
	 * ChangeTagBroadcast sends CHANGE_TAG.
	 */
	public final static int WHAT_INIT_SUCC=0;
	
	public final static int WHAT_INIT_FAILTRUE=1;
	
	public final static int WHAT_INIT_SIGNIN=2;
	
	public final static int WHAT_INIT_RETRY=3;
	
	public final static int WHAT_CHANGE_TAG=5;
	
	/**
	 * Created with the looper of the thread building the activity, so every view change requested
	 * by receivers or init runs on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the overlay before building the tabs; initMain itself ignores repeat calls.
			case WHAT_INIT_SUCC:
				findViewById(R.id.init_rl).setVisibility(View.GONE);
				initMain();
				break;
			// Only the progress bar is hidden; the overlay stays clickable, so onClick can retry
			// while ReaderApplication.isInitFailture is set.
			case WHAT_INIT_FAILTRUE:
				findViewById(R.id.app_init_pb).setVisibility(View.INVISIBLE);
				initTV.setText("(⊙o⊙)…这是怎么了？点击重新加载试试？");
				break;
			// The flag is cleared before leaving, and finish() removes this screen so back from
			// sign-in does not return to it.
			case WHAT_INIT_SIGNIN:
				ReaderApplication.isSignin=false;
				Intent signIntent = new Intent(MainActivity.this, SigninActivity.class);
				startActivity(signIntent);
				finish();
				break;
			// Clearing the failure flag makes further taps on the overlay do nothing until a new
			// failure sets it again.
			case WHAT_INIT_RETRY:
				ReaderApplication.isInitFailture=false;
				findViewById(R.id.app_init_pb).setVisibility(View.VISIBLE);
				initTV.setText("正在加载，请稍后");
				break;
			// Nothing to refresh until the subscribe tab has been created.
			case WHAT_CHANGE_TAG:
				if (subFragment!=null) {
						((SubscribeFragment)subFragment).changeTag();
						}
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A link in the launch intent is opened before the main UI is built.
		if (getIntent()!=null) {
			String url=getIntent().getDataString();
			if (!TextUtils.isEmpty(url)) {
				InternaljumpSingle.getInstance(this).openUrl(this, url);
			}
			LogUtil.e("url", ""+getIntent().getDataString());
		}
		
		// Set before init, so MAIN_ACTIVITY already points at this instance while init and
		// initMain run.
		MAIN_ACTIVITY = this;
		ThemeManager.getInstance().setTheme(this);
		// The same key is used by onDestroy to remove the listener.
		ThemeManager.getInstance().addThemeListener(getLocalClassName(), this);
		LogUtil.e("MainActivity", "getLocalClassName() "+getLocalClassName());
		mApplication = (ReaderApplication) getApplication();
		init();
		
		}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only PRASSAGE_DIALOG is built here; it cannot be cancelled with back, so hideLoadingView
		// is the way to close it.
		Dialog dialog;
		switch (id) {
		case PRASSAGE_DIALOG:
			mLoadDialog = new Dialog(this, R.style.dialogTheme);
			mLoadDialog.setContentView(R.layout.dialog_loading);
			mLoadDialog.setCancelable(false);
			dialog = mLoadDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	/**
	 * Does nothing unless the dialog was built and is showing, so it may be called before any
	 * setLoadingView.
	 */
	public void hideLoadingView() {
		if (mLoadDialog != null) {
			if (mLoadDialog.isShowing()) {
				
				dismissDialog(PRASSAGE_DIALOG);
			}
		}
	}
	
	public void setLoadingView() {
		if(getWindow() != null){	
			showDialog(PRASSAGE_DIALOG);
		}
		
	}

	/**
	 * Registers the receiver before checking state, so a broadcast that arrives later still
	 * reaches the handler. A stored IS_INIT_SUCC goes straight to initMain; otherwise a pending
	 * sign-in or failure flag is replayed through the handler, and with neither the overlay waits
	 * for a broadcast.
	 */
	public void init() {
		getWindow().setBackgroundDrawableResource(R.drawable.left_menu_bg);
		// Must come first: it sets activity_main as content, which the findViewById calls below
		// search.
		initMenuDrawer();
		initTV = (TextView) this.findViewById(R.id.app_initing_tv);
		findViewById(R.id.init_rl).setOnClickListener(this);
		changeUiBroadcast=new ChangeUiBroadcast();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.dormetro.reader.init_fail");
	    filter.addAction("com.dormetro.reader.init_succ");
	    filter.addAction("com.dormetro.reader.init_signin");
	    this.registerReceiver(changeUiBroadcast, filter);
	    isRegisterReceiver=true;
	    if (getSetting().IS_INIT_SUCC.getValue()) {
	    	findViewById(R.id.init_rl).setVisibility(View.GONE);
			initMain();
		}else if (ReaderApplication.isSignin) {
			Message msg = handler.obtainMessage();
			msg.what = WHAT_INIT_SIGNIN;
			handler.sendEmptyMessage(msg.what);
		}else if (ReaderApplication.isInitFailture) {
			Message msg = handler.obtainMessage();
			msg.what = WHAT_INIT_FAILTRUE;
			handler.sendEmptyMessage(msg.what);
		}
	}

	private void initMenuDrawer() {

		// Drawer sits behind the content on the left, with touch disabled until initMain switches
		// to bezel mode, so it cannot be dragged open during loading.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT,
				MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setContentView(R.layout.activity_main);
		mMenuDrawer.setMenuView(R.layout.fragment_menu);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		mMenuDrawer.getMenuContainer().setBackgroundColor(
				getResources().getColor(R.color.transparent));
		mMenuDrawer.setDrawOverlay(true);
		mMenuDrawer.setDropShadowSize(0);
		// One third of the screen width: a 1080 px screen gives a 360 px menu.
		mMenuDrawer.setMenuSize(AndroidUtils.getScreenWidth(this) * 1 / 3);

	}

	public MenuDrawer getMenuDrawer() {
		return mMenuDrawer;
	}
	
	/**
	 * True until initMain's body runs once; later success broadcasts only call initPush again.
	 */
	private boolean isInitMain=true;
	
	private void initMain() {
		// Runs on every call, outside the once-only guard.
		ReaderApplication.INSTANCE.initPush();
		if (isInitMain) {
			LogUtil.e(TAG, "initMain");
			//初始化设定本地时区
			initTimeZone();
			changeTagBroadcast = new ChangeTagBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dormetro.reader.change_tag");
			// Registered once here; onDestroy unregisters it only if this ran.
			MainActivity.this.registerReceiver(changeTagBroadcast, filter);
			isInitMain=false;
			initContent();
			initMenu();
			isInitSucc=true;
			// Edge swipes are enabled only after the tabs and menu exist.
			mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		}


	}
	
	private void initTimeZone(){
		sendBroadcast(new Intent("com.dormetro.reader.timezoneinit"));
	}

	private void initContent() {

		// A tab already opened by a link (onNewIntent before init ended) stays.
		if (mContent == null) {
			switchContent(mContent, getContent(0));
		}

	}

	/**
	 * The task checks mContent when it runs, so switching to the shown tab does nothing. A
	 * fragment not yet added is added and the previous one hidden; fragments are never removed.
	 * `from` is the value passed at call time. commitAllowingStateLoss lets a switch after state
	 * was saved go ahead without an exception, though it may be lost on restore.
	 */
	private void switchContent(final Fragment from, final Fragment to) {

		runOnUiThread(new Runnable() {

			public void run() {

				if (mContent != to) {
					mContent = to;
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					if (!to.isAdded()) { // 先判断是否被add过
						if (from == null) {
							transaction.add(R.id.fragment_container, to)
									.commitAllowingStateLoss(); // add下一个到Activity中
						} else {
							transaction.hide(from)
									.add(R.id.fragment_container, to)
									.commitAllowingStateLoss();
						}
					} else {
						transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个

					}
				}

			}

		});

	}

	private void initMenu() {
		mMenu = new LeftMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, mMenu).commitAllowingStateLoss();
		
		String recommendId=getSetting().RECOMMEND_TAGID.getValue();
		LogUtil.i(TAG, "recommend id:"+recommendId);
		if (!TextUtils.isEmpty(recommendId)
				&&getSetting().SUBSCRIBE_TYPE.getValue().equals("0")) {
			String url = "wdy://tab=2/recommend-tagid="+recommendId+",tagname=推荐";
			InternaljumpSingle.getInstance(this)
					.openUrl(this, url);
			if (mMenuDrawer.isShown()) {
				mMenuDrawer.toggleMenu();
			}
		}

	}

	@Override
	public void onClick(View v) {
		
		// Retry only after a failed init: the handler restores the spinner and initApp is called
		// again.
		if (v.getId() == R.id.init_rl && ReaderApplication.isInitFailture) {
			Message msg = handler.obtainMessage();
			msg.what = WHAT_INIT_RETRY;
			handler.sendEmptyMessage(msg.what);
			mApplication.initApp();
			return;
		}
		
		// Request code 101 has no handling in onActivityResult here.
		if (v.getId() == R.id.has_sign_in_ll) {
			Intent profileIntent = new Intent(this, ProfileActivity.class);
			startActivityForResult(profileIntent, 101);
			return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.e("Main", "onNewIntent");
		// Only a "tab" argument of "0" to "3" names a tab; any other value is ignored.
		Page page = (Page) intent.getSerializableExtra("page");
		// For example "2" selects DiscoverFragment; "4" or "12" fails the pattern.
		if (page != null) {
			String tab=page.getArgs().get("tab");
			if (!TextUtils.isEmpty(tab) && tab.matches("[0-3]")) {
				int index = Integer.parseInt(tab);
				switchContent(mContent,
						getContent(index));
				// The menu highlight is updated only once initMain has created the menu.
				if (mMenu != null) {
					changeFocuse(mMenu.getView(), index);
				}
			}
		
		}

	}

	/**
	 * A scanned code (request 2, DiscoverFragment's BarCodeActivity) is opened like a link in the
	 * launching intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans and empty results are ignored.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			String url = data.getStringExtra("result");
			if (!TextUtils.isEmpty(url)) {
				InternaljumpSingle.getInstance(this).openUrl(this, url);
			}
		}
	}

	public static void showGuide() {

	}

	/**
	 * Before init succeeds back goes to the exit check; after it, the first back opens the menu
	 * and back with the menu open goes to the exit check.
	 */
	public void onBackPressed() {
		if (!isInitSucc) {
			exitApp();
		}else {
			if (!mMenuDrawer.isMenuVisible()) {
				mMenuDrawer.openMenu();
			} else {
				exitApp();
			}
		}
			
	}

	private void exitApp() {
		// Presses within 2000 ms exit: a press at 10000 ms stores that time, a press at 11500 ms
		// (1500 later) ends the process, while one at 12500 ms would only warn again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			this.finish();
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mMenu is null until initMain, so nothing is refreshed before init.
		if (mMenu != null) {
			mMenu.updateUserInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		ThemeManager.getInstance().removeThemeListener(getLocalClassName(), this);
		super.onDestroy();
		if (isRegisterReceiver) {
			this.unregisterReceiver(changeUiBroadcast);
		}
		// Non-null only when initMain registered it.
		if (changeTagBroadcast != null) {
			this.unregisterReceiver(changeTagBroadcast);
		}
		// The statics hold the live main screen only; a new one sets them again in onCreate.
		if (MAIN_ACTIVITY == this) {
			MAIN_ACTIVITY = null;
			mMenuDrawer = null;
		}
		 
	}
	
	/**
	 * Each call looks up the shared manager with this activity as context.
	 */
	public ReaderSettings getSetting(){
		return SettingManager.getInstance(this).getSetting();
	}
	
	public LocalDataManager getLocalDataManager(){
		return LocalDataManager.getInstance(this);
	}
	
	public HttpManager getHttpManager(){
		return HttpManager.getInstance(this);
	}

	@Override
	public void onMenuItemClick(View view, int position) {
		LogUtil.i(TAG, "onMenuItemClick");
		// Position 4 gets no highlight change, tab switch or drawer toggle.
		if (position==4) {
			return;
		}else {
			changeFocuse(view, position);
			switchContent(mContent,getContent(position));
			mMenuDrawer.toggleMenu();
		}

	}

	/**
	 * Expects the menu view to hold radio buttons tagged "radio_button_<n>"; moving from 0 to 2
	 * selects radio_button_2, clears radio_button_0 and sets currentIndex to 2.
	 */
	private void changeFocuse(View view, int position) {
		if (currentIndex != position) {
			view.findViewWithTag("radio_button_" + position).setSelected(true);
			view.findViewWithTag("radio_button_" + currentIndex).setSelected(
					false);
			currentIndex = position;
		}

	}

	/**
	 * Positions outside 0 to 3 return null.
	 */
	private Fragment getContent(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (mTagsFragment == null) {
				mTagsFragment = new TagsFragment();
			}
			fragment = mTagsFragment;
			break;
		case 1:
			if (subFragment == null) {
            	subFragment = new SubscribeFragment();
            }
			fragment = subFragment;
			break;
		case 2:
			if (disCoverFragment == null) {
				disCoverFragment = new DiscoverFragment();
			}
			fragment = disCoverFragment;
			break;
		case 3:
			if (settingFragment== null) {
				settingFragment = new SettingFragment();
			}
			fragment = settingFragment;

			break;
		}
		return fragment;
	}
	
	/**
	 * The filter registered in init admits only these three actions, each mapped to its handler
	 * code.
	 */
	class ChangeUiBroadcast extends BroadcastReceiver {
	    public void onReceive(Context context, Intent intent) {
	    	Message msg = handler.obtainMessage();
	    	if (intent.getAction().equals("com.dormetro.reader.init_succ")) {
	    		msg.what=WHAT_INIT_SUCC;
	    	}
	    	else if(intent.getAction().equals("com.dormetro.reader.init_fail")){
	    		msg.what=WHAT_INIT_FAILTRUE;
	    	}else if(intent.getAction().equals("com.dormetro.reader.init_signin")){
	    		msg.what=WHAT_INIT_SIGNIN;
	    	}
			handler.sendEmptyMessage(msg.what);
	    }
	}
	
	/**
	 * Registered in initMain for the change_tag action; the handler then calls
	 * SubscribeFragment.changeTag on the UI thread.
	 */
	class ChangeTagBroadcast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
	    	Message msg = handler.obtainMessage();
	    	if (intent.getAction().equals("com.dormetro.reader.change_tag")) {
	    		msg.what=WHAT_CHANGE_TAG;
	    	}
			handler.sendEmptyMessage(msg.what);
	    }
	}

	@Override
	public void onChangeTheme() {
		
		
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
