/*
 * A titleless dialog, four fifths of the screen wide, that runs in one of two modes chosen at
 * construction. Without a guide, OK closes the dialog and finishes the activity, back cancels
 * through the activity's onBackPressed, and touches outside are ignored. With a guide, a sized
 * image is shown and OK launches the system folder picker with request code 4. If no app can
 * handle the picker, a preference flag is stored instead. A non-empty message replaces the
 * layout's default text in both modes.
 */
package com.soltanor.cleanerApp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.constants.PrefKeys;

public class ForceFinishDialog extends Dialog {
    private Activity activity;
    private Context context;
    /**
     * An empty message means the text from the layout is kept.
     */
    private String message = "";
    private int screenWidth;
    private boolean hasGuide = false;

    public ForceFinishDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public ForceFinishDialog(Activity activity, String message, boolean hasGuide) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.message = message;
        this.hasGuide = hasGuide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_force_finish);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // A screen width of 1080 gives 1080/5 = 216, times 4 = 864.
        lp.width = screenWidth / 5 * 4;

        getWindow().setAttributes(lp);

        // set event
        if(!hasGuide) {
            Button okBtn = (Button) findViewById(R.id.btn_ok);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    activity.finish();
                }
            });

            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back presses cancel the dialog, and the cancel is passed on as the
                    // activity's own back handling.
                    activity.onBackPressed();
                }
            });
            // A touch outside no longer closes the dialog, so only OK or back can dismiss it.
            setCanceledOnTouchOutside(false);
        }
        else {
            // resize guide image
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.img_guide).getLayoutParams();
            // The expression is evaluated left to right in integers. For 1080: 4320/5 = 864, times
            // 3 = 2592, divided by 4 = 648.
            int width = screenWidth * 4/5 * 3/4;
            // The height is 0.6 of the three-quarter value, truncated: 648 × 0.6 = 388.8, giving
            // 388.
            int guideHeight = (int) (width * 0.6);
            layoutParams.height = guideHeight;
            // The width uses five sixths instead: 864 × 5 = 4320, divided by 6 = 720. So for 1080
            // the image is 720 by 388.
            layoutParams.width = screenWidth * 4/5 * 5/6;
            findViewById(R.id.img_guide).setLayoutParams(layoutParams);
            findViewById(R.id.img_guide).setVisibility(View.VISIBLE);

            View.OnClickListener openDocTreeHandler = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // The chosen tree comes back to the activity's onActivityResult with
                        // request code 4. The dialog is dismissed only after the picker starts.
                        activity.startActivityForResult(intent, 4);
                        dismiss();
                    }
                    catch (ActivityNotFoundException ex) {
                        // When no installed app handles ACTION_OPEN_DOCUMENT_TREE,
                        // cantPickUriRootSdcardKey is set to true in the cleanSetting preferences.
                        // commit writes synchronously before the dialog closes.
                        SharedPreferences settingPref = activity.getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
                        settingPref.edit().putBoolean(PrefKeys.cantPickUriRootSdcardKey, true).commit();
                        dismiss();
                    }
                }
            };

            Button btnOk = (Button) findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(openDocTreeHandler);
        }

        // This applies to both modes. An empty string leaves the layout's text in place.
        if(!message.equals("")) {
            TextView text = (TextView) findViewById(R.id.txt_dialog);
            text.setText(message);
        }
    }
}
