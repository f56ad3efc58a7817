/*
 * Binds a session callback and a CaptureRequest into a Runnable. When run, it passes them
 * unchanged to the static Camera2SessionCallback.handleCaptureRequest, so the handling happens on
 * whichever thread executes the task.
 */
package com.tencent.liteav.videoproducer.capture.task;

import android.hardware.camera2.CaptureRequest;

/**
 * 把CaptureRequest交给会话回调处理的任务
 */
final class CaptureRequestTask implements Runnable {

    private final Camera2SessionCallback callback;
    private final CaptureRequest          request;

    private CaptureRequestTask(Camera2SessionCallback callback, CaptureRequest request) {
        this.callback = callback;
        this.request = request;
    }

    /**
     * This is the only way to build one, since the constructor is private, and the result is typed
     * as a plain Runnable.
     */
    public static Runnable create(Camera2SessionCallback callback, CaptureRequest request) {
        return new CaptureRequestTask(callback, request);
    }

    @Override
    public final void run() {
        Camera2SessionCallback.handleCaptureRequest(callback, request);
    }
}
