/*
 * Exercises openFileChannel and gallery_channel against the launched app. Intents aimed at other
 * apps are only logged. Activity results are fed back with result lines, and MediaStore rows are
 * inserted and read through Robolectric's content resolver.
 */
package com.bc.pindou;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private final AppRunner app = new AppRunner();

    @Before
    public void launch() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app.launch(null);
    }

    @Test
    public void openFileAddsTheSchemeOnlyWhenMissing() throws Exception {
        app.run("call openFileChannel openFile {\"path\": \"/sdcard/a.pd\"}")
                .run("call openFileChannel openFile {\"path\": \"file:///sdcard/b.pd\"}");
        assertThat(app.log, hasItem("reply openFileChannel openFile success \"file:///sdcard/a.pd\""));
        assertThat(app.log, hasItem("reply openFileChannel openFile success \"file:///sdcard/b.pd\""));
    }

    @Test
    public void openDirAnswersThePickedPath() throws Exception {
        // Request code 1 with RESULT_OK answers the pending openDir; the reply is the picked path
        // without its scheme.
        app.run("call openFileChannel openDir").run("result 1 -1 file:///sdcard/Download/b.pd");
        // openDir asks for any type and names no class, so drain only logs the intent.
        assertThat(app.log, hasItem("start action=android.intent.action.GET_CONTENT data=null type=*/* flags=0x0 class=null"));
        assertThat(app.log, hasItem("reply openFileChannel openDir success \"/sdcard/Download/b.pd\""));
    }

    @Test
    public void previewOpensTheParentFolderThroughTheFileProvider() throws Exception {
        File file = new File(app.main.getFilesDir(), "designs/a.pd");
        assertTrue(file.getParentFile().mkdirs());
        // An existing folder is opened as its provider content URI; a missing folder starts
        // nothing, so exactly one start appears.
        app.run("call openFileChannel previewfile {\"path\": \"" + file + "\"}")
                .run("call openFileChannel previewfile {\"path\": \"/no/such/folder/a.pd\"}");
        assertEquals(1, app.log.stream().filter(line -> line.startsWith("start")).count());
        // Flags 0x10000001 are FLAG_ACTIVITY_NEW_TASK plus FLAG_GRANT_READ_URI_PERMISSION;
        // files/designs is the folder under the app's files root.
        assertThat(app.log, hasItem("start action=android.intent.action.GET_CONTENT"
                + " data=content://com.bc.pindou.fileprovider/files/designs type=null flags=0x10000001 class=null"));
    }

    @Test
    public void qqServerOpensTheChat() throws Exception {
        app.run("call openFileChannel openQQServer {\"qq\": \"12345\"}");
        assertThat(app.log, hasItem("start action=android.intent.action.VIEW"
                + " data=mqqwpa://im/chat?chat_type=wpa&uin=12345 type=null flags=0x0 class=null"));
    }

    @Test
    public void installApkHandsTheInstallerAProviderUri() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        app.run("call openFileChannel installAPK {\"path\": \"file://" + apk + "\"}");
        assertThat(app.log, hasItem("start action=android.intent.action.VIEW data=content://com.bc.pindou.fileprovider/external/update.apk"
                + " type=application/vnd.android.package-archive flags=0x10000001 class=null"));
    }

    @Test
    public void pickImageAnswersThePathOrNullOnce() throws Exception {
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DISPLAY_NAME, "r.png");
        image.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        Uri picked = app.main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Request 7 is ignored. The first 2001 result answers with p.png, and the second, q.png,
        // finds the call already answered. A cancel gives null, the inserted image resolves
        // through its data column, and an unknown content row gives null.
        app.run("call gallery_channel pickImage").run("result 7 -1 file:///other.png")
                .run("result 2001 -1 file:///sdcard/DCIM/p.png").run("result 2001 -1 file:///sdcard/DCIM/q.png")
                .run("call gallery_channel pickImage").run("result 2001 0")
                .run("call gallery_channel pickImage").run("result 2001 -1 " + picked)
                .run("call gallery_channel pickImage").run("result 2001 -1 content://media/external/images/media/9");
        assertThat(app.log, hasItem("start action=android.intent.action.GET_CONTENT data=null type=image/* flags=0x0 class=null"));
        List<String> replies = app.log.stream().filter(line -> line.startsWith("reply")).collect(Collectors.toList());
        // Four pickImage calls get four replies, because each call is answered at most once.
        assertEquals(4, replies.size());
        assertEquals("reply gallery_channel pickImage success \"/sdcard/DCIM/p.png\"", replies.get(0));
        assertEquals("reply gallery_channel pickImage success null", replies.get(1));
        // Only the folder, the r prefix and the .png ending are checked in the inserted image's
        // path.
        assertTrue(replies.get(2), replies.get(2).matches(".*success \"" + Environment.getExternalStorageDirectory() + "/DCIM/r.*\\.png\""));
        assertEquals("reply gallery_channel pickImage success null", replies.get(3));
    }

    @Test
    public void saveToGalleryWritesUnderBeadDesigner() throws Exception {
        long before = System.currentTimeMillis();
        // The byte list arrives as byte[]. A save without fileName gets a generated name, and a
        // save without bytes fails.
        app.run("call gallery_channel saveToGallery {\"bytes\": [137, 80, 78, 71], \"fileName\": \"a.png\"}")
                .run("call gallery_channel saveToGallery {\"bytes\": [1]}")
                .run("call gallery_channel saveToGallery {\"fileName\": \"c.png\"}");
        assertThat(app.log, hasItem("reply gallery_channel saveToGallery success \"Pictures/BeadDesigner/a.png\""));
        // Insert 1 is the second save, the one with no file name.
        ContentValues values = shadowOf(app.main.getContentResolver()).getInsertStatements().get(1).getContentValues();
        assertEquals("Pictures/BeadDesigner", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        String name = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        // The generated name is bead_ followed by a millisecond time no earlier than the test's
        // start.
        assertTrue(name, name.matches("bead_\\d+\\.png") && Long.parseLong(name.replaceAll("\\D", "")) >= before);
        // Only the save with no bytes answers SAVE_ERROR.
        assertEquals(1, app.log.stream().filter(line -> line.startsWith("reply gallery_channel saveToGallery error SAVE_ERROR")).count());
    }
}
