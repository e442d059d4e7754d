/*
 * Lets Dart request a rewarded video ad through the method channel "TTVideoAdChannel" and receive
 * a boolean answer. An "incentiveVideo" call stores its Result and starts the load on the host
 * activity. The reward callback then replies true when the ad finishes, or false on an error or a
 * skip, and shows a toast in each case. The channel is static and is cleared when the plugin
 * detaches.
 */
package com.bc.pindou.toutiaoad.view;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fh.library.advert.callback.RewardLoadCallback;
import com.fh.library.advert.loader.AdvertLoader;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** AdPlugin */
public class TTAdVideoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private Context _context;
  private Activity activity;
  public static  String CHANNEL ="TTVideoAdChannel";
  static MethodChannel channel;
  /**
   * Each request overwrites this field. Callbacks reply on the result of the request that loaded
   * their ad.
   */
  MethodChannel.Result finishResult;

  private TTAdVideoPlugin(Activity mainActivity, Context context) {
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
    registry.add(new TTAdVideoPlugin(activity, context));

  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Calls with any other method name are never answered.
    if (call.method.equals("incentiveVideo")) {
      String location = call.argument("location");
      finishResult = result;
      createVideoAd(location);
    }
  }

  /**
   * Loads a rewarded video ad and reports to Dart whether the reward was earned.
   */
  private void createVideoAd(String location) {
    // The anonymous callback captures this final local, not the field, so a later request cannot
    // change which Result it answers.
    final MethodChannel.Result finishResult = this.finishResult;
    AdvertLoader.get().loadReward(location, activity, new RewardLoadCallback() {
      @Override
      public void onFinish() {
        // A Flutter Result takes a single reply, so only one of these three callbacks should fire
        // for each load.
        finishResult.success(true);
        Toast.makeText(_context,"奖励已发放，功能已解锁",Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onError(int i, String s) {
        finishResult.success(false);
        // The toast joins the error code and message with no separator, so code 5 and "fail" show
        // as "5fail".
        Toast.makeText(_context,i+s,Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onSkip() {
        finishResult.success(false);
        Toast.makeText(_context,"未完成任务，无法获取奖励",Toast.LENGTH_SHORT).show();
      }
    });
  }
}
