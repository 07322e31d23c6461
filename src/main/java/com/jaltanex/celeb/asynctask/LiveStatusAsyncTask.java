/*
 * Asks a remote channel endpoint in the background whether the current channel is live, and
 * reports the answer to a caller's Handler. doInBackground builds the request URL from the channel
 * id read once in the constructor and reduces the JSON reply to a Boolean. onPostExecute then runs
 * on the UI thread and posts one Message carrying that Boolean in obj and 1 (live) or 0 (not live)
 * in arg1.
 */
package com.jaltanex.celeb.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jaltanex.celeb.utils.JSONParserAgora;
import com.jaltanex.celeb.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStatusAsyncTask extends AsyncTask<String, Void, Boolean> {

    public final String TAG = LiveStatusAsyncTask.class.getSimpleName();
    public Context context;
    public int errorCode = 0;
    public Boolean defaultResult = false;
    public Handler handler;
    public int requestCode;
    public String channelId = "";

    public LiveStatusAsyncTask(Context context, Handler handler, int requestCode) {
        this.context = context;
        this.handler = handler;
        this.requestCode = requestCode;
        // The channel id is captured when the task is built, so the request uses the value Utils
        // held at construction time.
        channelId = Utils.getChannelId();
    }

    @Override
    public Boolean doInBackground(String... params) {
        // Starting from defaultResult means a null reply or a JSONException leaves the answer at
        // false.
        Boolean result = defaultResult;
        JSONObject jsonObject = new JSONParserAgora().fetchJsonAgora(JSONParserAgora.agoraHost + "/dev/v1/channel/user/" + channelId, "GET", null, 1);
        if (jsonObject != null) {
            try {
                JSONObject jobject = jsonObject.getJSONObject("data");
                if (jobject != null) {
                    // Live only when both keys are present and broadcasters is non-empty;
                    // otherwise result keeps its default. For example, channel_exist true with an
                    // empty broadcasters array still reports false.
                    if (jobject.has("channel_exist") && jobject.has("broadcasters") && jobject.optJSONArray("broadcasters").length() != 0) {
                        result = jobject.optBoolean("channel_exist");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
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
