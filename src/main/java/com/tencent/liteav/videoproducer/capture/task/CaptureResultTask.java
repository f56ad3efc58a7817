/*
 * Packs a session callback, a TotalCaptureResult and a CaptureRequest into a Runnable. When run,
 * it forwards all three to the static Camera2SessionCallback.handleCaptureResult on the executing
 * thread.
 */
package com.tencent.liteav.videoproducer.capture.task;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

/**
 * 处理相机Capture结果的任务
 */
final class CaptureResultTask implements Runnable {

    private final Camera2SessionCallback callback;
    private final TotalCaptureResult      result;
    private final CaptureRequest          request;

    private CaptureResultTask(Camera2SessionCallback callback, TotalCaptureResult result, CaptureRequest request) {
        this.callback = callback;
        this.result = result;
        this.request = request;
    }

    /**
     * With the constructor private, this factory is the only entry point. The arguments come
     * result first, then request, and run keeps that order when it forwards them.
     */
    public static Runnable create(Camera2SessionCallback callback, TotalCaptureResult result, CaptureRequest request) {
        return new CaptureResultTask(callback, result, request);
    }

    @Override
    public final void run() {
        Camera2SessionCallback.handleCaptureResult(callback, result, request);
    }
}
