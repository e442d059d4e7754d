/*
 * Checks the AndroidBridgeChannel methods against the launched app. It covers direct replies,
 * values sent back to Dart as separate calls, and the static and system state these methods
 * change.
 */
package com.bc.pindou;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.fh.library.config.FhLibInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final AppRunner app = new AppRunner();

    @Before
    public void launch() throws Exception {
        app.launch(null);
    }

    @Test
    public void androidChannelIsTheManifestUmengChannel() throws Exception {
        app.run("call AndroidBridgeChannel getAndroidChannel");
        // The reply is the channel name read from the manifest meta-data, here official.
        assertThat(app.log, hasItem("reply AndroidBridgeChannel getAndroidChannel success \"official\""));
    }

    @Test
    public void initUmengAgreesPrivacyAndHandsOnOnlyARealKey() throws Exception {
        FhLibInit.umKey = null;
        // A padded NULL or a blank key leaves umKey unset; a real key is stored trimmed, and
        // privacy then counts as agreed.
        app.run("call AndroidBridgeChannel initUmeng {\"umengValue\": \"5f00\", \"umengKey\": \" NULL \"}");
        assertNull(FhLibInit.umKey);
        app.run("call AndroidBridgeChannel initUmeng {\"umengValue\": \"5f00\", \"umengKey\": \"  \"}");
        assertNull(FhLibInit.umKey);
        app.run("call AndroidBridgeChannel initUmeng {\"umengValue\": \"5f00\", \"umengKey\": \" abc \"}");
        assertEquals("abc", FhLibInit.umKey);
        assertTrue(MainActivity.isPrivacyAgreed());
    }

    @Test
    public void umengKeyGoesBackToDart() throws Exception {
        app.run("call AndroidBridgeChannel getUmengKey");
        // The key comes back as a separate Dart call, so this polls up to 60 times at 50 ms each;
        // in this environment the key is null.
        for (int i = 0; i < 60 && !app.log.contains("dart AndroidBridgeChannel getUmengKeyResult null"); i++) {
            app.run("wait 50");
        }
        assertThat(app.log, hasItem("dart AndroidBridgeChannel getUmengKeyResult null"));
    }

    @Test
    public void clearApplicationUserDataClearsIt() throws Exception {
        app.run("call AndroidBridgeChannel clearApplicationUserData");
        ActivityManager manager = (ActivityManager) app.main.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric records that user data was cleared instead of wiping it.
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void densityGoesBackAsGetDensityResult() throws Exception {
        app.run("call AndroidBridgeChannel getDensity");
        assertThat(app.log, hasItem("dart AndroidBridgeChannel getDensityResult \"2.0\""));
    }
}
