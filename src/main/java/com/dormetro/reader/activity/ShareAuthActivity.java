/*
 * Shows a share sheet that slides up over a transparent window, lets the user pick a share target,
 * then slides away and finishes. onCreate reads the intent's type (user, author, feed or app) and
 * fills one ShareParams with title, text, image URL, link and bitmap. Missing values fall back to
 * the app link, the server logo and a bundled drawable. initPageView builds the target buttons
 * from config flags and installed-app checks. onClick matches the tapped view against those button
 * fields, records a stats event and hands shareParams to the chosen platform. Back, outside taps
 * and button taps all close through btnCancel, whose hide animation finishes the activity when it
 * ends.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.share.LayoutEx;
import com.libs.share.ShareConstonts;
import com.libs.share.ShareSP;
import com.libs.share.platform.ShareToTencentQQ;
import com.libs.share.platform.ShareToWeiXin;
import com.libs.share.platform.SinaWeiBo;
import com.libs.utils.AndroidUtils;
import com.libs.utils.BitmapUtil;
import com.libs.utils.LogUtil;
import com.libs.utils.PropertiesUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.ShareParams;
import com.dormetro.reader.bean.User;
import com.dormetro.reader.utils.StatsUtil;
import com.dormetro.reader.utils.ToastUtils;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 第三方分享界面
 * 实现微信，新浪微博分享
 */
public class ShareAuthActivity extends BaseLoadingActivity implements View.OnClickListener {
 
    private TextView mCancelBtn;
    private TextView mQQShareBtn;
    private TextView mQZoneShareBtn;
    private TextView mWXFriendShareBtn;
    private TextView mWXGroupShareBtn;
    private TextView mSinaWeiboShareBtn;
    private TextView mSMSShareBtn;
    
    private LayoutEx mContainer;
    private String mShareWxTitle;
    
    private User mUser;
    private ShareSP ssp;
    
    private Animation animShow;
    private Animation animHide;
    private RelativeLayout shareRL;
    /**
     * True while the show or hide animation runs; onTouchEvent ignores outside taps then, so one
     * tap cannot start a second hide.
     */
    private boolean finishing = false;
    
    private boolean isTencentWeiboBind = false;
    
    /**
     * All four ids start empty and at most one is filled, depending on type; every stats call
     * sends all four.
     */
    private String share_fid = ""; // 分享的内容id
    private String share_tagid = ""; // 分享的栏目id
    private String share_aid = ""; // 分享的作者id
    private String share_uid = ""; // 分享的用户id
    
    private String type;
    private ShareParams shareParams;
    private Author author;
    private Feed feed;
    
    private String isShareSina;
    private String isShareTencent;
    private String isShareQQ;
    private String isShareQzone;
    private String isShareWeiXin;
    private String isShareSms;
    private String smsConfig;

	/**
	 * Created once and kept, because initPageView also runs again on every theme change.
	 */
	private ShareToWeiXin weiXinApi;
    
    
    @SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置背景色为透明
        getWindow().setBackgroundDrawableResource( R.color.trans_one);
        // A window animation of 0 leaves the sheet's own slide animation as the only visible
        // transition.
        getWindow().setWindowAnimations(0);
        setContentView(R.layout.activity_share);
        applyTheme();
        
        
        shareParams = new ShareParams();
        
        // Callers must supply the type extra, since it is dereferenced directly; an unknown value
        // leaves text empty and falls through to the default link and logo.
        type = getIntent().getStringExtra("type");
        
        String tid = getIntent().getStringExtra("tagid");
        if (!TextUtils.isEmpty(tid)) {
        	share_tagid = tid;
		}
        
