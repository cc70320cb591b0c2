/*
 * A mutable data holder that lists, adapters and Intent extras pass around. Through AppScanGroup
 * it is serialized, so every field except the icon survives the trip. Identity rests only on
 * packageName, so size, tick state and kind play no part in lookups.
 */
package com.soltanor.cleanerApp.Object;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One row of a scan: an app (running process, cache owner), a file or a folder. For files and
 * folders the package name holds the absolute path. Two items are equal when their package names
 * are, so lists find an app again with contains and indexOf. The icon is not serialized.
 */
public class AppInfo implements Serializable {
    public String packageName;
    public String appName;
    /**
     * pid and uid are filled only by the process constructors; for every other kind of item they
     * stay 0.
     */
    public int pid;
    public int uid;
    private long cleanSize;
    /**
     * A new item starts ticked for cleaning, with advice "Clean", unless a caller changes either
     * value.
     */
    private boolean clean = true;
    private String advice = "Clean";
    /**
     * This matches the group kinds in AppScanGroup; constructors that don't take it leave it at 0,
     * the app-cache kind.
     */
    private int appScanKind;
    private String fileType;
    private long lastModify;
    private int position;
    private int parentPosition;
    /**
     * Because the field is transient, an item read back from an Intent has a null icon, and it
     * must be loaded again before it is drawn.
     */
    private transient Drawable icon;

    public AppInfo() {
    }

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Used for running processes, where the uid and the kind stay at 0.
     */
    public AppInfo(String packageName, int pid) {
        this.packageName = packageName;
        this.pid = pid;
    }

    public AppInfo(String packageName, long cleanSize) {
        this.packageName = packageName;
        this.cleanSize = cleanSize;
    }

    public AppInfo(String packageName, String appName, long cleanSize) {
        this.packageName = packageName;
        this.appName = appName;
        this.cleanSize = cleanSize;
    }

    public AppInfo(String packageName, long cleanSize, String appName, int appScanKind) {
        this.packageName = packageName;
        this.cleanSize = cleanSize;
        this.appName = appName;
        this.appScanKind = appScanKind;
    }

    public AppInfo(String packageName, int pid, int uid, int appScanKind) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
        this.appScanKind = appScanKind;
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

    public long getCleanSize() {
        return cleanSize;
    }

    public void setCleanSize(long cleanSize) {
        this.cleanSize = cleanSize;
    }

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public int getAppScanKind() {
        return appScanKind;
    }

    public void setAppScanKind(int appScanKind) {
        this.appScanKind = appScanKind;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        String other = ((AppInfo) o).packageName;
        // Two items named "com.a" are equal even when their sizes or tick states differ, and two
        // items with a null name are also equal. Any AppInfo subclass instance can match.
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        // This agrees with equals, so items work as HashSet or HashMap keys. Changing packageName
        // while an item sits in such a set breaks later lookups.
        return packageName == null ? 0 : packageName.hashCode();
    }
}
