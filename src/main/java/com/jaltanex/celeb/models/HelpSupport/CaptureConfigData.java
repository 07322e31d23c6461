/*
 * Maps capture type keys to string values in a LinkedHashMap, which keeps insertion order.
 */
package com.jaltanex.celeb.models.HelpSupport;

import java.util.LinkedHashMap;

public class CaptureConfigData {
    public Data data;

    public static class Data {
        public LinkedHashMap<String, String> capture_types;
    }
}
