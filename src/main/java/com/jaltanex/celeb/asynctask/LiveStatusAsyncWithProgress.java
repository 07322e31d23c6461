/*
 * Runs the same live-channel check as a background task, but shows a "Loading..." progress bar
 * while it runs and logs each outcome under logTag. The channel id is read when the task is
 * constructed. doInBackground fetches the channel user record and turns it into a Boolean.
 * onPostExecute hides the progress bar and posts a Message whose arg1 is 1 for live and 0
 * otherwise, with the Boolean in obj.
 */
package com.jaltanex.celeb.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jaltanex.celeb.utils.JSONParserAgora;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStatusAsyncWithProgress extends AsyncTask<String, Void, Boolean> {

    public final String TAG = LiveStatusAsyncWithProgress.class.getSimpleName();
    public Context context;
    public int errorCode = 0;
    public Boolean defaultResult = false;
    public Handler handler;
    public int requestCode;
    public String channelId = "";
    public CustomProgressBar progressBar;
    public String logTag="HomeScreen LiveStatusAsyncWithProgress";
    public LiveStatusAsyncWithProgress(Context context, Handler handler, int requestCode) {
        this.context = context;
        this.handler = handler;
        this.requestCode = requestCode;
        channelId = Utils.getChannelId();
        // The progress bar is built here from the given context so that onPreExecute and
        // onPostExecute show and dismiss the same instance.
        progressBar = new CustomProgressBar(context, "Loading...");
    }

    @Override
    public Boolean doInBackground(String... params) {
        Boolean result = defaultResult;
        JSONObject jsonObject = new JSONParserAgora().fetchJsonAgora(JSONParserAgora.agoraHost + "/dev/v1/channel/user/" + channelId, "GET", null, 1);
        if (jsonObject != null) {
            try {
                JSONObject jobject = jsonObject.getJSONObject("data");
                if (jobject != null) {
                    // Success is logged only when this test passes. A reply lacking either key, or
                    // with an empty broadcasters array, logs nothing and stays false.
                    if (jobject.has("channel_exist") && jobject.has("broadcasters") && jobject.optJSONArray("broadcasters").length() != 0) {
                        result = jobject.optBoolean("channel_exist");
                        Utils.logEvent(logTag, "Agora Channel API : ", "Success");
                    }
                }
            } catch (JSONException e) {
                Utils.logEvent(logTag, "Agora Channel API : ", "Failure : "+e.getMessage());
                e.printStackTrace();
            }

        } else {
            // A null reply from the fetch is logged as a failure and the result stays false.
            Utils.logEvent(logTag, "Agora Channel API : ", "Failure : jsonObject null");
        }
        return result;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts, so the bar is visible for the whole
        // request.
        progressBar.show();
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismissed before the Handler is told, whichever way the check ended.
        progressBar.dismiss();
        if (result) {
            Message msg = new Message();
            msg.obj = result;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.obj = result;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }
}
