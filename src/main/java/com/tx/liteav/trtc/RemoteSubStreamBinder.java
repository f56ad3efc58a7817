/*
 * Renders a remote user's sub-stream video into the video view it is handed, through the shared
 * TRTCCloud for the Weex instance's context, for the user id fixed at construction.
 */
package com.tx.liteav.trtc;

import com.taobao.weex.WXSDKInstance;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public final class RemoteSubStreamBinder implements VideoViewAttacher {
    public final WXSDKInstance sdkInstance;
    public final String userId;

    public RemoteSubStreamBinder(WXSDKInstance sdkInstance, String userId) {
        this.sdkInstance = sdkInstance;
        this.userId = userId;
    }

    @Override
    public final void attachVideoView(TXCloudVideoView videoView) {
        TRTCCloud.sharedInstance(sdkInstance.getContext()).startRemoteSubStreamView(userId, videoView);
    }
}
