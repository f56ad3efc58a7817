/*
 * Holds a live player and a JS callback together as one immutable value; both fields are final and
 * set only in the constructor.
 */
package com.tx.liteav.trtc;

import com.taobao.weex.bridge.JSCallback;

public final class PlayerCallbackPair {
    public final JSCallback callback;
    public final NativeLivePlayer player;

    /**
     * 构造器
     *
     * @param player   NativeLivePlayer
     * @param callback JSCallback
     */
    public PlayerCallbackPair(NativeLivePlayer player, JSCallback callback) {
        this.player = player;
        this.callback = callback;
    }
}
