package com.soltanor.cleanerApp.event;

//Vị trí của một item cùng với loại quét của nó
public class ScanItemPosition {
    private int appScanKind;
    private int position;
    private int parentPosition;

    /**
     * getParentPosition therefore always returns the same value as getAppScanKind.
     */
    public ScanItemPosition(int position, int appScanKind) {
        this.position = position;
        this.appScanKind = appScanKind;
        this.parentPosition = appScanKind;	//vị trí cha trùng với loại quét
    }

    public int getAppScanKind() {
        return appScanKind;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public int getPosition() {
        return position;
    }
}
