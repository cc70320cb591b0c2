package com.soltanor.cleanerApp.event;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

//RecyclerView.OnItemTouchListener : bắt sự kiện chạm lên các item của RecyclerView
public class ItemTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener itemClickListener;
    GestureDetector gestureDetector; //GestureDetector : để phát hiện cử chỉ (gesture)

    //Hàm khởi tạo: gắn bộ phát hiện cử chỉ cho recyclerView, click và long click sẽ được chuyển tới itemClickListener
    public ItemTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;		// truyền tham số vào phương thức xử lí onItemClick và onLongItemClick
        // Long press is reported from this callback, independently of what onInterceptTouchEvent
        // returns.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent motionEvent) {
                View tappedView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (tappedView != null && ItemTouchListener.this.itemClickListener != null) {
                    // The position may be RecyclerView.NO_POSITION if the view is no longer bound;
                    // it is passed on unchecked.
                    ItemTouchListener.this.itemClickListener.onLongItemClick(tappedView, recyclerView.getChildAdapterPosition(tappedView));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Returning true makes gestureDetector.onTouchEvent report true on a tap-up, which
                // is what triggers onItemClick below.
                return true;
            }
        });
    }

    //Chặn sự kiện chạm, nếu là một lần chạm lên item thì gọi onItemClick
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        //motionEvent : phát hiện sự kiện
        View tappedView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY()); //lấy view con tại tọa độ x,y của motionEvent
        // The detector is fed only when a child is under the touch and a listener exists.
        if (tappedView == null || itemClickListener == null || !gestureDetector.onTouchEvent(motionEvent)) {
            return false;
        }
        itemClickListener.onItemClick(tappedView, recyclerView.getChildAdapterPosition(tappedView));
        // Returning true intercepts the gesture, so the tapped child does not get this tap.
        return true;
    }

    //Không dùng đến
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    //interface callBack event gesture
    public interface OnItemClickListener {

        void onItemClick(View childView, int position);

        void onLongItemClick(View childView, int position);
    }
}
