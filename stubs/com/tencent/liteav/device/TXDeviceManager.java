// Stand-in for the real-time audio/video SDK's TXDeviceManager (from TRTCCloud.getDeviceManager()): keeps each call's arguments; no camera.
package com.tencent.liteav.device;

import com.tencent.liteav.StandIn;

public class TXDeviceManager extends StandIn {
    public void switchCamera(boolean frontCamera) { record("switchCamera", frontCamera); }
    public void enableCameraTorch(boolean enable) { record("enableCameraTorch", enable); }
    public void enableCameraAutoFocus(boolean enable) { record("enableCameraAutoFocus", enable); }
    /** What enableCameraAutoFocus kept, else the SDK default (off). */
    public boolean isAutoFocusEnabled() { return kept("enableCameraAutoFocus", false); }
    public void setCameraFocusPosition(int x, int y) { record("setCameraFocusPosition", x, y); }
    public void setCameraZoomRatio(float ratio) { record("setCameraZoomRatio", ratio); }
    /** A device figure: this stand-in's camera has no zoom beyond 1x. */
    public float getCameraZoomMaxRatio() { return 1.0f; }
}
