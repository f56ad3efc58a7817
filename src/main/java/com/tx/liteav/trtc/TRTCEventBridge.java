package com.tx.liteav.trtc;

import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;

/**
 * Turns each TRTCCloudListener callback into a JSON object and sends it to cloud.callback. Every
 * payload has a "type" key naming the event. invokeAndKeepAlive keeps the JS callback registered
 * for later events. Only JSONException is caught. Anything else thrown here, including by the
 * callback itself, goes back to the SDK thread that called the listener.
 */
public final class TRTCEventBridge extends TRTCCloudListener {
    public final NativeTRTCCloud cloud;

    public TRTCEventBridge(NativeTRTCCloud cloud) {
        super();
        this.cloud = cloud;
    }

    @Override
    public final void onAudioRouteChanged(int i, int i1) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onAudioRouteChanged");
            // route and fromRoute are the SDK's raw int codes. They are not mapped to names.
            root.put("route", i);
            root.put("fromRoute", i1);
            // The callback is read fresh on every event. Events that arrive before it is set, or
            // after it is cleared, are dropped, not queued. Every handler below follows the same
            // rule.
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public final void onConnectOtherRoom(String s, int i, String s1) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onConnectOtherRoom");
            root.put("userId", s);
            root.put("code", i);
            root.put("message", s1);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public final void onDisConnectOtherRoom(int i, String s) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onDisConnectOtherRoom");
            root.put("code", i);
            root.put("message", s);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onEnterRoom(long l) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onEnterRoom");
            // The code stays a long and is forwarded unchanged, so the JS side gets the full
            // value.
            root.put("code", l);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(int errCode, String errMsg, Bundle extraInfo) {
        JSONObject root = new JSONObject();
        try {
            // The type here is "error", not "onError" like the other event names. JS listeners
            // must match this exact string. extraInfo is not forwarded.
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

    @Override
    public final void onExitRoom(int i) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onExitRoom");
            root.put("code", i);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFirstAudioFrame(String s) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onFirstAudioFrame");
            root.put("userId", s);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFirstVideoFrame(String s, int i, int i1, int i2) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onFirstVideoFrame");
            root.put("userId", s);
            root.put("streamType", i);
            root.put("width", i1);
            root.put("height", i2);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onLocalRecordBegin(int errCode, String storagePath) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onLocalRecordBegin");
            root.put("code", errCode);
            // The storagePath key is left out when the path is null. Listeners must treat a
            // missing key as "no path". The two recording events below follow the same rule.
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

    @Override
    public final void onLocalRecording(long duration, String storagePath) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onLocalRecording");
            // duration is forwarded as a long without any unit conversion.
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

    @Override
    public final void onMissCustomCmdMsg(String s, int i, int i1, int i2) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onMissCustomCmdMsg");
            root.put("userId", s);
            // The three ints go out under separate keys: cmdID, errCode and missed.
            root.put("cmdID", i);
            root.put("errCode", i1);
            root.put("missed", i2);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        JSONObject root = new JSONObject();
        try {
            // If trtcQuality is null, the top-level userId and quality keys are both absent. A
            // null userId drops only that one key.
            if (trtcQuality != null) {
                if (trtcQuality.userId != null) {
                    root.put("userId", trtcQuality.userId);
                }
                root.put("quality", trtcQuality.quality);
            }
            ArrayList<JSONObject> r = new ArrayList<>();
            // arrayList must not be null. A null list throws NullPointerException, which this
            // catch does not handle. An empty list gives an empty remoteQuality array. Entries
            // with a null userId leave the key out instead of storing null.
            for (TRTCCloudDef.TRTCQuality quality : arrayList) {
                JSONObject obj = new JSONObject();
                if (quality.userId != null) {
                    obj.put("userId", quality.userId);
                }
                obj.put("quality", quality.quality);
                r.add(obj);
            }
            root.put("remoteQuality", r);
            root.put("type", "onNetworkQuality");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRecvCustomCmdMsg(String s, int i, int i1, byte[] bytes) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onRecvCustomCmdMsg");
            root.put("userId", s);
            root.put("cmdID", i);
            root.put("seq", i1);
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            // Invalid sequences become replacement characters, so binary payloads do not
            // round-trip. A null array throws NullPointerException outside the catch.
            root.put("message", new String(bytes));
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRecvSEIMsg(String userId, byte[] data) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onRecvSEIMsg");
            root.put("userId", userId);
            // The SEI data is decoded the same way as custom messages: default charset, and a null
            // array is not caught.
            root.put("message", new String(data));
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public final void onRemoteUserLeaveRoom(String userId, int reason) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onRemoteUserLeaveRoom");
            root.put("userId", userId);
            // The leave reason goes under "code", the same key that result codes use elsewhere.
            root.put("code", reason);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public final void onScreenCaptureStopped(int reason) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onScreenCaptureStopped");
            // This reason goes under "reason", unlike onRemoteUserLeaveRoom, which uses "code".
            // Listeners must read the right key for each event.
            root.put("reason", reason);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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
    public final void onSendFirstLocalVideoFrame(int i) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onSendFirstLocalVideoFrame");
            root.put("streamType", i);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSetMixTranscodingConfig(int i, String s) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onSetMixTranscodingConfig");
            // This event uses "status" and "errMsg" instead of the usual "code" and "message"
            // keys.
            root.put("status", i);
            root.put("errMsg", s);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSwitchRole(int i, String s) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onSwitchRole");
            root.put("code", i);
            root.put("message", s);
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
    public final void onUserEnter(String s) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onUserEnter");
            root.put("userId", s);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUserExit(String s, int i) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onUserExit");
            root.put("userId", s);
            root.put("code", i);
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUserSubStreamAvailable(String s, boolean b) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", "onUserSubStreamAvailable");
            root.put("userId", s);
            root.put("available", b);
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

    @Override
    public final void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int i) {
        JSONObject root = new JSONObject();
        try {

            ArrayList<JSONObject> r = new ArrayList<>();
            // Same precondition as onNetworkQuality: a null list throws outside the catch, and
            // entries with a null userId leave that key out.
            for (TRTCCloudDef.TRTCVolumeInfo info : arrayList) {
                JSONObject obj = new JSONObject();
                if (info.userId != null) {
                    obj.put("userId", info.userId);
                }
                obj.put("volume", info.volume);
                r.add(obj);
            }
            root.put("userVolumes", r);
            // The int argument is sent as totalVolume next to the per-user list.
            root.put("totalVolume", i);
            root.put("type", "onUserVoiceVolume");
            if (cloud.callback != null) {
                cloud.callback.invokeAndKeepAlive(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        JSONObject root = new JSONObject();
        try {
            // The type is "onWarning", unlike onError's "error". extraInfo is not forwarded.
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
