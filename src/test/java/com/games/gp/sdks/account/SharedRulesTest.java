/*
 * Checks two shared helpers under Robolectric. ImageDownloader fetches a picture from the test
 * server once, then serves it without a download, and keeps nothing for failed fetches.
 * Tools.isInstall matches an installed package name after cutting off an &referrer suffix.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.games.gp.sdks.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Shared rules: the image cache and the package checks. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    private static final String FILES = "https://api.game-service.example/files/";

    @Test
    public void imageCacheDownloadsOnceAndKeepsNoFailures() {
        TestSupport.server();
        // Decoding fails on what is no image, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageDownloader images = new ImageDownloader(RuntimeEnvironment.getApplication());
        String url = FILES + "icon1.png";
        // Nothing is cached before the first getPic, so the no-download lookup is null; after the
        // fetch, the same URL is found.
        assertNull(images.getPicWithoutDownload(url));
        assertNotNull(images.getPic(url));
        assertNotNull(images.getPicWithoutDownload(url));

        // An HTML page and a missing file both fail to decode, and neither leaves a cache entry
        // that a later no-download lookup could return.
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
        // Only the part before & counts, so the referrer-tagged name matches the installed
        // package. A mere prefix of the name and the empty string match nothing.
        assertTrue(Tools.isInstall(app, "com.facebook.katana&referrer=ad"));
        assertTrue(Tools.isInstall(app, "com.facebook.katana"));
        assertFalse(Tools.isInstall(app, "com.facebook"));
        assertFalse(Tools.isInstall(app, ""));
    }
}
