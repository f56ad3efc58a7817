/*
 * Relays music playback events from TXAudioEffectManager to one script callback as JSON objects
 * whose type key is onStart, onProgress or onComplete. No payload includes the music id argument.
 * When the callback is null, each object is built and then dropped.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;

public final class MusicPlayObserverBridge implements TXAudioEffectManager.TXMusicPlayObserver {
    public final JSCallback callback;

    public MusicPlayObserverBridge(JSCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(int id, int errCode) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onComplete");
            root.put("code", errCode);
            if (callback != null) {
                // invokeAndKeepAlive keeps the callback registered, so the same callback receives
                // the start, every progress tick and the completion.
                callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPlayProgress(int id, long progressMS, long durationMS) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onProgress");
            // Both values are passed through in milliseconds with no percentage computed, so 15000
            // of 180000 arrives as progressMS 15000 and durationMS 180000.
            root.put("progressMS", progressMS);
            root.put("durationMS", durationMS);
            if (callback != null) {
                callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStart(int id, int errCode) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onStart");
            root.put("code", errCode);
            if (callback != null) {
                callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
