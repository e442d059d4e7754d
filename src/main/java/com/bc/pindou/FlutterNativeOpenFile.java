package com.bc.pindou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.List;

public class FlutterNativeOpenFile implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static, so the channel from the most recent onAttachedToEngine is the one in use, and
     * onDetachedFromEngine clears it for every instance.
     */
    static MethodChannel channel;
    public static String CHANNEL="openFileChannel";
    static FlutterNativeOpenFile _instance;
    /**
     * Written by MainActivity.handleIntent and emptied by the "startWithFile" call; an empty
     * string means no launch file is pending.
     */
    public static String startWithFile="";
    /**
     * The reply held back by "openDir"; it is answered only from selectedFile, not from
     * onMethodCall.
     */
    MethodChannel.Result selectedFileResult;
    private Activity activity;
    /**
     * Last path built by openFile; the "openFile" reply reads it right after openFile runs.
     */
    private String _filePath;
    private Context _context;

    private FlutterNativeOpenFile(Activity activity, Context context)
    {
        this.activity=activity;
        _context=context;
        // The static selectedFile reaches the plugin through this, so a later registration
        // replaces the instance it answers from.
        _instance=this;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }


    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }


    public static void registerWith(PluginRegistry registrar, Activity activity, Context context) {
        registrar.add(new FlutterNativeOpenFile(activity, context));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (call.method.equals("openFile")) {
            // If "path" is absent, contains throws inside openFile's try, _filePath keeps its
            // earlier value, and that earlier value (or null) is the reply.
            String path=call.argument("path");
            openFile(path);
            result.success(_filePath);

        } else if(call.method.equals("openDir")) {
            // No reply here: MainActivity passes the picked path to selectedFile only for
            // RESULT_OK with request code 1.
            selectedFileResult=result;
            openDir();

        }else if(call.method.equals("previewfile")) {
            String path=call.argument("path");

            // The reply is null whether or not a folder activity was found and started.
            openAssignFolder(path);
            result.success(null);

        }else if(call.method.equals("openQQServer")) {
            String qq=call.argument("qq");
            openQQServer(qq);
            result.success(null);


        }

        else if(call.method.equals("installAPK")) {
            String path=call.argument("path");
            // The "path" argument is parsed as a Uri and turned into a filesystem path by
            // FileUtils.getRealFilePath before installApk wraps it with FileProvider.
            installApk(new File(FileUtils.getRealFilePath(_context,Uri.parse(path))),_context);
            result.success(null);

        }else if(call.method.equals("startWithFile")) {

            Log.d("Sqflite","onMethodCall: "+startWithFile);
            // Replies with the pending path, then clears it so one launch file is delivered once.
            // With nothing pending, the reply is "".
            if(startWithFile.length()>0)
            {
                result.success(startWithFile);
                startWithFile="";
            } else {
                result.success("");
            }

        } else {
            result.notImplemented();
        }
    }
    private void openQQServer(String qq) {
        // The "qq" argument is appended to the URL as given, with no encoding.
        String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Requires an earlier "openDir", which saved selectedFileResult.
     */
    public static void selectedFile(String filePath)
    {
        // Answers the Result saved by "openDir"; filePath can be null when the picked Uri does not
        // resolve to a path.
        _instance.selectedFileResult.success(filePath);

    }

    private void openFile(String filePath) {
        try {
            if(!filePath.contains("file://"))
            {
                filePath="file://"+filePath;

            }
            _filePath=filePath;
        }catch (Exception e)
        {
            System.out.println(e);
        }
    }

    private void openDir()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1 is the value MainActivity.onActivityResult checks before calling
        // selectedFile.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 打开指定文件目录
     */
    private void openAssignFolder(String filePath) {
        File file = new File(filePath);
        // Only the parent folder is used, so the file itself need not exist; a bare name with no
        // parent launches nothing.
        File parentFolder=file.getParentFile();
        if (parentFolder!= null && parentFolder.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".fileprovider", which must match the
            // provider declared for the app; getUriForFile throws IllegalArgumentException for a
            // folder outside that provider's paths.
            intent.setDataAndNormalize(FileProvider.getUriForFile(_context, _context.getPackageName()+".fileprovider", parentFolder));
            // Starts only when at least one activity can handle the intent; otherwise the call
            // ends quietly.
            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                activity.startActivity(intent);
            }
        }

    }

    // 根据后缀名获取MIME类型
    private String getFileTypeParam(String param) {
        String type = "text/plain";

        String ends = getFileType(param);
        if (ends == "docx" || ends == "dotx" || ends == "doc" || ends == "dot" || ends == "pagers") {
            type = "application/msword";
        } else if (ends == "pdf") {
            type = "application/pdf";
        } else if (ends == "ppt" || ends == "pptx") {
            type = "application/vnd.ms-powerpoint";
        } else if (ends=="xls" || ends=="xlsx" || ends=="xlt" || ends=="xltx") {
            type = "application/vnd.ms-excel";
        } else if (ends == "jpg" || ends == "jpeg" || ends == "gif" || ends == "png"|| ends == "bmp"|| ends == "tiff") {
            type = "image/*";
        }

        return type;
    }

    //获取后缀名
    private String getFileType(String param) {
        // Splits on dots and keeps the last piece. Example: "a.b.pdf" gives "pdf"; "readme" gives
        // one token and so ""; "a." also gives "" because split drops trailing empty strings.
        String[] tokens = param.trim().split("\\.");
        if (tokens == null || tokens.length < 2) {
            return "";
        } else {
            return tokens[tokens.length - 1];
        }
    }

    private boolean isAvailable(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for(int i = 0; i < pinfo.size(); i++){
            String pn = pinfo.get(i).packageName;
            Log.i("isAvailable","i="+i+", "+pn);
            if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    private void installApk(File file,Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the start work when the given context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 给目标应用一个临时授权
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        // Launches the installer only if some activity resolves the intent, so a missing handler
        // does nothing instead of throwing.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }
}
