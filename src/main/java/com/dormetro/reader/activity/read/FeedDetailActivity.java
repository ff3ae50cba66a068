/*
 * Shows articles one per page in a vertical pager whose adapter is filled in initData. The adapter
 * gets either a single feed built from a "page" extra or the shared Configuration.feedList opened
 * at a given position. On a first visit it then runs four guide overlays in a chain, each started
 * from the previous one's afterMessageShown, and records completion in a setting. Lifecycle
 * methods report page start and end to the analytics agent and set a pause flag that other code
 * can read or reset.
 */
package com.dormetro.reader.activity.read;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.libs.eluleci.appintroduction.AppIntrodutionUtil;
import com.libs.eluleci.appintroduction.listeners.StepActionListener;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.WebViewPagerAdapter;
import com.dormetro.reader.activity.view.VerticalViewPager;
import com.dormetro.reader.app.Configuration;
import com.dormetro.reader.app.Page;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.Feed;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailActivity extends SwipeActivity{

    private String TAG="FeedDetailActivity";

    private VerticalViewPager viewpager;
    private WebViewPagerAdapter mWebViewPagerAdapter;
    private List<Feed> feedlist;
    /**
     * Starts false, becomes true in onPause and otherwise changes only through setPause.
     */
    private boolean isPause = false;

    @Override
    public void initView() {
        super.initView();
    }
    @Override
    protected View onCreateView(Bundle bundle) {
        View v = View.inflate(this, R.layout.activity_detail_layout, null);
        // initData dereferences viewpager, so this lookup must find the view before initData runs.
        viewpager = (VerticalViewPager) v.findViewById(R.id.verticalviewpager);

        return v;
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        mWebViewPagerAdapter = new WebViewPagerAdapter(this,getSupportFragmentManager());

        // A non-null Page extra opens one article: the Feed carries only the fid from the page
        // arguments and a "push" origin, and no position or tagid is read.
        Page page = (Page) getIntent().getSerializableExtra("page");
        if (null != page) {
            Feed feed = new Feed();
            feed.setFid(page.getArgs().get("fid"));
            feed.setFrom("push");
            feedlist = new ArrayList<>();
            feedlist.add(feed);

            mWebViewPagerAdapter.appendData(feedlist);
            viewpager.setAdapter(mWebViewPagerAdapter);
        }else {
            // feedlist refers to the shared static list itself; position defaults to 0 when the
            // extra is absent.
            feedlist = Configuration.feedList;
            int position = getIntent().getIntExtra("position", 0);
            tagid = getIntent().getStringExtra("tagid");
            mWebViewPagerAdapter.appendData(feedlist);
            viewpager.setAdapter(mWebViewPagerAdapter);
            // The item is selected after setAdapter, since the pager has no pages to move to
            // before an adapter is set.
            viewpager.setCurrentItem(position);
        }

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                LogUtil.e(TAG, "onPageSelected");
            }
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                LogUtil.e(TAG, "onPageScrolled");
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The guide runs only while the setting is false; showBottomGuide sets it at the start of
        // the fourth step, so leaving during the first three steps shows the guide again next
        // time.
        if (!getSetting().GUIDE_FEED_DETAIL.getValue()) {
            showLeftGuide();
        }
    }

    /**
     * 向左弹出控制界面
     */
    private void showLeftGuide() {
        // Each step's afterMessageShown starts the next, giving the order showLeftGuide,
        // showRightGuide, showTopGuide, showBottomGuide.
        AppIntrodutionUtil.showIntroductionView(this, null, null, "\u5411\u5de6\u6ed1\u52a8\u5f39\u51fa\u63a7\u5236\u754c\u9762\uff0c\u5206\u4eab\u3001\u6536\u85cf\u529f\u80fd\u5c3d\u5728\u5176\u4e2d~", -4, new StepActionListener() {
            @Override
            public void beforeMessageShown() {
            }

            @Override
            public void afterMessageShown() {
                showRightGuide();
            }
        });
    }

    /**
     * 向右回到文章列表
     */
    private void showRightGuide() {
        AppIntrodutionUtil.showIntroductionView(this, null, null, "\u5411\u53f3\u6ed1\u52a8\u56de\u5230\u6587\u7ae0\u5217\u8868", -5, new StepActionListener() {
            @Override
            public void beforeMessageShown() {
            }

            @Override
            public void afterMessageShown() {
                showTopGuide();
            }
        });
    }

    /**
     * 向下查看上一篇文章
     */
    private void showTopGuide() {
        AppIntrodutionUtil.showIntroductionView(this, null, null, "\u5411\u4e0b\u6ed1\u52a8\u67e5\u770b\u4e0a\u4e00\u7bc7\u6587\u7ae0", -2, new StepActionListener() {
            @Override
            public void beforeMessageShown() {
            }

            @Override
            public void afterMessageShown() {
                showBottomGuide();
            }
        });
    }

    /**
     * 向上查看下一篇文章
     */
    private void showBottomGuide() {
        // The completion flag is written before the last message is shown.
        getSetting().GUIDE_FEED_DETAIL.setValue(true);
        AppIntrodutionUtil.showIntroductionView(this, null, null, "\u5411\u4e0a\u6ed1\u52a8\u67e5\u770b\u4e0b\u4e00\u7bc7\u6587\u7ae0", -3, new StepActionListener() {
            @Override
            public void beforeMessageShown() {
            }

            @Override
            public void afterMessageShown() {
            }
        });
    }

    public int getCurrentItemt() {
        LogUtil.e(TAG, "getCurrentItemt " + viewpager.getCurrentItem());
        return viewpager.getCurrentItem();
    }

    /**
     * Set only when the activity opens from the shared list; it stays null when opened from a Page
     * extra or when the "tagid" extra is missing.
     */
    private String tagid;

    public String getTagId() {
        return tagid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one passed to onPageEnd in onPause so the
        // analytics agent pairs the two.
        MobclickAgent.onPageStart("\u6587\u7ae0\u9605\u8bfb\u754c\u9762");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        MobclickAgent.onPageEnd("\u6587\u7ae0\u9605\u8bfb\u754c\u9762");
        MobclickAgent.onPause(this);
    }

    /**
     * The empty body, without a call to super, makes the back key do nothing in this activity.
     */
    @Override
    public void onBackPressed() {
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public boolean isPause() {
        return isPause;
    }
}
