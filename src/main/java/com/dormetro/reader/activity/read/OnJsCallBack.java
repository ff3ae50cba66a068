/*
 * Declares nineteen callbacks for an implementor: eight no-argument methods returning String and
 * eleven void methods, several taking index, type, state or text arguments.
 */
package com.dormetro.reader.activity.read;

/**
 * 为每一个WEBVIew提供JS回调借口
 */

public interface OnJsCallBack {
    void onload();
    void log(String message);
    void hold();
    void internalJump(String authorid);
    String getBody();
    String getTime();
    String getSource();
    String getSourceLink();
    String getTitle();
    String getTheme();
    String getTextSize();
    String getLabel();
    void share(String replace, String title, String content, String image, String tag);
    void subscribe(int subscribe);
    void enablepopup();
    void disablepopup();
    void requestImgLoading(int index, int type);
    void showBigImg(int which, int state);
    void authorNameLink();


}
