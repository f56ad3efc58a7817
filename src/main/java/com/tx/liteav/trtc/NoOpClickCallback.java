/*
 * ClickCallback whose onClick has an empty body, so a click triggers nothing.
 */
package com.tx.liteav.trtc;

public final class NoOpClickCallback implements ClickCallback {

    public final void onClick() {
    }
}
