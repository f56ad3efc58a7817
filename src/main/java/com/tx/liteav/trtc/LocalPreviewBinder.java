/*
 * Starts the local camera preview in whatever video view it is handed, through the shared
 * TRTCCloud for the Weex instance's context, using the front or back camera chosen once at
 * construction.
 */
package com.tx.liteav.trtc;

import com.taobao.weex.WXSDKInstance;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public final class LocalPreviewBinder implements VideoViewAttacher {
    public final WXSDKInstance sdkInstance;
    public final boolean frontCamera;

    public LocalPreviewBinder(WXSDKInstance sdkInstance, boolean frontCamera) {
        this.sdkInstance = sdkInstance;
        this.frontCamera = frontCamera;
    }

    @Override
    public final void attachVideoView(TXCloudVideoView videoView) {
        TRTCCloud.sharedInstance(sdkInstance.getContext()).startLocalPreview(frontCamera, videoView);
    }
}
