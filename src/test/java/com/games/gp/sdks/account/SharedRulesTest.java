package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The rules the jobs rest on: config and stored values, the image cache, package checks. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    private static final String FILES = "https://api.game-service.example/files/";

    @Test
    public void configAssetAndStoredValues() throws Exception {
        TestSupport.launch();
        assertEquals("REPLACE_WITH_YOUR_GOOGLE_PLAY_PUBLIC_KEY", DataCenter.GetStringFromConfig("googlePayId", ""));
        assertEquals("d", DataCenter.GetStringFromConfig("noSuchKey", "d"));
        assertFalse(DataCenter.hasMiPay());
        assertTrue(DataCenter.isFcm(RuntimeEnvironment.getApplication()));
        assertEquals(1, new JSONObject(DataCenter.loadDefaultAdConfig()).get("status"));

        assertEquals(7, DataCenter.GetIntFromSp("shared_int", 7));
        DataCenter.SetIntToSp("shared_int", 3);
        DataCenter.SetStringToSp("shared_str", "x");
        assertEquals(3, DataCenter.GetIntFromSp("shared_int", 7));
        assertEquals("x", DataCenter.GetStringFromSp("shared_str", ""));

        JSONObject json = new JSONObject("{\"n\":5,\"s\":\"5\"}");
        assertEquals(5, JsonUtils.GetInt(json, "n", -1));
        assertEquals(-1, JsonUtils.GetInt(json, "s", -1));
        assertEquals("5", JsonUtils.GetString(json, "s", "d"));
        assertEquals("d", JsonUtils.GetString(json, "n", "d"));
        assertEquals("d", JsonUtils.GetString(json, "none", "d"));
    }

    @Test
    public void imageCacheDownloadsOnceAndKeepsNoFailures() {
        TestSupport.server();
        // Decoding fails on what is no image, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageDownloader images = new ImageDownloader(RuntimeEnvironment.getApplication());
        String url = FILES + "icon1.png";
        assertNull(images.getPicWithoutDownload(url));
        assertNotNull(images.getPic(url));
        assertNotNull(images.getPicWithoutDownload(url));

        for (String bad : new String[]{FILES + "more.html", FILES + "missing.png"}) {
            assertNull(bad, images.getPic(bad));
            assertNull(bad, images.getPicWithoutDownload(bad));
        }
        assertNull(images.getLocalPic("/no/such/file.png"));
    }

    @Test
    public void packageChecksCutTheReferrer() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(fb);
        assertTrue(Tools.isInstall(app, "com.facebook.katana&referrer=ad"));
        assertTrue(Tools.isInstall(app, "com.facebook.katana"));
        assertFalse(Tools.isInstall(app, "com.facebook"));
        assertFalse(Tools.isInstall(app, ""));
    }
}
