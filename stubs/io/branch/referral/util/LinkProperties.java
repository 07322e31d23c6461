// Stand-in for Branch's LinkProperties: addControlParameter(key, value) keeps control parameters.
package io.branch.referral.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LinkProperties {
    private final LinkedHashMap<String, String> controlParams = new LinkedHashMap<>();

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public HashMap<String, String> getControlParams() {
        // Returns a copy in insertion order, so edits to the result do not reach this stub's map.
        return new LinkedHashMap<>(controlParams);
    }
}
