/*
 * Static helpers for the scan-result screens. They keep each AppScanGroup's per-item clean flags,
 * its clean-all flag and its selected size consistent with one another. They also write size
 * totals into views found by id in the given activity. "Selected" sizes count only items flagged
 * clean, while "suggested" sizes count every item regardless of its flag. Other helpers attach
 * icons, hide and show the clean button while scrolling, animate cleaning progress, and count in
 * preferences how often a package was left out of a boost.
 */
package com.soltanor.cleanerApp.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.AppScanGroup;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.dialog.EmptyFoldersDialog;

import java.util.ArrayList;
import java.util.List;

public class ScanListUtils {
    /**
     * Sums the selected sizes of the three groups and writes the total both alone and after the
     * clean-button label. The sum is computed separately for each view.
     */
    public static void changeTextSizeChoosingTotal(AppCompatActivity activity, AppScanGroup appCache, AppScanGroup apkScan,
                                                   AppScanGroup residual) {
        ((TextView) (activity.findViewById(R.id.sizeChooseScanning)))
                .setText(FileSizeUtils.convertFileSize(computeListSizeClean(appCache.getAppScans()) +
                        computeListSizeClean(apkScan.getAppScans()) + computeListSizeClean(residual.getAppScans())));

        ((TextView) (activity.findViewById(R.id.txtClean)))
                .setText(activity.getResources().getString(R.string.btn_clean) +
                        FileSizeUtils.convertFileSize(computeListSizeClean(appCache.getAppScans()) +
                                computeListSizeClean(apkScan.getAppScans()) +
                                computeListSizeClean(residual.getAppScans())));
    }
    /**
     * Splits one total across two views: the rounded number in one and its unit in the other.
     */
    public static void changeTextSizeSuggestedClean(Activity activity, List<AppScanGroup> appScanGroups) {
        ((TextView) (activity.findViewById(R.id.sizeSuggestedScanning)))
                .setText(FileSizeUtils.roundFileSize(computeSizeCleanSuggested(appScanGroups)));
        ((TextView) (activity.findViewById(R.id.unitSuggestedScanning)))
                .setText(FileSizeUtils.computeFileSizeUnit(computeSizeCleanSuggested(appScanGroups)));
    }

    /**
     * Fills the same two views as the clean variant, then a third view with the full converted
     * size after a "/ " prefix.
     */
    public static void changeTextSizeSuggestedBoost(Activity activity, List<AppScanGroup> appScanGroups) {
        changeTextSizeSuggestedClean(activity, appScanGroups);
        ((TextView) (activity.findViewById(R.id.txt_size_suggested_boost)))
                .setText("/ " + FileSizeUtils.convertFileSize(computeSizeCleanSuggested(appScanGroups)));
    }

    /**
     * Unchecking any item means the group can no longer be fully selected, so cleanAll is cleared.
     * The cache group (kind 0) also shows a warning toast, but only when it was fully selected
     * before.
     */
    public static void unCheckItem(ArrayList<AppInfo> appScans, int childPosition,
                                   AppScanGroup appKind, Context context) {
        appScans.get(childPosition).setClean(false);
        appKind.setAppScans(appScans);

        if (appKind.isCleanAll()) {
            appKind.setCleanAll(false);
            // kind 0 is the app cache group
            if (appKind.getCleanKind() == 0) {
                Toast.makeText(context, context.getString(R.string.toast_should_clean_all_cache), Toast.LENGTH_LONG).show();
            }
        }
        appKind.setCleanKindSize(computeListSizeClean(appScans));
    }

    /**
     * cleanAll becomes true only when the loop reaches the last index without meeting an unchecked
     * item. For example, flags T,T,T set it at i=2, while T,F,T clear it at i=1 and stop. An empty
     * list never reaches the loop, because get(childPosition) throws first.
     */
    public static void checkItem(ArrayList<AppInfo> appScans, int childPosition, AppScanGroup appKind) {
        appScans.get(childPosition).setClean(true);
        appKind.setAppScans(appScans);
        for (int i = 0; i < appScans.size(); i++) {
            if (appScans.get(i).isClean() == false) {
                appKind.setCleanAll(false);
                break;
            } else {
                if (i == appScans.size() - 1) {
                    appKind.setCleanAll(true);
                }
            }
        }

        appKind.setCleanKindSize(computeListSizeClean(appScans));
    }

    /**
     * Clears every flag, so cleanAll is false and the selected size drops to 0.
     */
    public static void unCheckList(ArrayList<AppInfo> appScans, AppScanGroup appKind) {
        for (AppInfo appInfo: appScans) appInfo.setClean(false);
        appKind.setAppScans(appScans);
        appKind.setCleanAll(false);
        appKind.setCleanKindSize(computeListSizeClean(appScans));
    }

    /**
     * Sets every flag, so the selected size equals the sum of all items' clean sizes.
     */
    public static void checkList(ArrayList<AppInfo> appScans, AppScanGroup appKind) {
        for (AppInfo appInfo: appScans) appInfo.setClean(true);
        appKind.setAppScans(appScans);

        appKind.setCleanAll(true);
        appKind.setCleanKindSize(computeListSizeClean(appScans));
    }

    /**
     * Adds only items flagged clean. For example, sizes 100, 200 and 50 with the first and third
     * flagged give 150. An empty list gives 0.
     */
    public static long computeListSizeClean(ArrayList<AppInfo> list) {
        long size = 0;
        for (AppInfo info : list) {
            if (info.isClean()) size += info.getCleanSize();
        }
        return size;
    }

