/*
 * Shows one feed article in a ReaderWebView that loads a local HTML page and fills it through a
 * JavaScript bridge named reader, and offers a reading-settings dialog. Loading is lazy:
 * setUserVisibleHint and onResume call init. init reads the Feed from the arguments, or refetches
 * it from the server for push-origin feeds, and then initWebView loads the asset page, whose
 * script pulls the body, title, time and settings back through JSHelper. Images are fetched by
 * ImageSDCardCache when the page asks for them, and Handler messages pass the results back into
 * page functions. When a page is hidden, the feed is marked read, saved locally and reported with
 * the time between startTime and endTime, except for push feeds.
 */
package com.dormetro.reader.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.ShareAuthActivity;
import com.dormetro.reader.activity.helper.AuthorListAdapterHelper;
import com.dormetro.reader.activity.helper.DialogFavoriteHelper;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.activity.read.HtmlUtil;
import com.dormetro.reader.activity.read.OnJsCallBack;
import com.dormetro.reader.activity.read.ReaderWebView;
import com.dormetro.reader.activity.read.ShowBigImgActivity;
import com.dormetro.reader.activity.view.AuthorItemView;
import com.dormetro.reader.activity.view.FavoriteView;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.AuthorResult;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.FeedListResult;
import com.dormetro.reader.bean.VideoInfo;
import com.dormetro.reader.cache.FailedReason;
import com.dormetro.reader.cache.impl.ImageSDCardCache;
import com.dormetro.reader.dialog.MyDialog;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.utils.DialogUtil;
import com.dormetro.reader.utils.StatsUtil;
import com.dormetro.reader.utils.StringUtils;
import com.dormetro.reader.utils.TimeUtils;
import com.dormetro.reader.network.Url;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * One instance receives the image cache callbacks, the dialog's clicks, the web view's gesture
 * callbacks and theme changes, so all of them share the fields below.
 */
public class ReaderWebViewFragment extends Fragment implements ImageSDCardCache.OnImageSDCallbackListener, View.OnClickListener, ReaderWebView.OnTouchDirectionListener, ThemeSettingHelper.ThemeCallback {
	private String TAG = "ReaderWebViewFragment";
	private ReaderWebView mWebView;
	private FrameLayout progresslayout;
	/**
	 * True until the first init has read the Feed from the arguments and built htmlBody; later
	 * init calls reuse them.
	 */
	private boolean isInit = true;//webview是否已经初始化过
	/**
	 * Mirrors the user-visible hint; requestImgLoading does nothing while it is false, so pages
	 * the pager keeps off screen fetch no images.
	 */
	private boolean isActive = false;
	/**
	 * onCreateView resets it to false and hiding the page sets it true; while it is true, becoming
	 * visible again does not rerun init from setUserVisibleHint.
	 */
	private boolean isCache = true;//是否缓存
	private Feed feed;
	/**
	 * Message codes for handler; only REFRESH_IMG, SHOW_IMG and SHOW_VIDEO have cases, and any
	 * other code falls to default.
	 */
	private static final int WHAT_REFRESH_IMG = 0;
	private static final int WHAT_SHOW_IMG = 1;
	private static final int WHAT_ONLOAD = 2;
	private static final int WHAT_THEME_CHANGED = 3;
	private static final int WHAT_SHOW_VIDEO = 4;
	private ImageSDCardCache imageCache;
	/**
	 * Article HTML built by HtmlUtil from the feed's body, images and videos, and handed to the
	 * page through getBody; it stays empty until init has run.
	 */
	private String htmlBody = "";
	private View pagerdevider;
	private FrameLayout root;
	/**
	 * True from onCreateView until onDestroyView; outside that window getWebView returns null.
	 */
	private boolean mIsWebViewAvailable;
	//Dialog_reader布局所有控件
	private LinearLayout settingLL;
	private View setting_devide_line;
	private AuthorListAdapterHelper authorHelper;
	private AuthorItemView authorView;
	private FavoriteView favorite;
	private Button cancel;
	private FrameLayout dialogRootV;
	private TextView titleTV, font_setting_title_tv, font_settingTV, dialog_day_night_title_tv, dialog_read_share_tv, share_count, comment_title_tv, commenting;
	/**
	 * Built once by showReadSettingDiolog and reused afterwards; the dialog widget fields above
	 * stay null until then.
	 */
	private Dialog dialog;
	private RelativeLayout authorViewParentRL;
	/**
	 * The Feed travels in the arguments bundle under "feed", so it must be Serializable; init
	 * reads it back on its first run.
	 */
	public static ReaderWebViewFragment newInstance(Feed feed) {
		ReaderWebViewFragment f = new ReaderWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("feed", feed);
		f.setArguments(bundle);
		return f;

	}

