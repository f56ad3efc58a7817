/*
 * Relays TRTCCloud room, media, network and recording events to the script side as JSON objects.
 * Every handler starts a new object and sets "type" to an event name, which is the method's own
 * name except for onError, which sends "error". It then copies the arguments under fixed keys and
 * reads module.callback at the moment of the event. Delivery uses invokeAndKeepAlive, so the same
 * callback can be invoked for every event. When that field is null the object is discarded, and a
 * JSONException in a handler is printed and ends only that one event.
 */
package com.tx.liteav.trtc;

import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;

public final class TrtcEventForwarder extends TRTCCloudListener {

    /**
     * The field is final and only its callback member is read, afresh on every event. Changing
     * that member on the module therefore redirects or mutes all later events.
     */
    public final TrtcModule module;

    public TrtcEventForwarder(TrtcModule module) {
        this.module = module;
    }

    /**
     * Sent as type "error" rather than "onError". errorCode and errorMsg map to "code" and
     * "message", and extraInfo is not forwarded.
     */
    @Override
    public final void onError(int errorCode, String errorMsg, Bundle extraInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "error");
            jsonObject.put("code", errorCode);
            jsonObject.put("message", errorMsg);
            // The null check comes after the object is built, so the work of building it is done
            // even when nobody is listening.
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the error event but typed "onWarning", and the Bundle is again dropped.
     */
    @Override
    public final void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onWarning");
            jsonObject.put("code", warningCode);
            jsonObject.put("message", warningMsg);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The long result is passed through under "code" with no interpretation, so a script sees
     * whatever number TRTC reported.
     */
    @Override
    public final void onEnterRoom(long result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onEnterRoom");
            jsonObject.put("code", result);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * reason is sent under "code", the same key other events use for error codes.
     */
    @Override
    public final void onExitRoom(int reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onExitRoom");
            jsonObject.put("code", reason);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * errCode and errMsg become "code" and "message", as in onError.
     */
    @Override
    public final void onSwitchRole(int errCode, String errMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onSwitchRole");
            jsonObject.put("code", errCode);
            jsonObject.put("message", errMsg);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the peer's userId alongside "code" and "message".
     */
    @Override
    public final void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onConnectOtherRoom");
            jsonObject.put("userId", userId);
            jsonObject.put("code", errCode);
            jsonObject.put("message", errMsg);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the connect event there is no userId here, only "code" and "message".
     */
    @Override
    public final void onDisConnectOtherRoom(int errCode, String errMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onDisConnectOtherRoom");
            jsonObject.put("code", errCode);
            jsonObject.put("message", errMsg);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one object per volume entry in list order. A null userId is left out, so that entry
     * holds only "volume". Example: entries (a, 30) and (null, 50) with a total of 60 send
     * userVolumes [{userId: a, volume: 30}, {volume: 50}] and totalVolume 60.
     */
    @Override
    public final void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        JSONObject jsonObject = new JSONObject();
        try {
            ArrayList<JSONObject> jsonDataList = new ArrayList<>();
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                JSONObject data = new JSONObject();
                // Skipping the put for a null value keeps the key absent rather than present with
                // a null value.
                if (info.userId != null) {
                    data.put("userId", info.userId);
                }
                data.put("volume", info.volume);
                jsonDataList.add(data);
            }
            // The Java list of objects is stored directly as the array value, and an empty input
            // list yields an empty array.
            jsonObject.put("userVolumes", jsonDataList);
            jsonObject.put("totalVolume", totalVolume);
            jsonObject.put("type", "onUserVoiceVolume");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A bare notification whose object holds only "type".
     */
    @Override
    public final void onTryToReconnect() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onTryToReconnect");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like onTryToReconnect, the object holds only its type.
     */
    @Override
    public final void onConnectionLost() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onConnectionLost");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object holds only its type, with no cause or timing attached.
     */
    @Override
    public final void onConnectionRecovery() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onConnectionRecovery");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * storagePath is included only when non-null, so a script must treat it as optional. The error
     * code goes under "code".
     */
    @Override
    public final void onLocalRecordBegin(int errCode, String storagePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onLocalRecordBegin");
            jsonObject.put("code", errCode);
            if (storagePath != null) {
                jsonObject.put("storagePath", storagePath);
            }
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * duration is forwarded as the raw long under "duration", and storagePath is optional as in
     * onLocalRecordBegin.
     */
    @Override
    public final void onLocalRecording(long duration, String storagePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onLocalRecording");
            jsonObject.put("duration", duration);
            if (storagePath != null) {
                jsonObject.put("storagePath", storagePath);
            }
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same keys as onLocalRecordBegin: "code" plus an optional "storagePath".
     */
    @Override
    public final void onLocalRecordComplete(int errCode, String storagePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onLocalRecordComplete");
            jsonObject.put("code", errCode);
            if (storagePath != null) {
                jsonObject.put("storagePath", storagePath);
            }
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * userId is put directly, without the null check used in the volume and quality lists.
     */
    @Override
    public final void onRemoteUserEnterRoom(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onRemoteUserEnterRoom");
            jsonObject.put("userId", userId);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The leave reason is sent under "code".
     */
    @Override
    public final void onRemoteUserLeaveRoom(String userId, int reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onRemoteUserLeaveRoom");
            jsonObject.put("userId", userId);
            jsonObject.put("code", reason);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * available is sent as a JSON boolean next to userId.
     */
    @Override
    public final void onUserAudioAvailable(String userId, boolean available) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onUserAudioAvailable");
            jsonObject.put("userId", userId);
            jsonObject.put("available", available);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as onUserAudioAvailable: userId plus a boolean "available".
     */
    @Override
    public final void onUserVideoAvailable(String userId, boolean available) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onUserVideoAvailable");
            jsonObject.put("userId", userId);
            jsonObject.put("available", available);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same userId and boolean "available" shape, emitted under its own type for the sub stream.
     */
    @Override
    public final void onUserSubStreamAvailable(String userId, boolean available) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onUserSubStreamAvailable");
            jsonObject.put("userId", userId);
            jsonObject.put("available", available);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All four values are forwarded unchanged, and streamType stays the numeric constant rather
     * than a name.
     */
    @Override
    public final void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onFirstVideoFrame");
            jsonObject.put("userId", userId);
            jsonObject.put("streamType", streamType);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the stream type is carried, with no userId.
     */
    @Override
    public final void onSendFirstLocalVideoFrame(int streamType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onSendFirstLocalVideoFrame");
            jsonObject.put("streamType", streamType);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries userId only; no stream type is sent for audio.
     */
    @Override
    public final void onFirstAudioFrame(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onFirstAudioFrame");
            jsonObject.put("userId", userId);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object holds only its type.
     */
    @Override
    public final void onSendFirstLocalAudioFrame() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onSendFirstLocalAudioFrame");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emitted under its own type, separate from onRemoteUserEnterRoom, with only userId attached.
     */
    @Override
    public final void onUserEnter(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onUserEnter");
            jsonObject.put("userId", userId);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same keys as onRemoteUserLeaveRoom: userId, with the reason under "code".
     */
    @Override
    public final void onUserExit(String userId, int reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onUserExit");
            jsonObject.put("userId", userId);
            jsonObject.put("code", reason);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The four screen-capture events follow one pattern, and only the stop event carries a value.
     */
    @Override
    public final void onScreenCaptureStarted() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onScreenCaptureStarted");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object holds only its type.
     */
    @Override
    public final void onScreenCapturePaused() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onScreenCapturePaused");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object holds only its type.
     */
    @Override
    public final void onScreenCaptureResumed() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onScreenCaptureResumed");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * reason goes under "reason" here, not under "code" as in onExitRoom, so scripts must read a
     * different key.
     */
    @Override
    public final void onScreenCaptureStopped(int reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onScreenCaptureStopped");
            jsonObject.put("reason", reason);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key names differ from the other events here: errCode becomes "status" and errMsg becomes
     * "errMsg".
     */
    @Override
    public final void onSetMixTranscodingConfig(int errCode, String errMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onSetMixTranscodingConfig");
            jsonObject.put("status", errCode);
            jsonObject.put("errMsg", errMsg);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards all four values, with errCode under "errCode" rather than "code", and missed passed
     * through as given.
     */
    @Override
    public final void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onMissCustomCmdMsg");
            jsonObject.put("userId", userId);
            jsonObject.put("cmdID", cmdID);
            jsonObject.put("errCode", errCode);
            jsonObject.put("missed", missed);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * msg is turned into text with new String, which decodes using the platform default charset
     * (UTF-8 on Android). cmdID and seq pass through unchanged.
     */
    @Override
    public final void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onRecvCustomCmdMsg");
            jsonObject.put("userId", userId);
            jsonObject.put("cmdID", cmdID);
            jsonObject.put("seq", seq);
            jsonObject.put("message", new String(msg));
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object holds only its type.
     */
    @Override
    public final void onCameraDidReady() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onCameraDidReady");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object holds only its type.
     */
    @Override
    public final void onMicDidReady() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onMicDidReady");
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * newRoute goes under "route" and oldRoute under "fromRoute", and both stay numeric route
     * constants.
     */
    @Override
    public final void onAudioRouteChanged(int newRoute, int oldRoute) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onAudioRouteChanged");
            jsonObject.put("route", newRoute);
            jsonObject.put("fromRoute", oldRoute);
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SEI payload is decoded to a String with the default charset, as in onRecvCustomCmdMsg,
     * and sent under "message".
     */
    @Override
    public final void onRecvSEIMsg(String userId, byte[] message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onRecvSEIMsg");
            jsonObject.put("userId", userId);
            jsonObject.put("message", new String(message));
            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When non-null, the local quality is flattened into the top level as userId (if set) and
     * quality, while each remote entry becomes an object in "remoteQuality". Example: local
     * quality 1 with a null userId and one remote entry (b, 3) send {quality: 1, remoteQuality:
     * [{userId: b, quality: 3}], type: onNetworkQuality}.
     */
    @Override
    public final void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> list) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null local quality omits both top-level keys, leaving only remoteQuality and type.
            if (trtcQuality != null) {
                if (trtcQuality.userId != null) {
                    jsonObject.put("userId", trtcQuality.userId);
                }
                jsonObject.put("quality", trtcQuality.quality);
            }

            ArrayList<JSONObject> remoteArrayList = new ArrayList<>();
            // An empty list still produces an empty remoteQuality array.
            for (TRTCCloudDef.TRTCQuality it : list) {
                JSONObject obj = new JSONObject();
                if (it.userId != null) {
                    obj.put("userId", it.userId);
                }
                obj.put("quality", it.quality);
                remoteArrayList.add(obj);
            }
            jsonObject.put("remoteQuality", remoteArrayList);
            jsonObject.put("type", "onNetworkQuality");

            if(this.module.callback != null ){
                this.module.callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


};
