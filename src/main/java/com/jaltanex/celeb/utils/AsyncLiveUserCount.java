/*
 * Fetches the live audience count for the current channel on a background thread and posts it to a
 * handler. The channel id is read once at construction, the request runs in doInBackground, and
 * onPostExecute wraps the count in a message whose arg1 flags whether the count is nonzero.
 */
package com.jaltanex.celeb.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLiveUserCount extends AsyncTask<String, Void, Integer> {
    public final String TAG = AsyncLiveUserCount.class.getSimpleName();
    /**
     * Stays zero unless a reply reports an existing channel with broadcasters, so zero is also the
     * fallback result.
     */
    public int audienceTotal = 0;
    public String channelId = "";
    public Context context;
    public Handler handler;
    public int liveMode;

    public AsyncLiveUserCount(Context context, Handler handler, int liveMode) {
        this.context = context;
        this.handler = handler;
        this.liveMode = liveMode;
        String channelName = Utils.getChannelId();
        this.channelId = channelName;
    }

    @Override
    public Integer doInBackground(String... params) {
        // A GET on the channel's user endpoint; a null reply skips parsing and returns the current
        // total.
        JSONObject fetchJsonForViewer = new JSONParserAgoraViewer().fetchJsonForViewer(JSONParserAgora.agoraHost + "/dev/v1/channel/user/" + this.channelId, "GET", null, 1);
        if (fetchJsonForViewer != null) {
            try {
                Log.e("CheckSum result >>", fetchJsonForViewer.toString());
                JSONObject dataObject = fetchJsonForViewer.getJSONObject("data");
                // The audience count is only taken when the channel has at least one broadcaster
                if (dataObject.optBoolean("channel_exist")) {
                    if (!dataObject.has("broadcasters") || dataObject.optJSONArray("broadcasters").length() == 0) {
                        return Integer.valueOf(this.audienceTotal);
                    }
                    this.audienceTotal = dataObject.optInt("audience_total");
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed, such as one without a data object, is logged and
                // the total so far is returned.
                e.printStackTrace();
            }
        }
        return Integer.valueOf(this.audienceTotal);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Integer num) {
        super.onPostExecute(num);
        // arg1 is 1 for a nonzero count and 0 otherwise, while obj always carries the count
        // itself; for example, 12 gives arg1 1 and obj 12, and 0 gives arg1 0 and obj 0.
        if (num.intValue() != 0) {
            Message message = new Message();
            message.obj = num;
            message.arg1 = 1;
            this.handler.sendMessage(message);
            return;
        }
        Message message2 = new Message();
        message2.obj = num;
        message2.arg1 = 0;
        this.handler.sendMessage(message2);
    }
}
