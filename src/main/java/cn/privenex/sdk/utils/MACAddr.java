/*
 * Formats the hardware address of the wlan0 interface as lowercase hex pairs separated by colons,
 * or returns "" when it is not available.
 */
package cn.privenex.sdk.utils;

import java.net.NetworkInterface;

/**
 * 本机 wifi 网卡的 MAC 地址
 */
public class MACAddr {

    /**
     * @return wlan0 的 MAC 地址(冒号分隔的十六进制),没有该网卡时为 ""
     */
    public static String getWifiMACAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // %02x prints a byte as two unsigned hex digits. For example, -86 prints as aa, so
                // six bytes give aa:bb:cc:dd:ee:ff.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
