/*
 * Stand-in for the inno anti-fraud SDK, which no package registry serves. It is compiled with
 * the SDK so that Device can ask it for tkid and tuid, and is left out of the packaged jar: the
 * host app brings the real one.
 */
package com.inno.innosdk.pb;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class InnoMain {

    /**
     * @return the tkid, derived from the ANDROID_ID; "" when that is empty
     */
    public static String loadInfo(Context context) {
        return derive(context, "tkid");
    }

    /**
     * @return the tuid, derived from the ANDROID_ID; "" when that is empty
     */
    public static String loadTuid(Context context) {
        return derive(context, "tuid");
    }

    private static String derive(Context context, String kind) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return UUID.nameUUIDFromBytes((kind + ":" + androidId).getBytes()).toString();
    }
}
