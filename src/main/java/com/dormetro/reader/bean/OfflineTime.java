/*
 * Scheduled offline time entry that holds an on/off flag, a clock time string and a request code
 * derived from that time. putToOfflineTimeValues() writes all three to the columns requestcode,
 * ison and time.
 */
package com.dormetro.reader.bean;

import android.content.ContentValues;

public class OfflineTime {

    /**
     * @Fields is_on : false：是关，true：是开
     */
    boolean is_on;
    /**
     * @Fields requestCode : 由time的hashCode生成
     */
    int requestCode;
    /**
     * @Fields time : 时间格式：00:00
     */
    String time;

    public OfflineTime() {
        super();
    }

    public OfflineTime(boolean is_on, String time) {
        super();
        this.is_on = is_on;
        this.time = time;
        // requestCode is the String hash of time, so two entries with the same time string get the
        // same code. A null time throws NullPointerException here.
        this.requestCode = time.hashCode();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isOn() {
        return this.is_on;
    }

    public void setOn(boolean isOn) {
        this.is_on = isOn;
    }

    public String getTime() {
        return time;
    }

    /**
     * Changing time does not recompute requestCode, which keeps the value set at construction or
     * by setRequestCode.
     */
    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "OfflineTime [is_on=" + is_on + ", requestCode=" + requestCode + ", time=" + time + "]";
    }

    public ContentValues putToOfflineTimeValues() {
        ContentValues values = new ContentValues();
        values.put("requestcode", this.getRequestCode());
        values.put("ison", this.isOn());
        values.put("time", this.getTime());
        return values;
    }
}
