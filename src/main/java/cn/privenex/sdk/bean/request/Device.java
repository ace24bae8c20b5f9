/*
 * Builds the device section of an outgoing request as a JSON bean, caching device identifiers in
 * static CoreConstant fields so later instances can reuse them. The constructor and marshal() both
 * run fillTkidTuid() and then checkAndAcquireDeviceID(), which calls acquireDeviceID() and
 * acquireSubscribeInfo() only while the cached or instance values are still missing. Each
 * acquisition step overwrites a field or static only with a non-empty result, so a failed or
 * denied read keeps the earlier value. marshal() refreshes the volatile values (tkid/tuid, device
 * ids, Wi-Fi name and MAC), serializes through the superclass, and then merges key/value pairs
 * from registered ExtraDeviceInfoCallback providers.
 */
package cn.privenex.sdk.bean.request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.ContainerUtils;
import cn.privenex.sdk.utils.DeviceUtils;
import cn.privenex.sdk.utils.Diagnostic;
import cn.privenex.sdk.utils.JSONBeanFrm;
import cn.privenex.sdk.utils.MACAddr;

import com.inno.innosdk.pb.InnoMain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 设备相关信息封装类,注意设备相关信息，都必须在该类中获得！
 * 设备相关信息分两类,
 * 一类是每次请求开始都需要实时获得(关键:实时网络变化信息,实时权限变化信息)
 * 另一类是如果已经获得过,就不必再次发送权限请求获取(这部分基本不变:如DeviceID信息等)
 */
public class Device extends JSONBeanFrm {


    public String brand;                // 设备型号（品牌）
    public String model;                // 设备型号
    public String os_version;           // 操作系统版本
    public int os_type;                 // 系统类型(Android代表为1)
    public String id_mac = "";          // wifi MAC
    public String id_androidid;         // Android ID

    public String id_imei;

    public String id_imei2;

    public String id_meid;

    public String id_imsi;

    public String id_tkid;

    public String id_tuid;

    public String major_uid = "imei";       // 默认为IMEI,CDMA设备为MEID

    public int icc_count = -1;              // 10 + 有信息的SIM卡数量,未获取时为-1

    public String id_lifetime;

    public String id_lotsdk = "";
    public String ssid = "";                // 连接的wifi名称

    public String wifi_mac = "";
    public int height;                  // The height of the screen
    public int width;                   // The width of the screen
    public String rom_version = "";     // rom 厂家信息
    public String sys_compiling_time = "";  // 系统编译时间(毫秒时间戳)

    @JSONBeanFrm.JBeanAttr(fieldname = "priv_level")
    public int privilegeLevel = 0;          // 权限等级

    /**
     * @param context Context
     */
    public Device(@NonNull Context context) {
        super();

        // The application context is kept because marshal() reads it again later, possibly long
        // after the caller's context is gone; field initializers, including the lock objects
        // declared below, have already run by this point.
        mContext = context.getApplicationContext();

        id_androidid = CoreConstant.DEVANDROIDID;
        brand = Build.BRAND;
        model = Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        os_type = 1;                                        // 1 for Android.
        id_mac = MACAddr.getWifiMACAddress();
        id_imei = CoreConstant.DEVIMEI;
        id_imei2 = CoreConstant.DEVIMEI2;
        id_meid = CoreConstant.DEVMEID;
        id_imsi = CoreConstant.DEVIMSI;

        // root 设备为 1
        privilegeLevel = Diagnostic.isDeviceRoot() ? 1 : 0;

        id_tkid = CoreConstant.TKID;
        id_tuid = CoreConstant.TUID;
        major_uid = "imei";
        icc_count = -1;

        id_lifetime = CoreConstant.LIFETIME_ID;

        // 获取屏幕宽高
        height = context.getResources().getDisplayMetrics().heightPixels;//屏幕的高度(像素)
        width = context.getResources().getDisplayMetrics().widthPixels;//屏幕的宽度(像素)
        // Screen metrics are published to static fields as a side effect, so every new Device
        // refreshes them.
        CoreConstant.SCR_HEIGHT = height;
        CoreConstant.SCR_WIDTH = width;
        CoreConstant.SCR_DENSITY = context.getResources().getDisplayMetrics().density;

        // tkid/tuid come first; device-ID acquisition runs second and may replace the values
        // copied from the cache a few lines above.
        fillTkidTuid();
        checkAndAcquireDeviceID();                  // 已获取过则无需再次获取

        id_lotsdk = CoreConstant.DevIdGenerator.getDevId(context);

        ssid = CoreConstant.DevIdGenerator.getWifiName(mContext);
        wifi_mac = CoreConstant.DevIdGenerator.getWifiMac(mContext);
        rom_version = android.os.Build.MANUFACTURER;
        // Build.TIME is a long; prefixing "" turns it into its decimal string.
        sys_compiling_time = "" + android.os.Build.TIME;
    }

