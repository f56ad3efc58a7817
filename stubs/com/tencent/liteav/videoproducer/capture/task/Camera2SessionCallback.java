// Stand-in for the real-time audio/video SDK's internal Camera2SessionCallback: only keeps what it is given; no camera.
package com.tencent.liteav.videoproducer.capture.task;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.tencent.liteav.StandIn;

public class Camera2SessionCallback extends StandIn {
    public static void handleCaptureRequest(Camera2SessionCallback callback, CaptureRequest request) {
        callback.record("handleCaptureRequest", request);
    }

    public static void handleCaptureResult(Camera2SessionCallback callback, TotalCaptureResult result, CaptureRequest request) {
        callback.record("handleCaptureResult", result, request);
    }
}
