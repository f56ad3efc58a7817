/*
 * Passes a cloud video view to an implementer through one method.
 */
package com.tx.liteav.trtc;

import com.tencent.rtmp.ui.TXCloudVideoView;

public interface VideoViewAttacher {
    void attachVideoView(TXCloudVideoView videoView);
}
