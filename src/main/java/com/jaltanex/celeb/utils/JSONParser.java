/*
 * Sends a form-encoded POST or a query-string GET through the Apache HTTP client, reads the whole
 * response body as UTF-8 text and parses it into a JSONObject. The steps run in a fixed order: the
 * request fills inputStream, the read turns it into responseText, and the parse turns that into
 * jsonResult, which is returned. These three fields are static and never cleared, so each step
 * reads whatever the step before it, in this call or an earlier one, last stored.
 */
package com.jaltanex.celeb.utils;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared by every instance: the stream, text and result are static, so concurrent calls overwrite
 * each other's state; a failed request returns null, and a failed read or parse returns whatever
 * the previous call left behind.
 */
public class JSONParser {
    /**
     * Set by the request step and read and closed by the read step of the same call; nothing
     * resets it when a new call starts.
     */
    public static InputStream inputStream = null;
    public static JSONObject jsonResult = null;
    public static String responseText = "";

    public JSONParser() {
    }

    /**
     * Only the exact strings "POST" and "GET" send a request. An add_header of 1 adds the ApiKey
     * header to a POST only, and a GET ignores it. Any request exception returns null before the
     * read step runs.
     */
    public JSONObject fetchJson(String url, String method, List<NameValuePair> params, int add_header) {
        try {
            if ("POST".equals(method)) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                if (add_header == 1) {
                    httpPost.addHeader("ApiKey", "YOUR_API_KEY");
                }
                // The list becomes a form body, so [name=a, id=2] is sent as name=a&id=2.
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            } else if ("GET".equals(method)) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The params become a query string, so [q=a b, page=2] turns url into
                // url?q=a+b&page=2. An empty list still appends a bare '?'.
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            BufferedReader reader = null;
            // Below API 19 the reader stays null, so readLine throws, the catch logs it, and
            // responseText keeps its earlier value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
            }
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so each line gets a newline back. The trailing
                // whitespace does not affect JSON parsing.
                sb.append(line + "\n");
            }
            inputStream.close();
            responseText = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        try {
            // A body that is not a JSON object, such as an array, HTML or empty text, throws here,
            // and jsonResult keeps the previous call's object.
            jsonResult = new JSONObject(responseText);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return jsonResult;
    }
}
