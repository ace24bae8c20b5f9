/*
 * Holds process-wide static values that the request beans fill in and read, such as device ids,
 * screen size, app version, user agent and flags. The nested DevIdGenerator supplies an SDK device
 * id that persists across runs, and reports the current Wi-Fi name and BSSID. Fields start as null
 * or zero until callers write them. LIFETIME_ID is the only one fixed when the class loads.
 */
package cn.privenex.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

/**
 * 进程内共享的常量与缓存
 */
public class CoreConstant {

    public static String DEVANDROIDID;
    public static String DEVIMEI;
    public static String DEVIMEI2;
    public static String DEVMEID;
    public static String DEVIMSI;
    public static String MAJOR_UID = "imei";     // 最近一次获取到的主设备号类型
    public static String TKID;
    public static String TUID;
    /**
     * Created once when the class loads, so every read in one process sees the same value and a
     * new process gets a new one.
     */
    public static final String LIFETIME_ID = UUID.randomUUID().toString();   // 每个进程生成一次
    public static String CHROME_UA;
    public static String PKGID;
    public static String APP_VERSION_NAME;

    public static int SCR_HEIGHT;
    public static int SCR_WIDTH;
    public static float SCR_DENSITY;
    public static int APP_VERSION_CODE;

    /**
     * A Boolean rather than a boolean so that null can mean the check has not run yet, while true
     * or false records its result.
     */
    public static Boolean HAS_INNOMAIN_CLASS = null;  // 未检测时为 null

    public static class DevIdGenerator {

        private static final String PREFS_NAME = "privenex_sdk";
        private static final String KEY_DEV_ID = "dev_id";

        /**
         * SDK 自己的设备 ID,首次生成后保存在 SharedPreferences 中
         */
        public static synchronized String getDevId(Context context) {
            // The method is synchronized so that two first calls cannot both see null and store
            // two different ids.
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String devId = prefs.getString(KEY_DEV_ID, null);
            if (devId == null) {
                devId = UUID.randomUUID().toString();
                // apply() writes to disk in the background, but the in-memory prefs already hold
                // the id, so the next call returns the same value.
                prefs.edit().putString(KEY_DEV_ID, devId).apply();
            }
            return devId;
        }

        /**
         * 当前连接的 wifi 名称(去掉引号),未连接时为 ""
         */
        public static String getWifiName(Context context) {
            WifiInfo info = getWifiInfo(context);
            String ssid = info == null ? null : info.getSSID();
            // WifiManager reports "<unknown ssid>" when the name is not available, and that case
            // is treated like no connection.
            if (ssid == null || "<unknown ssid>".equals(ssid)) {
                return "";
            }
            // For example, "\"home\"" becomes "home". The length check stops a lone quote
            // character from reaching substring(1, 0), which would throw.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        }

        /**
         * 当前连接的 wifi 的 BSSID,未连接时为 ""
         */
        public static String getWifiMac(Context context) {
            WifiInfo info = getWifiInfo(context);
            String bssid = info == null ? null : info.getBSSID();
            return bssid == null ? "" : bssid;
        }

        private static WifiInfo getWifiInfo(Context context) {
            // The Wi-Fi service is taken from the application context, so the Context passed in is
            // used only to reach it.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return manager == null ? null : manager.getConnectionInfo();
        }
    }
}
