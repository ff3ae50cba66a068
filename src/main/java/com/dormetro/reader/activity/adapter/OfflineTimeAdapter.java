/*
 * Lists offline download times, each with a checkbox. One shared listener handles every box. It
 * finds the OfflineTime through the box's tag and records the new state. It then sets or cancels
 * that time's alarm through OfflineManager using the item's request code, and saves the item
 * locally. Boxes are enabled only while the auto-offline setting is on.
 */
package com.dormetro.reader.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.OfflineTime;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.OfflineManager;
import com.dormetro.reader.manager.SettingManager;

public class OfflineTimeAdapter extends BaseListAdapter<OfflineTime> {

    private Context ctx;

    public OfflineTimeAdapter(Activity activity) {
        super(activity);
        this.ctx = activity;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.offlinetime_item_layout, parent, false);
        viewHolder.tv = (TextView) contentView.findViewById(R.id.offlinetime);
        viewHolder.cb = (CheckBox) contentView.findViewById(R.id.setting_wifi_offline_switch);
        contentView.setTag(viewHolder);
        return contentView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        OfflineTime ot = getItem(position);
        viewHolder.tv.setText(ot.getTime());
        // detach the listener so binding a recycled row doesn't toggle the previous item's alarm
        viewHolder.cb.setOnCheckedChangeListener(null);
        viewHolder.cb.setChecked(ot.isOn());
        // The shared listener reads the item from this tag, so the tag must be set before the
        // listener is reattached on the next line.
        viewHolder.cb.setTag(ot);
        // Read from settings on every bind, so each rebound row reflects the current switch state.
        viewHolder.cb.setEnabled(SettingManager.getInstance(ctx).isAutoOffLineSwitchOn());
        viewHolder.cb.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }


    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            LogUtil.i("offlinetime adapter", "onchecked change listener");
            OfflineTime ot = (OfflineTime) buttonView.getTag();
            ot.setOn(isChecked);
            // Times are expected as hour:minute; for example, "07:30" gives hour 7 and minute 30.
            // A string without a colon throws ArrayIndexOutOfBoundsException, and non-numeric
            // parts throw NumberFormatException.
            String[] time = ot.getTime().split(":");
            int hour = Integer.parseInt(time[0]);
            int minute = Integer.parseInt(time[1]);
            if (isChecked) {
                OfflineManager.getInstance(ctx).setAlarm(ctx, hour, minute, ot.getRequestCode());
            } else {
                OfflineManager.getInstance(ctx).cancleAlarm(ctx, ot.getRequestCode());
            }

            // Saved whether the box was turned on or off, after the alarm change.
            LocalDataManager.getInstance(ctx).insertOrUpdateOfflineTime(ot);

        }
    };

    /**
     * Pads to two digits: 5 gives "05", while 10 stays "10".
     */
    private String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }


    static class ViewHolder {
        CheckBox cb;
        TextView tv;
    }

}
