/*
 * Shows a list of empty folders in a titleless dialog sized to three quarters of the screen width
 * and half its height. onCreate sets the layout and the window size, then calls initDraw to fill
 * the views. With an empty list, initDraw shows a "no empty folder" text in place of the
 * RecyclerView adapter. The close button is wired in both cases.
 */
package com.soltanor.cleanerApp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.adapter.EmptyFolderAdapter;

import java.util.ArrayList;

public class EmptyFoldersDialog extends Dialog {
    public Activity activity;
    public Context context;
    private ArrayList<AppInfo> emptyFolders;

    public EmptyFoldersDialog(Activity activity,
                              ArrayList<AppInfo> emptyFolders) {
        super(activity);
        this.activity = activity;
        // Here the activity itself is used as the context, unlike the other dialogs, which use the
        // application context.
        this.context = activity;
        this.emptyFolders = emptyFolders;
    }

    /**
     * initDraw must run after setContentView, because findViewById searches the dialog's content,
     * and onCreate calls it last.
     */
    public void initDraw() {
        // With no folders, the RecyclerView gets no layout manager or adapter, and only the
        // message becomes visible.
        if(emptyFolders.size() == 0) {
            TextView txtNoEmptyFolder = (TextView) findViewById(R.id.txt_no_empty_folder);
            txtNoEmptyFolder.setVisibility(View.VISIBLE);
        }
        else {
            RecyclerView emptyFoldersView = findViewById(R.id.empty_folders_recycler_view);

            emptyFoldersView.setLayoutManager(new LinearLayoutManager(context));

            EmptyFolderAdapter adapter = new EmptyFolderAdapter(emptyFolders);
            emptyFoldersView.setAdapter(adapter);
        }

        ImageButton closeBtn = (ImageButton) findViewById(R.id.img_btn_close_dialog);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_empty_folders);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Integer division happens first: a width of 1080 gives 1080/4 = 270, times 3 = 810. A
        // height of 1920 gives 960.
        lp.width = width / 4 * 3;
        lp.height = height / 2;
        getWindow().setAttributes(lp);

        initDraw();
    }
}
