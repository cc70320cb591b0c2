/*
 * Shows an endlessly spinning image while a task runs. stopRotateWaiting stops the spin and swaps
 * in a finished icon. Cancelling with the back key also runs the activity's own back handling,
 * while outside touches are ignored. stopRotateWaiting looks its view up by id, so it must be
 * called after onCreate has set the content view.
 */
package com.soltanor.cleanerApp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.soltanor.cleaner.app.R;

public class WaitingDialog extends Dialog {
    private Activity activity;
    private Context context;
    public ImageView scanningImage;

    public WaitingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    /**
     * Also stores the found image in the public scanningImage field.
     */
    private void startRotateWaiting() {
        scanningImage = (ImageView) findViewById(R.id.img_scanning_state);
        // Rotates from 0 to 360 degrees around the image's own centre, since 0.5 is relative to
        // its width and height.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(450);
        // With a linear interpolator and 450 ms per turn, the spin runs at a constant speed until
        // clearAnimation is called.
        anim.setRepeatCount(Animation.INFINITE);

        scanningImage.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = width/4*3;

        getWindow().setAttributes(lp);
        startRotateWaiting();
        // A back press cancels the dialog and then asks the activity to go back too, so backing
        // out of the wait leaves the screen.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.onBackPressed();
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * The image id is looked up twice: once to clear the animation, then to show the done icon.
     */
    public void stopRotateWaiting() {
        findViewById(R.id.img_scanning_state).clearAnimation();
        ((ImageView) findViewById(R.id.img_scanning_state)).setImageResource(R.drawable.ic_scan_done);
    }
}
