/*
 * Lets Dart open a full-screen insert ad through the method channel "TTActivityAdChannel".
 * registerWith builds the plugin with the host activity. Attaching to the engine opens the
 * channel, and the one "activity" call starts the ad load on that activity. The channel field is
 * static, so it holds whichever plugin instance attached last, and detaching clears it for every
 * instance.
 */
package com.bc.pindou.toutiaoad.view;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.fh.library.advert.callback.BaseLoadCallback;
import com.fh.library.advert.loader.AdvertLoader;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** AdPlugin */
public class TTAdActivityPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private FrameLayout container;
  private Context _context;
  private Activity activity;
  /**
   * Dart must use this exact channel name.
   */
  public static  String CHANNEL ="TTActivityAdChannel";
  /**
   * Static and shared, so attaching a second instance replaces the first one's channel.
   */
  static MethodChannel channel;
  static TTAdActivityPlugin _instance ;

  private TTAdActivityPlugin(Activity mainActivity, Context context) {
    this.activity = mainActivity;
    this._context = context;

  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {

    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    channel = null;
  }

  public static void registerWith(PluginRegistry registry, Activity activity, Context context) {
    registry.add(new TTAdActivityPlugin(activity, context));

  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Only "activity" is handled, and answered once the load has started. Other methods are not
    // implemented.
    if (call.method.equals("activity")) {
      String location = call.argument("location");
      // Arguments are read through toString before parsing, so both ints and numeric strings work.
      // A missing argument throws NullPointerException and a non-numeric one
      // NumberFormatException, before anything is loaded.
      Integer width = Integer.parseInt(call.argument("width").toString());
      Integer height = Integer.parseInt(call.argument("height").toString());
      createActivityAd(location, width, height);
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  /**
   * Loads and shows an interstitial ad for the given location.
   */
  void createActivityAd(String location, Integer width, Integer height) {
    // Setting the timestamp first means that when the ad activity resumes, MainApplication's
    // callbacks find a value for the "AD-" label.
    AdTimestampOverlay.ensureTimestamp();
    // Both callbacks are empty, so Dart is not told whether the ad finished or failed.
    AdvertLoader.get().loadInsert(location, activity, new BaseLoadCallback() {
      @Override
      public void onFinish() {

      }

      @Override
      public void onError(int i, String s) {

      }
    });
  }

}
