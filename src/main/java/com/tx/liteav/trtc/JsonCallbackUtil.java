package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

public abstract class JsonCallbackUtil {
    /**
     * 回调提示信息
     *
     * @param key      键名
     * @param msg      内容
     * @param callback 回调
     */
    public static void invokeCallbackWith(String key, String msg, JSCallback callback) {
        // Builds a one-entry object with msg under key. Plain invoke, unlike invokeAndKeepAlive,
        // lets Weex release the callback after this single call.
        JSONObject object = new JSONObject();
        object.put(key, msg);
        callback.invoke(object);
    }
}
