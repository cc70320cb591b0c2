/*
 * Reads capacities through StatFs: the data partition for the phone's own storage, and only the
 * first root from FileSizeUtils.getExtSdCardPaths for the card. Totals multiply block count by
 * block size, and free figures use available blocks, the space open to apps.
 */
package com.soltanor.cleanerApp.cpu;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Total and free bytes of the phone's own storage and of the SD card (0 when there is none).
 */
public class StorageUtil {

    public static boolean externalMemoryAvailable() {
        // Checks only the primary external storage; the SD-card figures below don't consult it.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getSystemSpaceTotal(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Long math is needed: 1,000,000 blocks of 4096 bytes make 4,096,000,000, past the int
        // range.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getSystemSpaceFree(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getSDCardTotal(Context context) {
        StatFs stat = sdCardStat(context);
        return stat == null ? 0L : stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getSDCardFree(Context context) {
        StatFs stat = sdCardStat(context);
        return stat == null ? 0L : stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private static StatFs sdCardStat(Context context) {
        String[] paths = FileSizeUtils.getExtSdCardPaths(context);
        return paths.length == 0 ? null : new StatFs(paths[0]);
    }
}
