/*
 * Holds a capturer and a camera index fixed at creation and, once run, hands both to the static
 * Camera2Capturer.openCameraByIndex on whatever thread executes it.
 */
package com.tencent.liteav.videoproducer.capture.task;

/**
 * 把摄像头下标交给Camera2Capturer处理的任务
 */
final class CameraIndexTask implements Runnable {

    private final Camera2Capturer capturer;
    private final int             index;

    private CameraIndexTask(Camera2Capturer capturer, int index) {
        this.capturer = capturer;
        this.index = index;
    }

    public static Runnable create(Camera2Capturer capturer, int index) {
        return new CameraIndexTask(capturer, index);
    }

    @Override
    public final void run() {
        Camera2Capturer.openCameraByIndex(capturer, index);
    }
}
