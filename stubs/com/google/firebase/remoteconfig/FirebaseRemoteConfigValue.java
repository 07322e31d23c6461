// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: one value read as text, boolean or number.
package com.google.firebase.remoteconfig;

import java.util.regex.Pattern;

public class FirebaseRemoteConfigValue {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value == null ? "" : value;
    }

    public boolean asBoolean() {
        String s = asString().trim();
        if (TRUE.matcher(s).matches()) {
            return true;
        }
        if (FALSE.matcher(s).matches()) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + s + "] cannot be interpreted as a boolean.");
    }

    public long asLong() {
        return value == null ? 0L : Long.parseLong(value.trim());
    }

    public double asDouble() {
        return value == null ? 0D : Double.parseDouble(value.trim());
    }
}
