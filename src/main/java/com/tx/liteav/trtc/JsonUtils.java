package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;

public abstract class JsonUtils {

    public static JSONObject buildObject(String description, String version) {
        JSONObject result = new JSONObject();
        result.put(description, version);
        return result;
    }
}
