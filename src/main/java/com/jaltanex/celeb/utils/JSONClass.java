/*
 * Opens a connection to a URL only to read the HTTP status it answers with, then closes that
 * connection.
 */
package com.jaltanex.celeb.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reaches a URL and reports the HTTP status code it answers with.
 */
public class JSONClass {

    public int getResponseCode(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both waits are capped at 15 seconds; a timeout surfaces as IOException, and
            // disconnect still runs through finally.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
