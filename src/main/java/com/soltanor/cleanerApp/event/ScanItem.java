package com.soltanor.cleanerApp.event;

public class ScanItem {		//Item được quét
    private boolean checked;
    private int appScanKind;	//loại quét
    private int position;		//vị trí của mảng
    private int parentPosition; //vị trí cha

    /**
     * This overload leaves appScanKind at 0, and the other leaves parentPosition at 0, so read
     * only the field matching the constructor used.
     */
    public ScanItem(int position, boolean checked, int parentPosition) {
        this.checked = checked;
        this.position = position;
        this.parentPosition = parentPosition;
    }

    /**
     * The parameter order (boolean first) is the only thing telling this overload apart from the
     * one above; swapping arguments picks the other one.
     */
    public ScanItem(boolean checked, int position, int appScanKind) {
        this.checked = checked;
        this.position = position;
        this.appScanKind = appScanKind;
    }

    //getter
    public int getAppScanKind() {
        return appScanKind;
    }

    public int getParentPosition() { 	//lấy vị trí cha
        return parentPosition;
    }

    public int getPosition() {			//lấy vị trí của mảng
        return position;
    }

    public boolean isCheck() {			//trạng thái được chọn
        return checked;
    }
}
