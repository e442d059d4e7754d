/* Stand-in for the maker's library, which no registry serves: a small replacement with only what this project calls. */
package com.fh.library.tools.net;

import android.os.Handler;
import android.os.Looper;

import com.fh.library.config.FhLibConfig;
import com.fh.library.tools.callback.Callback;
import com.fh.library.tools.net.model.AdvertModel;
import com.fh.library.tools.net.model.FreeTimeModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * GETs JSON from FhLibConfig.ADV_HOST off the main thread and answers on the main thread. Any
 * failure (no host, refused, not 200, bad JSON) goes to onError with its message.
 */
public class FhNetLoader {
    public static final String APP_CONFIG_PATH = "app_config.json";
    public static final String ADVERT_LIST_PATH = "advert_list.json";

    public static void getAppConfig(Callback<FreeTimeModel> callback) {
        get(APP_CONFIG_PATH, FreeTimeModel.class, callback);
    }

    public static void getAdvertList(Callback<List<AdvertModel>> callback) {
        get(ADVERT_LIST_PATH, new TypeToken<List<AdvertModel>>() {
        }.getType(), callback);
    }

    private static <T> void get(String path, Type type, Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        String url = FhLibConfig.ADV_HOST + path;
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    T result = new Gson().fromJson(reader, type);
                    main.post(() -> callback.onSuccess(result));
                }
            } catch (Exception e) {
                main.post(() -> callback.onError(e.toString()));
            }
        }).start();
    }
}
