/*
 * Fills a titleless detail dialog for one AppInfo file entry: name, type, storage location,
 * modified time, size and full path. onCreate sets the layout, makes the window three quarters of
 * the screen width, fills the text views through initDraw and wires the OK button to close. The
 * path comes from getPackageName() and the size from getCleanSize().
 */
package com.soltanor.cleanerApp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FolderDetailDialog extends Dialog {
    private Activity activity;
    private Context context;
    private AppInfo fileItem;

    public FolderDetailDialog(Activity activity,
                              AppInfo fileItem) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.fileItem = fileItem;
    }

    /**
     * findViewById only finds views after setContentView, so onCreate calls this after setting the
     * layout.
     */
    public void initDraw() {
        String fileName = fileItem.getAppName();
        String fileType = fileItem.getFileType();
        String fileLocation;
        // The test is a substring match, not a prefix match. Any path containing the external
        // storage path counts as internal storage, and every other path is labelled SD card.
        if(fileItem.getPackageName().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            fileLocation = activity.getResources().getString(R.string.internal_storage);
        }
        else {
            fileLocation = activity.getResources().getString(R.string.sd_card);
        }

        // This uses the same colon-separated day, month and year plus 24-hour time format as the
        // file rows, in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd:MM:yyyy HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        String fileModifiedTime =format.format(new Date(fileItem.getLastModify()));

        // The byte count from getCleanSize() is formatted into readable text by FileSizeUtils.
        String fileSize = FileSizeUtils.convertFileSize(fileItem.getCleanSize());
        String filePath = fileItem.getPackageName();

        TextView nameText = (TextView)findViewById(R.id.txt_file_name);
        nameText.setText(fileName);
        TextView typeText = (TextView)findViewById(R.id.txt_file_type);
        typeText.setText(fileType);
        TextView locationText = (TextView)findViewById(R.id.txt_file_location);
        locationText.setText(fileLocation);
        TextView timeText = (TextView)findViewById(R.id.txt_file_modified_time);
        timeText.setText(fileModifiedTime);
        TextView sizeText = (TextView)findViewById(R.id.txt_file_size);
        sizeText.setText(fileSize);
        TextView pathText = (TextView)findViewById(R.id.txt_file_path);
        pathText.setText(filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_detail_folder);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // A screen width of 1080 gives 1080/4 = 270, times 3 = 810. The height stays as copied
        // from the current window attributes.
        lp.width = width / 4 * 3;
        getWindow().setAttributes(lp);

        initDraw();

        Button okBtn = (Button) findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
