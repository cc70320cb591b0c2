/*
 * Binds one AppInfo entry to a child row of an expandable list, showing its icon, name, containing
 * folder, last-modified time and a delete marker. Clicks change nothing locally. The check area
 * posts a ScanItem event that asks to flip the entry's clean flag, and a tap on the row posts a
 * ScanItemPosition event. Both events are keyed by the position and parent position stored in
 * AppInfo. The views only change in bind, so a new clean state shows only after the row is bound
 * again.
 */
package com.soltanor.cleanerApp.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.event.ScanItem;
import com.soltanor.cleanerApp.event.ScanItemPosition;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FileViewHolder extends ChildViewHolder {
    private View rootView;
    private TextView nameText;
    private TextView pathText;
    private TextView dateText;
    private ImageView iconImage;
    private ImageView deleteIcon;
    private RelativeLayout checkLayout;
    private Context context;

    public FileViewHolder(View itemView, Context context) {
        super(itemView);
        rootView = itemView;
        this.context = context;
        iconImage = (ImageView) itemView.findViewById(R.id.img_icon_file);
        deleteIcon = (ImageView) itemView.findViewById(R.id.img_delete);
        nameText = (TextView) itemView.findViewById(R.id.txt_file_name);
        pathText = (TextView) itemView.findViewById(R.id.txt_file_path);
        dateText = itemView.findViewById(R.id.txt_date_time);
        checkLayout = (RelativeLayout) itemView.findViewById(R.id.layout_check_duplicate);
    }

    public void bind(final AppInfo info, final int childPos) {
        // With no icon drawable, a generic folder image is shown.
        if(info.getIcon() == null){
            iconImage.setImageResource(R.drawable.ic_folder);
        }
        else {
            iconImage.setImageDrawable(info.getIcon());
        }
        nameText.setText(info.getAppName());
        String folderPath = info.getPackageName();
        // getPackageName() is treated as a file path, and the folder part keeps its trailing
        // slash: "/sdcard/Download/a.txt" gives "/sdcard/Download/". A value with no slash is
        // shown whole.
        int endPos = folderPath.lastIndexOf('/');
        if (endPos < 0) folderPath = info.getPackageName();
        else folderPath = folderPath.substring(0, endPos + 1);
        pathText.setText(folderPath);
        if (info.isClean()) {
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setImageResource(R.drawable.ic_delete);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the flag changes.
            deleteIcon.setVisibility(View.INVISIBLE);
        }
        // Day, month and year are separated by colons, followed by 24-hour time, formatted in the
        // device's default zone from the epoch milliseconds in getLastModify().
        SimpleDateFormat format = new SimpleDateFormat("dd:MM:yyyy HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        String stringDate = format.format(new Date(info.getLastModify()));
        dateText.setText(stringDate);
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the inverse of the current flag: a clean entry asks for false,
                // any other asks for true.
                if (info.isClean()) {
                    EventBus.getDefault().post(new ScanItem(info.getPosition(), false, info.getParentPosition()));
                } else {
                    EventBus.getDefault().post(new ScanItem(info.getPosition(), true, info.getParentPosition()));
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ScanItemPosition(info.getPosition(), info.getParentPosition()));
            }
        });
    }
}
