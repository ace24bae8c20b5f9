/*
 * Builds the media section of a request: an app description, a browser user agent and an empty
 * site object, plus the SDK's supported-feature list and A/B test hit IDs. Building App and
 * Browser also writes package name, version and the generated user agent into CoreConstant statics
 * for use elsewhere.
 */
package cn.privenex.sdk.bean.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.delegate.LotAdFactoryDelegate;
import cn.privenex.sdk.utils.APKUtils;
import cn.privenex.sdk.utils.JSONBeanFrm;
import cn.privenex.sdk.utils.TraceLogUtils;
import cn.privenex.sdk.utils.UserAgentUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 媒体信息封装类
 */
public class Media extends JSONBeanFrm {

    public int type = 1;                        // 1 => app
    public App app;
    public Browser browser;
    public Site site;

    /**
     * Both values are read when the Media is created, so each instance keeps the feature list and
     * A/B IDs from that moment.
     */
    public int[] support_feature = LotAdFactoryDelegate.NSDK_SUPPORT_FEATURE;
    public List<Integer> abtest_hit_id = TraceLogUtils.getSDKAbExIds();

    public static class Site extends JSONBeanFrm {
        public int content_id;

        public String domain;
        public String keywords;
        public String title;
        public String urls;
        public String config;
    }

    public static class Browser extends JSONBeanFrm {
        public String user_agent;
        public String chrome_user_agent = "";       // chrome userAgent

        public Browser(@NonNull Context context) {
            super();
            // user_agent is the JVM "http.agent" property, which may be null, while
            // chrome_user_agent comes from UserAgentUtils.
            user_agent = System.getProperty("http.agent");
            String ua = UserAgentUtils.makeUserAgent(context);
            // On an empty result chrome_user_agent stays "" and the cached CHROME_UA keeps its
            // earlier value.
            if (!TextUtils.isEmpty(ua)) {
                chrome_user_agent = ua;
                CoreConstant.CHROME_UA = chrome_user_agent;
            }
        }
    }

    private Media() {
        super();
    }

    public Media(@NonNull Context context) {
        super();

        this.app = new App(context);
        this.browser = new Browser(context);
        this.site = new Site();
    }

    @Override
    public Media cloneBean() {
        // The private constructor skips context-based setup, so the copy gets fresh
        // support_feature and abtest_hit_id values rather than this instance's.
        Media clone = new Media();
        clone.type = this.type;
        // The App, Browser and Site objects are shared, not copied, so changing one through the
        // clone also changes the original.
        clone.app = this.app;
        clone.browser = this.browser;
        clone.site = this.site;
        return clone;
    }

    public static class App extends JSONBeanFrm {
        /**
         * sdk_version 表示 LotSDK 版本号
         */
        public String package_name = "";
        public String app_version = "";
        public int app_version_code = 0;
        public String sdk_version = "2.190";
        public String addon = "";

        public App(@NonNull Context context) {
            super();

            // The statics are refreshed on every App construction and then copied into the fields
            // that get serialized.
            CoreConstant.PKGID = context.getPackageName();
            CoreConstant.APP_VERSION_NAME = APKUtils.getAppVersionName(context);
            CoreConstant.APP_VERSION_CODE = APKUtils.getAppVersionCode(context);

            this.package_name = CoreConstant.PKGID;
            this.app_version = CoreConstant.APP_VERSION_NAME;
            this.app_version_code = CoreConstant.APP_VERSION_CODE;
        }

        /**
         * @return JSONObject
         */
        @Override
        public JSONObject marshal() {
            return super.marshal();
        }

        static class Addon extends JSONBeanFrm {
            public String phone = "";
        }
    }
}
