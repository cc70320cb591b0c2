/*
 * Shows a titleless, transparent guide for accessibility settings as a system-alert window over
 * other apps. The dialog closes on any key press and on a touch outside it or a cancelled touch.
 */
package com.soltanor.cleanerApp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.soltanor.cleaner.app.R;

public class AccessibilityGuideDialog extends Dialog {

    private Activity activity;
    private Context context;

    public AccessibilityGuideDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The application context is kept, not the activity itself.
        this.context = activity.getApplicationContext();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, including back and volume, dismisses the dialog before normal dispatch
        // runs.
        dismiss();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // TYPE_SYSTEM_ALERT lets the window appear above other apps. Android requires the
        // draw-over-other-apps permission for this type.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.dialog_guide_accessibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE reaches the dialog only for touches beyond its window bounds.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }
}
