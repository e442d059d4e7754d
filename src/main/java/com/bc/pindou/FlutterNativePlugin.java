/*
 * Serves the "AndroidBridgeChannel" method channel: it reports the channel name, starts the
 * analytics SDK (UMConfigure and MobclickAgent) once consent is given, fetches a device id, clears
 * user data and boots the ad libraries. Work that finishes later is sent back to Dart as separate
 * invokeMethod calls such as "getDensityResult", "getUmengKeyResult", "getAdList",
 * "advertLibSuccess" and "advertLibError", while the triggering call is answered with null at
 * once. registerTTAdSdk sets the ad host, asks for the app config while a 1.5 second timer races
 * it, then fetches the ad list, sends it to Dart, stores it with LitePal and initialises the ad
 * SDK with this object as its VIP status source. registerWith must run before "registerTTAdSdk",
 * because the ad plugins are registered through the saved _registrar.
 */
package com.bc.pindou;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bc.pindou.toutiaoad.view.AdTimestampOverlay;
import com.bc.pindou.toutiaoad.view.TTAdActivityPlugin;
import com.bc.pindou.toutiaoad.view.TTAdVideoPlugin;
import com.bc.pindou.toutiaoad.view.TTAdViewFlutterPlugin;
import com.fh.library.advert.init.AdvertInitiator;
import com.fh.library.advert.interfacer.VipStatusInterface;
import com.fh.library.config.FhLibConfig;
import com.fh.library.config.FhLibInit;
import com.fh.library.tools.callback.Callback;
import com.fh.library.tools.database.DataBaseLoader;
import com.fh.library.tools.net.FhNetLoader;
import com.fh.library.tools.net.model.AdvertModel;
import com.fh.library.tools.net.model.FreeTimeModel;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.litepal.LitePal;

public class FlutterNativePlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, VipStatusInterface {

    public static String CHANNEL = "AndroidBridgeChannel";
    static MethodChannel channel;
    /**
     * Kept from registerWith so registerTTAdSdk can add the ad plugins to the same registry later.
     */
    static PluginRegistry _registrar;
    static FlutterNativePlugin _instance;
    private Context _context;
    private FlutterActivity activity;
    /**
     * Set from the "isVip" argument of "registerTTAdSdk"; only the exact string "true" counts, and
     * a missing argument stores null, which reads as not VIP.
     */
    private String isVip = "false";

