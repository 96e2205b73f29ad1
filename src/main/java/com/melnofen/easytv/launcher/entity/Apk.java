/*
 * Holds one app record: ids, names, version, descriptions in two languages, category id and
 * activity class, plus a Category and an icon that are set later.
 * MyTvLauncherUtil.reArrangeCategoriesAndApks reads getCaId to look up the category and then calls
 * setCategory. getLaunchIntentStr turns the package id and class into an intent string.
 */
package com.melnofen.easytv.launcher.entity;

import android.graphics.drawable.Drawable;

public class Apk {
    private int id;
    private String name;
    private String version;
    /**
     * Package id, exposed through getPkg/setPkg; it forms the part before the slash in the launch
     * component.
     */
    private String apkId;
    private String chineseName;
    private String description;
    private String chineseDescription;
    private int categoryId;
    private String clz;
    
    /**
     * Null until reArrangeCategoriesAndApks links this apk to the category whose id equals
     * categoryId.
     */
    private Category category;
    private Drawable icon = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVer() {
        return version;
    }

    public void setVer(String version) {
        this.version = version;
    }

    public String getPkg() {
        return apkId;
    }

    public void setPkg(String apkId) {
        this.apkId = apkId;
    }

    public String getCName() {
        return chineseName;
    }

    public void setCName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getDesc() {
        return description;
    }

    public void setDesc(String description) {
        this.description = description;
    }

    public String getCDesc() {
        return chineseDescription;
    }

    public void setCDesc(String chineseDescription) {
        this.chineseDescription = chineseDescription;
    }

    public int getCaId() {
        return categoryId;
    }

    public void setCaId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getClz() {
        return clz;
    }

    public void setClz(String clz) {
        this.clz = clz;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    
    /**
     * Builds the string form that Intent.parseUri accepts; 0x10000000 is
     * Intent.FLAG_ACTIVITY_NEW_TASK. For package a.b and class a.b.Main it gives
     * #Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=a.b/a.b.Main;end,
     * and a null field appears as the text null.
     */
    public String getLaunchIntentStr() {
        StringBuffer sb = new StringBuffer();
        sb.append("#Intent;")
        .append("action=android.intent.action.MAIN;")
        .append("launchFlags=0x10000000;")
        .append("component=" + this.apkId + "/" + this.clz + ";")
        .append("end");
        return sb.toString();
    }
}
