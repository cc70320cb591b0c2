/*
 * Binds the header row of a scan group: a title chosen by the group's clean kind, the group's
 * total cleanable size, and a select-all checkbox whose click posts a ScanKindCheck event with the
 * kind and the requested state. All five title strings are read from resources once, in the
 * constructor.
 */
package com.soltanor.cleanerApp.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppScanGroup;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.event.ScanKindCheck;

import org.greenrobot.eventbus.EventBus;

public class AppParentViewHolder extends ParentViewHolder {

    private TextView titleView;
    private TextView sizeView;
    public CheckBox checkBox;

    /**
     * Read once per holder so that bind only has to pick one.
     */
    private String cacheText;
    private String residualText;
    private String advertText;
    private String obsoleteText;
    private String memoryText;

    public AppParentViewHolder(View itemView) {
        super(itemView);
        cacheText = itemView.getResources().getString(R.string.scanning_cache);
        residualText = itemView.getResources().getString(R.string.scanning_residual);
        advertText = itemView.getResources().getString(R.string.scanning_advert);
        obsoleteText = itemView.getResources().getString(R.string.scanning_obsolete);
        memoryText = itemView.getResources().getString(R.string.scanning_advance_memory);
        titleView = (TextView) itemView.findViewById(R.id.txtListItemAppParent);
        sizeView = (TextView) itemView.findViewById(R.id.sizeScan);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxScan);
    }

    public void bind(final AppScanGroup appScanGroup){
        // Kinds 0 to 4 map to the cache, residual, advert, obsolete and advanced-memory titles;
        // any other kind leaves whatever title this holder showed last.
        switch (appScanGroup.getCleanKind()){
            case 0:
                titleView.setText(cacheText);
                break;
            case 1:
                titleView.setText(residualText);
                break;
            case 2:
                titleView.setText(advertText);
                break;
            case 3:
                titleView.setText(obsoleteText);
                break;
            case 4:
                titleView.setText(memoryText);
                break;
        }
        // The group's total size is formatted by FileSizeUtils.convertFileSize.
        sizeView.setText(FileSizeUtils.convertFileSize(appScanGroup.getCleanKindSize()));
        // Shows the group's flag; clicking does not change the group in this holder.
        checkBox.setChecked(appScanGroup.isCleanAll());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the opposite of isCleanAll, e.g. a fully selected kind 0 posts
                // ScanKindCheck(0, false); a subscriber must apply it and rebind.
                if (appScanGroup.isCleanAll()){
                    EventBus.getDefault().post(new ScanKindCheck(appScanGroup.getCleanKind(),false));
                }else{
                    EventBus.getDefault().post(new ScanKindCheck(appScanGroup.getCleanKind(),true));
                }
            }
        });
    }

}
