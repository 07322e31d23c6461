/*
 * Builds a second Retrofit client on the same API interface for another server, with the same
 * structure as ApiClient. It differs in its base URL, in using PostHeaderInterceptor, and in
 * keeping its cache in a separate directory. The static block builds the client on first use of
 * the class, and getBaseUrl is read only inside initRetrofit, so flipping useCustomUrl or
 * customBaseUrl later changes nothing until initRetrofit is called again.
 */
package com.jaltanex.celeb.retrofit;

import android.text.TextUtils;

import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.interceptor.PostHeaderInterceptor;
import com.jaltanex.celeb.utils.MiscUtils;
import com.jaltanex.celeb.utils.Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PostApiClient {

    public static String baseUrl = "https://post-api.example/api/1.0/";
    public static String customBaseUrl;
    public static boolean useCustomUrl;
    public static API api;
    public static Retrofit retrofit;

    public static final class ERROR_CODES {}

    static {
        initRetrofit();
    }

    public static API getApi() {
        return api;
    }

    /**
     * Returns customBaseUrl only when useCustomUrl is set and the string is non-empty; otherwise
     * baseUrl.
     */
    public static String getBaseUrl() {
        if (!useCustomUrl) {
            return baseUrl;
        }

        if (!TextUtils.isEmpty(customBaseUrl)) {
            return customBaseUrl;
        }

        return baseUrl;
    }

    public static void initRetrofit() {

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(300, TimeUnit.SECONDS);
        // Both the connect and read timeouts allow 300 seconds before the call fails.
        httpClientBuilder.readTimeout(300, TimeUnit.SECONDS);

        // Starts from the same directory ApiClient uses and derives its own sibling path from it.
        File httpCacheDirectory = Utils.getHttpCacheDir(RazrApplication.getAppContext());
        Cache cache = null;

        if (httpCacheDirectory != null) {
            try {
                // 10 MiB cap (10,485,760 bytes). Creation errors leave the client without a cache.
                // Uses its own sibling directory so it does not share a journal with ApiClient.
                cache = new Cache(new File(httpCacheDirectory.getPath() + "-post"), 10 * 1024 * 1024);
            } catch (Throwable t) {
                /* Absorb */
            }
        }

        if (cache != null) {
            httpClientBuilder.cache(cache);
        }

        // Attaches PostHeaderInterceptor instead of ApiClient's HeaderInterceptor, so requests
        // through this client get their headers from that class.
        httpClientBuilder.interceptors().add(new PostHeaderInterceptor());

        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(MiscUtils.getGson()))
                .client(httpClientBuilder.build())
                .build();

        // Replaces the static api; callers holding the earlier instance keep its base URL and
        // client.
        api = retrofit.create(API.class);
    }
}
