/*
 * Forwards TRTC room, media, network and recording events to script. Each listener call becomes a
 * JSON object with a type key and the event's fields, renamed to script keys, and is passed to the
 * callback held on the NativeTRTCCloud given at construction. invokeAndKeepAlive keeps that
 * callback usable for every later event. Only fastjson's JSONException is caught and printed. Any
 * other runtime exception from building or sending an event propagates back to the SDK's caller.
 * Listener methods not overridden here keep TRTCCloudListener's own behavior.
 */
package com.tx.liteav.trtc;

import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;

public final class TRTCEventBridge extends TRTCCloudListener {
    /**
     * Its callback field is read again at every event rather than copied, so replacing it
     * redirects later events, and events are dropped while it is null.
     */
    public final NativeTRTCCloud cloud;

    public TRTCEventBridge(NativeTRTCCloud cloud) {
        super();
        this.cloud = cloud;
    }

    /**
     * The new route goes under route and the previous one under fromRoute, so script can see the
     * transition in one event.
     */
    @Override
    public final void onAudioRouteChanged(int newRoute, int oldRoute) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onAudioRouteChanged");
            root.put("route", newRoute);
            root.put("fromRoute", oldRoute);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Readiness events like this one, and onMicDidReady, carry only their type key.
     */
    @Override
    public final void onCameraDidReady() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onCameraDidReady");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a cross-room connection attempt with the other room's userId, errCode under code and
     * errMsg under message.
     */
    @Override
    public final void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onConnectOtherRoom");
            root.put("userId", userId);
            root.put("code", errCode);
            root.put("message", errMsg);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onConnectionLost, onTryToReconnect and onConnectionRecovery each send a type-only object, so
     * script can tell them apart only by type.
     */
    @Override
    public final void onConnectionLost() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onConnectionLost");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onConnectionRecovery() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onConnectionRecovery");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onConnectOtherRoom, no userId is sent, only code and message.
     */
    @Override
    public final void onDisConnectOtherRoom(int errCode, String errMsg) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onDisConnectOtherRoom");
            root.put("code", errCode);
            root.put("message", errMsg);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The long result is placed under code as-is, with no branching on its sign or size, so script
     * must decide from the value itself whether entry worked.
     */
    @Override
    public final void onEnterRoom(long result) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onEnterRoom");
            root.put("code", result);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type here is error rather than onError, so script listeners must match that exact
     * string. The extraInfo bundle is not forwarded.
     */
    @Override
    public final void onError(int errCode, String errMsg, Bundle extraInfo) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "error");
            root.put("code", errCode);
            root.put("message", errMsg);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit reason is sent under code, the same key other events use for error codes.
     */
    @Override
    public final void onExitRoom(int reason) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onExitRoom");
            root.put("code", reason);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFirstAudioFrame(String userId) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onFirstAudioFrame");
            root.put("userId", userId);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * streamType, width and height are passed as the SDK gives them; for example, a 1280x720 first
     * frame sends width 1280 and height 720.
     */
    @Override
    public final void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onFirstVideoFrame");
            root.put("userId", userId);
            root.put("streamType", streamType);
            root.put("width", width);
            root.put("height", height);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The storagePath key is added only when the SDK passes a non-null path, so script must handle
     * its absence on this and the next two recording events.
     */
    @Override
    public final void onLocalRecordBegin(int errCode, String storagePath) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onLocalRecordBegin");
            root.put("code", errCode);
            if (storagePath != null) {
                root.put("storagePath", storagePath);
            }
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as onLocalRecordBegin: errCode under code, and storagePath only when present.
     */
    @Override
    public final void onLocalRecordComplete(int errCode, String storagePath) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onLocalRecordComplete");
            root.put("code", errCode);
            if (storagePath != null) {
                root.put("storagePath", storagePath);
            }
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * duration is sent as the SDK's long value with no unit conversion, and in place of the code
     * key used by the begin and complete events.
     */
    @Override
    public final void onLocalRecording(long duration, String storagePath) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onLocalRecording");
            root.put("duration", duration);
            if (storagePath != null) {
                root.put("storagePath", storagePath);
            }
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onMicDidReady() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onMicDidReady");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The error code goes under errCode here, not code as in most events, and cmdID and missed are
     * sent as received.
     */
    @Override
    public final void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onMissCustomCmdMsg");
            root.put("userId", userId);
            root.put("cmdID", cmdID);
            root.put("errCode", errCode);
            root.put("missed", missed);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When trtcQuality is null, the object has no top-level userId or quality keys but still
     * carries remoteQuality and type.
     */
    @Override
    public final void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        JSONObject root = new JSONObject();
        try {
            if (trtcQuality != null) {
                if (trtcQuality.userId != null) {
                    root.put("userId", trtcQuality.userId);
                }
                root.put("quality", trtcQuality.quality);
            }
            ArrayList<JSONObject> remoteList = new ArrayList<>();
            // remoteQuality must not be null. A null list throws NullPointerException, which this
            // catch does not handle. An empty list gives an empty remoteQuality array. Entries
            // with a null userId leave the key out instead of storing null.
            for (TRTCCloudDef.TRTCQuality quality : remoteQuality) {
                JSONObject obj = new JSONObject();
                if (quality.userId != null) {
                    obj.put("userId", quality.userId);
                }
                obj.put("quality", quality.quality);
                remoteList.add(obj);
            }
            root.put("remoteQuality", remoteList);
            root.put("type", "onNetworkQuality");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bytes become a String with the platform default charset, which is UTF-8 on Android. A
     * null byte array throws NullPointerException, which the JSONException catch does not cover.
     */
    @Override
    public final void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] bytes) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onRecvCustomCmdMsg");
            root.put("userId", userId);
            root.put("cmdID", cmdID);
            root.put("seq", seq);
            root.put("message", new String(bytes));
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same conversion as onRecvCustomCmdMsg: data becomes a default-charset String under message,
     * and the same null rule applies.
     */
    @Override
    public final void onRecvSEIMsg(String userId, byte[] data) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onRecvSEIMsg");
            root.put("userId", userId);
            root.put("message", new String(data));
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the userId. onUserEnter below builds the same shape under its own type.
     */
    @Override
    public final void onRemoteUserEnterRoom(String userId) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onRemoteUserEnterRoom");
            root.put("userId", userId);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The leave reason goes under code, as in onUserExit and onExitRoom.
     */
    @Override
    public final void onRemoteUserLeaveRoom(String userId, int reason) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onRemoteUserLeaveRoom");
            root.put("userId", userId);
            root.put("code", reason);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause, resume and start of screen capture each send a type-only object.
     */
    @Override
    public final void onScreenCapturePaused() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onScreenCapturePaused");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onScreenCaptureResumed() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onScreenCaptureResumed");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onScreenCaptureStarted() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onScreenCaptureStarted");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stop reason goes under reason, not under code as it does in onExitRoom.
     */
    @Override
    public final void onScreenCaptureStopped(int reason) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onScreenCaptureStopped");
            root.put("reason", reason);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A type-only event. The video counterpart below adds streamType.
     */
    @Override
    public final void onSendFirstLocalAudioFrame() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onSendFirstLocalAudioFrame");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSendFirstLocalVideoFrame(int streamType) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onSendFirstLocalVideoFrame");
            root.put("streamType", streamType);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys here are status and errMsg, unlike the code and message used by onSwitchRole and
     * most other events, so script handlers must read them by these names.
     */
    @Override
    public final void onSetMixTranscodingConfig(int errCode, String errMsg) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onSetMixTranscodingConfig");
            root.put("status", errCode);
            root.put("errMsg", errMsg);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The role switch result is sent as code and message.
     */
    @Override
    public final void onSwitchRole(int errCode, String errMsg) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onSwitchRole");
            root.put("code", errCode);
            root.put("message", errMsg);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTryToReconnect() {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onTryToReconnect");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * available is sent as a JSON boolean. onUserSubStreamAvailable and onUserVideoAvailable use
     * the same shape.
     */
    @Override
    public final void onUserAudioAvailable(String userId, boolean available) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onUserAudioAvailable");
            root.put("userId", userId);
            root.put("available", available);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUserEnter(String userId) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onUserEnter");
            root.put("userId", userId);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit reason goes under code next to userId.
     */
    @Override
    public final void onUserExit(String userId, int reason) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onUserExit");
            root.put("userId", userId);
            root.put("code", reason);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUserSubStreamAvailable(String userId, boolean available) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onUserSubStreamAvailable");
            root.put("userId", userId);
            root.put("available", available);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUserVideoAvailable(String userId, boolean available) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onUserVideoAvailable");
            root.put("userId", userId);
            root.put("available", available);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the list rule of onNetworkQuality. A null userVolumes throws NullPointerException
     * outside the catch, and an empty list gives an empty userVolumes array. For example, two
     * entries give two objects, each with volume and a userId when it is non-null, plus
     * totalVolume.
     */
    @Override
    public final void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        JSONObject root = new JSONObject();
        try {

            ArrayList<JSONObject> volumeList = new ArrayList<>();
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                JSONObject obj = new JSONObject();
                if (info.userId != null) {
                    obj.put("userId", info.userId);
                }
                obj.put("volume", info.volume);
                volumeList.add(obj);
            }
            root.put("userVolumes", volumeList);
            root.put("totalVolume", totalVolume);
            root.put("type", "onUserVoiceVolume");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Warnings use type onWarning with code and message, and extraInfo is dropped as in onError.
     */
    @Override
    public final void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onWarning");
            root.put("code", warningCode);
            root.put("message", warningMsg);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
