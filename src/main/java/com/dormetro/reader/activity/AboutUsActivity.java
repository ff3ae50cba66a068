/*
 * Builds an about screen that shows a grid of people, one cell per entry of a name string array,
 * each paired with the description at the same index and a drawable picked by position. initView
 * sets the title and back button, attaches an adapter, applies the theme, then fills a list of
 * AppDeveloper beans and hands it to the adapter in one call. The day and night theme callbacks
 * swap the back-button drawable. The left button closes the screen. Resume and pause report the
 * page to Umeng analytics under one fixed page name.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.AboutUsListAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.bean.AppDeveloper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends SwipeActivity {

    private GridView mGridView;
    private AboutUsListAdapter mAdapter;
    /**
     * Points at this activity. It is assigned at the start of initView, so anything using it
     * earlier would see null.
     */
    private AboutUsActivity mActivity;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this, R.layout.activity_about, null);
    }

    @Override
    @SuppressLint("NewApi")
    public void initView() {
        // Must be set before applyTheme runs a few lines below, because applyTheme passes
        // mActivity to the theme helper.
        mActivity = this;
        setTitle("关于我们");
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
        mGridView = (GridView) findViewById(R.id.about_gv);
        mAdapter = new AboutUsListAdapter(mActivity);
        mGridView.setAdapter(mAdapter);
        applyTheme();
        // The name array's length decides how many cells are built.
        final String[] names = getResources().getStringArray(
                R.array.develper_name);
        LogUtil.i("about activity",names.length+"");
        // Read by the same index as the names, so this array needs at least as many entries as the
        // names array or the loop throws ArrayIndexOutOfBoundsException.
        final String[] descs = getResources().getStringArray(
                R.array.develper_desc);
        final List<AppDeveloper> list = new ArrayList<AppDeveloper>();
        for (int i = 0; i < names.length; i++) {
            // Stays null for any index above 12, which falls to the default branch; such an entry
            // gets no icon id and a null drawable.
            Drawable drawable = null;
            AppDeveloper developer = new AppDeveloper();
            developer.setName(names[i]);
            developer.setScale(false);
            developer.setDesc(descs[i]);
            // Icons are bound by position, so the order of the string arrays must match this
            // order. For example, names[0] always gets about_boss and names[12] gets about_jsk.
            switch (i) {
                case 0:
                    developer.setIconid(R.drawable.about_boss);
                    drawable = getResources().getDrawable(R.drawable.about_boss);
                    break;
                case 1:
                    developer.setIconid(R.drawable.about_dy);
                    drawable = getResources().getDrawable(R.drawable.about_dy);
                    break;
                case 2:
                    developer.setIconid(R.drawable.about_zl);
                    drawable = getResources().getDrawable(R.drawable.about_zl);
                    break;
                case 3:
                    developer.setIconid(R.drawable.about_ey);
                    drawable = getResources().getDrawable(R.drawable.about_ey);
                    break;
                case 4:
                    developer.setIconid(R.drawable.about_gw);
                    drawable = getResources().getDrawable(R.drawable.about_gw);
                    break;
                case 5:
                    developer.setIconid(R.drawable.about_jcy);
                    drawable = getResources().getDrawable(R.drawable.about_jcy);
                    break;
                case 6:
                    developer.setIconid(R.drawable.about_lyn);
                    drawable = getResources().getDrawable(R.drawable.about_lyn);
                    break;
                case 7:
                    developer.setIconid(R.drawable.about_tc);
                    drawable = getResources().getDrawable(R.drawable.about_tc);
                    break;
                case 8:
                    developer.setIconid(R.drawable.about_xxz);
                    drawable = getResources().getDrawable(R.drawable.about_xxz);
                    break;
                case 9:
                    developer.setIconid(R.drawable.about_zgq);
                    drawable = getResources().getDrawable(R.drawable.about_zgq);
                    break;
                case 10:
                    developer.setIconid(R.drawable.about_ys);
                    drawable = getResources().getDrawable(R.drawable.about_ys);
                    break;
                case 11:
                    developer.setIconid(R.drawable.about_zds);
                    drawable = getResources().getDrawable(R.drawable.about_zds);
                    break;
                case 12:
                    developer.setIconid(R.drawable.about_jsk);
                    drawable = getResources().getDrawable(R.drawable.about_jsk);
                    break;

                default:
                    break;
            }

            // Both the resource id and the loaded Drawable are stored on the bean, so the adapter
            // can use either.
            developer.setDrawable(drawable);
            list.add(developer);
        }
        // The list is appended only after every entry is built, so the grid gets all cells at
        // once.
        mAdapter.appendData(list);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void applyTheme() {
        super.applyTheme();
        // Runs after the base theme is applied and paints the root layout with the app_bg colour
        // resource.
        ThemeSettingHelper.setViewBackgroudColor(mActivity,
                findViewById(R.id.about_root_rl), R.color.app_bg);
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
    protected void onLeftCLick() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is used in onPause, so Umeng can pair the page start with its end.
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }
}
