/*
 * Robolectric tests that start the real application and check what it sets up: the advert database
 * and timestamp, the main screen's Flutter channels and H5 view, the launch file, ad screen labels
 * and the theme receiver. Most tests drive the app through AppRunner text commands and check its
 * log.
 */
package com.bc.pindou;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fh.library.advert.AdActivity;
import com.fh.library.config.FhLibConfig;
import com.lorradex.yg.ThemeStatusBroadcastReceiver;
import com.lorradex.yg.ThemeStatusListener;

import java.lang.ref.Reference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own AppRunner and
     * log.
     */
    private final AppRunner app = new AppRunner();

    @Test
    public void appStartOpensTheAdvertDatabaseAndSeedsTheTimestamp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // Application start must already have set a start time and a timestamp number made only of
        // digits.
        assertTrue(MainApplication.startTimeStamp > 0);
        assertTrue(FhLibConfig.getTimeStampNo().matches("\\d+"));
        String path = RuntimeEnvironment.getApplication().getDatabasePath("pindou").getPath();
        // Opening read-only means the check cannot create or upgrade the database; any version but
        // 3 fails.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(3, database.getVersion());
        }
    }

    @Test
    public void mainScreenRegistersTheChannelsAndTheH5View() throws Exception {
        // The loop below fails if any logged line mentions notImplemented, so each of these
        // channels and methods must have a handler, and the H5 view type needs a factory.
        app.launch(null).run("call AndroidBridgeChannel getDensity")
                .run("call openFileChannel openFile {\"path\": \"/a\"}")
                .run("call gallery_channel saveToGallery {}")
                .run("view plugins.fanghe.top/H5AdView 1 {\"url\": \"u\", \"userId\": \"i\", \"webSite\": \"w\"}");
        for (String line : app.log) {
            assertThat(line, not(containsString("notImplemented")));
        }
        assertThat(app.log, hasItem("view plugins.fanghe.top/H5AdView 1"));
    }

    @Test
    public void launchFileIsAnsweredOnce() throws Exception {
        app.launch("file:///sdcard/start.pd").run("call openFileChannel startWithFile")
                .run("call openFileChannel startWithFile").finish();
        assertThat(app.log, hasItem("reply openFileChannel startWithFile success \"/sdcard/start.pd\""));
        assertThat(app.log, hasItem("reply openFileChannel startWithFile success \"\""));
    }

    @Test
    public void adScreenGetsOneTimestampLabelAndOthersNone() throws Exception {
        // Each wait step comes before a check so later work is done; pausing and resuming the ad
        // screen must not add a second label.
        app.launch(null);
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
        app.run("wait 850");
        ad.pause().resume();
        app.run("wait 850");
        assertEquals(List.of("AD-" + FhLibConfig.getTimeStampNo()), labels(ad.get().findViewById(android.R.id.content)));
        assertEquals(List.of(), labels(app.main.findViewById(android.R.id.content)));
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        app.run("wait 850");
        assertEquals(List.of(), labels(plain.findViewById(android.R.id.content)));

        // Here an AD- label is already in the content before resume, so the app must keep it and
        // add none of its own.
        ActivityController<AdActivity> labelled = Robolectric.buildActivity(AdActivity.class).create();
        TextView sdkLabel = new TextView(labelled.get());
        sdkLabel.setText("AD-sdk");
        ((ViewGroup) labelled.get().findViewById(android.R.id.content)).addView(sdkLabel);
        labelled.start().resume().visible();
        app.run("wait 850");
        assertEquals(List.of("AD-sdk"), labels(labelled.get().findViewById(android.R.id.content)));
    }

    /**
     * Only direct children of the root count; the SDK placeholder reads AD with no hyphen, so it
     * never matches.
     */
    private static List<String> labels(ViewGroup root) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TextView && ((TextView) root.getChildAt(i)).getText().toString().startsWith("AD-")) {
                labels.add(((TextView) root.getChildAt(i)).getText().toString());
            }
        }
        return labels;
    }

    @Test
    public void themeStatusReceiverForwardsTheStatus() {
        List<Integer> statuses = new ArrayList<>();
        ThemeStatusBroadcastReceiver receiver = new ThemeStatusBroadcastReceiver();
        // The receiver must cope with a null context; status 2 arrives before any listener and is
        // not recorded.
        receiver.onReceive(null, new Intent().putExtra("theme_status_change", 2));
        ThemeStatusListener listener = statuses::add;
        receiver.setListener(listener);
        receiver.onReceive(null, new Intent().putExtra("theme_status_change", 1));
        // An intent without the extra is reported as 0, giving the expected 1 then 0.
        receiver.onReceive(null, new Intent());
        assertEquals(List.of(1, 0), statuses);
        // Keeps the listener reachable until the checks end, however the receiver holds it.
        Reference.reachabilityFence(listener);
    }
}