    /**
     * 监测并获取设备信息
     */
    private void checkAndAcquireDeviceID() {
        // A full acquisition runs only if the Android ID is empty, or if both IMEI and IMSI are
        // empty. Otherwise the cached statics are copied, major_uid included.
        if (TextUtils.isEmpty(CoreConstant.DEVANDROIDID)||
                (TextUtils.isEmpty(CoreConstant.DEVIMEI)&&TextUtils.isEmpty(CoreConstant.DEVIMSI))){
            acquireDeviceID();
        } else {
            id_imei = CoreConstant.DEVIMEI;
            id_meid = CoreConstant.DEVMEID;
            id_imsi = CoreConstant.DEVIMSI;
            id_androidid = CoreConstant.DEVANDROIDID;
            major_uid = CoreConstant.MAJOR_UID;
        }

        // icc_count starts at -1 and is set only when READ_PHONE_STATE is granted, so without that
        // permission the SIM count is attempted again on every marshal().
        if (icc_count == -1) {
            acquireSubscribeInfo();
        }
    }


    /**
     * 获取SIM卡信息:
     * API 大于等于22时使用 SubscriptionManager 的 getActiveSubscriptionInfoList(),
     * 否则根据 IMSI 是否存在判断。结果记录在 icc_count 中(10 + 卡数目)
     */
    @SuppressLint("MissingPermission")
    private void acquireSubscribeInfo() {
        // The lock is per instance, so it orders calls on one Device only.
        synchronized (devIdLock) {
            try {
                if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SubscriptionManager manager = SubscriptionManager.from(mContext);
                        List<SubscriptionInfo> infoList = manager.getActiveSubscriptionInfoList();
                        // 10 plus the number of active subscriptions: two active SIMs give 12,
                        // while a null list gives 10, the same as zero cards.
                        icc_count = (infoList == null) ? 10 : 10 + infoList.size();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        // Before API 22 only the primary subscriber ID can be checked, so the
                        // result is either 10 (no IMSI) or 11.
                        if (TextUtils.isEmpty(telephonyManager.getSubscriberId())) {
                            icc_count = 10;
                        } else {
                            icc_count = 11;
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    /**
     * 获取 Android ID 及 IMEI/MEID/IMSI 等设备信息
     */
    @SuppressLint("MissingPermission")
    private void acquireDeviceID() {
        synchronized (devIdLock) {
            try {
                // The Android ID is read from Settings.Secure only once per process; after a
                // non-empty value is cached, later calls skip the read.
                if (TextUtils.isEmpty(CoreConstant.DEVANDROIDID)) {
                    String devAndroidId = null;
                    try {
                        devAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    } catch (Throwable t) {
                        devAndroidId = null;
                    }
                    if (!TextUtils.isEmpty(devAndroidId)) {
                        id_androidid = devAndroidId;
                        CoreConstant.DEVANDROIDID = devAndroidId;
                    }
                }

                if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String _imei;
                    String _imei2;
                    String _imsi;
                    String _meid = null;

                    // On a CDMA phone getDeviceId() returns the MEID, so major_uid switches to
                    // "meid" and the IMEI is read from slot 0 through DeviceUtils instead.
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        // 电信卡
                        _meid = telephonyManager.getDeviceId();
                        major_uid = "meid";
                        _imei = DeviceUtils.getIMEI(mContext, 0);
                    } else {
                        _imei = telephonyManager.getDeviceId();
                    }

                    // The slot-1 IMEI is read here for both phone types; the dual-SIM branch below
                    // can replace it.
                    _imei2 = DeviceUtils.getIMEI(mContext, 1);

                    _imsi = telephonyManager.getSubscriberId();

                    // android M 及以上,多卡设备读取卡2的设备号
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // With more than one slot, the slot-1 device ID decides the layout: when
                        // major_uid is still "imei", a 14-character value is stored as the MEID,
                        // since a MEID has 14 hex digits and an IMEI 15; when major_uid is "meid",
                        // the slot-1 value becomes the IMEI and the slot-0 IMEI becomes the second
                        // IMEI.
                        if (telephonyManager.getPhoneCount() > 1) {    // 双卡设备或多卡设备
                            String deviceInfo = telephonyManager.getDeviceId(1);

                            if (!TextUtils.isEmpty(deviceInfo)) {
                                if ("imei".equals(major_uid) && deviceInfo.length() == 14) {
                                    // 卡2为电信卡
                                    _meid = deviceInfo;
                                } else if ("meid".equals(major_uid)) {
                                    // 卡1为电信卡
                                    _imei = deviceInfo;
                                    _imei2 = DeviceUtils.getIMEI(mContext, 0);
                                }
                            }
                        }
                    }

                    // 设置IMEI等相关信息
                    if (!TextUtils.isEmpty(_imei)) {
                        // Each value updates the instance field and the static cache together, and
                        // only when non-empty, so an earlier good value is never cleared.
                        id_imei = _imei;
                        CoreConstant.DEVIMEI = _imei;
                    }
                    if (!TextUtils.isEmpty(_imei2)) {
                        id_imei2 = _imei2;
                        CoreConstant.DEVIMEI2 = _imei2;
                    }
                    if (!TextUtils.isEmpty(_imsi)) {
                        id_imsi = _imsi;
                        CoreConstant.DEVIMSI = _imsi;
                    }
                    if (!TextUtils.isEmpty(_meid)) {
                        id_meid = _meid;
                        CoreConstant.DEVMEID = _meid;
                    }
                    // major_uid is cached only inside the permission branch; without
                    // READ_PHONE_STATE, the else-branch of checkAndAcquireDeviceID() would later
                    // copy whatever MAJOR_UID already holds.
                    CoreConstant.MAJOR_UID = major_uid;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                // Any failure ends the whole acquisition, but values cached before the failure are
                // kept.
                BugMan.asyncReportException(Device.class, "exp_Device_acquireDeviceID", t);
            }
        }
    }

    /**
     * 检测是否集成了 inno SDK,结果会被缓存
     */
    public static boolean isSupportInno() {
        boolean hasInno = false;
        // HAS_INNOMAIN_CLASS is null until the first probe; after that the stored true or false is
        // returned without another class lookup.
        if (CoreConstant.HAS_INNOMAIN_CLASS != null) {
            hasInno = CoreConstant.HAS_INNOMAIN_CLASS;
        } else {
            try {
                Class.forName("com.inno.innosdk.pb.InnoMain");
                hasInno = true;
                CoreConstant.HAS_INNOMAIN_CLASS = hasInno;
            } catch (Throwable e) {
                // A failed lookup caches false, so the class is probed only once per process.
                CoreConstant.HAS_INNOMAIN_CLASS = hasInno;
                hasInno = false;
            }
        }

        return hasInno;
    }

    /**
     * 获取Tuid/Tkid
     */
    private void fillTkidTuid() {
        // Without the InnoMain class present, tkid and tuid keep the values copied from
        // CoreConstant in the constructor.
        if (isSupportInno()) {
            synchronized (tkidTuidLock) {
                try {
                    String tuid, tkid;
                    if (!TextUtils.isEmpty((tkid = InnoMain.loadInfo(mContext)))) {
                        id_tkid = tkid;
                        CoreConstant.TKID = tkid;
                    }
                    if (!TextUtils.isEmpty(tuid = InnoMain.loadTuid(mContext))) {
                        id_tuid = tuid;
                        CoreConstant.TUID = tuid;
                    }
                } catch (Throwable e) {
                    BugMan.asyncReportException(this, "TkidError", e);
                }
            }
        }
    }


    /**
     * 外部设备信息提供者
     */
    private static final List<ExtraDeviceInfoCallback> extDeviceInfoList = new CopyOnWriteArrayList<>();

    /**
     * 应用上下文
     */
    private Context mContext = null;

    /**
     * Separate locks let tkid/tuid loading and device-ID acquisition on the same instance run
     * without waiting for each other.
     */
    private final Object tkidTuidLock = new Object(); // tkid, tuid 获取锁
    private final Object devIdLock = new Object();  // DevID信息获取锁

    public interface ExtraDeviceInfoCallback {
        Map<String, Serializable> onGrabbingData();
    }

    /**
     * Providers are held in a static copy-on-write list, so they apply to every Device and can be
     * added while marshal() is iterating; the list has no removal path here.
     */
    public static void putExtraDeviceInfoCallback(ExtraDeviceInfoCallback callback) {
        extDeviceInfoList.add(callback);
    }

    @Override
    public JSONObject marshal() {
        // The refresh runs before super.marshal() so the serialized JSON reflects current
        // permissions, network and identifiers rather than values from construction time.
        fillTkidTuid();//更新TKID，TUID
        checkAndAcquireDeviceID();
        id_lotsdk = CoreConstant.DevIdGenerator.getDevId(mContext);
        ssid = CoreConstant.DevIdGenerator.getWifiName(mContext);
        wifi_mac = CoreConstant.DevIdGenerator.getWifiMac(mContext);

        JSONObject jsonObject = super.marshal();

        // 合并外部提供的字段,只接受 String/Number/Boolean 类型的值
        for (ExtraDeviceInfoCallback extraInfoCallback : extDeviceInfoList) {
            // Each provider runs in its own try block, so one throwing provider does not stop the
            // rest; keys it put before the throw stay in the JSON.
            if (extraInfoCallback != null) {
                try {
                    Map<String, Serializable> extraData = extraInfoCallback.onGrabbingData();
                    if (!ContainerUtils.isEmptyMap(extraData)) {
                        for (String key : extraData.keySet()) {
                            Serializable value = extraData.get(key);
                            // Values of any other type, null included, are skipped silently.
                            if (!(value instanceof String
                                    || value instanceof Number
                                    || value instanceof Boolean)) {
                                continue;
                            }
                            // put() replaces existing keys, so a provider key such as "model"
                            // overwrites the built-in field, and a later provider overwrites an
                            // earlier one.
                            jsonObject.put(key, value);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    BugMan.asyncReportException(this, "exp_Device_marshal", t);
                }
            }
        }

        return jsonObject;
    }
}
