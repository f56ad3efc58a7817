package com.tx.liteav.trtc;

/**
 * 空的runnable
 */
public final class EmptyRunnable implements  Runnable{
    /**
     * Does nothing. Posting it after a failed download means the callback never fires for that
     * failure.
     */
    @Override
    public void run() {
        return ;
    }
}
