package com.dormetro.reader.bean;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for one developer entry. The icon can come as the icon string, iconid or the
 * drawable, and nothing here keeps them consistent.
 */
public class AppDeveloper {

    private String name;// 开发人员名字
    private String icon;// 图片
    private boolean isScale;// 开发人员种类
    private String desc;// 描述
    private int iconid;
    private Drawable drawable;

    /**
     * This boolean getter is named isScale, so bean tools see the property as "scale".
     */
    public boolean isScale() {
        return isScale;
    }

    public void setScale(boolean isScale) {
        this.isScale = isScale;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIconid() {
        return iconid;
    }

    public void setIconid(int iconid) {
        this.iconid = iconid;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public String toString() {
        return "AppDeveloper [name=" + name + ", icon=" + icon + ", isScale=" + isScale + ", desc=" + desc + ", iconid=" + iconid
                + ", drawable=" + drawable + "]";
    }

}
