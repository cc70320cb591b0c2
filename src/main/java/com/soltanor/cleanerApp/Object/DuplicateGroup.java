/*
 * A parent row for the expandable duplicate list. Its children are the AppInfo copies, its tick
 * summary is one of three constants, and its expanded state is chosen by the caller. Unlike
 * AppScanGroup it is not Serializable.
 */
package com.soltanor.cleanerApp.Object;

import android.graphics.drawable.Drawable;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of identical files: each child is one copy (its path in the package name). The clean
 * state tells whether all, some or none of the copies are ticked for deletion.
 */
public class DuplicateGroup implements ParentListItem {
    /**
     * These are the values cleanState takes; setCleanState doesn't check its argument, so callers
     * must pass one of them.
     */
    public static final int CHECKED_ALL = 0;
    public static final int CHECKED_PARTIAL = 1;
    public static final int CHECKED_NONE = 2;

    private ArrayList<AppInfo> appScans;
    /**
     * The size is fixed at construction, because no setter exists.
     */
    private long filesSize;
    private int position;
    private String positionGroup;
    private String numFileDelete;
    private Drawable icon;
    private boolean expand;
    // A new group keeps its last copy unticked, so it starts partly ticked.
    private int cleanState = CHECKED_PARTIAL;

    /**
     * Only the copies and the size are set here; position, the two strings and the icon stay at 0
     * or null until a caller fills them in.
     */
    public DuplicateGroup(ArrayList<AppInfo> appScans, long filesSize) {
        // The list is kept without a copy, so changes made through getAppScans reach the rows the
        // adapter shows.
        this.appScans = appScans;
        this.filesSize = filesSize;
    }

    public ArrayList<AppInfo> getAppScans() {
        return appScans;
    }

    public void setAppScans(ArrayList<AppInfo> appScans) {
        this.appScans = appScans;
    }

    public long getFilesSize() {
        return filesSize;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPositionGroup() {
        return positionGroup;
    }

    public void setPositionGroup(String positionGroup) {
        this.positionGroup = positionGroup;
    }

    public String getNumFileDelete() {
        return numFileDelete;
    }

    public void setNumFileDelete(String numFileDelete) {
        this.numFileDelete = numFileDelete;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getCleanState() {
        return cleanState;
    }

    public void setCleanState(int cleanState) {
        this.cleanState = cleanState;
    }

    @Override
    public List<?> getChildItemList() {
        return appScans;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // expand defaults to false, so a group opens collapsed unless setExpand(true) runs before
        // the adapter reads it.
        return expand;
    }
}
