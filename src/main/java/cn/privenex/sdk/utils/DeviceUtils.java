/*
 * Reads the IMEI of one SIM slot through TelephonyManager, and returns null when it cannot.
 */
package cn.privenex.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息工具
 */
public class DeviceUtils {

    /**
     * @return 该卡槽的 IMEI,无法读取时为 null
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context, int slot) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses getImei(slot) on Android O and later. Older versions use getDeviceId(slot)
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return manager.getImei(slot);
            }
            return manager.getDeviceId(slot);
        } catch (Throwable t) {
            return null;
        }
    }
}
