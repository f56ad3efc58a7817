/*
 * Turns live player events into JSON objects and passes each one to the player's playCallback,
 * which is kept alive so every event reaches the same JS handler. Each object names its event in a
 * type field. Events that carry a Bundle copy its entries into extraInfo one key at a time, so a
 * key that fails to convert is skipped without dropping the event. Nothing is sent while
 * playCallback is null, and the snapshot and video frame events produce no output at all.
 */
package com.tx.liteav.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;

/**
 * LVB播放监听
 */
public final class LivePlayerObserver extends V2TXLivePlayerObserver {

    /**
     * The callback is read from this player at send time, so a callback set or cleared on the
     * player after construction affects later events.
     */
    public final NativeLivePlayer player;

    public LivePlayerObserver(NativeLivePlayer player) {
        this.player = player;
    }

    @Override
    public void onError(V2TXLivePlayer player, final int code, final String msg, final Bundle extraInfo) {

        // Error events send code, extraInfo and, only when present, msg; a null msg leaves the key
        // out rather than sending a null value.
        JSONObject obj = new JSONObject();
        JSONObject extraObj = new JSONObject();
        try {
            for (String key : extraInfo.keySet()) {
                try {
                    // Values go in as the raw objects held by the Bundle, not converted to
                    // strings.
                    extraObj.put(key, extraInfo.get(key));
                } catch (JSONException ignored) {

                }
            }
            obj.put("extraInfo", extraObj);
            obj.put("code", code);
            obj.put("type", "onError");
            if (msg != null) {
                obj.put("msg", msg);
            }
            // The check runs on every event, so events that arrive before a callback is assigned
            // are lost rather than queued.
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            // A JSONException while building the object only prints its stack trace, and nothing
            // is sent for that event.
            e.printStackTrace();
        }
    }

    @Override
    public void onWarning(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
        // Builds the same fields as onError, with type onWarning.
        JSONObject obj = new JSONObject();
        JSONObject extraObj = new JSONObject();
        try {
            for (String key : extraInfo.keySet()) {
                try {
                    extraObj.put(key, extraInfo.get(key));
                } catch (JSONException ignored) {

                }
            }
            obj.put("extraInfo", extraObj);
            obj.put("code", code);
            if (msg != null) {
                obj.put("msg", msg);
            }
            obj.put("type", "onWarning");
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle bundle) {
        JSONObject obj = new JSONObject();
        JSONObject extraObj = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                try {
                    extraObj.put(key, bundle.get(key));
                } catch (JSONException ignored) {

                }
            }
            obj.put("extraInfo", extraObj);
            // firstPlay is passed through exactly as the SDK gives it; playing events carry no
            // code or msg.
            obj.put("firstPlay", firstPlay);
            obj.put("type", "onVideoPlaying");
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoLoading(V2TXLivePlayer player, Bundle bundle) {
        JSONObject obj = new JSONObject();
        JSONObject extraObj = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                try {
                    extraObj.put(key, bundle.get(key));
                } catch (JSONException ignored) {

                }
            }
            // Loading events carry only extraInfo and type.
            obj.put("extraInfo", extraObj);
            obj.put("type", "onVideoLoading");
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle bundle) {
        // The audio playing and loading handlers build the same objects as their video
        // counterparts, differing only in type.
        JSONObject obj = new JSONObject();
        JSONObject extraObj = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                try {
                    extraObj.put(key, bundle.get(key));
                } catch (JSONException ignored) {

                }
            }
            obj.put("extraInfo", extraObj);
            obj.put("firstPlay", firstPlay);
            obj.put("type", "onAudioPlaying");
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioLoading(V2TXLivePlayer player, Bundle bundle) {
        JSONObject obj = new JSONObject();
        JSONObject extraObj = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                try {
                    extraObj.put(key, bundle.get(key));
                } catch (JSONException ignored) {

                }
            }
            obj.put("extraInfo", extraObj);
            obj.put("type", "onAudioLoading");
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, so no snapshot result from this player reaches JS through this observer.
     */
    @Override
    public void onSnapshotComplete(V2TXLivePlayer player, Bitmap bitmap) {

    }

    /**
     * Left empty; video frames are not forwarded to JS.
     */
    @Override
    public void onRenderVideoFrame(V2TXLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame videoFrame) {

    }

    @Override
    public void onStatisticsUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayerStatistics statistics) {
        JSONObject obj = new JSONObject();
        try {
            // The SDK statistics object is put in directly under one key instead of having its
            // fields copied into separate keys.
            obj.put("statistics", statistics);
            obj.put("type", "onStatisticsUpdate");
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayoutVolumeUpdate(V2TXLivePlayer player, int volume) {

        JSONObject obj = new JSONObject();
        try {
            // The volume is forwarded as received, with no scaling.
            obj.put("volume", volume);
            obj.put("type", "onPlayoutVolumeUpdate");
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveSeiMessage(V2TXLivePlayer player, int payloadType, byte[] data) {
        JSONObject obj = new JSONObject();
        try {
            if (data != null) {
                // The SEI payload bytes are decoded with the platform default charset. A null
                // payload omits data but still sends payloadType and type.
                obj.put("data", new String(data));
            }
            obj.put("payloadType", payloadType);
            obj.put("type", "onReceiveSeiMessage");
            if (this.player.playCallback != null) {
                this.player.playCallback.invokeAndKeepAlive(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
