/*
 * Lists the user's tags with a checkbox marking each one for offline download. Check states live
 * in the checks array, indexed like the adapter's items and rebuilt from each tag's offline value
 * by appendData. Toggling a box updates the tag, every cached user tag with the same id, and the
 * local store, then posts the tag to the server. Only a reply code of 0 copies the tag's name,
 * offline and push values into the matching entries of ReaderApplication.TAGLIST.
 */
package com.dormetro.reader.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class OfflineTagSettingAdapter extends BaseListAdapter<Tag> {

    private Context ctx;
    private ListView listview;

    public OfflineTagSettingAdapter(Context context, ListView listview) {
        super(context);
        this.ctx = context;
        this.listview = listview;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.offlinecontent_item_layout, parent, false);
        viewHolder.check = (CheckBox) contentView.findViewById(R.id.offline_cb);
        viewHolder.tv = (TextView) contentView.findViewById(R.id.offlinecontent);
        contentView.setTag(viewHolder);
        return contentView;
    }

    @Override
    protected void freshConvertView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final Tag tag = getItem(position);
        viewHolder.tv.setText(tag.getName());

        // The listener captures this bind's position and tag. It is attached before setChecked
        // below, so a state change made there runs through it for this row.
        viewHolder.check
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Recorded first so that rebinding this position later restores the box
                        // from checks.
                        checks[position] = isChecked;

                        if (checks[position]) {
                            tag.setOffline(1);
                        } else {
                            tag.setOffline(0);
                        }
                        // Every cached user tag with the same id gets the new value, so duplicates
                        // are all updated.
                        for (Tag cacheTag : ReaderApplication.getUserTag()) {
                            if (tag.getTagid() == cacheTag.getTagid()) {
                                cacheTag.setOffline(tag.getOffline());
                            }
                        }
                        // The local store is updated before the server request, and whatever its
                        // outcome.
                        LocalDataManager.getInstance(ctx).updateUserTag(tag);
                        // send to server
                        AjaxParams params = new AjaxParams();
                        // All values go as strings; offline is sent as 1 or 0.
                        params.put("tagid", "" + tag.getTagid());
                        params.put("offline", "" + tag.getOffline());
                        params.put("name", tag.getName());
                        params.put("push", "" + tag.getPush());

                        HttpManager.getInstance(ctx).loadDataNoToast("post", Url.USER_TAG_UPDATE, params, new OnRequestListener() {

                            @Override
                            public void loadDataSuccess(Object t) {
                                BaseResult bResult = (BaseResult) t;
                                // Any other code leaves TAGLIST unchanged while the local copies
                                // keep the new value.
                                if (bResult.getC() == 0) {
                                    // 把tag直接更新到List中
                                    for (Tag listTag : ReaderApplication.TAGLIST) {
                                        if (listTag.getTagid() == tag.getTagid()) {
                                            listTag.setName(tag.getName());
                                            listTag.setOffline(tag.getOffline());
                                            listTag.setPush(tag.getPush());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void loadDataError(Throwable t, int errorNo, String strMsg) {
                            }
                        }, BaseResult.class);
                    }
                });
        viewHolder.check.setChecked(checks[position]);
    }

    @Override
    public void appendData(List<Tag> data) {
        // super runs first so getCount includes the new batch; for example, three loaded rows plus
        // two appended ones give a five-slot array.
        super.appendData(data);
        // checks[] is rebuilt over every row, earlier batches included: getItem(i) maps to
        // checks[i]. Offline == 1 gives true; any other value gives false.
        checks = new boolean[getCount()];
        for (int i = 0; i < getCount(); i++) {
            Tag bTag = getItem(i);
            if (bTag.getOffline() == 1) {
                checks[i] = true;
            }
        }

    }

    class ViewHolder {
        CheckBox check;
        TextView tv;
    }

    /**
     * Null until the first appendData; freshConvertView indexes it, so rows must not be bound
     * before data arrives through appendData.
     */
    private boolean[] checks;

}
