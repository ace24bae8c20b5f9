/*
 * Returns the default WebView User-Agent for the context, or "" if WebSettings throws.
 */
package cn.privenex.sdk.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * User-Agent 工具
 */
public class UserAgentUtils {

    /**
     * @return WebView 默认的 User-Agent,获取失败时为 ""
     */
    public static String makeUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            return "";
        }
    }
}
