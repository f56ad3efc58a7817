package com.tx.liteav.trtc;

/**
 * 空的runnable
 */
public final class EmptyRunnable implements  Runnable{
    /**
     * Does nothing.
     */
    @Override
    public void run() {
    }
}
