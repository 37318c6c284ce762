// Stand-in for the JSON helpers of an outside SDK utility package (com.sdk.util).
package com.sdk.util;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static boolean hasValue(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key);
    }
}