    /**
     * Ignores the clean flags and totals every item in the three groups, which gives the amount
     * that could be freed.
     */
    public static long computeSizeCleanSuggested(AppScanGroup appCache, AppScanGroup apkScan,
                                                 AppScanGroup residual) {
        long size = 0;
        for (AppInfo info : appCache.getAppScans()) {
            size += info.getCleanSize();
        }
        for (AppInfo info : apkScan.getAppScans()) {
            size += info.getCleanSize();
        }
        for (AppInfo info : residual.getAppScans()) {
            size += info.getCleanSize();
        }
        return size;

    }

    /**
     * Does the same as the three-group overload, for any number of groups. An empty list gives 0.
     */
    public static long computeSizeCleanSuggested(List<AppScanGroup> appScanGroups) {
        long size = 0;
        for (AppScanGroup group : appScanGroups) {
            for (AppInfo info : group.getAppScans()) {
                size += info.getCleanSize();
            }
        }
        return size;

    }

    public static void setCleanBtnBehaviorWhenScroll(RecyclerView rv, Activity scanActivity) {
        final Button btnClean = (Button) scanActivity.findViewById(R.id.btnClean);
        final Animation animShow = AnimationUtils.loadAnimation(
                scanActivity.getApplication(), R.anim.btn_clean_show);
        final Animation animHide = AnimationUtils.loadAnimation(
                scanActivity.getApplication(), R.anim.btn_clean_hide);
        final RelativeLayout frameBtnClean = (RelativeLayout) scanActivity.findViewById(R.id.frame_btn_clean);

        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // A downward scroll of more than 10 px per event hides the button, and any upward
                // scroll shows it. Scrolls from 0 to 10 px down change nothing. The clickable flag
                // doubles as the visibility state, so each animation starts only on a change
                // between shown and hidden.
                if (dy > 10) {
                    if (btnClean.isClickable()) frameBtnClean.startAnimation(animHide);
                    btnClean.setClickable(false);
                }
                if (dy < 0) {
                    if (!btnClean.isClickable()) frameBtnClean.startAnimation(animShow);
                    btnClean.setClickable(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public static void showEmptyFoldersDialog(Activity activity, ArrayList<AppInfo> appScans) {
        EmptyFoldersDialog dialog = new EmptyFoldersDialog(activity, appScans);
        dialog.show();
    }

    public static ArrayList<AppInfo> setIconToEmptyFolder(Context context, ArrayList<AppInfo> appScans) {
        ArrayList<AppInfo> list = new ArrayList<>();
        int totalItem = appScans.size();
        AppInfo appInfo = new AppInfo();
        // Counts of 0 and 1 use the singular, so 1 gives "1 Empty Folder" and 3 gives "3 Empty
        // Folders". The returned list holds this one summary item of kind 2 with size 0, not the
        // folders themselves.
        appInfo.setAppName((totalItem == 1 || totalItem == 0) ? totalItem + " Empty Folder" :
                totalItem + " Empty Folders");
        appInfo.setIcon(context.getResources().getDrawable(R.drawable.ic_empty));
        appInfo.setAdvice("Clean");
        appInfo.setAppScanKind(2);
        appInfo.setCleanSize(0);
        list.add(appInfo);

        return list;
    }

    /**
     * Sets icons in place on the group's own items and returns that same list, not a copy.
     */
    public static ArrayList<AppInfo> setIconToApps(Context context, AppScanGroup appsKindScan) {
        ArrayList<AppInfo> appsScan = appsKindScan.getAppScans();
        Drawable drawable;

        for (AppInfo appInfo : appsKindScan.getAppScans()) {
            // kind 3 holds apk files, whose icon comes from the archive path
            if (appsKindScan.getCleanKind() == 3) {
                drawable = FileSizeUtils.getApkAppIcon(context, appInfo.getPackageName());
            } else {
                // Items without a package name are skipped and keep whatever icon they had.
                if (appInfo.getPackageName() == null || appInfo.getPackageName().equals("")) continue;
                drawable = FileSizeUtils.getIconFromPackage(appInfo.getPackageName(), context);
            }
            appInfo.setIcon(drawable);
        }
        return appsScan;
    }

    public static void setProgressCleaning(int progress, ProgressBar progressBar, TextView txtProgress) {
        // From Honeycomb onward the bar animates from its current value to the target over 1 s,
        // slowing down at the end. Earlier versions jump straight to the target. The percentage
        // text shows the final value at once, either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progressBar.setProgress(progress);
        }
        txtProgress.setText(progress + "%");
    }

    /**
     * Records per package how often the user left it out of a boost. The first uncheck stores 1,
     * and each later one adds 1 until the value reaches 4, where it stays. Unlike unCheckItem, no
     * toast is shown.
     */
    public static void uncheckItemBoost(ArrayList<AppInfo> appScans, int childPosition,
                                        AppScanGroup appKind, Context context) {

        appScans.get(childPosition).setClean(false);
        SharedPreferences prefs = context.getSharedPreferences(
                PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor;
        // count how often the user kept this package from being boosted, capped at 4
        if (!prefs.contains(appScans.get(childPosition).getPackageName())) {
            prefsEditor = prefs.edit().putInt(appScans.get(childPosition).getPackageName(), 1);
            prefsEditor.commit();
        } else {
            int countNotClean = prefs.getInt(appScans.get(childPosition).getPackageName(), 0);
            if (countNotClean < 4) {
                countNotClean += 1;
                prefsEditor = prefs.edit().putInt(appScans.get(childPosition).getPackageName(), countNotClean);
                prefsEditor.commit();
            }
        }
        appKind.setAppScans(appScans);
        if (appKind.isCleanAll()) {
            appKind.setCleanAll(false);
        }

        appKind.setCleanKindSize(computeListSizeClean(appScans));
    }
}
