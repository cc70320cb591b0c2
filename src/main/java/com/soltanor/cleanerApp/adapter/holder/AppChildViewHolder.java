/*
 * Binds one scanned-app child row: icon, name, a colour-coded advice label, cleanable size and a
 * checkbox, with whitelist, checkbox and row taps sent as EventBus events. Unlike the ads holder
 * it has no promotion layout, and it reads the adapter position at click time, so the position
 * argument of bind goes unused.
 */
package com.soltanor.cleanerApp.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.event.PackageItem;
import com.soltanor.cleanerApp.event.ScanItem;
import com.soltanor.cleanerApp.event.ScanItemPosition;

import org.greenrobot.eventbus.EventBus;

public class AppChildViewHolder extends ChildViewHolder {

    private View rootView;

    /**
     * Used for icon lookups by package name, strings and colours.
     */
    public Context context;
    public ImageView iconView;
    public TextView nameView;
    public TextView adviceView;
    public TextView sizeView;
    public CheckBox checkBox;

    private LinearLayout whiteListLayout;

    public AppChildViewHolder(View itemView, Context context) {
        super(itemView);
        rootView = itemView;
        this.context = context;
        iconView = (ImageView) itemView.findViewById(R.id.iconApp);
        nameView = (TextView) itemView.findViewById(R.id.appName);
        adviceView = (TextView) itemView.findViewById(R.id.txtAdvire);
        sizeView = (TextView) itemView.findViewById(R.id.sizeDataClean);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxApp);
        whiteListLayout = (LinearLayout) itemView.findViewById(R.id.layout_add_to_white_list);
    }

    /**
     * Every listener is replaced on each bind, so a recycled holder always reports the app it
     * currently shows.
     */
    public void bind(final AppInfo appInfo, final int position) {
        // A missing icon is looked up by package name on every bind; the result is not saved into
        // the model.
        if (appInfo.getIcon() == null) {
            iconView.setImageDrawable(FileSizeUtils.getIconFromPackage(appInfo.getPackageName(), context));
        } else {
            iconView.setImageDrawable(appInfo.getIcon());
        }
        nameView.setText(appInfo.getAppName());
        // "Keep" maps to the green keep string and "Optional" to the blue optional string; any
        // other advice is shown as it stands in the clean colour. A null advice throws
        // NullPointerException in the String switch.
        switch (appInfo.getAdvice()) {
            case "Keep":
                adviceView.setText(context.getString(R.string.advice_keep));
                adviceView.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case "Optional":
                adviceView.setText(context.getString(R.string.advice_optional));
                adviceView.setTextColor(Color.BLUE);
                break;
            default:
                adviceView.setText(appInfo.getAdvice());
                adviceView.setTextColor(context.getResources().getColor(R.color.advice_clean_color));
                break;
        }

        sizeView.setText(FileSizeUtils.convertFileSize(appInfo.getCleanSize()));
        checkBox.setChecked(appInfo.isClean());

        // The whitelist button is hidden for scan kinds 2 and 3 and shown for every other kind.
        if (appInfo.getAppScanKind() != 2 && appInfo.getAppScanKind() != 3) {
            whiteListLayout.setVisibility(View.VISIBLE);
        } else {
            whiteListLayout.setVisibility(View.GONE);
        }

        whiteListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at the click, as rows move without a rebind.
                EventBus.getDefault().post(new PackageItem(appInfo.getPackageName(), getAdapterPosition()));

            }
        });

        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not attached
        // to a laid-out position, and that value is then posted as is.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the model's flag; the holder leaves appInfo unchanged
                // and relies on a subscriber to update and rebind.
                if (appInfo.isClean()) {
                    EventBus.getDefault().post(new ScanItem(false, getAdapterPosition(), appInfo.getAppScanKind()));
                } else {
                    EventBus.getDefault().post(new ScanItem(true, getAdapterPosition(), appInfo.getAppScanKind()));
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ScanItemPosition(getAdapterPosition(), appInfo.getAppScanKind()));
            }
        });

    }


}
