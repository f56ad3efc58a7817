/*
 * Receives the result of a TRTC snapshot request and routes it. A captured bitmap goes to
 * TrtcModule.saveSnapshot together with the stored module, context and callback. A null bitmap is
 * answered at once with a failure object that holds only a msg key.
 */
package com.tx.liteav.trtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloudListener;

public final class SnapshotCallbackBridge implements TRTCCloudListener.TRTCSnapshotListener {
    public final TrtcModule saver;
    public final Context context;
    public final JSCallback callback;

    public SnapshotCallbackBridge(TrtcModule saver, Context context, JSCallback callback) {
        this.saver = saver;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onSnapshotComplete(Bitmap bitmap) {
        if (bitmap != null) {
            TrtcModule.saveSnapshot(saver, context, bitmap, callback);
        } else {
            JSONObject result = JsonUtils.buildObject("msg", "截图失败");
            callback.invokeAndKeepAlive(result);
        }
    }
}
