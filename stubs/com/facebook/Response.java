// Stand-in for Facebook SDK 3's Response: a Graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(final JSONObject json, FacebookRequestError error) {
        this.graphObject = json == null ? null : new GraphObject() {
            @Override
            public JSONObject getInnerJSONObject() {
                return json;
            }
        };
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
