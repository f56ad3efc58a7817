/*
 * Reports a failed download to a JS callback as an object holding the url and a fixed failure
 * message; nothing is sent when the callback is null.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

public final class DownloadFailedTask implements Runnable {
    public final String url;
    public final JSCallback callback;

    public DownloadFailedTask(String url, JSCallback callback) {
        super();
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // 下载失败时回调 url 和失败信息
        if (callback != null) {
            JSONObject obj = JsonUtils.buildObject("url", url);
            obj.put("msg", "下载失败");
            // invokeAndKeepAlive leaves the callback usable, so the same callback can still
            // receive later messages.
            callback.invokeAndKeepAlive(obj);
        }
    }
}
