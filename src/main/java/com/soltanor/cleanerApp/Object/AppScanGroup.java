/*
 * A parent row for the expandable RecyclerView, whose children are its own AppInfo list. It is
 * Serializable so that ScanningJunkActivity can pass whole groups to the list screen as extras.
 */
package com.soltanor.cleanerApp.Object;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One group of the scan list: its kind (0 app caches, 2 empty folders, 3 APK files, 4 running
 * apps), the size to clean, whether every item of it is ticked, and its items.
 */
public class AppScanGroup implements ParentListItem, Serializable {
    private long cleanKindSize;
    private boolean cleanAll;
    private ArrayList<AppInfo> appScans;
    private int cleanKind;

    public AppScanGroup(long cleanKindSize, boolean cleanAll, ArrayList<AppInfo> appScans, int cleanKind) {
        this.cleanKindSize = cleanKindSize;
        this.cleanAll = cleanAll;
        // The list is stored without a copy, so ticking or removing items through getAppScans
        // changes the group.
        this.appScans = appScans;
        this.cleanKind = cleanKind;
    }

    public long getCleanKindSize() {
        return cleanKindSize;
    }

    /**
     * The size does not follow the items; whoever ticks or removes items has to set it again.
     */
    public void setCleanKindSize(long cleanKindSize) {
        this.cleanKindSize = cleanKindSize;
    }

    public boolean isCleanAll() {
        return cleanAll;
    }

    public void setCleanAll(boolean cleanAll) {
        this.cleanAll = cleanAll;
    }

    public ArrayList<AppInfo> getAppScans() {
        return appScans;
    }

    public void setAppScans(ArrayList<AppInfo> appScans) {
        this.appScans = appScans;
    }

    public int getCleanKind() {
        return cleanKind;
    }

    @Override
    public List<?> getChildItemList() {
        return appScans;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every scan group opens expanded, whatever its contents.
        return true;
    }
}
