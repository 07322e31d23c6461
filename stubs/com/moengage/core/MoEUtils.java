// Stand-in for MoEngage's MoEUtils: the one string helper the SDK files use.
package com.moengage.core;

public final class MoEUtils {
    private MoEUtils() {
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.trim().isEmpty();
    }
}
