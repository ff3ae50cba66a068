/*
 * Binds Author items to AuthorItemView rows and decides for each row whether the author's parent
 * tag icon is shown. One AuthorListAdapterHelper serves every row. Each bind hands it this adapter
 * and the share tag id. Its initView runs last, after the item view has its author, icon state and
 * theme.
 */
package com.dormetro.reader.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.AuthorListAdapterHelper;
import com.dormetro.reader.activity.view.AuthorItemView;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.Author;

public class AuthorListAdapter extends BaseListAdapter<Author> {
    private Context ctx;
    private String type;
    private String shareTagid;
    private AuthorListAdapterHelper helper;
    private boolean isShowTagIcon;
    public AuthorListAdapter(Activity context,String type,String shareTagid, boolean isShowTagIcon) {
        super(context);
        this.ctx = context;
        this.type = type;
        this.shareTagid = shareTagid;
        this.helper = new AuthorListAdapterHelper(context);
        this.isShowTagIcon = isShowTagIcon;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View contentView = View.inflate(ctx, R.layout.item_author_list, null);
        viewHolder.itemAuthorListView = (AuthorItemView) contentView.findViewById(R.id.item_author_list);
        contentView.setTag(viewHolder);
        return contentView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        Author author = getItem(position);
        // Both values are the same on every bind, since shareTagid is fixed at construction and
        // the one helper is shared by all rows.
        helper.setAdapter(this);
        helper.setShareTagid(shareTagid);

        viewHolder.itemAuthorListView.setAuthor(author);
        LogUtil.i("authorlistadapter", author.getTag_pic() + " | tagid=" + shareTagid);

        // Empty or "0" shows the icon whatever isShowTagIcon says; any other id, for example "12",
        // shows it only when isShowTagIcon is true and hides it otherwise.
        if(TextUtils.isEmpty(shareTagid) || shareTagid.equals("0")) {
            LogUtil.i("authorlistadapter", author.getTag_pic() + " : show");
            viewHolder.itemAuthorListView.setAuthorParentTagIcon(author.getTag_pic());
        } else {
            if(!isShowTagIcon) {
                LogUtil.i("authorlistadapter", author.getTag_pic() + " : hidden");
                viewHolder.itemAuthorListView.setAuthorParentTagIconHidden();
            } else {
                viewHolder.itemAuthorListView.setAuthorParentTagIcon(author.getTag_pic());
            }
        }

        // Theme is applied after the icon is set or hidden, and before the helper's initView.
        viewHolder.itemAuthorListView.applyTheme();
        helper.initView(viewHolder.itemAuthorListView);
    }

    static class ViewHolder {
        AuthorItemView itemAuthorListView;
    }

}
