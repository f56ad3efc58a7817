// Stand-in for the real-time audio/video SDK's internal Camera2Capturer: only keeps what it is given; no camera.
package com.tencent.liteav.videoproducer.capture.task;

import com.tencent.liteav.StandIn;

public class Camera2Capturer extends StandIn {
    public static void openCameraByIndex(Camera2Capturer capturer, int index) {
        capturer.record("openCameraByIndex", index);
    }
}
