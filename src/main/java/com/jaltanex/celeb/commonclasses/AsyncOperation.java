/*
 * Fetches in the background the HTTP status that JSONClass reports for ApiClient.customBaseUrl,
 * then hands it to handler on the UI thread. Any exception turns into 0. onPostExecute sends arg1
 * 1 only for 200; every other code, including 0, gets arg1 0. The code itself travels in obj.
 */
package com.jaltanex.celeb.commonclasses;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.utils.JSONClass;

public class AsyncOperation extends AsyncTask<String, Void, Integer> {

    public int responseCode;
    /**
     * Has no setter or constructor parameter, so callers must assign it before the task finishes,
     * since onPostExecute sends to it directly.
     */
    public Handler handler;

    @Override
    public Integer doInBackground(String... params) {
        JSONClass jsonClass = new JSONClass();
        try {
            responseCode = jsonClass.getResponseCode(ApiClient.customBaseUrl);
            Log.v("AsyncOperation", "Response Code : " + responseCode);
        } catch (Exception e) {
            return 0;
        }
        return responseCode;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Integer responseCode) {
        super.onPostExecute(responseCode);

        if (responseCode != 0 && responseCode == 200) {
            // Success message
            Message msg = new Message();
            msg.obj = responseCode;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        } else {
            // Error message
            Message msg = new Message();
            msg.obj = responseCode;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }
}
