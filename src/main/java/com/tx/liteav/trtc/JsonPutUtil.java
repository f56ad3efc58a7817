package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;

/**
 * Fills caller-supplied JSON objects in place; nothing is copied or returned.
 */
public abstract class JsonPutUtil {
    /**
     * 装配整型和字符串类型的信息
     *
     * @param key      整型的值
     * @param keyValue 整型值对应的键名
     * @param subKey   字符串型的名称
     * @param subValue 字符串具体的值
     */
    public static void putIntAndString(int key, JSONObject object, String keyValue, String subKey, String subValue) {
        object.put(keyValue, key);
        object.put(subKey, subValue);
    }
}
