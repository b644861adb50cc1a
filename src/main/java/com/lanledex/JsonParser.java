/*
 * Joins dictation words: for each entry of "ws" it takes the "w" of the first candidate in "cw",
 * in order.
 */
package com.lanledex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果解析
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // Bad JSON is only logged, and the words appended before the failure are still
            // returned, so a broken result gives a partial or empty string.
            e.printStackTrace();
        }
        return ret.toString();
    }
}
