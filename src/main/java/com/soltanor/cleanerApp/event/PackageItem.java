package com.soltanor.cleanerApp.event;

/**
 * Holds a package name with its list position; both are fixed once built.
 */
public class PackageItem {
    private String packageName;
    private int position;

    public PackageItem(String packageName, int position) {
        this.packageName = packageName;
        this.position = position;
    }

    public String getPackageName() {
        return packageName;
    }			//getter để lấy các giá trị của packageName và position

    public int getPosition() {
        return position;
    }
}
