/*
 * Robolectric tests for the Device request bean. Each test sets shadowed Build, settings, Wi-Fi
 * and telephony state, marshals a new Device to JSON, and checks its keys and the CoreConstant
 * statics it fills. @Before clears the cached id statics and @After empties Device's static list
 * of extra-info providers. Both outlive a single Device, so without this one test's ids or
 * callbacks would leak into the next. Several tests marshal a second Device to show that values
 * are cached across instances.
 */
package cn.privenex.sdk.bean.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.privenex.sdk.common.CoreConstant;

import com.inno.innosdk.pb.InnoMain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private Application app;
    private ShadowTelephonyManager telephony;

    /**
     * Nulls the cached ids and the InnoMain flag so that each test starts as a fresh process
     * would. Screen and version statics are not reset here.
     */
    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        // The shadow is kept in a field so that tests can set phone type, ids and slot count on
        // the TelephonyManager they read back through Device.
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        CoreConstant.DEVANDROIDID = null;
        CoreConstant.DEVIMEI = null;
        CoreConstant.DEVIMEI2 = null;
        CoreConstant.DEVMEID = null;
        CoreConstant.DEVIMSI = null;
        CoreConstant.TKID = null;
        CoreConstant.TUID = null;
        CoreConstant.HAS_INNOMAIN_CLASS = null;
    }

    /**
     * Callbacks from putExtraDeviceInfoCallback stay in a static list. The list is reached by
     * reflection and cleared so their entries do not show up in later tests' JSON.
     */
    @After
    public void dropExtraProviders() {
        ((List<?>) ReflectionHelpers.getStaticField(Device.class, "extDeviceInfoList")).clear();
    }

    /**
     * The ANDROID_ID written here is what id_androidid reports, and it is what InnoMain derives
     * tkid and tuid from. An empty value makes InnoMain return "".
     */
    private void setAndroidId(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @Test
    public void deviceFactsGoToJsonUnderTheirNames() throws Exception {
        ShadowBuild.setBrand("acme");
        ShadowBuild.setModel("x1");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setManufacturer("acme-co");
        // The test-keys tag is what drives priv_level to 1 below.
        ShadowBuild.setTags("release-keys,test-keys");
        setAndroidId("a1b2c3");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        JSONObject json = new Device(app).marshal();

        assertEquals("acme", json.getString("brand"));
        assertEquals("x1", json.getString("model"));
        assertEquals("15", json.getString("os_version"));
        assertEquals(1, json.getInt("os_type"));
        assertEquals(1, json.getInt("priv_level"));
        // Checks that the value is stored under priv_level and not under the name privilegeLevel.
        assertFalse(json.has("privilegeLevel"));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.heightPixels, json.getInt("height"));
        assertEquals(metrics.widthPixels, json.getInt("width"));
        // Building a Device also stores the display size in CoreConstant.
        assertEquals(metrics.heightPixels, CoreConstant.SCR_HEIGHT);
        assertEquals(metrics.widthPixels, CoreConstant.SCR_WIDTH);
        assertEquals("a1b2c3", json.getString("id_androidid"));
        assertEquals("home", json.getString("ssid"));
        assertEquals("aa:bb:cc:dd:ee:ff", json.getString("wifi_mac"));
        assertEquals("acme-co", json.getString("rom_version"));
        assertEquals(String.valueOf(Build.TIME), json.getString("sys_compiling_time"));
        assertEquals(CoreConstant.LIFETIME_ID, json.getString("id_lifetime"));
        String lotsdk = json.getString("id_lotsdk");
        assertFalse(lotsdk.isEmpty());
        // id_lotsdk must be non-empty and the same for a second Device in the same run.
        assertEquals(lotsdk, new Device(app).marshal().getString("id_lotsdk"));
    }

    @Test
    public void unrootedDeviceWithoutWifi() throws Exception {
        // With only release-keys, priv_level is expected to be 0. No connection info is set, so
        // ssid and wifi_mac come out as "", not as missing keys.
        ShadowBuild.setTags("release-keys");

        JSONObject json = new Device(app).marshal();

        assertEquals(0, json.getInt("priv_level"));
        assertEquals("", json.getString("ssid"));
        assertEquals("", json.getString("wifi_mac"));
    }

    @Test
    public void gsmPhoneIdsAreReadAndKeptForLaterDevices() throws Exception {
        // Granting READ_PHONE_STATE lets the telephony ids be read at all. The test
        // withoutReadPhoneStateNothingIsRead covers the opposite case.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setAndroidId("a1b2c3");
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The slot 0 id comes from setDeviceId and the slot 1 id from setImei(1, ...). They are
        // expected as id_imei and id_imei2 respectively.
        telephony.setDeviceId("860000000000001");
        telephony.setImei(1, "860000000000002");
        telephony.setSubscriberId("460001234567890");
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo());

        JSONObject json = new Device(app).marshal();

        assertEquals("imei", json.getString("major_uid"));
        assertEquals("860000000000001", json.getString("id_imei"));
        assertEquals("860000000000002", json.getString("id_imei2"));
        assertEquals("460001234567890", json.getString("id_imsi"));
        // With 15-digit ids on a GSM phone, no id_meid key is written.
        assertFalse(json.has("id_meid"));
        assertEquals(12, json.getInt("icc_count"));

        // The device id is changed after the first Device. The second Device still reports the
        // first value, which shows the ids are kept in CoreConstant.
        telephony.setDeviceId("860000000000009");
        assertEquals("860000000000001", new Device(app).marshal().getString("id_imei"));
    }

    @Test
    public void cdmaPhoneReportsMeidAndTakesSlot1AsImei() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setAndroidId("a1b2c3");
        // On a CDMA phone, the 14-character slot 0 id is reported as id_meid and major_uid becomes
        // meid. The IMEIs are taken from the other calls: the setDeviceId(1, ...) value becomes
        // id_imei and the setImei(0, ...) value becomes id_imei2.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        telephony.setDeviceId("A0000012345678");
        telephony.setImei(0, "860000000000001");
        telephony.setPhoneCount(2);
        telephony.setDeviceId(1, "860000000000002");

        JSONObject json = new Device(app).marshal();

        assertEquals("meid", json.getString("major_uid"));
        assertEquals("A0000012345678", json.getString("id_meid"));
        assertEquals("860000000000002", json.getString("id_imei"));
        assertEquals("860000000000001", json.getString("id_imei2"));
        // A second Device still reports meid, read from the cached state.
        assertEquals("meid", new Device(app).marshal().getString("major_uid"));
    }

    /**
     * On GSM, the slot 1 id is reported as id_meid only when it is 14 characters long.
     * A0000012345678 has 14 characters and is accepted, while 860000000000002 has 15 and gives no
     * id_meid.
     */
    @Test
    public void gsmSlot1IdIsMeidOnlyWhenFourteenLong() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        telephony.setDeviceId("860000000000001");
        telephony.setPhoneCount(2);
        telephony.setDeviceId(1, "A0000012345678");

        JSONObject json = new Device(app).marshal();
        assertEquals("A0000012345678", json.getString("id_meid"));
        assertEquals("860000000000001", json.getString("id_imei"));

        // Clears the cached ids so that the next Device reads the new slot 1 value instead of
        // reusing the cached MEID.
        resetStatics();
        telephony.setDeviceId(1, "860000000000002");
        assertFalse(new Device(app).marshal().has("id_meid"));
    }

    @Test
    public void withoutReadPhoneStateNothingIsRead() throws Exception {
        // No permission is granted. The ids are present on the shadow but must stay out of the
        // JSON, and icc_count must be -1.
        telephony.setDeviceId("860000000000001");
        telephony.setSubscriberId("460001234567890");
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());

        JSONObject json = new Device(app).marshal();

        assertFalse(json.has("id_imei"));
        assertFalse(json.has("id_imsi"));
        assertEquals(-1, json.getInt("icc_count"));
    }

    @Test
    public void tkidAndTuidComeFromInnoAndEmptyAnswersKeepEarlierOnes() throws Exception {
        setAndroidId("a1b2c3");
        JSONObject json = new Device(app).marshal();
        String tkid = json.getString("id_tkid");
        String tuid = json.getString("id_tuid");
        // Both values must equal InnoMain's own answers. tkid is also stored in CoreConstant, and
        // HAS_INNOMAIN_CLASS becomes true once the class is found.
        assertEquals(InnoMain.loadInfo(app), tkid);
        assertEquals(InnoMain.loadTuid(app), tuid);
        assertNotEquals(tkid, tuid);
        assertEquals(tkid, CoreConstant.TKID);
        assertTrue(CoreConstant.HAS_INNOMAIN_CLASS);

        setAndroidId("");                   // the inno SDK now answers ""
        json = new Device(app).marshal();
        // An empty answer does not overwrite the cached values, so the earlier tkid and tuid are
        // still reported.
        assertEquals(tkid, json.getString("id_tkid"));
        assertEquals(tuid, json.getString("id_tuid"));

        // With HAS_INNOMAIN_CLASS forced to false and no cached ids, both keys must be missing,
        // even though ANDROID_ID is set again.
        CoreConstant.HAS_INNOMAIN_CLASS = false;
        CoreConstant.TKID = null;
        CoreConstant.TUID = null;
        setAndroidId("a1b2c3");
        json = new Device(app).marshal();
        assertFalse(json.has("id_tkid"));
        assertFalse(json.has("id_tuid"));
    }

    @Test
    public void extraInfoMergesOnlyStringNumberAndBoolean() throws Exception {
        // Registering a null provider and a throwing one must not break marshalling. From the
        // third provider, only the String, Number and Boolean entries are merged. The list and the
        // null value are dropped, and built-in keys such as os_type stay in place.
        Device.putExtraDeviceInfoCallback(null);
        Device.putExtraDeviceInfoCallback(() -> {
            throw new IllegalStateException("provider failed");
        });
        Device.putExtraDeviceInfoCallback(() -> {
            Map<String, Serializable> data = new HashMap<>();
            data.put("ext_str", "v");
            data.put("ext_num", 42);
            data.put("ext_bool", true);
            data.put("ext_list", new ArrayList<>());
            data.put("ext_null", null);
            return data;
        });

        JSONObject json = new Device(app).marshal();

        assertEquals("v", json.getString("ext_str"));
        assertEquals(42, json.getInt("ext_num"));
        assertTrue(json.getBoolean("ext_bool"));
        assertFalse(json.has("ext_list"));
        assertFalse(json.has("ext_null"));
        assertEquals(1, json.getInt("os_type"));
    }
}
