// Stand-in for Branch's ContentMetadata: addCustomMetadata(key, value) keeps custom metadata.
package io.branch.referral.util;

import java.util.HashMap;

public class ContentMetadata {
    private final HashMap<String, String> customMetadata = new HashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }

    public HashMap<String, String> getCustomMetadata() {
        // Returns a copy here, so edits to the result do not reach this stub's map.
        return new HashMap<>(customMetadata);
    }
}
