// Stand-in for MoEngage's SdkConfig: the logging switches read by the Logcat adapter.
package com.moengage.core;

public class SdkConfig {
    private static final SdkConfig CONFIG = new SdkConfig();
    public boolean isLogEnabled = false;
    public int logLevel = 2;

    private SdkConfig() {
    }

    public static SdkConfig getConfig() {
        return CONFIG;
    }
}
