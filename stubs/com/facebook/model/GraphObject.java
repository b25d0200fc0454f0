// Stand-in for Facebook SDK 3's GraphObject: a Graph API object backed by its JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
