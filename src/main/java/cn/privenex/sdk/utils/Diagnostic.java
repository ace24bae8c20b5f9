/*
 * A heuristic root check. It returns true when Build.TAGS contains test-keys, or when an su file
 * exists in one of the listed directories.
 */
package cn.privenex.sdk.utils;

import android.os.Build;

import java.io.File;

/**
 * 设备诊断
 */
public class Diagnostic {

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/",
            "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/",
            "/data/local/"};

    /**
     * @return Build.TAGS 含 test-keys,或常见系统目录中有 su 时为 true
     */
    public static boolean isDeviceRoot() {
        // The match is on a substring, so "release-keys,test-keys" returns true before any file is
        // checked.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
