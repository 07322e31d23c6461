/*
 * OkHttp interceptor that copies each outgoing request, sets four fixed headers on the copy and
 * sends that copy on down the chain.
 */
package com.jaltanex.celeb.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the identifying headers to each request of the content API client.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any earlier value under the same name, so a request never carries two
        // ApiKey or V values.
        Request request = chain.request().newBuilder()
                .header("ApiKey", "YOUR_API_KEY")
                .header("ArtistId", "YOUR_ARTIST_ID")
                .header("Platform", "android")
                .header("V", "1.0.0")
                .build();
        return chain.proceed(request);
    }
}
