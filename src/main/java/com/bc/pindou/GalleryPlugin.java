/*
 * Serves "gallery_channel" with two calls: "pickImage" opens the system image picker and replies
 * later, once MainActivity forwards the activity result to the static onActivityResult;
 * "saveToGallery" writes PNG bytes into a BeadDesigner folder under Pictures. On Android 10 and
 * later the file goes through MediaStore, and on older versions it is written directly and
 * announced with a media-scan broadcast. All state is static, so the activity from the latest
 * registration is used and the static callback can find the pending reply without an instance.
 */
package com.bc.pindou;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 相册插件 - 处理从相册选择图片和保存图片到相册
 */
public class GalleryPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static MethodChannel channel;
    private static Activity activity;
    private static Context context;
    /**
     * Differs from request code 1 used by FlutterNativeOpenFile, so MainActivity can pass every
     * result here and let the code pick it out.
     */
    private static final int PICK_IMAGE_REQUEST = 2001;

    /**
     * Holds at most one pick. A second "pickImage" answers the first with null and replaces it. It
     * is cleared after each reply so a result is answered only once.
     */
    private static MethodChannel.Result pendingResult;

    private GalleryPlugin(Activity activity, Context context) {
        // Static assignment, so a later registration replaces the activity that every call uses.
        GalleryPlugin.activity = activity;
        GalleryPlugin.context = context;
    }

    public static void registerWith(PluginRegistry registrar, Activity activity, Context context) {
        registrar.add(new GalleryPlugin(activity, context));
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "gallery_channel");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The null check makes a repeated detach harmless.
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "pickImage":
                if (pendingResult != null) {
                    // Settles the older pick so its Dart future completes with null instead of
                    // waiting forever.
                    pendingResult.success(null);
                }
                pendingResult = result;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The reply is not sent here; onActivityResult answers pendingResult.
                activity.startActivityForResult(intent, PICK_IMAGE_REQUEST);
                break;

            case "saveToGallery":
                try {
                    // A missing "bytes" argument makes the write throw, and that is reported as
                    // SAVE_ERROR.
                    byte[] bytes = call.argument("bytes");
                    String fileName = call.argument("fileName");
                    if (fileName == null) {
                        // The default name is "bead_" plus the current milliseconds plus ".png".
                        fileName = "bead_" + System.currentTimeMillis() + ".png";
                    }
                    String savedPath = saveImageToGallery(bytes, fileName);
                    result.success(savedPath);
                } catch (Exception e) {
                    // getMessage may be null, so the error message can be null.
                    result.error("SAVE_ERROR", e.getMessage(), null);
                }
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 处理Activity结果（从MainActivity调用）
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no pick waiting, are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && pendingResult != null) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                // A Uri that FileUtils cannot turn into a path gives a null reply, the same as a
                // cancelled pick.
                String realPath = FileUtils.getRealFilePath(activity, uri);
                if (realPath != null) {
                    pendingResult.success(realPath);
                } else {
                    pendingResult.success(null);
                }
            } else {
                pendingResult.success(null);
            }
            pendingResult = null;
        }
    }

    /**
     * 保存图片到相册
     */
    private String saveImageToGallery(byte[] bytes, String fileName) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // The type is always image/png, whatever the bytes or file name.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/BeadDesigner");

            // A null Uri from insert becomes the exception below and then a SAVE_ERROR reply.
            Uri uri = activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                try (OutputStream os = activity.getContentResolver().openOutputStream(uri)) {
                    if (os != null) {
                        os.write(bytes);
                    }
                }
                // This branch returns a relative path, while the older branch returns an absolute
                // path from getAbsolutePath, so Dart gets two formats.
                return "Pictures/BeadDesigner/" + fileName;
            } else {
                throw new Exception("无法写入相册");
            }
        } else {
            // Android 9 及以下
            File picturesDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "BeadDesigner");

            if (!picturesDir.exists()) {
                // The result of mkdirs is not checked; if the folder is still missing,
                // FileOutputStream throws and the caller replies SAVE_ERROR.
                picturesDir.mkdirs();
            }

            File file = new File(picturesDir, fileName);
            // A file with the same name is truncated and overwritten.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
            }

            // 通知媒体库扫描
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            // The broadcast lets gallery apps list the new file without waiting for a rescan.
            activity.sendBroadcast(mediaScanIntent);

            return file.getAbsolutePath();
        }
    }
}
