package com.soltanor.cleanerApp.event;

//Kiểm tra clickedClose đã được click hay chưa
public class ClickedCloseState {
    /**
     * The false initializer is always overwritten by the constructor, and with no setter the value
     * never changes afterwards.
     */
    private boolean clickedClose = false;

    public ClickedCloseState(boolean clickedClose) {
        this.clickedClose = clickedClose;
    }

    //getter dùng để lấy giá trị của clickedClose
    public boolean isClickedClose() {
        return clickedClose;
    }
}
