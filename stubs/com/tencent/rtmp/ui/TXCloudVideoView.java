// Stand-in for the real-time audio/video SDK's TXCloudVideoView: a plain FrameLayout that the SDK would render video into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