        String title = "微订阅";
        String text = "";
        String imageNetUrl = "";
        String url = "";
        if (type.equals("user")) {
        	text = "看看我的收藏吧~会有惊喜哦~~";
        	imageNetUrl = Url.HOSTNAME + "static/img/logo/100.png";
        	// The user share identifies the sharer by the stored user id and uses the stored
        	// personal share URL.
        	share_uid = getSetting().USER_ID.getValue();
        	url = getSetting().USER_SHARE_URL.getValue();
		} else if (type.equals("author")) {
			// The author and feed types require the matching serializable extra, because its
			// getters are called without a null check.
			author = (Author) getIntent().getSerializableExtra("author");
			text = author.getName();
			url = author.getShare_url();
			share_aid = String.valueOf(author.getAid());
			imageNetUrl = author.getLogo();
		} else if (type.equals("feed")) {
			feed = (Feed)getIntent().getSerializableExtra("feed");
			text = feed.getT();
			url = feed.getShare_url();
			share_fid = feed.getFid();
			imageNetUrl = feed.getIcon();
		} else if (type.equals("app")) {
			text = "您的专属订阅";
			url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dormetro.reader";
		}
        
        // Any type whose link comes out empty, including a user with no stored share URL, shares
        // the app download link instead.
        if (TextUtils.isEmpty(url)) { // 下载地址
        	url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dormetro.reader";
		}
        
        if (TextUtils.isEmpty(imageNetUrl)) { // 图片路径
        	imageNetUrl = Url.HOSTNAME + "static/img/logo/100.png";
		}
        
        shareParams.setTitle(title);
        shareParams.setText(text);
        shareParams.setImageNetUrl(imageNetUrl);
        shareParams.setUrl(url);
        
