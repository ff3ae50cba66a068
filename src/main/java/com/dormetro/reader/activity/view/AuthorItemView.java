/*
 * Renders one author row in a list: avatar, parent-tag icon, name, a line of daily article and
 * subscriber counts, and a subscribe area. That area shows up to two of the user's subscribed tag
 * names for this author, or else an unsubscribed icon. The layout is inflated into this view, and
 * its children are looked up and given click listeners once in initView. setAuthor must run before
 * setSubscribe, which looks up subscriptions by the author's id. Clicks on the row, the tag text
 * or the icon go with the current author to an optional OnAuthorItemClickListener, and applyTheme
 * recolors the themed parts.
 */
package com.dormetro.reader.activity.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidex.widget.RoundAsyncImageView;
import com.androidex.widget.asyncimage.AsyncImageView;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.Tag;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AuthorItemView extends LinearLayout implements View.OnClickListener,
        ThemeSettingHelper.ThemeCallback {
    private Context mContext;
    private RelativeLayout itemRL;// 整个条目布局
    private RoundAsyncImageView headIV;// 头像
    private AsyncImageView tagIconIV;// 父标签的图片
    private TextView nameTV;// 作者名称
    private TextView subscribePushTV;// 已订阅作者的推送数量
    private TextView chooseTV;// 选择订阅
    private ImageView noSubscribeIV;// 选择未订阅

    private Author author;
    private TextView lineTV;// 条目下划线

    // 判断是否要开启作者详情页
    private boolean isOpenAuthorDetail = true;

    /**
     * The flag is only stored and returned here; nothing in this view reads it.
     */
    public boolean isOpenAuthorDetail() {
        return isOpenAuthorDetail;
    }

    public void setOpenAuthorDetail(boolean isOpenAuthorDetail) {
        this.isOpenAuthorDetail = isOpenAuthorDetail;
    }

    private OnAuthorItemClickListener onAuthorItemClickListener;

    public AuthorItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AuthorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AuthorItemView(Context context) {
        super(context);
        initView(context);
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    private void initView(Context context) {
        mContext = context;
        View.inflate(mContext, R.layout.custom_item_author_list, this);
        itemRL = (RelativeLayout) findViewById(R.id.custom_author_item_view_ll);
        headIV = (RoundAsyncImageView) findViewById(R.id.author_head_iv);
        nameTV = (TextView) findViewById(R.id.author_name_tv);
        tagIconIV = (AsyncImageView) findViewById(R.id.author_parent_tag_icon_iv);
        subscribePushTV = (TextView) findViewById(R.id.author_subscribe_push_tv);
        noSubscribeIV = (ImageView) findViewById(R.id.author_item_no_subscribe_iv);
        chooseTV = (TextView) findViewById(R.id.choose_tv);
        lineTV = (TextView) findViewById(R.id.author_item_line);
        setListener();

    }

    /**
     * 设置作者头像
     */
    public void setAuthorLogo(String logoUrl) {

        // The transparent placeholder lets the default header drawable, set as background, show
        // until the image loads.
        headIV.setAsyncCacheImage(logoUrl, R.color.transparent);
        ThemeSettingHelper.setViewBackgroud(mContext, headIV,
                R.drawable.default_author_header);
    }

    public void setAuthorLogoHide() {
        headIV.setVisibility(View.GONE);
    }

    public void setAuthorName(String name) {
        nameTV.setText(name);
    }

    public void setAuthorParentTagIcon(String icon) {
        tagIconIV.setAsyncCacheImage(icon, R.color.transparent);
    }

    public void setAuthorParentTagIconHidden() {
        tagIconIV.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    public void setAuthorSubscribePush(String pushCount,
            String subscribeCount) {
        // Clearing before append makes each call replace the line instead of adding to it. The
        // counts go into the HTML as given, in orange between black text.
        subscribePushTV.setText("");
        subscribePushTV.append(Html
                .fromHtml("<font color='#000000'>每日 </font>"
                        + "<font color='#f48a21'>" + pushCount + "</font>"
                        + "<font color='#000000'>篇文章</font>"
                        + "  · "
                        + "<font color='#f48a21'>" + subscribeCount
                        + "</font><font color='#000000'>人订阅</font>"));
    }

    @SuppressWarnings("deprecation")
    public void setAuthorSubscribePushNight(String pushCount,
            String subscribeCount) {
        // Same line as the day version, with grey text and darker orange counts. applyTheme does
        // not touch these inline colors, so the caller must pick the variant that fits the theme.
        subscribePushTV.setText("");
        subscribePushTV.append(Html
                .fromHtml("<font color='#7e7e7e'>每日 </font>"
                        + "<font color='#b2683b'>" + pushCount + "</font>"
                        + "<font color='#7e7e7e'>篇文章</font>"
                        + "  · "
                        + "<font color='#b2683b'>" + subscribeCount
                        + "</font><font color='#7e7e7e'>人订阅</font>"));
    }

    public void setSubscribe() {
        // 2代表的是显示的标签的数量
        int subscribeCount = 2;
        // Subscriptions are keyed by the author id as a string, so author must be set first.
        List<Tag> tags = ReaderApplication.getUserSubscribe().get(
                String.valueOf(author.getAid()));

        StringBuilder sb = new StringBuilder();
        if (tags != null && tags.size() > 0) {
            if (tags.size() < 2) {
                subscribeCount = tags.size();
            }

            for (int i = 0; i < subscribeCount; i++) {

                if (i > 0)
                    sb.append(",");

                sb.append(tags.get(i).getName());

            }

        }
        ThemeSettingHelper.setTextViewCompoundDrawablesWithIntrinsicBounds(
                mContext, chooseTV, 0, 0, R.drawable.subscribe_arrow, 0);

        // Default unsubscribed state: the tag text is INVISIBLE, which keeps its space, and the
        // icon is shown.
        chooseTV.setText("必读 ");
        chooseTV.setVisibility(View.INVISIBLE);
        noSubscribeIV.setVisibility(View.VISIBLE);

        // Any collected names switch the row to the subscribed state: the icon is removed with
        // GONE and the names are shown in grey.
        if (!TextUtils.isEmpty(sb.toString())) {
            noSubscribeIV.setVisibility(View.GONE);
            chooseTV.setText("");
            chooseTV.setVisibility(View.VISIBLE);
            chooseTV.append(Html.fromHtml("<font color='#989898'>"
                    + sb.toString() + "</font>"));

        }
    }

    public void setLineTVHide() {
        // INVISIBLE hides the divider but keeps its space, so the row height does not change.
        lineTV.setVisibility(View.INVISIBLE);
    }

    /**
     * Overrides View.setBackgroundColor to color the inner row layout instead of this view.
     */
    public void setBackgroundColor(int color) {
        itemRL.setBackgroundColor(color);
    }

    private void setListener() {
        // Listeners are attached only here, so views later passed to the setters below do not get
        // this click handler.
        itemRL.setOnClickListener(this);
        chooseTV.setOnClickListener(this);
        noSubscribeIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the tag text and the unsubscribed icon report onClickSubcription. With no listener
        // set, clicks do nothing.
        switch (v.getId()) {
            case R.id.custom_author_item_view_ll:

                if (onAuthorItemClickListener != null) {
                    onAuthorItemClickListener.onClickItem(author, this);
                }
                break;

            case R.id.choose_tv:

                if (onAuthorItemClickListener != null) {
                    onAuthorItemClickListener.onClickSubcription(author, this);
                }
                break;
            case R.id.author_item_no_subscribe_iv:

                if (onAuthorItemClickListener != null) {
                    onAuthorItemClickListener.onClickSubcription(author, this);
                }
                break;
        }
    }

    /**
     * Only onClickItem and onClickSubcription are called from this view. The two success callbacks
     * are left to whoever performs the subscription.
     */
    public interface OnAuthorItemClickListener {

        void onClickItem(Author author, AuthorItemView item);

        // 点击订阅
        void onClickSubcription(Author author, AuthorItemView item);

        // 添加订阅
        void onAddSubcriptionSucc();

        // 取消订阅
        void onCancelSubcriptionSucc();
    }

    ////--------------------------具体的getset方法--------------------------------/////////////
    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns the RelativeLayout that holds the whole row.
     */
    public RelativeLayout getItemLL() {
        return itemRL;
    }

    public void setItemLL(RelativeLayout itemLL) {
        this.itemRL = itemLL;
    }

    public AsyncImageView getHeadIV() {
        return headIV;
    }

    public void setHeadIV(RoundAsyncImageView headIV) {
        this.headIV = headIV;
    }

    public TextView getNameTV() {
        return nameTV;
    }

    public void setNameTV(TextView nameTV) {
        this.nameTV = nameTV;
    }

    /**
     * Returns the view that holds the article and subscriber counts.
     */
    public TextView getDescTV() {
        return subscribePushTV;
    }

    public void setDescTV(TextView descTV) {
        this.subscribePushTV = descTV;
    }

    public TextView getChooseTV() {
        return chooseTV;
    }

    public void setChooseTV(TextView chooseTV) {
        this.chooseTV = chooseTV;
    }

    public OnAuthorItemClickListener getOnAuthorItemClickListener() {
        return onAuthorItemClickListener;
    }

    public void setOnAuthorItemClickListener(
            OnAuthorItemClickListener onAuthorItemClickListener) {
        this.onAuthorItemClickListener = onAuthorItemClickListener;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void applyTheme() {

        // Recolors the name, the count text and the divider, and reapplies the avatar background
        // and the arrow drawable for the current theme.
        LogUtil.i("authoritemview", "applytheme");
        ThemeSettingHelper.setTextViewColor(mContext, nameTV,
                R.color.feed_text_1);

        ThemeSettingHelper.setTextViewColor(mContext, subscribePushTV,
                R.color.feed_text_2);
        // The view looked up here is the same one held in lineTV.
        ThemeSettingHelper.setViewBackgroudColor(mContext,
                findViewById(R.id.author_item_line), R.color.list_devider);
        ThemeSettingHelper.setViewBackgroud(mContext, headIV,
                R.drawable.default_author_header);
        ThemeSettingHelper.setTextViewCompoundDrawablesWithIntrinsicBounds(
                mContext, chooseTV, 0, 0, R.drawable.subscribe_arrow, 0);

    }

}
