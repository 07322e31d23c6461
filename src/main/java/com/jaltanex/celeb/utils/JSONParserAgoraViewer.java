/*
 * Fetches a URL and returns the response body parsed as a JSONObject. A POST sends params as a
 * form body, with an optional ApiKey header, while a GET sends no params but supplies basic-auth
 * credentials for any host and port. The stream, text and result live in static fields that are
 * not cleared between calls. A request exception returns null right away, while read and parse
 * failures are only logged.
 */
package com.jaltanex.celeb.utils;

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
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are shared with every caller of this class, so overlapping calls race and a failed
 * parse returns the last stored result.
 */
public class JSONParserAgoraViewer {
    public static InputStream inputStream = null;
    public static JSONObject jsonResult = null;
    public static String responseText = "";

    public JSONParserAgoraViewer() {
    }

    /**
     * An add_header of 1 adds ApiKey to a POST only. A GET ignores both params and add_header, so
     * any query must already be in url.
     */
    public JSONObject fetchJsonForViewer(String url, String method, List<NameValuePair> params, int add_header) {
        try {
            if ("POST".equals(method)) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                if (add_header == 1) {
                    httpPost.addHeader("ApiKey", "YOUR_API_KEY");
                }
                // Params are form-encoded into the body, so [id=7, type=live] is sent as
                // id=7&type=live.
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            } else if ("GET".equals(method)) {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                // Credentials are registered for any host and port, so a basic-auth challenge from
                // the server named by url is answered with them.
                credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials("YOUR_AGORA_CUSTOMER_ID", "YOUR_AGORA_CUSTOMER_SECRET"));
                httpClient.setCredentialsProvider(credentialsProvider);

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

            // The body is decoded as UTF-8.
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets back the newline that readLine removed.
                sb.append(line + "\n");
            }
            inputStream.close();
            // responseText is replaced only after the whole body is read and the stream closed. A
            // read exception skips this, leaving the earlier text for the parse below.
            responseText = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        try {
            jsonResult = new JSONObject(responseText);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return jsonResult;
    }
}
