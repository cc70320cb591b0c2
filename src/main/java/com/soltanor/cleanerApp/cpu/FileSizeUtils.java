/*
 * Static helpers on platform services: RAM from ActivityManager, byte counts split into a number
 * and a unit in steps of 1024, and labels and icons of installed apps and loose APK files, with
 * the launcher icon as fallback. Deletion first tries File.delete. For a file under an SD-card
 * root from getExtSdCardPaths, it then tries the DocumentFile tree whose URI is stored under
 * PrefKeys.uriKey. The same root list feeds StorageUtil's card figures.
 */
package com.soltanor.cleanerApp.cpu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.constants.PrefKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RAM figures, byte sizes for people ("12.3 MB"), app and APK names and icons, deleting files,
 * and the SD cards' roots.
 */
public class FileSizeUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static long getFreeRAM(Context context) {
        return memoryInfo(context).availMem;
    }

    public static long getTotalRAM(Context context) {
        return memoryInfo(context).totalMem;
    }

    /**
     * A fresh MemoryInfo per call, so each figure reflects the system at that moment; both fields
     * are in bytes.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * Divides by 1024 until the value drops below 1024 or TB is reached. For example, 12,900,000
     * gives 12597.7, then 12.3, which is index 2 (MB); anything under 1024 stays at B.
     */
    private static int unitIndex(long size) {
        int index = 0;
        double value = size;
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    /** The number part, one decimal at most: 12.3 for 12.3 MB. */
    public static String roundFileSize(long size) {
        // Divides by the power of 1024 that unitIndex chose, so 1536 gives 1.5; a negative size
        // keeps B and its sign, so -5 prints as -5.
        double value = size / Math.pow(1024, unitIndex(Math.max(size, 0)));
        // Locale.US keeps the dot as the decimal separator, which the .0 check below depends on.
        String text = String.format(Locale.US, "%.1f", value);
        // Whole values lose the trailing .0, so 2048 bytes gives 2, while 1.5 stays.
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /** The unit part: MB for 12.3 MB. */
    public static String computeFileSizeUnit(long size) {
        return UNITS[unitIndex(Math.max(size, 0))];
    }

    public static String convertFileSize(long size) {
        return roundFileSize(size) + " " + computeFileSizeUnit(size);
    }

    /** The size in the largest unit that keeps it at 1 or more, as convertFileSize writes it. */
    public static String convertFileSizeInReduceUnit(long size) {
        return convertFileSize(size);
    }

    public static Drawable getIconFromPackage(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that isn't installed gets this app's own launcher icon.
            return context.getResources().getDrawable(R.mipmap.ic_launcher);
        }
    }

    private static ApplicationInfo apkInfo(Context context, String apkPath) {
        // Reads an APK that need not be installed; the result is null when the archive can't be
        // parsed.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) return null;
        // Pointing both source paths at the archive lets loadLabel and loadIcon take their
        // resources from that file.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }

    /** The app name the archive holds, else the file's name. */
    public static String getApkAppName(Context context, String apkPath) {
        ApplicationInfo info = apkInfo(context, apkPath);
        if (info != null) {
            return info.loadLabel(context.getPackageManager()).toString();
        }
        // An unparseable archive gives its file name, such as x.apk.
        return new File(apkPath).getName();
    }

    public static Drawable getApkAppIcon(Context context, String apkPath) {
        ApplicationInfo info = apkInfo(context, apkPath);
        if (info != null) {
            return info.loadIcon(context.getPackageManager());
        }
        return context.getResources().getDrawable(R.mipmap.ic_launcher);
    }

    /**
     * Deletes a file, or a folder that holds nothing; a folder that still holds something stays.
     * What can't be deleted directly on an SD card is deleted through the folder tree that the
     * user granted (the stored URI).
     */
    public static boolean deleteFile(File file, Context context) {
        // Done when the plain delete works or the file is already gone, so a missing file also
        // counts as deleted.
        if (file.delete() || !file.exists()) {
            return true;
        }
        DocumentFile document = documentOnSdCard(file, context);
        // A folder found through the tree is deleted only when empty, matching File.delete, which
        // leaves non-empty folders.
        return document != null && !(document.isDirectory() && document.listFiles().length > 0)
                && document.delete();
    }

    private static DocumentFile documentOnSdCard(File file, Context context) {
        String uri = context.getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE)
                .getString(PrefKeys.uriKey, "");
        // Without a stored tree there is no fallback.
        if (uri.equals("")) return null;
        for (String root : getExtSdCardPaths(context)) {
            String path = file.getAbsolutePath();
            // Requiring the root plus a slash keeps /storage/cardX from matching the root
            // /storage/card; only the first matching root is tried.
            if (!path.startsWith(root + "/")) continue;
            DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(uri));
            // Walks the path below the root one name at a time from the tree's top, for example
            // DCIM and then a.jpg for root/DCIM/a.jpg. Once a name is missing, the rest of the
            // walk stays null.
            for (String part : path.substring(root.length() + 1).split("/")) {
                document = document == null ? null : document.findFile(part);
            }
            return document;
        }
        return null;
    }

    /** The roots of the removable storages (SD cards), without the primary external storage. */
    public static String[] getExtSdCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        File primary = context.getExternalFilesDir("external");
        // Gives one app folder per storage volume; an unavailable volume gives null, and the
        // primary one equals getExternalFilesDir.
        for (File dir : context.getExternalFilesDirs("external")) {
            if (dir == null || dir.equals(primary)) continue;
            int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) continue;
            // The volume root is what precedes /Android/data, so
            // /storage/card/Android/data/<pkg>/files/external gives /storage/card.
            String root = dir.getAbsolutePath().substring(0, index);
            if (!root.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                paths.add(root);
            }
        }
        return paths.toArray(new String[0]);
    }
}
