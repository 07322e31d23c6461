// Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject graphObject;

    GraphResponse(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    @Override
    public String toString() {
        // Always reports code 200 and no error, whatever the request.
        return "{Response:  responseCode: 200, graphObject: " + graphObject + ", error: null}";
    }
}
