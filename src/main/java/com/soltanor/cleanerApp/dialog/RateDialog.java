/*
 * Shows a rating prompt that the back key or an outside touch cannot close. The rate button calls
 * AppActions.rateUs, records 3 under rateUsKey in the shared settings preferences and closes the
 * dialog. The close button only dismisses it. The width is set to three quarters of the screen, as
 * in the other dialogs.
 */
package com.soltanor.cleanerApp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.util.AppActions;

public class RateDialog extends Dialog {
    public Activity activity;

    public Context context;

    public RateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        // Declared final so the rate button's listener can use it. This is the same preferences
        // file the other settings screens use.
        final SharedPreferences prefs = activity.getSharedPreferences(
                PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Integer division first: a 720 px wide screen gives 180*3 = 540 px.
        lp.width = width/4*3;
        getWindow().setAttributes(lp);

        this.findViewById(R.id.btn_rate_us).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppActions.rateUs(activity);
                        // Writes with commit, which blocks until the value is stored. That happens
                        // after rateUs has been called and before the dialog goes away.
                        prefs.edit().putInt(PrefKeys.rateUsKey, 3).commit();
                        dismiss();
                    }
                });
        this.findViewById(R.id.btn_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // Turns off cancel by back key and outside touch, so only the two buttons can close the
        // dialog.
        setCancelable(false);
    }
}
