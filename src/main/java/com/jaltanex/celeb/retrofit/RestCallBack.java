/*
 * Adapts Retrofit's Callback into two abstract hooks, onSuccess and onError. A 2xx response still
 * counts as an error when its X-API-ErrorCode header holds a value other than 200; that code and
 * X-API-ErrorMessage go to onError. Other responses pass their HTTP status and message, and
 * network failures are logged and report code 2 unless the call was cancelled. Each dispatch
 * catches and logs any Throwable from the subclass hook.
 */
package com.jaltanex.celeb.retrofit;

import android.text.TextUtils;

import com.jaltanex.celeb.utils.LogUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RestCallBack<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        int httpStatus = response.code();
        String message = response.message();

        if (response.isSuccessful()) {
            // A successful HTTP response may still carry an API-level error in its headers
            String _errorCode = response.headers().get("X-API-ErrorCode");
            String _errorDescription = response.headers().get("X-API-ErrorMessage");
            // A missing or empty header counts as 200, e.g. a header of "401" sends onError(401,
            // message header) while no header sends onSuccess.
            int errorCode = TextUtils.isEmpty(_errorCode) ? HttpURLConnection.HTTP_OK : Integer.parseInt(_errorCode);

            if (errorCode != 200) {
                dispatchError(errorCode, _errorDescription);
                return;
            } else {
                dispatchSuccess(response);
                return;
            }

        }
        // Reached only for non-2xx responses, e.g. a 404 gives onError(404, "Not Found").
        dispatchError(httpStatus, message);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LogUtils.logException(t);

        // Cancelled calls are logged but get no callback at all.
        if (call.isCanceled()) {
            return;
        }
        dispatchErrorSafely(2, t.getMessage());
    }

    public abstract void onError(int errorCode, String error);

    public abstract void onSuccess(Response<T> response);

    /**
     * Forwards to dispatchErrorSafely, so exceptions from onError are logged instead of
     * propagating.
     */
    public final void dispatchError(int errorCode, String error) {
        dispatchErrorSafely(errorCode, error);
    }

    public final void dispatchErrorSafely(int errorCode, String error) {
        try {
            RestCallBack.this.onError(errorCode, error);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    /**
     * An exception thrown in onSuccess is logged and not turned into an onError call.
     */
    public final void dispatchSuccess(Response<T> response) {
        try {
            RestCallBack.this.onSuccess(response);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

}
