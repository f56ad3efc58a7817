/*
 * Reports background music playback to a single JS callback that is kept alive across calls.
 * Progress, start and completion each become a JSON object with a type field. The id argument
 * passed by the audio effect manager is not put into any of these objects. Nothing is sent when
 * the callback is null.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;

public final class MusicPlayListener implements TXAudioEffectManager.TXMusicPlayObserver {

    public final JSCallback callback;

    public MusicPlayListener(JSCallback callback) {
        this.callback = callback;
    }

    //播放进度
    @Override
    public void onPlayProgress(int id, long curPtsMS,long durationMS) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "onProgress");
            // Both times are in milliseconds as received, e.g. 30000 against 180000 is one sixth
            // of the track.
            obj.put("progressMS", curPtsMS);
            obj.put("durationMS", durationMS);
            if (this.callback != null) {
                this.callback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //播放开始
    @Override
    public void onStart(int id, int code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "onStart");
            // The start result code goes out unchanged under code.
            obj.put("code", code);
            if (this.callback != null) {
                this.callback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //播放结束
    @Override
    public void onComplete(int id, int errCode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "onComplete");
            // errCode is sent under the key code, the same key onStart uses.
            obj.put("code", errCode);
            if (this.callback != null) {
                this.callback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
