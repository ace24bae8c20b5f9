/*
 * Reads this app's version name and code from PackageManager. If the lookup throws, it falls back
 * to "" or 0.
 */
package cn.privenex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用包信息
 */
public class APKUtils {

    /**
     * @return 版本名,获取失败时为 ""
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * @return 版本号,获取失败时为 0
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            return null;
        }
    }
}
