/*
 * Builds the shared Retrofit client once, in a static initializer that runs when the class is
 * first used, and exposes the result through getApi. initRetrofit picks the base URL via
 * getBaseUrl, adds a 10 MiB HTTP cache when a cache directory is available, attaches
 * HeaderInterceptor, and installs a Gson converter from MiscUtils. The URL fields are read only
 * inside initRetrofit, so changing them affects api only after initRetrofit runs again.
 */
package com.jaltanex.celeb.retrofit;

import android.text.TextUtils;

import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.interceptor.HeaderInterceptor;
import com.jaltanex.celeb.utils.MiscUtils;
import com.jaltanex.celeb.utils.Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static String baseUrl = "https://content-cdn.example/api/1.0/";
    public static String overrideBaseUrl, customBaseUrl = "";
    public static boolean useOverrideUrl;
    public static Retrofit retrofit;
    public static API api;

    public static final class ERROR_CODES {}

    static {
        initRetrofit();
    }

    public static API getApi() {
        return api;
    }

    /**
     * Falls back to baseUrl both when the override switch is off and when it is on but
     * overrideBaseUrl is null or empty.
     */
    public static String getBaseUrl() {
        if (!useOverrideUrl) {
            return baseUrl;
        }

        if (!TextUtils.isEmpty(overrideBaseUrl)) {
            return overrideBaseUrl;
        }

        return baseUrl;
    }

    public static void initRetrofit() {

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(300, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(300, TimeUnit.SECONDS);

        // Reads the application context during class initialization, because the static block
        // calls this method.
        File httpCacheDirectory = Utils.getHttpCacheDir(RazrApplication.getAppContext());
        Cache cache = null;

        if (httpCacheDirectory != null) {
            try {
                // 10 * 1024 * 1024 is 10,485,760 bytes; any failure building the cache is
                // swallowed and the client runs without one.
                cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
            } catch (Throwable t) {
                /* Absorb */
            }
        }

        if (cache != null) {
            httpClientBuilder.cache(cache);
        }

        httpClientBuilder.interceptors().add(new HeaderInterceptor());

        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(MiscUtils.getGson()))
                .client(httpClientBuilder.build())
                .build();

        // Replaces the static api, so callers that already hold the old instance keep using the
        // previous client.
        api = retrofit.create(API.class);
    }
}
