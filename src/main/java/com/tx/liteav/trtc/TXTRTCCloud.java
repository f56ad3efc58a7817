/*
 * Bridges Weex JavaScript calls to the TRTC real-time audio and video SDK. Each JS-visible method
 * does one of two things: it turns plain arguments or a fastjson JSONObject into SDK value objects
 * and calls the static TrtcModule.cloud, or it hands the whole request to the TrtcModule singleton
 * from getInstance. Results go back to JS through JSCallback objects. invoke replies once, and
 * invokeAndKeepAlive keeps the callback usable for later replies. Static flags on TrtcModule and
 * its streamMap are shared with the rest of the program; exitRoom resets the flags and screenOff
 * closes every streamMap entry.
 */
package com.tx.liteav.trtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Weex module that forwards JS calls to the TRTC SDK. Most methods first call
 * TrtcInitHelper.initCloud and then use the static TrtcModule.cloud, so all pages share one SDK
 * object and its state.
 */
public class TXTRTCCloud extends WXSDKEngine.DestroyableModule {

    private static final int RESULT_CODE_STARTAUDIO = 2;

    private JSCallback callback;

    private TRTCCloudListener mTRTCListener;

    /**
     * Bound to the main looper, so any Runnable posted through it runs on the Android UI thread,
     * whichever thread posts it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts one FileDownloadThread per URL, passing this module and the JS callback, so each
     * download runs off the calling thread.
     */
    private void downFile(String downloadUrl, final JSCallback callback) {
        FileDownloadThread fileDownloadThread = new FileDownloadThread(this, downloadUrl, callback);
        fileDownloadThread.start();
    }

    @JSMethod(uiThread = true)
    public void checkPermission(int type) {
        // The Weex context is cast to Activity, so this works only when the page is hosted in an
        // Activity; type is passed to PermissionHelper unchanged.
        PermissionHelper.requestPermissions((Activity) mWXSDKInstance.getContext(), type);
    }

