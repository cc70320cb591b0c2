/*
 * A plain holder with no logic; id defaults to 0 and the name and icon to null. WhiteListActivity
 * builds one from just a package name to delete a row, and fills in the name after loading rows.
 */
package com.soltanor.cleanerApp.Object;

import android.graphics.drawable.Drawable;

/**
 * A white-listed app: its row id in the database, its package, and the name and icon shown.
 */
public class WhiteListApp {
    private int id;
    private String packageName;
    private String appName;
    private Drawable icon;

    public WhiteListApp() {
    }

    public WhiteListApp(String packageName) {
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
