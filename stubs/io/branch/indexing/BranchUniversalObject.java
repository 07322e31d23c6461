// Stand-in for Branch's BranchUniversalObject: setTitle/setContentDescription/setContentImageUrl set title/description/image and generateShortUrl(ctx, lp, cb) builds the link locally.
package io.branch.indexing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    static final String LINK_BASE = "https://link.invalid/a/";
    private String title;
    private String description;
    private String imageUrl;
    private ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ContentMetadata getContentMetadata() {
        return metadata;
    }

    /**
     * Unlike Branch, which asks its servers for a short link, this stub builds a long link on the
     * spot from the title, description, image and control parameters, and it leaves out null
     * values.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties, final Branch.BranchLinkCreateListener callback) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("$og_title", title);
        query.put("$og_description", description);
        query.put("$og_image_url", imageUrl);
        if (linkProperties != null) {
            query.putAll(linkProperties.getControlParams());
        }
        StringBuilder url = new StringBuilder(LINK_BASE);
        char sep = '?';
        try {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getValue() != null) {
                    url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    sep = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        final String link = url.toString();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onLinkCreate(link, null));
        }
    }
}