    private FlutterNativePlugin(Activity activity, Context context)
    {
        // The cast needs a FlutterActivity; MainActivity passes itself.
        this.activity = (FlutterActivity)activity;
        _context = context;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    public static void registerWith(PluginRegistry registrar, Activity activity, Context context) {
        _registrar=registrar;
        registrar.add(new FlutterNativePlugin(activity, context));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getAndroidChannel")) {
            result.success(PackageUtil.getChannelName(_context, "UMENG_CHANNEL"));
        } else if (call.method.equals("getDeviceInfo") || call.method.equals("createDoc")) {
            // 不做处理
            result.success(null);
        } else if (call.method.equals("initUmeng")) {
            // 初始化友盟
            String appKey = call.argument("umengValue");
            // The "umengValue" argument is used as the app key, while "umengKey" is cleaned by
            // normalizeOaid and passed to safeSetUmKey.
            String umengKey = call.argument("umengKey");
            initUmeng(appKey, umengKey);
            result.success(null);
        } else if (call.method.equals("registerTTAdSdk")) {
            // 注册TT AdSdk
            String adHost = call.argument("hostUrl");
            // Stored before the SDK is set up, so isUserVip already returns the new value when the
            // ad SDK asks for it.
            isVip = call.argument("isVip");
            registerTTAdSdk(adHost);
            result.success(null);
        } else if (call.method.equals("clearApplicationUserData")) {
            // 清除应用数据
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // The system ends the app's process as part of this call, so the reply below may never
            // reach Dart.
            activityManager.clearApplicationUserData();
            result.success(null);
        } else if (call.method.equals("getDensity")) {
            // The value goes back through a separate "getDensityResult" call, and result is answered
            // with null, so the Dart side must listen for it.
            float density = _context.getResources().getDisplayMetrics().density;

            // 回调给flutter侧：{"method":"getDensityResult", "arguments": "2.0"}
            channel.invokeMethod("getDensityResult", density + "");
            result.success(null);
        } else if (call.method.equals("getUmengKey")) {
            // The id comes back asynchronously. The callback hops to the UI thread before using
            // the channel, and it casts _context to Activity, which holds because MainActivity
            // passes itself as the context.
            UMConfigure.getOaid(_context, new OnGetOaidListener(){
                @Override
                public void onGetOaid(String oaid) {
                    String normalizedOaid = normalizeOaid(oaid);
                    Log.e("getUmengKey", "getUmengKey :" + normalizedOaid);
                    safeSetUmKey(normalizedOaid);
                    ((Activity)_context).runOnUiThread(() -> {
                        channel.invokeMethod("getUmengKeyResult", normalizedOaid);
                    });
                }
            });
            // Replies null at once; the id, possibly null after normalizeOaid, arrives later as
            // "getUmengKeyResult".
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Examples: " abc " gives "abc"; null, "", "   " and "NULL" all give null, so callers never
     * see a blank or literal "null" id.
     */
    private String normalizeOaid(String oaid) {
        if (oaid == null) {
            return null;
        }
        String value = oaid.trim();
        if (value.length() == 0) {
            return null;
        }
        if ("null".equalsIgnoreCase(value)) {
            return null;
        }
        return value;
    }

    private void safeSetUmKey(String umKey) {
        if (umKey == null) {
            return;
        }
        try {
            // Catches Throwable rather than Exception, so linkage errors from FhLibInit are also
            // just logged and skipped.
            FhLibInit.setUmKey(umKey);
        } catch (Throwable t) {
            Log.w("getUmengKey", "setUmKey unavailable, skip");
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The static channel is nulled here, so any later invokeMethod from this class sees no
        // channel.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // None of the activity callbacks store anything; the activity used everywhere comes from
        // the constructor.
        Log.e("onAttachedToActivity","onAttachedToActivity");
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    private void initUmeng(String appKey, String umengKey) {
        // 预初始化友盟
        UMConfigure.preInit(_context, appKey, PackageUtil.getChannelName(_context, "UMENG_CHANNEL"));

        // 手动采集页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        // 提交隐私授权结果并初始化友盟
        UMConfigure.submitPolicyGrantResult(_context, true);
        UMConfigure.init(_context, appKey, PackageUtil.getChannelName(_context, "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, null);

        UMConfigure.setLogEnabled(true);
        // A null, blank or "null" key is dropped by normalizeOaid and then ignored by
        // safeSetUmKey.
        safeSetUmKey(normalizeOaid(umengKey));

        Log.i("UMLog", "UMConfigure.init@MainApplication");

        // 更新隐私协议状态（在 FlutterActivity 中统计）
        MainActivity.setPrivacyAgreed(true);

        // 初始化统计（在 FlutterActivity 中统计）
        if (_context instanceof Activity) {
            // The current activity's onResume ran before consent, so without this call the session
            // would start only at the next resume.
            MobclickAgent.onResume(_context);
        }

        Log.i("UMLog", "initUmeng completed, privacy agreed");
    }

    private void registerTTAdSdk(String adHost) {
        // Static, so every later request from the ad library uses this host.
        FhLibConfig.ADV_HOST = adHost;
        initAdvertEnv();
        // These registrations use _registrar, which is null unless registerWith ran first.
        TTAdViewFlutterPlugin.registerWith(_registrar, activity);

        TTAdVideoPlugin.registerWith(_registrar, activity, activity);

        TTAdActivityPlugin.registerWith(_registrar, activity, activity);
    }

    private void initAdvertEnv() {
        AdTimestampOverlay.ensureTimestamp();
        // Whichever of the timer, onSuccess or onError first flips this flag calls getAdvertList;
        // the others skip it. Example: config answers at 800 ms, so onSuccess fetches the list and
        // the 1500 ms timer does nothing; if it answers at 3 s, the timer fetches the list and the
        // late onSuccess only stores the config.
        final AtomicBoolean advertListRequested = new AtomicBoolean(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (advertListRequested.compareAndSet(false, true)) {
                Log.w("AdvertLib", "getAppConfig timeout, use local ad timestamp fallback");
                AdTimestampOverlay.ensureTimestamp();
                getAdvertList();
            }
        }, 1500L);

        FhNetLoader.getAppConfig(new Callback<FreeTimeModel>() {
            @Override
            public void onSuccess(FreeTimeModel model) {
                Log.d("AdvertLib", "getAppConfig onSuccess() :" + model);
                if (model != null) {
                    FhLibConfig.setAppConfig(model);
                    AdTimestampOverlay.ensureTimestamp(model.getF_NO());
                } else {
                    AdTimestampOverlay.ensureTimestamp();
                }
                if (advertListRequested.compareAndSet(false, true)) {
                    getAdvertList();
                }
            }

            @Override
            public void onError(String message) {
                Log.e("AdvertLib", "getAppConfig onError() :" + message);
                AdTimestampOverlay.ensureTimestamp();
                if (advertListRequested.compareAndSet(false, true)) {
                    getAdvertList();
                }
            }
        });
    }

    private void getAdvertList() {
        Log.d("AdvertLib", "getAdvertList");
        // Old rows are removed before the request, so if it fails the table stays empty rather
        // than stale.
        LitePal.deleteAll(AdvertModel.class);
        FhNetLoader.getAdvertList(new Callback<List<AdvertModel>>() {
            @Override
            public void onSuccess(List<AdvertModel> list) {
                Log.d("AdvertLib", "getAdvertList onSuccess() :" + list);
                if (list != null && !list.isEmpty()) {
                    String modelJson = new Gson().toJson(list);
                    Log.d("AdvertLib", "modelJson : " + modelJson);
                    // Dart gets the whole list as JSON before it is saved or checked for an app
                    // id.
                    channel.invokeMethod("getAdList", modelJson);

                    // 写入本地数据库
                    LitePal.saveAll(list);

                    // 获取广告配置
                    AdvertModel model = DataBaseLoader.getAdvertAppId();
                    if (model == null) {
                        channel.invokeMethod("advertLibError", "model == null");
                        return;
                    }
                    AtomicBoolean isOpenAdvert = new AtomicBoolean(false);
                    // The match ignores case. Example: "OPEN" gives true and "banner" gives false,
                    // which turns a later SDK success into an "AdvertLib onError" message.
                    isOpenAdvert.set(model.getAdvert_location().equalsIgnoreCase("open"));

                    // 初始化广告SDK
                    activity.runOnUiThread(() -> {
                        // Passing this as the VipStatusInterface lets the SDK call isUserVip,
                        // which reads isVip.
                        AdvertInitiator.get().initSdk(_context, model.getAdvert_param_0(), FhLibInit.getAppName(), FlutterNativePlugin.this, new AdvertInitiator.InitSDKCallback() {
                            @Override
                            public void success() {
                                Log.d("AdvertLib", "success()");
                                activity.runOnUiThread(()->{
                                    if (!isOpenAdvert.get()) {
                                        // This method name contains a space and differs from
                                        // "advertLibError", so Dart must handle both names.
                                        channel.invokeMethod("AdvertLib onError", "isOpenAdvert.get() == false");
                                        return;
                                    }
                                    channel.invokeMethod("advertLibSuccess", "");
                                });
                            }
                            @Override
                            public void fail(int code, String message) {
                                Log.e("AdvertLib", "fail() code : " + code + " ; message : " + message);
                                channel.invokeMethod("advertLibError", "fail() code : " + code + " ; message : " + message);
                            }
                        });
                    });
                } else {
                    // An empty or null list is reported with the same "model == null" text as a
                    // missing app id.
                    channel.invokeMethod("advertLibError", "model == null");
                }
            }

            @Override
            public void onError(String message) {
                Log.e("AdvertLib", "advertLibError() :" + message);
                // Network failures of the list request use their own method name,
                // "getAdvertListError".
                channel.invokeMethod("getAdvertListError", message);
            }
        });
    }

    // VipStatusInterface 实现，返回用户VIP状态
    @Override
    public boolean isUserVip() {
        // Written as "true".equals so that a null isVip reads as false instead of throwing.
        return "true".equals(isVip);
    }
}
