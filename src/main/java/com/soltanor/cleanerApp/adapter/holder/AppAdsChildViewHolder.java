/*
 * Binds one child row of the ads scan list, switching a single view between a promotion layout and
 * a scanned-app layout according to the item's scan kind. App rows show icon, name, a colour-coded
 * advice label, cleanable size and a checkbox, and every tap becomes an EventBus event carrying
 * the position captured at bind time and the scan kind. The promotion layout posts a close event,
 * or counts install clicks in shared preferences before opening a store page. Both layouts live in
 * one view, so each bind must set the visibility of both.
 */
package com.soltanor.cleanerApp.adapter.holder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.event.ClickedCloseState;
import com.soltanor.cleanerApp.event.PackageItem;
import com.soltanor.cleanerApp.event.ScanItem;
import com.soltanor.cleanerApp.event.ScanItemPosition;

import org.greenrobot.eventbus.EventBus;

public class AppAdsChildViewHolder extends ChildViewHolder {

    /**
     * The same view as itemView; kept for the row tap listener and for finding the promotion's
     * buttons.
     */
    private View rootView;

    public Context context;
    public ImageView iconView;
    public TextView nameView;
    public TextView adviceView;
    public TextView sizeView;
    public CheckBox checkBox;

    /**
     * Only one of itemLayout and adsLayout is visible after any bind.
     */
    private View itemLayout;
    private View adsLayout;

    private LinearLayout whiteListLayout;

    public AppAdsChildViewHolder(View itemView, Context context){
        super(itemView);
        rootView = itemView;
        this.context = context;
        iconView = (ImageView) itemView.findViewById(R.id.iconApp);
        nameView = (TextView) itemView.findViewById(R.id.appName);
        adviceView = (TextView) itemView.findViewById(R.id.txtAdvire);
        sizeView = (TextView) itemView.findViewById(R.id.sizeDataClean);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxApp);
        itemLayout = itemView.findViewById(R.id.layout_list_item);
        adsLayout = itemView.findViewById(R.id.layout_list_item_ads);
        whiteListLayout = (LinearLayout) itemView.findViewById(R.id.layout_add_to_white_list);
    }

    /**
     * position is the flat adapter position at bind time; the click events reuse it, so a row that
     * moves without a rebind reports its old position.
     */
    public void bind(final AppInfo appInfo, final int position){
        // Scan kind 5 marks a promotion row instead of a scanned app
        if (appInfo.getAppScanKind() == 5){
            itemLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            // An app row's tap listener would otherwise stay on a recycled holder.
            rootView.setOnClickListener(null);

            // The promotion buttons are looked up on each promotion bind rather than cached in the
            // constructor.
            ImageButton closeAds = (ImageButton) rootView.findViewById(R.id.txt_ads_close);
            closeAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ClickedCloseState(true));
                }
            });

            Button clickInstall = (Button) rootView.findViewById(R.id.btn_ads_install);
            clickInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click count is kept under appAdsKey in the clean settings preferences; a
                    // stored 2 becomes 3. commit writes synchronously, so the count is saved
                    // before the store page is started.
                    SharedPreferences preferences = context.getSharedPreferences(PrefKeys.cleanSettingPrefName,Context.MODE_PRIVATE);
                    int clickCount = preferences.getInt(PrefKeys.appAdsKey,0);
                    Log.d("Ads Holder", "time click ads app "+ clickCount);
                    preferences.edit().putInt(PrefKeys.appAdsKey,clickCount + 1).commit();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store listing through a market URI; nothing opens when no app
                    // handles that scheme.
                    intent.setData(Uri.parse("market://details?id=com.example.shield"));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });


        }else{
            // Both visibilities are reset because a recycled holder may last have shown a
            // promotion.
            adsLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);
            if (appInfo.getIcon() == null){
                iconView.setImageDrawable(FileSizeUtils.getIconFromPackage(appInfo.getPackageName(),context));
            }else{
                iconView.setImageDrawable(appInfo.getIcon());
            }
            nameView.setText(appInfo.getAppName());
            // Advice is matched exactly: "Keep" shows the keep string in green, "Optional" the
            // optional string in blue, and any other text is shown as it stands in the clean
            // colour. getAdvice must not return null, since a switch on a null String throws
            // NullPointerException.
            switch (appInfo.getAdvice()){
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
            // Shows the model's flag; nothing in this holder changes appInfo when the box is
            // clicked.
            checkBox.setChecked(appInfo.isClean());

            // The whitelist button is hidden for scan kinds 2 and 3 and shown for every other
            // kind.
            if (appInfo.getAppScanKind() != 2 && appInfo.getAppScanKind() != 3){
                whiteListLayout.setVisibility(View.VISIBLE);
            }else{
                whiteListLayout.setVisibility(View.GONE);
            }

            whiteListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new PackageItem(appInfo.getPackageName(),position));
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the opposite of the model's current flag as the requested state, e.g.
                    // isClean true posts ScanItem(false, position, kind); a subscriber must update
                    // the model and rebind.
                    if (appInfo.isClean()) {
                        EventBus.getDefault().post(new ScanItem(false, position, appInfo.getAppScanKind()));
                    } else {
                        EventBus.getDefault().post(new ScanItem(true, position, appInfo.getAppScanKind()));
                    }
                }
            });


            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the app row reports its bind-time position and scan kind.
                    EventBus.getDefault().post(new ScanItemPosition(position, appInfo.getAppScanKind()));
                }
            });
        }

    }
}
