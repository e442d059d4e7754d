/*
 * Hosts the Flutter engine, registering the generated plugins first, then three custom channel
 * plugins and the H5 ad view plugin. A static privacy flag, set by FlutterNativePlugin after
 * analytics start, decides whether onPause and onResume forward to MobclickAgent. Activity results
 * go to FlutterNativeOpenFile.selectedFile for a successful request code 1 and always to
 * GalleryPlugin.onActivityResult. Data from the launching or a new intent is stored in
 * FlutterNativeOpenFile.startWithFile, which Dart reads through "startWithFile".
 */
package com.bc.pindou;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bc.pindou.h5ad.H5AdViewFlutterPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
    
    // 隐私协议状态（由 FlutterNativePlugin 更新）
    private static boolean isPrivacyAgreed = false;
    
    /**
     * 更新隐私协议状态
     */
    public static void setPrivacyAgreed(boolean agreed) {
        // Called with true from FlutterNativePlugin.initUmeng; no shown code sets it back to
        // false.
        isPrivacyAgreed = agreed;
        Log.i("UMLog", "setPrivacyAgreed: " + agreed);
    }
    
    /**
     * 获取隐私协议状态
     */
    public static boolean isPrivacyAgreed() {
        return isPrivacyAgreed;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Generated plugins are registered before the custom ones, so both groups share the same
        // engine registry.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        registerCustomPlugin(flutterEngine.getPlugins());

        // 注册H5广告SDK
        registerH5AdSdk(flutterEngine.getPlugins());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng 会话统计（必须在 Activity 生命周期中）
        if (isPrivacyAgreed) {
            com.umeng.analytics.MobclickAgent.onPause(this);
        }
        Log.i("UMLog", "onPause@MainActivity, isPrivacyAgreed=" + isPrivacyAgreed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng 会话统计（必须在 Activity 生命周期中）
        if (isPrivacyAgreed) {
            com.umeng.analytics.MobclickAgent.onResume(this);
        }
        Log.i("UMLog", "onResume@MainActivity, isPrivacyAgreed=" + isPrivacyAgreed);
    }
    
    /**
     * 注册 H5 广告视图插件
     */
    private void registerH5AdSdk(io.flutter.embedding.engine.plugins.PluginRegistry registry) {
        H5AdViewFlutterPlugin.registerWith(registry, this);
    }

    private void registerCustomPlugin(io.flutter.embedding.engine.plugins.PluginRegistry registry) {
        // The activity is passed as both activity and context; FlutterNativePlugin later casts the
        // context to Activity and relies on this.
        FlutterNativePlugin.registerWith(registry, this, this);
        FlutterNativeOpenFile.registerWith(registry, this, this);
        GalleryPlugin.registerWith(registry, this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理文件选择
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Only a successful result with request code 1, the one "openDir" uses, reaches
            // selectedFile, so a cancelled pick leaves the "openDir" reply unanswered.
            FlutterNativeOpenFile.selectedFile(FileUtils.getRealFilePath(this, data.getData()));
        }

        // 处理图片选择
        GalleryPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent while the activity is running replaces any pending launch path.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the original launch intent's
        // data is stored again after Dart has read and cleared it.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            FlutterNativeOpenFile.startWithFile = FileUtils.getRealFilePath(this, intent.getData());
        }
    }
}
