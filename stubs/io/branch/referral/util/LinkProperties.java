// Stand-in for Branch's LinkProperties: a(key, value) is the minified addControlParameter.
package io.branch.referral.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LinkProperties {
    private final LinkedHashMap<String, String> controlParams = new LinkedHashMap<>();

    public LinkProperties a(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public HashMap<String, String> getControlParams() {
        return new LinkedHashMap<>(controlParams);
    }
}
