/*
 * Builds a fastjson object holding a single string key and value, used for callback messages.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;

public abstract class JsonUtils {

    public static JSONObject buildObject(String key, String value) {
        JSONObject result = new JSONObject();
        result.put(key, value);
        return result;
    }
}
