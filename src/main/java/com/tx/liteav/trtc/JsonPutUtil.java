package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;

/**
 * Fills caller-supplied JSON objects in place; nothing is copied or returned.
 */
public abstract class JsonPutUtil {
    /**
     * 装配整型和字符串类型的信息
     *
     * @param intValue    整型的值
     * @param intKey      整型值对应的键名
     * @param stringKey   字符串型的名称
     * @param stringValue 字符串具体的值
     */
    public static void putIntAndString(int intValue, JSONObject object, String intKey, String stringKey, String stringValue) {
        object.put(intKey, intValue);
        object.put(stringKey, stringValue);
    }
}
