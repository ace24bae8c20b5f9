/*
 * Robolectric tests for the Media request bean. Version facts are set on the package's PackageInfo
 * and the default user agent on ShadowWebSettings, then each JSON section is checked. CHROME_UA is
 * cleared before every test because Media writes into that static and one test depends on its
 * earlier value.
 */
package cn.privenex.sdk.bean.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import cn.privenex.sdk.common.CoreConstant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebSettings;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private Application app;

    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        CoreConstant.CHROME_UA = null;
    }

    @Test
    public void mediaFactsGoToJson() throws Exception {
        // Changing the internal PackageInfo changes what later package lookups return, so the app
        // section should show 3.4.5 and 345.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "3.4.5";
        info.versionCode = 345;
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15) Chrome/120");

        JSONObject json = new Media(app).marshal();

        assertEquals(1, json.getInt("type"));
        JSONObject appJson = json.getJSONObject("app");
        assertEquals(app.getPackageName(), appJson.getString("package_name"));
        assertEquals("3.4.5", appJson.getString("app_version"));
        assertEquals(345, appJson.getInt("app_version_code"));
        assertEquals("2.190", appJson.getString("sdk_version"));
        assertEquals("Mozilla/5.0 (Linux; Android 15) Chrome/120",
                json.getJSONObject("browser").getString("chrome_user_agent"));
        assertEquals("Mozilla/5.0 (Linux; Android 15) Chrome/120", CoreConstant.CHROME_UA);
        assertEquals(0, json.getJSONObject("site").getInt("content_id"));
        // Both lists are written as empty JSON arrays rather than left out.
        assertEquals(0, json.getJSONArray("support_feature").length());
        assertEquals(0, json.getJSONArray("abtest_hit_id").length());
    }

    @Test
    public void emptyUserAgentKeepsEarlierChromeUa() throws Exception {
        // An empty user agent still appears as "" in the JSON, but it does not replace the
        // non-empty CHROME_UA set earlier.
        CoreConstant.CHROME_UA = "earlier";
        ShadowWebSettings.setDefaultUserAgent("");

        JSONObject json = new Media(app).marshal();

        assertEquals("", json.getJSONObject("browser").getString("chrome_user_agent"));
        assertEquals("earlier", CoreConstant.CHROME_UA);
    }

    @Test
    public void cloneBeanSharesAppBrowserAndSite() throws Exception {
        Media media = new Media(app);

        // cloneBean makes a shallow copy, so the nested app, browser and site objects are shared.
        // A change made through the clone is seen by the original, and both marshal to the same
        // JSON.
        Media clone = media.cloneBean();

        assertSame(media.app, clone.app);
        assertSame(media.browser, clone.browser);
        assertSame(media.site, clone.site);
        assertEquals(media.marshal().toString(), clone.marshal().toString());
    }
}