	/**
	 * Bridge and cache callbacks post here so that web view calls and activity starts run on the
	 * looper of the thread that created the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_IMG:
				MessageObject mo = (MessageObject) msg.obj;
				if (mo != null && mWebView != null) {
					// Passes the image index and the cached file path to the page, e.g. position 2
					// gives javascript:updateTopicPic(2,'<path>').
					mWebView.loadUrl("javascript:updateTopicPic(" + mo.position + ",'" + mo.imgUrl + "')");
				}
				break;
			case WHAT_SHOW_IMG:
				MessageObject msgobject = (MessageObject) msg.obj;
				Intent intent = new Intent();
				// The viewer receives the tapped index together with the whole feed.
				intent.putExtra("position", msgobject.position);
				intent.putExtra("feed", feed);
				intent.setClass(getActivity(), ShowBigImgActivity.class);
				getActivity().startActivity(intent);
				break;
			case WHAT_SHOW_VIDEO:
				MessageObject videoobject = (MessageObject) msg.obj;
				// For video messages imgUrl carries the video URL set in showBigImg, not an image
				// path.
				String vUrl = videoobject.imgUrl;
				AndroidUtils.playVideo(getActivity(), vUrl);
				break;
			default:
				break;
			}
		};
	};
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView");
		// A fresh view needs the page set up again, so setUserVisibleHint may run init for it.
		isCache = false;
		// A web view kept from an earlier view is destroyed before the new layout replaces it.
		if (mWebView != null) {
			mWebView.destroy();
		}
		// Registered with the application here and removed again in onDestroy.
		ReaderApplication.INSTANCE.addFragment(this);
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		mWebView = (ReaderWebView) view.findViewById(R.id.webview);
		progresslayout = (FrameLayout) view.findViewById(R.id.ProgressBarlayout);
		root = (FrameLayout) view.findViewById(R.id.frgment_webview_root);
		pagerdevider = view.findViewById(R.id.pagerdevider);
		// The bottom divider stays hidden until the reader reaches the bottom (OnScrollBottom) and
		// hides again in onScrolling.
		pagerdevider.setVisibility(View.GONE);
		ThemeSettingHelper.setViewBackgroudColor(getActivity(), root, R.color.app_bg);// night
		ThemeSettingHelper.setViewBackgroudColor(getActivity(), progresslayout, R.color.app_bg);
		ThemeSettingHelper.setViewBackgroudColor(getActivity(), mWebView, R.color.app_bg);
		ThemeSettingHelper.setViewBackgroud(getActivity(), pagerdevider, R.drawable.list_reader_devider);
		// From here getWebView can hand out the view.
		mIsWebViewAvailable = true;
		return view;

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化ImageCache
	 */
	private void initCache() {
		// The cache reports back to this fragment, and onGetSuccess with a position is the one
		// callback that acts.
		imageCache = new ImageSDCardCache();
		imageCache.setOnImageSDCallbackListener(this);
		imageCache.setContext(getActivity());
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void initWebView(Feed feed) {
		this.feed = feed;
		if (!TextUtils.isEmpty(feed.getShare_url())) {
			LogUtil.i("share_url", feed.getShare_url());
		}
		initCache();
		WebSettings settings = mWebView.getSettings();
		// Needed both for the bridge and for every javascript: URL this class loads.
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(false);
		// Exposed to the page as window.reader; the helper keeps its own reference to the feed
		// passed here.
		mWebView.addJavascriptInterface(new JSHelper(feed), "reader");
		mWebView.setScrollbarFadingEnabled(true);
		// Swipes and menu or back events from the web view reach this fragment, e.g. onSlipLeft
		// opens the settings dialog.
		mWebView.setOnTouchDirectionListener(this);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progresslayout.setVisibility(View.VISIBLE);
				// Network images are blocked while the page loads and unblocked in onPageFinished.
				mWebView.getSettings().setBlockNetworkImage(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebView.getSettings().setBlockNetworkImage(false);
				// The page's loadImg is called only after loading finishes, when its script is
				// available.
				refreshImage();
				// A zero delay still runs the fade after this callback returns.
				handler.postDelayed(new Runnable() {
					public void run() {
						Animation animation = AnimationUtils.loadAnimation(ReaderApplication.INSTANCE, R.anim.view_fade_out);
						progresslayout.startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The overlay is hidden only when the fade ends, so the fade stays
								// visible.
								progresslayout.setVisibility(View.GONE);
							}
						});

					}
				}, 0);
			}
		});
		mWebView.loadUrl("file:///android_asset/index.html");
	}

	/**
	 * Acts only when the feed carries no embedded author. It fetches the author by aid and stores
	 * it locally as a one-element list; the feed object is not updated, and errors are ignored.
	 */
	private void requestAuthorDetail() {
		if (feed.getAuthor() == null) {
			AjaxParams dParams = new AjaxParams();
			dParams.put("aid", feed.getAid());
			HttpManager.getInstance(getActivity()).loadData("get", Url.AUTHOR_DETAIL, dParams, new OnRequestListener() {

				@Override
				public void loadDataSuccess(Object t) {
					AuthorResult authorResult = (AuthorResult) t;
					// A c of 0 is treated as success; any other value stores nothing.
					if (authorResult.getC() == 0) {
						Author authorR = authorResult.getAuthor();
						List<Author> authorList = new ArrayList<Author>();
						authorList.add(authorR);
						LocalDataManager.getInstance(getActivity()).insertAuthors(authorList);
					}
				}

				@Override
				public void loadDataError(Throwable t, int errorNo, String strMsg) {

				}
			}, AuthorResult.class);
		}

	}

	/**
	 * Every constructor sets position. imgUrl holds a cached image path for refresh messages or a
	 * video URL for video messages.
	 */
	class MessageObject {
		String imgUrl;
		int position;
		boolean isVideo;

		MessageObject(boolean isVideo, int position) {
			this.isVideo = isVideo;
			this.position = position;
		}

		MessageObject(String imgUrl, int position) {
			this.imgUrl = imgUrl;
			this.position = position;
		}

		MessageObject(int position) {
			this.position = position;
		}
	}

	public void refreshImage() {
		// Calls the page's loadImg function.
		mWebView.loadUrl("javascript:loadImg()");
	}

	//显示阅读设置Dialog
	public void showReadSettingDiolog(Context ctx) {
		// Does nothing until a feed is loaded. The first call inflates and wires the dialog and
		// keeps it; later calls only show it again, so the share count and font label set here are
		// not refreshed.
		if (feed != null) {
			if (dialog != null) {
				dialog.show();
			} else {
				dialog = new MyDialog(ctx);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				//自定义弹出框View
				View contentview = View.inflate(ctx, R.layout.dialog_reader_layout, null);
				dialog.getWindow().setWindowAnimations(R.style.dialogstyle); // 添加动画
				int screenHeight = AndroidUtils.getScreenHeight(getActivity());
				int screenWidth = AndroidUtils.getScreenWidth(getActivity());
				int dialogHeight = (int) (screenHeight * 0.85);
				int dialogWidth = (int) (screenWidth * 0.85);
				//添加View到Dialog里面去
				dialog.setContentView(contentview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dialogRootV = (FrameLayout) contentview.findViewById(R.id.dialog_read_root_fl);
				//滑动到底内容显示控件
				titleTV = (TextView) contentview.findViewById(R.id.reader_dialog_title);
				authorViewParentRL = (RelativeLayout) contentview.findViewById(R.id.top);
				authorView = (AuthorItemView) contentview.findViewById(R.id.reader_dialog_author);
				favorite = (FavoriteView) contentview.findViewById(R.id.favorite);
				//设置标题作者Author;
				if (feed.getAuthor() != null) {
					authorHelper = new AuthorListAdapterHelper(getActivity());
					authorHelper.setItemOpenSubscribe(true);
					authorView.setAuthorLogoHide();
					authorView.setOpenAuthorDetail(false);
					authorView.setAuthor(feed.getAuthor());
					authorHelper.initView(authorView);
					favorite.setFeed(feed);
					favorite.setFavoriteTag();
				}else{
					//不满足要求条件时，隐藏Author与favorite
					authorViewParentRL.setVisibility(View.GONE);
					favorite.setVisibility(View.GONE);
				}
				//设置该有的控件显示
				settingLL = (LinearLayout) contentview.findViewById(R.id.dialog_setting_ll);
				setting_devide_line = contentview.findViewById(R.id.setting_devide_line);
				RelativeLayout font_layout = (RelativeLayout) contentview.findViewById(R.id.font_layout);
				font_setting_title_tv = (TextView) contentview.findViewById(R.id.font_setting_title_tv);
				font_settingTV = (TextView) contentview.findViewById(R.id.font_setting);
				// The stored font size is an index into font_size_array, using the same 0 to 2
				// scale as setFontSize.
				font_settingTV.setText(getResources().getStringArray(R.array.font_size_array)[SettingManager.getInstance(getActivity()).getFontSize()]);
				dialog_day_night_title_tv = (TextView) contentview.findViewById(R.id.dialog_day_night_title_tv);
				CheckBox cb = (CheckBox) contentview.findViewById(R.id.theme_cb);
				boolean isNight = SettingManager.getInstance(getActivity()).isNightTheme();
				cb.setChecked(isNight);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The page switches at once; the setting, the theme package suffix and the
						// server value follow, and the view colours change 300 ms later.
						setTheme(isChecked);
						AjaxParams params = new AjaxParams();
						SettingManager.getInstance(getActivity()).setNightTheme(isChecked);
						if (isChecked) {
							// Night stores the suffix "_night" and sends dayandnight 1; day stores
							// an empty suffix and sends 0.
							ReaderApplication.INSTANCE.setmThemePackageName("_night");
							params.put("dayandnight", "1");
						} else {
							ReaderApplication.INSTANCE.setmThemePackageName("");
							params.put("dayandnight", "0");
						}
						// 向服务端设置白天夜间模式
						HttpManager.getInstance(getActivity()).loadDataNoToast("post", Url.USER_SETTING, params, null, BaseResult.class);
						// 替换主题
						handler.postDelayed(new Runnable() {
							public void run() {
								applyTheme();
							}
						}, 300);
					}
				});
				RelativeLayout share_layout = (RelativeLayout) contentview.findViewById(R.id.share_layout);
				dialog_read_share_tv = (TextView) contentview.findViewById(R.id.dialog_read_share_tv);
				share_count = (TextView) contentview.findViewById(R.id.share_count);
				// Shows the count as it was when the dialog was first built.
				share_count.setText(String.valueOf(feed.getShare_count()));
				RelativeLayout comment_layout = (RelativeLayout) contentview.findViewById(R.id.comment_layout);
				comment_title_tv = (TextView) contentview.findViewById(R.id.comment_title_tv);
				commenting = (TextView) contentview.findViewById(R.id.commenting);
				cancel = (Button) contentview.findViewById(R.id.canel);
				//设置相关监听器
				favorite.setOnClickListener(this);
				font_layout.setOnClickListener(this);
				share_layout.setOnClickListener(this);
				comment_layout.setOnClickListener(this);
				cancel.setOnClickListener(this);
				//显示Dialog，并设置主题
				dialog.show();
				// Applied after show so that the newly inflated dialog views get the current
				// colours.
				applyTheme();
			}
		}
	}


	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the web view along with the fragment.
		mWebView.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		mWebView.onResume();
		if (this.getUserVisibleHint()) {
			// The page's first resume marks it read and reports the time since it showed; a return
			// from a pause (the image viewer, say) reports nothing again.
			boolean returning = ((FeedDetailActivity) getActivity()).isPause();
			// returning must be read before init, because init clears the activity's pause flag.
			init();
			// endTime is set here; startTime comes from setUserVisibleHint, and push-origin feeds
			// are never marked read.
			if (!returning && feed != null && !feed.getFrom().equals("push")) {
				endTime = System.currentTimeMillis();
				updateFeed();
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// From now on getWebView returns null.
		mIsWebViewAvailable = false;
		super.onDestroyView();
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		// removeJavascriptInterface exists from API 11, so older devices skip this teardown. Any
		// exception is swallowed so the fragment is still unregistered below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mWebView != null) {
			try {
				mWebView.removeJavascriptInterface("reader");
				mWebView.destroy();
				mWebView = null;
			} catch (Exception e) {
			}
		}
		ReaderApplication.INSTANCE.removeFragment(this);
		super.onDestroy();
	}

	public ReaderWebView getWebView() {
		// Callers get null between onDestroyView and the next onCreateView.
		return mIsWebViewAvailable ? mWebView : null;
	}

	@Override
	public void onPreGet(String imageUrl, View view) {

	}

	@Override
	public void onGetNotInCache(String imageUrl, View view) {

	}

	@Override
	public void onGetSuccess(String imageUrl, String imagePath, View view, boolean isInCache) {

	}

	@Override
	public void onGetSuccess(String imageUrl, String imagePath, View view, boolean isInCache, int position) {
		// The cache's file path and the page index go to the handler, which updates that image in
		// the page.
		MessageObject mo = new MessageObject(imagePath, position);
		Message msg = handler.obtainMessage();
		msg.obj = mo;
		msg.what = WHAT_REFRESH_IMG;
		handler.sendMessage(msg);
	}

	@Override
	public void onGetFailed(String imageUrl, String imagePath, View view, FailedReason failedReason) {

	}



	/**
	 * The page script calls these methods through window.reader, and WebView runs them off the
	 * main thread. That is why work that starts activities or updates images goes through handler.
	 */
	class JSHelper implements OnJsCallBack {
		private Feed feed;

		public Feed getFeed() {
			return feed;
		}

		public JSHelper(Feed feed) {
			this.feed = feed;
		}

		@Override
		@JavascriptInterface
		public void showBigImg(int index,int isvideo) {
			LogUtil.e(TAG, "showBigImg"+isvideo);
			if(isvideo == 1){
				VideoInfo info=feed.getVideo().get(index);
				String videoUrl=info.getVideoUrl();
				MessageObject mo = new MessageObject(videoUrl,index);
				Message msg = handler.obtainMessage();
				msg.obj = mo;
				msg.what = WHAT_SHOW_VIDEO;
				handler.sendMessage(msg);
			}else{
				MessageObject mo = new MessageObject(index);
				Message msg = handler.obtainMessage();
				msg.obj = mo;
				msg.what = WHAT_SHOW_IMG;
				handler.sendMessage(msg);
			}
		}

		@Override
		@JavascriptInterface
		public String getBody() {
			// Returns whatever init last built; before that it is empty.
			return htmlBody;
		}

		@Override
		@JavascriptInterface
		public String getTitle() {
			return feed.getT();
		}

		@Override
		@JavascriptInterface
		public void requestImgLoading(int start, int end) {
			if (imageCache != null && isActive) {
				String[] img = feed.getImg();
				if (end > (img.length - 1)) {
					end = img.length - 1;
				}
				for (int i = start; i <= end; i++) {
					String imgurl = img[i];
					if (!imageCache.checkFileExists(imgurl)) {
						imageCache.setRequestProperty("Referer", feed.getLink());
						imageCache.get(imgurl, mWebView, i);
					}
				}
			}
		}

		@Override
		@JavascriptInterface
		public String getSource() {
			return feed.getAn();
		}

		@Override
		@JavascriptInterface
		public String getTime() {
			// ptime is converted from GMT to local time and then formatted as a friendly relative
			// time.
			return TimeUtils.friendlyTime(TimeUtils.gmtToLocaltime(feed.getPtime()));
		}

		@Override
		@JavascriptInterface
		public String getLabel() {
			// The tags are joined with commas.
			return StringUtils.arrayToStringBySplitComma(feed.getTags());
		}

		@Override
		@JavascriptInterface
		public void log(String log) {
			LogUtil.e(TAG, log);
		}

		@Override
		@JavascriptInterface
		public void onload() {
			LogUtil.e(TAG, "onload");
		}

		@Override
		@JavascriptInterface
		public void share(String plat, String title, String desc, String img, String internaUrl) {
		}

		@Override
		@JavascriptInterface
		public void subscribe(int aid) {
			// The aid argument is not used; a fixed internal URL is opened instead.
			LogUtil.e(TAG, "subscribe");
			String url = "wdy://tab=3/setting";
			InternaljumpSingle.getInstance(getActivity()).openUrl(getActivity(), url);
		}

		@Override
		@JavascriptInterface
		public String getSourceLink() {
			return feed.getLink();
		}

		@Override
		@JavascriptInterface
		public void internalJump(String url) {
			// The page's URL goes straight to InternaljumpSingle.
			InternaljumpSingle.getInstance(getActivity()).openUrl(getActivity(), url);
		}

		@Override
		@JavascriptInterface
		public void disablepopup() {
			// Until enablepopup runs, the fragment gets no direction callbacks from the web view,
			// so a left swipe no longer opens the dialog.
			mWebView.setOnTouchDirectionListener(null);
		}

		@Override
		@JavascriptInterface
		public void enablepopup() {
			mWebView.setOnTouchDirectionListener(ReaderWebViewFragment.this);
		}

		@Override
		@JavascriptInterface
		public void hold() {
		}

		@Override
		@JavascriptInterface
		public String getTextSize() {
			// Converts the stored index to the name the page understands; see getFontSize.
			return getFontSize( SettingManager.getInstance(getActivity()).getFontSize());
		}

		@Override
		@JavascriptInterface
		public String getTheme() {
			// Gives "night" or "day" from the stored setting.
			return getThemeValue( SettingManager.getInstance(getActivity()).isNightTheme());
		}

		@Override
		@JavascriptInterface
		public void authorNameLink(){
			// The Author passed on carries only the aid, parsed as an int; a non-numeric aid
			// throws NumberFormatException.
			if(feed!=null){
				Intent intent = new Intent();
				Author author=new Author();
				author.setAid(Integer.parseInt(feed.getAid()));
				intent.putExtra("author", author);
				intent.setClass(getActivity(), AuthorDetailActivity.class);
				getActivity().startActivity(intent);
			}
		}

	}

	/**
	 * 监听dialog里面的各个控件
	 */
	@Override
	public void onClick(View v) {
		// Handles clicks on the dialog rows; a view id with no case does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.favorite:
			// DialogFavoriteHelper is constructed and not kept.
			new DialogFavoriteHelper(getActivity(), feed,favorite);
			break;
		case R.id.font_layout:
			DialogUtil.showFontSettingDialog(getActivity(), v, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the chosen font index, 0 to 2, passed straight to the page.
					setFontSize(which);
				}
			});
			break;
		case R.id.share_layout:
			Intent shareIntent = new Intent(getActivity(), ShareAuthActivity.class);
			shareIntent.putExtra("feed", feed);
			shareIntent.putExtra("type", "feed");
			// Assumes the host is FeedDetailActivity, as init, onResume and updateFeed also do.
			shareIntent.putExtra("tagid", ((FeedDetailActivity) getActivity()).getTagId());
			getActivity().startActivity(shareIntent);
			break;
		case R.id.canel:
			// Only hides the dialog; it stays built for reuse.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSlipLeft() {
		// A left swipe on the web view opens the settings dialog.
		showReadSettingDiolog(getActivity());
	}

	@Override
	public void onSlipRight() {
		
	}


	// =============================================分割线
	/**
	 * 初始化WebView Setting
	 */
	private void initWebViewSetting() {
		// Sends the stored theme and font to the page; it has an effect only after the page has
		// loaded.
		setTheme(SettingManager.getInstance(getActivity()).isNightTheme());
		setFontSize(SettingManager.getInstance(getActivity()).getFontSize());
	}

	private void setTheme(boolean isNight) {
		if (mWebView != null) {
			if (isNight) {
				mWebView.loadUrl("javascript:setdaynight('night')");
			} else {
				mWebView.loadUrl("javascript:setdaynight('day')");
			}
		}
    
	}

	/**
	 * 0 is larger, 1 normal, 2 smaller; any other value leaves the page unchanged.
	 */
	private void setFontSize(int size) {
		if (mWebView != null) {
			switch (size) {
			case 0:
				mWebView.loadUrl("javascript:setFontSize('larger')");
				break;
			case 1:
				mWebView.loadUrl("javascript:setFontSize('normal')");
				break;
			case 2:
				mWebView.loadUrl("javascript:setFontSize('smaller')");
				break;
			}
		}
	}
	/**
	 * Same mapping as setFontSize, but any other value gives "normal".
	 */
	private String getFontSize(int size){
		String name="normal";
		switch (size) {
		case 0:
			name = "larger";
			break;
		case 1:
			name = "normal";
			break;
		case 2:
			name = "smaller";
			break;
		}
		return name;
	}
	private String getThemeValue(boolean isNight){
		return isNight?"night":"day";
	}

	/**
	 * 标记为已读，保存到本地并上报阅读统计
	 */
	private void updateFeed() {
		// Reports the time read as endTime minus startTime, e.g. 10000 and 25500 give "15500". Any
		// exception, including a failed host cast, is swallowed.
		try {
			if (feed != null) {
				LogUtil.e(TAG, "updateFeed");
				feed.setReaded(1);
				LocalDataManager.getInstance(getActivity()).insertOrUpdateFeed(feed);
				StatsUtil.stats(getActivity(), StatsUtil.TYPE_READED, feed.getFid(), ((FeedDetailActivity) getActivity()).getTagId(), feed.getAid(), SettingManager.getInstance(getActivity()).getSetting().USER_ID.getValue(), String.valueOf(endTime - startTime));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Swaps in a new feed, applies theme and font again, reloads images and marks the feed read at
	 * once using the current startTime and endTime.
	 */
	public void updateWebview(Feed feed) {
		this.feed = feed;
		initWebViewSetting();
		refreshImage();
		updateFeed();
	}

	/**
	 * Set when the page becomes visible; together with endTime it gives the duration that
	 * updateFeed reports.
	 */
	long startTime;
	long endTime;

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		// Runs on theme change and when the dialog is first shown. The dialog fields are null
		// until the dialog has been built.
		ThemeSettingHelper.setViewBackgroudColor(getActivity(), root, R.color.app_bg);// night
		ThemeSettingHelper.setViewBackgroudColor(getActivity(), progresslayout, R.color.app_bg);
		ThemeSettingHelper.setViewBackgroudColor(getActivity(), mWebView, R.color.app_bg);
		ThemeSettingHelper.setViewBackgroud(getActivity(), pagerdevider, R.drawable.list_reader_devider);
		ThemeSettingHelper.setViewBackgroud(getActivity(), pagerdevider, R.drawable.list_reader_devider);//ReaderWebView Bottom divider line
		//Dialog_reader中的组件
		ThemeSettingHelper.setViewBackgroud(getActivity(), dialogRootV, R.drawable.shape_single_box);
		ThemeSettingHelper.setViewBackgroud(getActivity(), authorViewParentRL, R.drawable.shape_single_box);
		ThemeSettingHelper.setViewBackgroud(getActivity(), settingLL, R.drawable.shape_single_box);
		ThemeSettingHelper.setViewBackgroud(getActivity(), cancel, R.drawable.shape_single_box);
		ThemeSettingHelper.setViewBackgroudColor(getActivity(), setting_devide_line, R.color.list_devider);
		//相关组件
		if(authorHelper!=null){
			authorHelper.applyTheme();
		}
		if(authorView!=null){
			authorView.applyTheme();
		}
		if(favorite!=null){
			favorite.applyTheme();
		}
		ThemeSettingHelper.setTextViewColor(getActivity(), titleTV, R.color.feed_text_1); //Reader Dialog TitleTV;
		ThemeSettingHelper.setTextViewColor(getActivity(), font_setting_title_tv, R.color.feed_text_1); //"字体设置"TitleTV
		ThemeSettingHelper.setTextViewColor(getActivity(), dialog_day_night_title_tv, R.color.feed_text_1); //"日夜模式"TitleTV
		ThemeSettingHelper.setTextViewColor(getActivity(), dialog_read_share_tv, R.color.feed_text_1); //"分享"TitleTV
		ThemeSettingHelper.setTextViewColor(getActivity(), comment_title_tv, R.color.feed_text_1); //"评论"TitleTV
		ThemeSettingHelper.setTextViewColor(getActivity(), font_settingTV, R.color.feed_text_2);//字体号SettingTV
		ThemeSettingHelper.setTextViewColor(getActivity(), share_count, R.color.feed_text_2);
		ThemeSettingHelper.setTextViewColor(getActivity(), commenting, R.color.feed_text_2);//评论子Title
		ThemeSettingHelper.setTextViewCompoundDrawablesWithIntrinsicBounds(getActivity(), font_settingTV, 0, 0, R.drawable.subscribe_arrow, 0);
		ThemeSettingHelper.setTextViewCompoundDrawablesWithIntrinsicBounds(getActivity(), share_count, 0, 0, R.drawable.subscribe_arrow, 0);
		ThemeSettingHelper.setTextViewCompoundDrawablesWithIntrinsicBounds(getActivity(), commenting, 0, 0, R.drawable.subscribe_arrow, 0);
		// Sends the theme and font to the page as well, so the page matches the views.
		initWebViewSetting();
	}

	@Override
	public void OnScrollBottom() {
		// Changes visibility only when needed, because scroll callbacks can repeat.
		if (pagerdevider.getVisibility() != View.VISIBLE) {
			pagerdevider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrolling() {
		if (pagerdevider.getVisibility() != View.GONE) {
			pagerdevider.setVisibility(View.GONE);
		}
	}


	@Override
	public void onBack() {
		getActivity().finish();
	}

	@Override
	public void onPressMenu() {
		// Shows the built dialog again, or builds it, which requires a loaded feed.
		if (dialog != null) {
			dialog.show();

		} else {
			showReadSettingDiolog(getActivity());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.d(TAG, "setUserVisibleHint");
		// Gates requestImgLoading.
		isActive = isVisibleToUser;
		if (isVisibleToUser) {
			// Marks the start of the reading time for updateFeed.
			startTime = System.currentTimeMillis();
			if (getView() != null && !isCache) {
				init();
			}
		} else {
			endTime = System.currentTimeMillis();
			// After the page has been hidden once, showing it again does not rerun init from here.
			isCache = true;
			// 来自推送的文章不计为已读
			if (feed != null && !feed.getFrom().equals("push")) {
				updateFeed();
			}
		}
	}

	/**
	 * 初始化相关数据信息，并加载
	 */
	private void init() {
		// If the activity flagged a pause, this call only clears the flag and loads nothing, so
		// returning from another screen keeps the current page.
		if (((FeedDetailActivity) getActivity()).isPause()) {
			((FeedDetailActivity) getActivity()).setPause(false);
		} else {
			if (isInit) {
				isInit = false;
				feed = (Feed) getArguments().getSerializable("feed");
				// The body is built here for non-push feeds; push feeds get it rebuilt from the
				// server copy below.
				htmlBody = new HtmlUtil().getBody(feed.getBody(), feed.getImg(), feed.getVideo(),null);
			}

			// Push-origin feeds are fetched again by fid before the page is set up.
			if (feed != null && feed.getFrom().equals("push")) {
				AjaxParams params = new AjaxParams();
				params.put("fid", feed.getFid());
				HttpManager.getInstance(getActivity()).loadData("get", Url.FEED, params, new OnRequestListener() {

					@Override
					public void loadDataSuccess(Object t) {
						if (t != null && t instanceof FeedListResult) {
							FeedListResult fr = (FeedListResult) t;
							if (fr.getC() == 0) {
								List<Feed> feedlist = fr.getFeedList();
								if (feedlist.size() > 0) {
									// The first feed returned replaces the feed from the
									// arguments, so every later call uses the server copy.
									feed = feedlist.get(0);
									htmlBody = new HtmlUtil().getBody(feed.getBody(), feed.getImg(), feed.getVideo(),null);
									requestAuthorDetail();
									initWebView(feed);
								}
							}
						}
					}

					@Override
					public void loadDataError(Throwable t, int errorNo, String strMsg) {

					}
				}, FeedListResult.class);
			} else {
				// Feeds from other sources load the page directly with the feed from the
				// arguments.
				initWebView(feed);
			}
		}
	}
}
