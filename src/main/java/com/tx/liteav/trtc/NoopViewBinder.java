/*
 * Satisfies VideoViewAttacher by ignoring the view, so nothing is started or rendered in it.
 */
package com.tx.liteav.trtc;

import com.tencent.rtmp.ui.TXCloudVideoView;

public final class NoopViewBinder implements VideoViewAttacher {

    @Override
    public final void attachVideoView(TXCloudVideoView videoView) {
    }
}
