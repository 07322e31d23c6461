/*
 * OkHttp interceptor that adds fixed API key, artist, platform, version and product headers to
 * every outgoing request and then reshapes the result. A successful HTTP response whose
 * X-API-ErrorCode header is not 200 is rebuilt with that code and the X-API-ErrorMessage text, so
 * callers see server-reported errors as failed responses. Network exceptions are caught and turned
 * into synthetic responses by buildErrorResponse instead of being thrown.
 */
package com.jaltanex.celeb.interceptor;

import android.text.TextUtils;

import com.jaltanex.celeb.utils.LogUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PostHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) {
        TextUtils.isEmpty(chain.request().url().host());
        Request request =
                chain.request().newBuilder().addHeader("ApiKey", "YOUR_API_KEY").addHeader("ArtistId", "YOUR_ARTIST_ID").addHeader("Platform", "android").addHeader("V", "1.0.0").addHeader("Product", "apm").build();
        Response response;

        try {

            response = chain.proceed(request);
            if (response.isSuccessful()) {
                int responseStatusCode = 200;
                try {
                    String responseStatusCodeStr = response.headers().get("X-API-ErrorCode");
                    // A missing header counts as 200. A value that is not a number is logged and
                    // mapped to 63000, which makes the response get rebuilt as an error.
                    responseStatusCode = responseStatusCodeStr == null ? 200 : Integer.parseInt(responseStatusCodeStr);
                } catch (NumberFormatException nfe) {
                    LogUtils.logException(nfe);
                    responseStatusCode = 63000;
                }
                String responseErrorMsg = response.headers().get("X-API-ErrorMessage");
                if (responseStatusCode != 200) {
                    // The original body is kept, and the message falls back to "failure" when the
                    // server sent none.
                    response = response.newBuilder().code(responseStatusCode).body(response.body()).message(responseErrorMsg == null ? "failure" : responseErrorMsg).build();
                }
            }
            return response;
        } catch (final UnknownHostException e) {
            // An unknown host maps to 65535, a timeout to 65534 and any other exception to 503.
            // Each code selects its matching message in buildErrorResponse.
            return buildErrorResponse(request, 65535);
        } catch (final SocketTimeoutException e) {
            return buildErrorResponse(request, 65534);
        } catch (Exception e) {
            return buildErrorResponse(request, 503);
        }
    }

    public final Response buildErrorResponse(Request request, int responseCode) {
        String message = "";
        switch (responseCode) {
            case 65535:
                message = "Please check your internet connection";
                break;
            case 65534:
                message = "Request Timeout. Please try again";
                break;
            case 503:
                message = "Server error!";
                break;
        }
        // Codes outside the switch keep an empty message. The synthetic response carries the
        // original request and an empty body typed application/json.
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_0).code(responseCode).message(message).body(ResponseBody.create(MediaType.parse("application/json"), "")).build();
    }
}
