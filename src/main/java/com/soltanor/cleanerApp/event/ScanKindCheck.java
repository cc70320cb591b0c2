package com.soltanor.cleanerApp.event;

//Kiểm tra xem đang ở loại quét nào, và trạng thái của loại quét đó là như thế nào
public class ScanKindCheck {
    /**
     * Fields are public and mutable, so the getters return whatever was last assigned, not
     * necessarily the constructor values.
     */
    public int appScanKind;
    public boolean checked;

    public ScanKindCheck(int appScanKind, boolean checked) {
        this.appScanKind = appScanKind;
        this.checked = checked;
    }

    //getter
    public int getAppScanKind() {
        return appScanKind;
    }

    public boolean isChecked() {
        return checked;
    }
}