    @JSMethod(uiThread = true)
    public void connectOtherRoom(String param) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        // The string is forwarded to the SDK unchanged; nothing is parsed on this side.
        TrtcModule.cloud.ConnectOtherRoom(param);
    }

    /**
     * dirName is appended to the external storage root with no separator, so it needs a leading
     * slash, e.g. "/logs" gives <root>/logs. mkdir creates only the last level and its result is
     * ignored, so the returned File may not exist.
     */
    public File createSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + dirName);
        dir.mkdir();
        return dir;
    }

    @JSMethod(uiThread = true)
    public void destroySharedInstance() {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // Only the SDK's shared object is released; TrtcModule.cloud is not reassigned in this
        // method.
        TRTCCloud.destroySharedInstance();
    }

    @JSMethod(uiThread = true)
    public void disconnectOtherRoom() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.DisconnectOtherRoom();
    }

    @JSMethod
    public void downloadUrls(String downloadUrl, final JSCallback callback) {
        // Splits on commas only, with no trimming. For example, "a.mp3,b.mp3" starts two download
        // threads that share the same callback.
        List<String> downloadList = Arrays.asList(downloadUrl.split(","));
        for (String eachUrl : downloadList) {
            downFile(eachUrl, callback);
        }
    }

    @JSMethod
    public void enableAudioVolumeEvaluation(int interval) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.enableAudioVolumeEvaluation(interval);
    }


    /**
     * Key under which screenOn and screenOff put the operation name in their replies.
     */
    private static final String TYPE = "type";

    @JSMethod
    public void enterRoom(JSONObject roomInfo, final JSCallback callback) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // Parsing roomInfo and replying on callback are left to the TrtcModule singleton.
        instance.enterRoom(roomInfo, callback);
    }

    @JSMethod(uiThread = true)
    public void exitRoom() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        // These flags and the pending preview view are static on TrtcModule and outlive this page,
        // so they are cleared here before the SDK leaves the room. Without this, state from this
        // session would carry into the next one.
        TrtcModule.promptPending = false;
        TrtcModule.audioRequested = false;
        TrtcModule.previewRequested = false;
        TrtcModule.cameraAnswered = false;
        TrtcModule.audioAnswered = false;
        TrtcModule.pendingPreviewView = null;
        TrtcModule.cloud.exitRoom();
    }

    /**
     * uiThread is false, so Weex runs this on its JS thread and the int goes back to JS as the
     * call's return value rather than through a callback.
     */
    @JSMethod(uiThread = false)
    public int getAudioCaptureVolume() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        return TrtcModule.cloud.getAudioCaptureVolume();
    }

    @JSMethod(uiThread = false)
    public int getAudioPlayoutVolume() {
        // Same synchronous return path as getAudioCaptureVolume.
        TrtcInitHelper.initCloud(mWXSDKInstance);
        return TrtcModule.cloud.getAudioPlayoutVolume();
    }

    @JSMethod(uiThread = true)
    public void muteAllRemoteAudio(boolean mute) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.muteAllRemoteAudio(mute);
    }

    @JSMethod(uiThread = true)
    public void muteAllRemoteVideoStreams(boolean mute) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.muteAllRemoteVideoStreams(mute);
    }

    @JSMethod(uiThread = true)
    public void muteLocalAudio(boolean mute) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.muteLocalAudio(mute);
    }

    @JSMethod(uiThread = true)
    public void muteLocalVideo(boolean mute) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.muteLocalVideo(mute);
    }

    @JSMethod(uiThread = true)
    public void muteRemoteAudio(String userId, boolean mute) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.muteRemoteAudio(userId, mute);
    }

    @JSMethod(uiThread = true)
    public void muteRemoteVideoStream(String userId, boolean mute) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.muteRemoteVideoStream(userId, mute);
    }

    @JSMethod(uiThread = true)
    public void pauseAudioEffect(int effectId) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.pauseAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void pauseBGM() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.pauseBGM();
    }

    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject param) {
        int id = 0;
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());

        // containsKey guards only the key; param itself is dereferenced and must not be null. A
        // missing ID means 0, the same default startPlayMusic uses, so both address the same
        // track.
        if(param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        // Unlike most methods here, this one does not call TrtcInitHelper.initCloud, so
        // TrtcModule.cloud must already be set when it runs.
        TrtcModule.cloud.getAudioEffectManager().pausePlayMusic(id);
    }

    @JSMethod(uiThread = true)
    public void pauseScreenCapture(JSONObject param,final JSCallback callback) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.pauseScreenCapture();

        // The reply is always {"ret":0}, sent after the SDK call returns; it carries no result
        // from the SDK.
        JSONObject json = new JSONObject();
        try {
            json.put("ret",0);
            if(callback != null){
                callback.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void playAudioEffect(JSONObject param) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // Parsing the effect parameters is left to the TrtcModule singleton.
        instance.playAudioEffect(param);
    }

    @JSMethod
    public void playBGM(String path) {
        // The singleton fetched here is the one BgmEventForwarder reports BGM playback events to;
        // no JS callback is taken by this method.
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // Does not call TrtcInitHelper.initCloud, so TrtcModule.cloud must already be set.
        TrtcModule.cloud.playBGM(path, new BgmEventForwarder(instance));
    }

    @JSMethod(uiThread = true)
    public void resumeAudioEffect(int effectId) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.resumeAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void resumeBGM() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.resumeBGM();
    }

    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject param) {
        int id = 0;
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());

        // ID selects the track that startPlayMusic started under the same ID, with 0 when the key
        // is absent.
        if(param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        TrtcModule.cloud.getAudioEffectManager().resumePlayMusic(id);
    }

    @JSMethod(uiThread = true)
    public void resumeScreenCapture(JSONObject param,JSCallback callback) {
        // param is not read; the reply is the same fixed ret 0 as pauseScreenCapture.
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.resumeScreenCapture();

        JSONObject json = new JSONObject();
        try {
            json.put("ret",0);
            if(callback != null){
                callback.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void screenOff(JSCallback callback) {
        // Each value in streamMap is cast to Activity, so only Activity instances may be stored
        // there.
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // close every activity opened by screenOn
        for (String key : (Set<String>) TrtcModule.streamMap.keySet()) {
            ((Activity) TrtcModule.streamMap.get(key)).finish();
        }
        // finish only asks each activity to close, so this reply can reach JS before they are
        // gone.
        if (callback != null) {
            JSONObject json = new JSONObject();
            // The reply holds 0 under "code" and the operation name under TYPE, the same shape
            // screenOn uses.
            JsonPutUtil.putIntAndString(0, json, "code", TYPE, "screenOff");
            callback.invoke(json);
        }
    }

    @JSMethod(uiThread = true)
    public void screenOn(JSCallback callback) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        Context context = mWXSDKInstance.getContext();
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context, and
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps TC out of the recent-apps list.
        Intent intent = new Intent(context, TC.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        // The reply is sent as soon as startActivity returns, before TC is on screen.
        if (callback != null) {
            JSONObject json = new JSONObject();
            JsonPutUtil.putIntAndString(0, json, "code", TYPE, "screenOn");
            callback.invoke(json);
        }
    }

    @JSMethod
    public void sendCustomCmdMsg(int cmdId, String data, boolean reliable, boolean ordered) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        // String.getBytes uses the platform default charset, which is UTF-8 on Android, so the
        // receiving side must decode with the same charset.
        TrtcModule.cloud.sendCustomCmdMsg(cmdId, data.getBytes(), reliable, ordered);
    }

    @JSMethod
    public void sendSEIMsg(String message, int repeatCount) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        // Same byte conversion as sendCustomCmdMsg; repeatCount passes through unchanged.
        TrtcModule.cloud.sendSEIMsg(message.getBytes(), repeatCount);
    }

    @JSMethod(uiThread = true)
    public void setAllAudioEffectsVolume(int volume) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setAllAudioEffectsVolume(volume);
    }

    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject param) {
        int volume = 0;
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());

        // A missing volume means 0, so calling with {} sets all music to volume 0 rather than
        // leaving it unchanged.
        if(param.containsKey("volume")){
            volume = param.getIntValue("volume");
        }

        TrtcModule.cloud.getAudioEffectManager().setAllMusicVolume(volume);
   }

    @JSMethod(uiThread = true)
    public void setAudioCaptureVolume(int volume) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setAudioCaptureVolume(volume);
    }

    @JSMethod(uiThread = true)
    public void setAudioEffectVolume(int effectId, int volume) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setAudioEffectVolume(effectId, volume);
    }

    @JSMethod(uiThread = true)
    public void setAudioPlayoutVolume(int volume) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setAudioPlayoutVolume(volume);
    }

    @JSMethod(uiThread = true)
    public void setAudioRoute(int route) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setAudioRoute(route);
    }

    @JSMethod(uiThread = true)
    public void setAuidoQuality(int quality) {
        // JS must call this method by its exact name; it maps onto the SDK's setAudioQuality.
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setAudioQuality(quality);
    }

    @JSMethod(uiThread = true)
    public void setBeautyStyle(int beautyStyle,int beauty,int whiteness) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        // Only three levels come from JS; the fourth SDK argument is fixed at 0.
        TrtcModule.cloud.setBeautyStyle(beautyStyle,beauty,whiteness,0);
    }

    @JSMethod(uiThread = true)
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
    }

    @JSMethod(uiThread = true)
    public void setGSensorMode(int mode) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setGSensorMode(mode);
    }

    @JSMethod(uiThread = true)
    public void setLocalRenderParams(JSONObject param) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        int rotation = 0;
        int fillMode = 0;
        int mirrorType = 0;

        // Each absent key becomes 0, so {"fillMode":1} yields rotation 0, fillMode 1 and
        // mirrorType 0; no range checks are done here.
        if(param.containsKey("rotation")){
            rotation = param.getIntValue("rotation");
        }
        if(param.containsKey("fillMode")){
            fillMode = param.getIntValue("fillMode");
        }
        if(param.containsKey("mirrorType")){
            mirrorType = param.getIntValue("mirrorType");
        }
        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        renderParams.rotation = rotation;
        renderParams.fillMode = fillMode;
        renderParams.mirrorType = mirrorType;
        // Does not call TrtcInitHelper.initCloud, so TrtcModule.cloud must already be set.
        TrtcModule.cloud.setLocalRenderParams(renderParams);
    }

    @JSMethod(uiThread = true)
    public void setLocalViewFillMode(int mode) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setLocalViewFillMode(mode);
    }

    @JSMethod(uiThread = true)
    public void setLocalViewMirror(int mirrorType) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setLocalViewMirror(mirrorType);
    }

    @JSMethod
    public void setLocalViewRotation(int rotation) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setLocalViewRotation(rotation);
    }

    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject param) {
        int id = 0;
        int volume = 0;

        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());

        // ID and volume both default to 0, so {"volume":50} sets volume 50 on the track with ID 0.
        if(param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        if(param.containsKey("volume")){
            volume = param.getIntValue("volume");
        }
        TrtcModule.cloud.getAudioEffectManager().setMusicPlayoutVolume(id, volume);
    }

    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject param) {
        int id = 0;
        int volume = 0;

        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());

        // Same key handling and defaults as setMusicPlayoutVolume, but the values go to
        // setMusicPublishVolume.
        if(param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        if(param.containsKey("volume")){
            volume = param.getIntValue("volume");
        }
        TrtcModule.cloud.getAudioEffectManager().setMusicPublishVolume(id, volume);
    }

    @JSMethod(uiThread = true)
    public void setNetworkQosParam(JSONObject param) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        // Starts from the smooth preference. getInteger returns a boxed value that is unboxed into
        // an int, so a present key must hold a number.
        int preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;

        if(param.containsKey("preference")){
            preference = param.getInteger("preference");
        }
        qosParam.preference = preference;
        TrtcModule.cloud.setNetworkQosParam(qosParam);
    }

    @JSMethod(uiThread = true)
    public void setRemoteAudioVolume(String userId, int volume) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setRemoteAudioVolume(userId, volume);
    }


    @JSMethod(uiThread = true)
    public void setRemoteRenderParams(JSONObject param) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        int rotation = 0;
        int fillMode = 0;
        int mirrorType = 0;
        // userId stays null when absent, and streamType defaults to the big stream. For example,
        // {"userId":"u1","fillMode":1} sets u1's big stream to fill mode 1 with rotation and
        // mirror 0.
        String userId = null;
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;

        if(param.containsKey("rotation")){
            rotation = param.getIntValue("rotation");
        }
        if(param.containsKey("fillMode")){
            fillMode = param.getIntValue("fillMode");
        }
        if(param.containsKey("mirrorType")){
            mirrorType = param.getIntValue("mirrorType");
        }
        if(param.containsKey("userId")){
            userId = param.getString("userId");
        }
        if(param.containsKey("streamType")){
            streamType = param.getIntValue("streamType");
        }

        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        renderParams.rotation = rotation;
        renderParams.fillMode = fillMode;
        renderParams.mirrorType = mirrorType;
        TrtcModule.cloud.setRemoteRenderParams(userId, streamType, renderParams);
    }

    @JSMethod
    public void setRemoteViewRotation(String userId, int rotation) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setRemoteViewRotation(userId, rotation);
    }

    @JSMethod(uiThread = true)
    public void setSystemVolumeType(int type) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setSystemVolumeType(type);
    }

    @JSMethod(uiThread = true)
    public void setVideoEncoderMirror(Boolean mirror) {
        // A boxed Boolean arrives from JS and is unboxed for the SDK call, so the argument must
        // not be null.
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setVideoEncoderMirror(mirror);
    }

    @JSMethod(uiThread = true)
    public void setVideoEncoderParam(JSONObject param) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // Defaults apply per key, so {"videoFps":20} gives TRTC_VIDEO_RESOLUTION_640_360, portrait
        // mode, 20 fps and bitrate 550. Each present key is unboxed from getInteger and must hold
        // a number.
        int videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        int videoFps = 15;
        int videoBitrate = 550;
        int resMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;

        if(param.containsKey("videoResolution")){
            videoResolution = param.getInteger("videoResolution");
        }
        if(param.containsKey("videoFps")){
            videoFps = param.getInteger("videoFps");
        }
        if(param.containsKey("videoBitrate")){
            videoBitrate = param.getInteger("videoBitrate");
        }
        if(param.containsKey("resMode")){
            resMode = param.getInteger("resMode");
        }

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = videoResolution;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;
        encParam.videoResolutionMode = resMode;
        TrtcModule.cloud.setVideoEncoderParam(encParam);
    }

    @JSMethod(uiThread = true)
    public void setVideoEncoderRotation(int rotation) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.setVideoEncoderRotation(rotation);
    }

    @JSMethod(uiThread = true)
    public void snapshotVideo(JSONObject param, JSCallback callback) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        Context context = mWXSDKInstance.getContext();

        // userId stays null when absent. The stream type is read from the key "type", not
        // "streamType" as in setRemoteRenderParams.
        String userId = null;
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if(param.containsKey("userId")){
            userId = param.getString("userId");
        }
        if(param.containsKey("type")){
            streamType = param.getIntValue("type");
        }

        // The JS callback is not invoked here; it goes to SnapshotCallbackBridge together with the
        // singleton and the page context.
        TrtcModule.cloud.snapshotVideo(userId, streamType, new SnapshotCallbackBridge(instance, context, callback));
    }

    @JSMethod(uiThread = true)
    public void startAudioRecording(JSONObject param, JSCallback callback) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());

        // When external storage is mounted, a default path <root>/TRTCAudioDir/<millis>.wav is
        // built and the directory is created if missing; for example, a clock of 12345 gives
        // <root>/TRTCAudioDir/12345.wav.
        String audioPath = "";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            audioPath = Environment.getExternalStorageDirectory().toString()+ "/" + "TRTCAudioDir";
            File fileDir = new File(audioPath);
            if(!fileDir.exists()){
                fileDir.mkdir();
            }
            audioPath = audioPath+"/"+ String.valueOf(System.currentTimeMillis())+".wav";
        }

        // An explicit "path" replaces the default, even though the default directory may already
        // have been created by then.
        if(param.containsKey("path")){
            audioPath = param.getString("path");
        }

        TRTCCloudDef.TRTCAudioRecordingParams params = new TRTCCloudDef.TRTCAudioRecordingParams();
        params.filePath = audioPath;

        int ret = TrtcModule.cloud.startAudioRecording(params);

        // The reply holds the path actually handed to the SDK plus its return code, so JS learns
        // where the file goes even when the default was chosen.
        JSONObject json = JsonUtils.buildObject("path",audioPath);
        json.put("code",ret);

        if(callback != null){
            callback.invokeAndKeepAlive(json);
        }
    }

    @JSMethod(uiThread = true)
    public void startLocalAudio() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.startLocalAudio();
    }

    @JSMethod(uiThread = true)
    public void startLocalPreview(boolean front, final String userId) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // userId is the identifier handed to fetchStreamView, and the camera choice travels inside
        // LocalPreviewBinder; no SDK call is made directly here.
        instance.fetchStreamView(mWXSDKInstance, userId, new LocalPreviewBinder(mWXSDKInstance, front));
    }

    @JSMethod(uiThread = true)
    public void startLocalRecording(JSONObject param,final JSCallback callback) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // Parsing the recording parameters and replying on callback are left to the TrtcModule
        // singleton.
        instance.startLocalRecording(param, callback);
    }

    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject param,final JSCallback callback) {
        // Defaults are an empty path, loopCount 0, ID 0 and publish true, so {"path":p} starts p
        // under ID 0 with publishing on.
        String path = "";
        int loopCount = 0;
        int id = 0;
        boolean publish = true;

        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());

        if(param.containsKey("path")){
            path = param.getString("path");
        }
        if(param.containsKey("loopCount")){
            loopCount = param.getIntValue("loopCount");
        }
        if(param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        if(param.containsKey("publish")){
            publish = param.getBooleanValue("publish");
        }

        // This ID is the handle pausePlayMusic, resumePlayMusic, stopPlayMusic and the music
        // volume methods use to reach this track.
        TXAudioEffectManager.AudioMusicParam musicParam = new TXAudioEffectManager.AudioMusicParam(id, path);
        musicParam.loopCount = loopCount;
        musicParam.publish = publish;
        TrtcModule.cloud.getAudioEffectManager().startPlayMusic(musicParam);
        // The observer is registered under the same ID right after startPlayMusic and wraps the JS
        // callback, so notifications for this track reach JS through MusicPlayObserverBridge.
        TrtcModule.cloud.getAudioEffectManager().setMusicObserver(id, new MusicPlayObserverBridge(callback));
    }

    @JSMethod(uiThread = true)
    public void startPublishing(String streamId, int type) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.startPublishing(streamId, type);
    }

    @JSMethod(uiThread = true)
    public void startRemoteSubStreamView(final String userId, final String subContainerId) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // subContainerId names the view that fetchStreamView looks up, while userId travels inside
        // RemoteSubStreamBinder to select whose sub stream is shown.
        instance.fetchStreamView(mWXSDKInstance, subContainerId, new RemoteSubStreamBinder(mWXSDKInstance, userId));
    }

    @JSMethod(uiThread = true)
    public void startRemoteView(final String userId, final String containerId) {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // containerId names the view that fetchStreamView looks up, and userId travels inside
        // RemoteViewStarter.
        instance.fetchStreamView(mWXSDKInstance, containerId, new RemoteViewStarter(mWXSDKInstance, userId));
    }

    @JSMethod(uiThread = true)
    public void startScreenCapture(JSONObject param,final JSCallback callback) {
        // Unlike the other JSONObject methods, param may be null here. In that case every default
        // applies: TRTC_VIDEO_RESOLUTION_1280_720, portrait mode, 10 fps, bitrate 1500 and
        // enableAdjustRes false.
        Boolean enableAdjustRes = false;
        int videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
        int mode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        int fps = 10;
        int bitrate = 1500;

        if(param != null){
            if(param.containsKey("enableAdjustRes")){
                enableAdjustRes = param.getBoolean("enableAdjustRes");
            }
            if(param.containsKey("videoResolution")){
                videoResolution = param.getInteger("videoResolution");
            }
            if(param.containsKey("resMode")){
                mode = param.getInteger("resMode");
            }
            if(param.containsKey("videoFps")){
                fps = param.getInteger("videoFps");
            }
            if(param.containsKey("videoBitrate")){
                bitrate = param.getInteger("videoBitrate");
            }
        }

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.enableAdjustRes = enableAdjustRes;
        encParam.videoResolution = videoResolution;
        encParam.videoResolutionMode = mode;
        encParam.videoFps = fps;
        encParam.videoBitrate = bitrate;
        TRTCCloudDef.TRTCScreenShareParams screenParam =  new TRTCCloudDef.TRTCScreenShareParams();
        // initCloud runs only after both parameter objects are built, just before the SDK call;
        // screenParam goes out with its default field values.
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.startScreenCapture(encParam, screenParam);

        // As with pause and resume, ret 0 is reported whatever the SDK does.
        JSONObject json = new JSONObject();
        try {
            json.put("ret",0);
            if(callback != null){
                callback.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void stopAllAudioEffects() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopAllAudioEffects();
    }

    @JSMethod(uiThread = true)
    public void stopAllRemoteView() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopAllRemoteView();
    }

    @JSMethod(uiThread = true)
    public void stopAudioEffect(int effectId) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void stopAudioRecording() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopAudioRecording();
    }

    @JSMethod(uiThread = true)
    public void stopBGM() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopBGM();
    }

    @JSMethod(uiThread = true)
    public void stopLocalAudio() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopLocalAudio();
    }

    @JSMethod(uiThread = true)
    public void stopLocalPreview() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopLocalPreview();
    }

    @JSMethod(uiThread = true)
    public void stopLocalRecording() {
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());
        // Does not call TrtcInitHelper.initCloud, so TrtcModule.cloud must already be set.
        TrtcModule.cloud.stopLocalRecording();
    }

    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject param) {
        int id = 0;
        TrtcModule instance = TrtcModule.getInstance(mWXSDKInstance.getContext());

        // ID defaults to 0, so {} stops the track that startPlayMusic started without an ID.
        if(param.containsKey("ID")){
            id = param.getIntValue("ID");
        }
        TrtcModule.cloud.getAudioEffectManager().stopPlayMusic(id);
    }

    @JSMethod(uiThread = true)
    public void stopPublishing() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopPublishing();
    }

    @JSMethod(uiThread = true)
    public void stopRemoteSubStreamView(String userId) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopRemoteSubStreamView(userId);
    }

    @JSMethod(uiThread = true)
    public void stopRemoteView(String userId) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopRemoteView(userId);
    }

    @JSMethod(uiThread = true)
    public void stopScreenCapture(JSONObject param,final JSCallback callback) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.stopScreenCapture();
        JSONObject json = new JSONObject();
        try {
            json.put("ret",0);
            if(callback != null){
                callback.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void switchCamera() {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.switchCamera();
    }

    @JSMethod(uiThread = true)
    public void switchRole(int role) {
        TrtcInitHelper.initCloud(mWXSDKInstance);
        TrtcModule.cloud.switchRole(role);
    }

    /**
     * Nothing is released when Weex destroys this module, so TrtcModule.cloud and the static
     * TrtcModule state remain for other pages.
     */
    @Override
    public void destroy() {

    }

}
