// Stand-in for the maker's usercenter tools library: JSON helpers on org.json and Gson.
package com.platform.usercenter.tools.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Gson parse of the text; null when the text is not valid JSON for the class.
     */
    public static <T> T stringToClass(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The value as text, or null when the key is missing or JSON null.
     */
    public static String getjsonString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * A boolean or "true"/"false" text; false when missing or of another kind.
     */
    public static boolean getjsonBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }

    /**
     * A number or numeric text; 0 when missing or not numeric.
     */
    public static long getjsonLong(JSONObject json, String key) {
        return json == null ? 0L : json.optLong(key);
    }
}
