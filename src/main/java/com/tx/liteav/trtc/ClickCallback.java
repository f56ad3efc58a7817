/*
 * Callback with one no-argument method, held by FloatWindowView as its click listener.
 */
package com.tx.liteav.trtc;

public interface ClickCallback {
    void onClick();
}
