package com.soltanor.cleanerApp.event;

//Kiểm tra position của một ứng dụng đã được chọn trong checked hay chưa
public class CheckedPosition {
    private boolean checked;
    private int position;       //vị trí của item

    /**
     * Immutable; both values are fixed at construction.
     */
    public CheckedPosition(boolean checked, int position) {
        this.checked = checked;
        this.position = position;
    }

    //getter lấy vị trí của item
    public int getPosition() {
        return position;
    }

    //trạng thái đã được chọn hay chưa
    public boolean isChecked() {
        return checked;
    }
}
