/*
 * Plays the Dart side of the app against Robolectric. launch starts the manifest's launcher
 * activity and keeps its Flutter engine. Each run line then invokes a channel method, creates a
 * platform view, answers an activity result or lets time pass. Every step ends in drain, so the
 * shared log records messages, replies, views, starts and toasts in the order they happened.
 * finish adds a line for each call that never got a reply.
 */
package com.bc.pindou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android (Robolectric) launches the app from the manifest, and the Dart side is played
 * from a script. {@code mvn -q test -Dtest=AppRunner -Dscript=FILE [-Dlaunch=URI]}
 * <p>
 * Lines: {@code call CHANNEL METHOD {json}}, {@code view TYPE ID {json}},
 * {@code result REQUEST RESULT [URI]} (the host answering startActivityForResult), {@code wait MS}.
 * A JSON array of whole numbers arrives as byte[], as Dart's Uint8List does. $FILES and $EXTERNAL
 * stand for the app's files folder and external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /**
     * Nulls are written as null, quotes and equals signs are not HTML-escaped, and whole JSON
     * numbers parse as Long, which arguments relies on to spot byte arrays; 300 becomes a Long,
     * 2.5 a Double.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each entry holds the call's label and whether a reply came; reply sets the flag and finish
     * reads it.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * A channel gets only one logging handler, since a second handler on the same name would
     * replace the first.
     */
    private final Set<String> dartChannels = new HashSet<>();
    private Application app;
    Activity main;
    FlutterEngine engine;
    /**
     * This counts the toasts already logged, so drain logs only newer ones.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        launch(System.getProperty("launch"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            run(line);
        }
        finish();
        log.forEach(System.out::println);
    }

    AppRunner launch(String data) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The file manager and the installer are added before launch, so intents aimed at them
        // resolve from the start.
        installSystemApps();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        // setup takes the activity through create, start and resume; its class comes from the
        // launch intent's component.
        main = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        engine = ((FlutterActivity) main).getFlutterEngine();
        drain();
        return this;
    }

    AppRunner run(String line) throws Exception {
        // Splitting into at most four words keeps the JSON, spaces and all, as the fourth word.
        String[] word = line.replace("$FILES", app.getFilesDir().getPath())
                .replace("$EXTERNAL", Environment.getExternalStorageDirectory().getPath()).trim().split("\\s+", 4);
        switch (word[0]) {
            case "call":
                // Listening on the same channel logs the calls the app makes back to Dart on it.
                listen(word[1]);
                Object[] call = {word[1] + " " + word[2], false};
                calls.add(call);
                new MethodChannel(engine.getDartMessenger(), word[1])
                        .invokeMethod(word[2], word.length > 3 ? arguments(word[3]) : null, reply(call));
                break;
            case "view":
                // View channels are named TYPE_ID, such as plugins.fanghe.top/TTAdView_1.
                listen(word[1] + "_" + word[2]);
                View view = engine.createPlatformView(word[1], Integer.parseInt(word[2]), arguments(word[3]));
                // Draining before logging puts messages sent while the view was being made ahead
                // of its view line, and the tree then shows the view after that work.
                drain();
                log.add("view " + word[1] + " " + word[2]);
                tree(view, "  ");
                break;
            case "result":
                // For example, result 2001 -1 URI delivers RESULT_OK with the URI as data, while
                // result 2001 0 delivers RESULT_CANCELED with no intent.
                shadowOf(main).callOnActivityResult(Integer.parseInt(word[1]), Integer.parseInt(word[2]),
                        word.length > 3 ? new Intent().setData(Uri.parse(word[3])) : null);
                break;
            case "wait":
                // Each slice sleeps in real time, so server threads make progress, and moves the
                // looper clock by the same amount; wait 120 runs as 50, 50 and 20 ms.
                for (long left = Long.parseLong(word[1]); left > 0; left -= 50) {
                    Thread.sleep(Math.min(50, left));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
                    drain();
                }
                break;
            default:
                if (!line.isBlank() && !line.startsWith("#")) {
                    throw new IllegalArgumentException("not a script line: " + line);
                }
        }
        drain();
        return this;
    }

    void finish() {
        for (Object[] call : calls) {
            if (!(Boolean) call[1]) {
                log.add("no reply " + call[0]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object arguments(String json) {
        // Only the top-level values of a map argument are checked; nested lists and non-map
        // arguments pass through unchanged.
        Object arguments = GSON.fromJson(json, Object.class);
        if (arguments instanceof Map) {
            ((Map<String, Object>) arguments).replaceAll((key, value) -> {
                // Only non-empty lists whose items are all Long turn into bytes; an empty list, or
                // one holding a Double, stays a list.
                if (!(value instanceof List) || ((List<?>) value).isEmpty()
                        || !((List<?>) value).stream().allMatch(Long.class::isInstance)) {
                    return value;
                }
                List<?> numbers = (List<?>) value;
                byte[] bytes = new byte[numbers.size()];
                for (int i = 0; i < bytes.length; i++) {
                    // byteValue keeps the low eight bits, so 137 becomes -119.
                    bytes[i] = ((Long) numbers.get(i)).byteValue();
                }
                return bytes;
            });
        }
        return arguments;
    }

    /** What the Dart side hears on a channel is logged. */
    private void listen(String channel) {
        if (dartChannels.add(channel)) {
            new MethodChannel(engine.getDartMessenger(), channel).setMethodCallHandler((call, result) -> {
                log.add("dart " + channel + " " + call.method + " " + GSON.toJson(call.arguments));
                result.success(null);
            });
        }
    }

    private MethodChannel.Result reply(Object[] call) {
        return new MethodChannel.Result() {
            public void success(Object result) {
                answered("success " + GSON.toJson(result));
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answered("error " + errorCode + " " + errorMessage);
            }

            public void notImplemented() {
                answered("notImplemented");
            }

            private void answered(String what) {
                call[1] = true;
                log.add("reply " + call[0] + " " + what);
            }
        };
    }

    /** Runs what is due on the main looper, launches activities started by class, logs toasts. */
    private void drain() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Every started intent is logged, but only those aimed at a class in the app's package are
        // launched; implicit ones show class=null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = started.getComponent();
            log.add("start action=" + started.getAction() + " data=" + started.getData() + " type=" + started.getType()
                    + " flags=0x" + Integer.toHexString(started.getFlags())
                    + " class=" + (component == null ? null : component.getClassName()));
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Robolectric.buildActivity(activityClass(started), started).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Only the latest toast's text is logged, so several toasts between drains yield one line.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            log.add("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void tree(View view, String indent) {
        // Each line has the simple class name plus the tag, TextView text or WebView url when
        // present; children get two more spaces of indent.
        log.add(indent + view.getClass().getSimpleName()
                + (view.getTag() == null ? "" : " tag=" + view.getTag())
                + (view instanceof TextView ? " text=" + ((TextView) view).getText() : "")
                + (view instanceof WebView ? " url=" + ((WebView) view).getUrl() : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded by name and must be an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** A file manager and a package installer, as a device has. */
    private void installSystemApps() throws Exception {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName files = new ComponentName("com.android.documentsui", "com.android.documentsui.FilesActivity");
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        packageManager.addActivityIfNotPresent(files);
        packageManager.addActivityIfNotPresent(installer);
        // A documents activity answers GET_CONTENT for openable content, and an installer answers
        // VIEW of APK content URIs, so these intents resolve as they would on a device.
        IntentFilter browse = new IntentFilter(Intent.ACTION_GET_CONTENT);
        browse.addCategory(Intent.CATEGORY_OPENABLE);
        browse.addDataScheme("content");
        packageManager.addIntentFilterForActivity(files, browse);
        IntentFilter install = IntentFilter.create(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        install.addCategory(Intent.CATEGORY_DEFAULT);
        install.addDataScheme("content");
        packageManager.addIntentFilterForActivity(installer, install);
    }
}
