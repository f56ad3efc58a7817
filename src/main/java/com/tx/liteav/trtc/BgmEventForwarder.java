/*
 * Turns background-music playback callbacks from TRTCCloud into JSON events sent through the
 * module's callback. Each handler builds a fresh object whose "type" key names the event and adds
 * the event's values. It delivers the object only if module.callback is non-null at that moment;
 * otherwise the object is dropped. A JSONException while building or sending is printed, and that
 * single event is lost.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloud;

public final class BgmEventForwarder implements TRTCCloud.BGMNotify {
    public final TrtcModule module;

    public BgmEventForwarder(TrtcModule module) {
        this.module = module;
    }

    /**
     * Example: progress 1500 of 60000 ms sends {type: onBGMProgress, progressMS: 1500, durationMS:
     * 60000}, with both values kept as raw longs.
     */
    @Override
    public final void onBGMProgress(long progressMS, long durationMS) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onBGMProgress");
            jsonObject.put("progressMS", progressMS);
            jsonObject.put("durationMS", durationMS);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The error code goes under the key "code", as it does in onBGMComplete.
     */
    @Override
    public final void onBGMStart(int errCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onBGMStart");
            jsonObject.put("code", errCode);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBGMComplete(int errCode) {        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onBGMComplete");
            jsonObject.put("code", errCode);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

};
