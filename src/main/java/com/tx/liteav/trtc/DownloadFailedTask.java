package com.tx.liteav.trtc;

public final class DownloadFailedTask implements Runnable {
    public DownloadFailedTask() {
        super();
    }

    @Override
    public final void run() {
        // 下载失败时不做处理
    }
}
