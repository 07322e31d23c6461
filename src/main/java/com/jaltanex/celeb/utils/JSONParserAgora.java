/*
 * Performs an HTTP call and returns the response body parsed as a JSONObject, holding the stream,
 * text and result in static fields that every caller shares. Each call clears those fields first.
 * A GET then offers basic-auth credentials for any host and port and sets a JSON content type,
 * while a POST may carry form parameters. The body is read into text and then parsed. Failures at
 * each stage are printed or logged, never thrown, so the caller only sees a null or non-null
 * result.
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
 * Same static-state pattern as JSONParser: concurrent calls share the stream and result, and
 * failures return null.
 */
public class JSONParserAgora {
    /**
     * The Agora REST host; a run against local servers points it elsewhere.
     */
    public static String agoraHost = "https://api.agora.io";
    public static InputStream inputStream = null;
    public static JSONObject jsonResult = null;
    public static String responseText = "";


    public JSONParserAgora() {

    }

    /**
     * Only "POST" and "GET" send a request. For a POST, params are sent as a form body only when
     * add_header is 1; otherwise the POST goes out with no body and params are unused. A GET never
     * sends params, so any query must already be part of url.
     */
    public JSONObject fetchJsonAgora(final String url, final String method, final List<NameValuePair> params, final int add_header) {
        // Clearing first means a failed request leaves inputStream null. The read then throws and
        // is logged, responseText stays empty, and parsing empty text fails, so the call returns
        // null instead of an earlier call's object.
        inputStream = null;
        responseText = "";
        jsonResult = null;
        try {
            if ("POST".equals(method)) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                if (add_header == 1) {
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            } else if ("GET".equals(method)) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Credentials are registered for AuthScope.ANY_HOST and ANY_PORT, so the client
                // answers a basic-auth challenge from whatever server url points to.
                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials("YOUR_AGORA_CUSTOMER_ID", "YOUR_AGORA_CUSTOMER_SECRET"));
                httpClient.setCredentialsProvider(credentialsProvider);
                HttpGet httpgetteam = new HttpGet(url);
                // The GET carries no body; this header only declares the JSON content type on the
                // request.
                httpgetteam.setHeader("Content-Type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpgetteam);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

            }

        } catch (UnsupportedEncodingException e) {
            // Request failures are only printed. Execution continues into the read step with
            // inputStream still null.
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Bytes are decoded as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line is re-terminated with a newline
                // before the text is parsed.
                sb.append(line + "\n");
            }
            inputStream.close();
            responseText = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        try {
            // On a parse failure null is returned.
            jsonResult = new JSONObject(responseText);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return jsonResult;
    }
}
