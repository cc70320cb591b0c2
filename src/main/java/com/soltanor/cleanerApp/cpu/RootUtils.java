/*
 * Reports a rooted device when the build tags contain test-keys, or when any listed su binary or
 * Superuser.apk exists. It returns true on the first hit, checking the tags before any file.
 */
package com.soltanor.cleanerApp.cpu;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the phone is rooted: a build signed with test keys, or an su binary in one of the
 * usual places.
 */
public class RootUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/su/bin/su", "/system/app/Superuser.apk"};

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