        // When no cached bitmap exists for the image URL, the bundled share_default image is used,
        // so platforms that need a thumbnail still get one.
        Bitmap bitmap = BitmapUtil.getCachedBitmap(imageNetUrl, true);
        if (null == bitmap) {
        	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_default);
		}
        shareParams.setBitmap(bitmap);
        
        LogUtil.i("share", "title:" + title);
        LogUtil.i("share", "|text:" + text);
        LogUtil.i("share", "|iamgeNetUrl:" + imageNetUrl);
        LogUtil.i("share", "|url:" + url);
        
        ssp = new ShareSP(this);
        
        initPageView();
        initAnim();
        
        shareRL.clearAnimation();
        // Opening plays animShow, which raises finishing for 300 ms, so taps outside the sheet are
        // ignored while it slides in.
        shareRL.startAnimation(animShow);
    }

    private void initPageView() {
    	
    	shareRL = (RelativeLayout) findViewById(R.id.share_rl);
		// Consumes every touch inside the sheet so it never reaches the activity's onTouchEvent,
		// where a release would close the sheet.
		shareRL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    	
		if (null == weiXinApi) {
			weiXinApi = new ShareToWeiXin(this);
		}
        
    	smsConfig = "";
    	
    	isShareSina = PropertiesUtil.getConfig().getProperty("P_SINA_WEIBO");
    	isShareTencent = PropertiesUtil.getConfig().getProperty("P_TENGCENT_WEIBO");
    	isShareQQ = PropertiesUtil.getConfig().getProperty("P_QQ");
    	isShareQzone = PropertiesUtil.getConfig().getProperty("P_QZONE");
    	isShareWeiXin = PropertiesUtil.getConfig().getProperty("P_WEIXIN");
    	isShareSms = PropertiesUtil.getConfig().getProperty("P_SMS");
    	if (TextUtils.isEmpty(smsConfig)) {
			 smsConfig = "分享自#口述# %1$s %2$s";
		}
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 取消按钮
        mCancelBtn = (TextView) findViewById(R.id.share_cancel_btn);
        mCancelBtn.setOnClickListener(this);
        
        // 分享容器, emptied first because a theme change fills it again
        mContainer = (LayoutEx) findViewById(R.id.dialogContainer);
        mContainer.removeAllViews();
        
        // 新浪微博
    	if(!TextUtils.isEmpty(isShareSina) && "1".equals(isShareSina)){
    		mSinaWeiboShareBtn = createShareItem(R.string.sinaweibo, R.drawable.btn_sina_selector);
            mContainer.addView(mSinaWeiboShareBtn);
    	}
        
    	if(!TextUtils.isEmpty(isShareQQ) && "1".equals(isShareQQ)){
    		// qq
    		mQQShareBtn = createShareItem(R.string.qq, R.drawable.btn_qq_selector);
            mContainer.addView(mQQShareBtn);
    	}
        
    	if(!TextUtils.isEmpty(isShareQzone) && "1".equals(isShareQzone)){
    		// qzone
    		mQZoneShareBtn = createShareItem(R.string.qzone, R.drawable.btn_qzone_selector);
            mContainer.addView(mQZoneShareBtn);
    	}
        
        // mWXFriendShareBtn needs the app installed, and mWXGroupShareBtn additionally needs
        // getWXAppSupportAPI to be true.
        if (weiXinApi.isWXAppInstalled()){
	        	// 微信好友
	            mWXFriendShareBtn = createShareItem(R.string.wxfriend, R.drawable.btn_share_wxfriend);
	            mContainer.addView(mWXFriendShareBtn);
	            
	            if (weiXinApi.getWXAppSupportAPI()) {
	            	// 微信朋友圈
	                mWXGroupShareBtn = createShareItem(R.string.wxgroup, R.drawable.btn_share_wxgroup);
	                mContainer.addView(mWXGroupShareBtn);
				}
        }
        
    	// 短信
        mSMSShareBtn = createShareItem(R.string.sms, R.drawable.btn_share_sms);
        mContainer.addView(mSMSShareBtn);
        
    }

    private void initAnim() {
        // Offsets are in multiples of the sheet's own height: show moves from 1.0, one full height
        // below, up to 0, and hide runs the reverse, each in 300 ms.
        animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        animShow.setDuration(300);
        
        animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animHide.setDuration(300);
        
        animShow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				finishing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finishing = false;
			}
		});
    }

    private void btnCancel(){
    	// A new listener is set on each call and replaces the old one; its end callback hides the
    	// sheet and finishes the activity.
    	animHide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				finishing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shareRL.setVisibility(View.GONE);
				finishing = false;
				finish();
			}
		});
    	
		shareRL.clearAnimation();
		// setFillAfter keeps the sheet at its off-screen end position until the end callback sets
		// it to GONE.
		animHide.setFillAfter(true);
		shareRL.startAnimation(animHide);
	}
    
    /**
     * Builds a clickable label with its icon above the text, wired to this activity's onClick;
     * callers store the returned view in a field because onClick identifies targets by reference.
     */
    private TextView createShareItem(int textres, int drawables) {
        // 设置分享按钮
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        
        TextView btn = new TextView(this);
        btn.setCompoundDrawablesWithIntrinsicBounds(0, drawables, 0, 0);
        btn.setText(textres);
        btn.setClickable(true);
        btn.setGravity(Gravity.CENTER_HORIZONTAL);
        btn.setOnClickListener(this);
        btn.setLayoutParams(layoutParams);
        return btn;
    }
   
    @Override
    public void onBackPressed() {
    	// Back plays the hide animation instead of finishing at once; finish happens when that
    	// animation ends.
    	btnCancel();
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	 switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only touches outside the sheet get here; a release closes the sheet unless an
			// animation is running.
			if (!finishing) {
				btnCancel();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

    @Override
    public void onClick(View v) {
        // Without a network connection a toast is shown and the sheet closes without sharing.
        if (!AndroidUtils.isNetworkAvailable(this)) {
            ToastUtils.makeText(this, R.string.no_net);
            btnCancel();
            return;
        }
        
        // Cancel shares nothing and falls through to btnCancel below. A button field that was
        // never created stays null and so never matches a tapped view.
        if (v == mCancelBtn) {
            
        } else {
        	if (v == mSinaWeiboShareBtn) {
        		StatsUtil.stats(this, StatsUtil.TYPE_SHARE, share_fid, share_tagid, share_aid, share_uid, ShareParams.PLATFORM_SINA);
        		new SinaWeiBo(this, shareParams);
			} else if (v == mQQShareBtn) {
				StatsUtil.stats(this, StatsUtil.TYPE_SHARE, share_fid, share_tagid, share_aid, share_uid, ShareParams.PLATFORM_QQ);
				new ShareToTencentQQ(this).shareUrlPage(shareParams);
			} else if (v == mQZoneShareBtn) {
				StatsUtil.stats(this, StatsUtil.TYPE_SHARE, share_fid, share_tagid, share_aid, share_uid, ShareParams.PLATFORM_QZONE);
				// The Qzone and both WeChat targets set the platform constant on shareParams
				// before the share call.
				shareParams.setPlatform(ShareConstonts.TENCENT_QZONE);
				new ShareToTencentQQ(this).shareQzoneUrlPage(shareParams);
			} else if (v == mWXFriendShareBtn) {
				StatsUtil.stats(this, StatsUtil.TYPE_SHARE, share_fid, share_tagid, share_aid, share_uid, ShareParams.PLATFORM_WEIXIN);
				shareParams.setPlatform(ShareConstonts.WEIXIN);
				weiXinApi.shareWeiXin(shareParams, ShareConstonts.WEIXIN, ShareConstonts.WEIXIN_SHARE_TYPE_URL);
			} else if (v == mWXGroupShareBtn) {
				StatsUtil.stats(this, StatsUtil.TYPE_SHARE, share_fid, share_tagid, share_aid, share_uid, ShareParams.PLATFORM_WEIXIN_FRIEND);
				shareParams.setPlatform(ShareConstonts.WEIXIN_FRIEND);
				weiXinApi.shareWeiXin(shareParams, ShareConstonts.WEIXIN_FRIEND, ShareConstonts.WEIXIN_SHARE_TYPE_URL);
			} else if (v == mSMSShareBtn) {
				StatsUtil.stats(this, StatsUtil.TYPE_SHARE, share_fid, share_tagid, share_aid, share_uid, ShareParams.PLATFORM_ANDROID_SYS);
				// SMS goes through the system chooser as plain text made of the title, a space,
				// the link and a suffix; the null image path selects text/plain.
				shareMsg("分享", shareParams.getTitle(), shareParams.getTitle() + " " + shareParams.getUrl() + " 分享自 @微订阅", null);
			}
		}
		
		// Any tap, share or cancel, closes the sheet afterwards with the hide animation.
		btnCancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        case 0:
        	// A cancelled result for request code 0 finishes at once and skips the hide animation.
        	if (resultCode == RESULT_CANCELED) { 
        		finish();
        	}
        	break;
        default:
        	break;
        }
    }

	@Override
	public void onChangeTheme() {
		// A theme change reruns initPageView, which rebuilds the button row and reassigns every
		// button field.
		initPageView();
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("分享界面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("分享界面");
        MobclickAgent.onPause(this);
    }
	
    public void shareMsg(String activityTitle, String msgTitle, String msgText, String imgPath) {  
        Intent intent = new Intent(Intent.ACTION_SEND);  
        if (imgPath == null || imgPath.equals("")) {  
            intent.setType("text/plain"); // 纯文本  
        } else {  
            File f = new File(imgPath);  
            // A path that is not an existing file attaches no stream and sets no MIME type, while
            // an empty or null path gets text/plain.
            if (f != null && f.exists() && f.isFile()) {  
                intent.setType("image/jpg");  
                Uri u = Uri.fromFile(f);  
                intent.putExtra(Intent.EXTRA_STREAM, u);  
            }  
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);  
        intent.putExtra(Intent.EXTRA_TEXT, msgText);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        startActivity(Intent.createChooser(intent, activityTitle));
    }
    
    @SuppressLint("ResourceAsColor")
	@Override
    public void applyTheme() {  
    	// Called from onCreate before initPageView, so it looks the views up itself instead of
    	// using the fields.
    	View share_v = findViewById(R.id.share_rl);
    	TextView titleTV = (TextView) findViewById(R.id.dialogTitle);
    	TextView cancelBtn = (TextView) findViewById(R.id.share_cancel_btn);
    	
    	 ThemeSettingHelper.setViewBackgroudColor(this, share_v, R.color.app_bg);
    	 ThemeSettingHelper.setViewBackgroud(this, cancelBtn, R.drawable.shape_edittext_bg);
    	 ThemeSettingHelper.setTextViewColor(this, titleTV, R.color.feed_text_1);
    	 ThemeSettingHelper.setTextViewColor(this, cancelBtn, R.color.feed_text_1);
    }
}
