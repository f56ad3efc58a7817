package com.tx.liteav.trtc;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Receives the snapshot result and reports it on the one callback, kept alive for later snapshots.
 */
public final class  SnapshotCompleteListener  implements TRTCCloudListener.TRTCSnapshotListener {

    public final NativeTRTCCloud cloud;
    //截图保存返回回调
    public final JSCallback callback;

    public SnapshotCompleteListener(NativeTRTCCloud cloud, JSCallback callback) {
        this.cloud = cloud;
        this.callback = callback;
    }

    @Override
    public void onSnapshotComplete(Bitmap bitmap) {
        // A null bitmap means the snapshot failed. Otherwise, saving and the result message are
        // left to saveSnapshot.
        if (bitmap != null) {
            cloud.saveSnapshot(cloud.mWXSDKInstance.getContext(), bitmap,callback);
        }else{
            JSONObject obj = JsonUtils.buildObject("msg", "截图失败");
            callback.invokeAndKeepAlive(obj);
        }
    }
}
