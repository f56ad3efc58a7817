/*
 * Weex module exposing a V2TXLivePlayer to JavaScript. initLivePlayer creates the player, stopping
 * any earlier one. The remaining methods forward to it and answer through the JS callback with a
 * JSON object built from a code and a type entry. Methods that use the player do nothing and
 * invoke no callback while livePlayer is null. Each parameter is read from the JSON argument, with
 * a default when its key is absent. setObserver keeps a JS observer and attaches a
 * LivePlayerObserver. destroy stops playback. generateTRTCPlayUrl runs synchronously off the UI
 * thread and returns a URL string.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import usersig.SignatureUtil;

public class NativeLivePlayer extends WXSDKEngine.DestroyableModule {
    /**
     * JS observer set by setObserver and cleared by removeObserver. The module itself is handed to
     * each LivePlayerObserver it creates.
     */
    JSCallback playCallback;
    /**
     * Null until initLivePlayer runs. Replaced, not reused, on every later initLivePlayer call.
     */
    V2TXLivePlayer livePlayer;
    /**
     * enable defaults to true and payloadType to 0 when absent. The SDK return value is reported
     * under the key code.
     */
    @JSMethod(uiThread = true)
    public void enableReceiveSeiMessage(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            boolean isEnabled = true;
            if (param.containsKey("enable")) {
                isEnabled = param.getBoolean("enable").booleanValue();
            }
            int payloadType = 0;
            if (param.containsKey("payloadType")) {
                payloadType = param.getIntValue("payloadType");
            }
            int result = livePlayer.enableReceiveSeiMessage(isEnabled, payloadType);
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "enableReceiveSeiMessage");
                callback.invoke(data);
            }
        }
    }

    /**
     * The evaluation key supplies the interval. It defaults to 0 when missing.
     */
    @JSMethod(uiThread = true)
    public void enableVolumeEvaluation(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            int interval = 0;
            if (param.containsKey("evaluation")) {
                interval = param.getIntValue("evaluation");
            }
            int result = livePlayer.enableVolumeEvaluation(interval);
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "enableVolumeEvaluation");
                callback.invoke(data);
            }
        }
    }


    /**
     * Any existing player is stopped before its reference is overwritten. Otherwise the old
     * instance would keep playing with nothing left to stop it. The reply carries only the type.
     */
    @JSMethod(uiThread = true)
    public void initLivePlayer(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            livePlayer.stopPlay();
        }
        livePlayer = new V2TXLivePlayerImpl(mWXSDKInstance.getContext());
        if (callback != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "initLivePlayer", callback);
        }
    }

    /**
     * The SDK's isPlaying result is reported as an int under code.
     */
    @JSMethod(uiThread = true)
    public void isPlaying(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            int result = livePlayer.isPlaying();
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "isPlaying");
                callback.invoke(data);
            }
        }
    }

    /**
     * Forwards to pauseAudio and reports its return value.
     */
    @JSMethod(uiThread = true)
    public void pauseAudio(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            int result = livePlayer.pauseAudio();
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "pauseAudio");
                callback.invoke(data);
            }
        }
    }

    /**
     * Forwards to pauseVideo and reports its return value.
     */
    @JSMethod(uiThread = true)
    public void pauseVideo(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            int result = livePlayer.pauseVideo();
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "pauseVideo");
                callback.invoke(data);
            }
        }
    }

    /**
     * The first argument is ignored. Only playCallback is cleared; the LivePlayerObserver stays
     * registered on the player. The reply is sent even when no player exists.
     */
    @JSMethod(uiThread = true)
    public void removeObserver(JSCallback arg, JSCallback callback) {
        playCallback = null;
        if (callback != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "removeObserver", callback);
        }
    }

    /**
     * Forwards to resumeAudio and reports its return value.
     */
    @JSMethod(uiThread = true)
    public void resumeAudio(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            int result = livePlayer.resumeAudio();
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "resumeAudio");
                callback.invoke(data);
            }
        }
    }

    /**
     * Forwards to resumeVideo and reports its return value.
     */
    @JSMethod(uiThread = true)
    public void resumeVideo(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            int result = livePlayer.resumeVideo();
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "resumeVideo");
                callback.invoke(data);
            }
        }
    }

    /**
     * Both times default to 1 and are parsed before the player check, so a missing player still
     * silently skips the call.
     */
    @JSMethod(uiThread = true)
    public void setCacheParams(JSONObject param, JSCallback callback) {
        int minTime = 1;
        if (param.containsKey("minTime")) {
            minTime = param.getIntValue("minTime");
        }
        int maxTime = 1;
        if (param.containsKey("maxTime")) {
            maxTime = param.getIntValue("maxTime");
        }
        if (livePlayer != null) {
            int result = livePlayer.setCacheParams(minTime, maxTime);
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "setCacheParams");
                callback.invoke(data);
            }
        }
    }

    /**
     * The observer is stored even without a player, but then nothing is attached and no reply is
     * sent. initLivePlayer does not attach an observer, so setObserver must be called after it.
     * Each call registers a fresh LivePlayerObserver.
     */
    @JSMethod(uiThread = true)
    public void setObserver(JSCallback observer, JSCallback callback) {
        playCallback = observer;
        if (livePlayer != null) {
            livePlayer.setObserver(new LivePlayerObserver(this));
            if (callback != null) {
                JsonCallbackUtil.invokeCallbackWith("type", "setObserver", callback);
            }
        }
    }

    /**
     * A missing playoutVolume key sends volume 0.
     */
    @JSMethod(uiThread = true)
    public void setPlayoutVolume(JSONObject param, JSCallback callback) {
        int volume = 0;
        if (param.containsKey("playoutVolume")) {
            volume = param.getIntValue("playoutVolume");
        }
        if (livePlayer != null) {
            int result = livePlayer.setPlayoutVolume(volume);
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "setPlayoutVolume");
                callback.invoke(data);
            }
        }
    }

    /**
     * model 1 selects Fit. Model 0, a missing key or any other value, such as 2, keeps Fill.
     */
    @JSMethod(uiThread = true)
    public void setRenderFillMode(JSONObject param, JSCallback callback) {
        V2TXLiveDef.V2TXLiveFillMode mode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill;
        int type = 0;
        if (param.containsKey("model")) {
            type = param.getIntValue("model");
        }
        if (type != 0) {
            if (type == 1) {
                mode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit;
            }
        }
        if (livePlayer != null) {
            int result = livePlayer.setRenderFillMode(mode);
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "setRenderFillMode");
                callback.invoke(data);
            }
        }
    }

    /**
     * rotation 1, 2 and 3 map to 90, 180 and 270 degrees. Any other value, or a missing key, keeps
     * 0.
     */
    @JSMethod(uiThread = true)
    public void setRenderRotation(JSONObject param, JSCallback callback) {
        V2TXLiveDef.V2TXLiveRotation rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
        int type = 0;
        if (param.containsKey("rotation")) {
            type = param.getIntValue("rotation");
        }
        if (type != 0) {
            if (type == 1) {
                rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90;
            } else if (type == 2) {
                rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180;
            } else if (type == 3) {
                rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270;
            }
        }
        if (livePlayer != null) {
            int result = livePlayer.setRenderRotation(rotation);
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "setRenderRotation");
                callback.invoke(data);
            }
        }
    }

    /**
     * view holds the ref of a Weex component in this instance. The player is bound, and a reply
     * sent, only when that component's host view is a TXCloudVideoView. Otherwise no reply comes
     * from this method.
     */
    @JSMethod(uiThread = true)
    public void setRenderView(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            String componentId = "";
            if (param.containsKey("view")) {
                componentId = param.getString("view");
            }
            // Creates the shared ModuleHolder singleton if it does not exist yet.
            if (ModuleHolder.instance == null) {
                ModuleHolder.instance = new ModuleHolder();
            }
            WXSDKInstance instance = this.mWXSDKInstance;
            PlayerCallbackPair callbackPair = new PlayerCallbackPair(this, callback);
            WXComponent component = WXSDKManager.getInstance().getWXRenderManager()
                    .getWXComponent(instance.getInstanceId(), componentId);
            // A RenderViewObserver wrapping this module and the callback is set on the instance on
            // every call, even when the component is found at once.
            instance.setComponentObserver(new RenderViewObserver(callbackPair));
            if (component != null && component.getHostView() instanceof TXCloudVideoView) {
                TXCloudVideoView videoView = (TXCloudVideoView) component.getHostView();
                livePlayer.setRenderView(videoView);
                if (callback != null) {
                    JsonCallbackUtil.invokeCallbackWith("type", "setRenderView", callback);
                }
            }
        }
    }

    /**
     * Reports snapshot's immediate return value under code.
     */
    @JSMethod(uiThread = true)
    public void snapshot(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            int result = livePlayer.snapshot();
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "snapshot");
                callback.invoke(data);
            }
        }
    }

    /**
     * Stops playback but keeps the player, so startPlay can be called again.
     */
    @JSMethod(uiThread = true)
    public void stopPlay(JSONObject param, JSCallback callback) {
        if (livePlayer != null) {
            int result = livePlayer.stopPlay();
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "stopPlay");
                callback.invoke(data);
            }
        }
    }

    @JSMethod(uiThread = false)
    public String generateTRTCPlayUrl(JSONObject inputParams) {
        String streamId = "";
        if (inputParams.containsKey("streamId")) {
            streamId = inputParams.getString("streamId");
        }
        String userId = "";
        if (inputParams.containsKey("userId")) {
            userId = inputParams.getString("userId");
        }

        int sdkAppId = 0;
        if (inputParams.containsKey("sdkAppId")) {
            sdkAppId = inputParams.getIntValue("sdkAppId");
        }

        StringBuilder url = new StringBuilder();
        url.append("trtc://cloud.tencent.com/play/").append(streamId).append("?sdkappid=").append(sdkAppId).append("&userid=").append(userId).append("&usersig=").append(SignatureUtil.generateUserSig(userId));
        return url.toString();
    }

    /**
     * Stops playback when Weex destroys the module. The player reference is kept.
     */
    @Override
    public void destroy() {
        if (livePlayer != null) {
            livePlayer.stopPlay();
        }
    }

    /**
     * A missing url key passes an empty string to startLivePlay. The SDK's result is reported
     * under code.
     */
    @JSMethod(uiThread = true)
    public void startPlay(JSONObject param, JSCallback callback) {
        String url = "";
        if (param.containsKey("url")) {
            url = param.getString("url");
        }

        if (livePlayer != null) {
            int result = livePlayer.startLivePlay(url);
            if (callback != null) {
                JSONObject data = new JSONObject();
                JsonPutUtil.putIntAndString(result, data, "code", "type", "startPlay");
                callback.invoke(data);
            }
        }
    }
}
