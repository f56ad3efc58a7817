// Stand-in for the real-time audio/video SDK's TRTCCloud: keeps each call's arguments and reports the events a local call produces; no network, camera or renderer.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.liteav.StandIn;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCCloud extends StandIn {
    public interface BGMNotify {
        void onBGMStart(int errCode);
        void onBGMProgress(long progressMS, long durationMS);
        void onBGMComplete(int errCode);
    }

    private static TRTCCloud sharedInstance;

    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private TRTCCloudListener listener;
    /** The views that show the streams: the local preview's, and each remote user's by key(userId, streamType). */
    private TXCloudVideoView localView;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    /**
     * The context is ignored. destroySharedInstance only drops this reference, so the next call
     * builds a bare object with no listener and no views.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud();
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        sharedInstance = null;
    }

    public TXBeautyManager getBeautyManager() { return beautyManager; }
    public TXDeviceManager getDeviceManager() { return deviceManager; }
    public TXAudioEffectManager getAudioEffectManager() { return audioEffectManager; }

    public void setListener(TRTCCloudListener listener) {
        record("setListener", listener);
        this.listener = listener;
    }

    /**
     * Events run synchronously on the calling thread, inside the call that causes them. The SDK
     * delivers them later, once its engine has acted.
     */
    private void emit(Consumer<TRTCCloudListener> event) {
        if (listener != null) {
            event.accept(listener);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Main and small streams share a user's view; the sub stream (screen share) has its own. */
    private static String key(String userId, int streamType) {
        return (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB ? "sub:" : "main:") + userId;
    }

    // Room

    public void enterRoom(TRTCCloudDef.TRTCParams p, int scene) {
        long start = SystemClock.uptimeMillis();
        record("enterRoom", p, scene);
        // The SDK's error codes for each missing parameter.
        int code = 0;
        String what = null;
        if (p == null) { code = -3316; what = "params"; }
        else if (p.sdkAppId == 0) { code = -3317; what = "sdkAppId"; }
        else if (p.roomId == 0 && isEmpty(p.strRoomId)) { code = -3318; what = "roomId"; }
        else if (isEmpty(p.userId)) { code = -3319; what = "userId"; }
        else if (isEmpty(p.userSig)) { code = -3320; what = "userSig"; }
        // Success is reported at once, with no server involved. The elapsed time is clamped to at
        // least 1 so that onEnterRoom keeps the SDK's rule: a positive result means success and a
        // negative one is an error code.
        if (code == 0) {
            long elapsed = Math.max(1, SystemClock.uptimeMillis() - start);
            emit(l -> l.onEnterRoom(elapsed));
        } else {
            final int err = code;
            final String msg = "enterRoom: invalid " + what;
            emit(l -> l.onError(err, msg, new Bundle()));
            emit(l -> l.onEnterRoom(err));
        }
    }

    public void exitRoom() {
        record("exitRoom");
        emit(l -> l.onExitRoom(0));
    }

    public void switchRole(int role) {
        record("switchRole", role);
        emit(l -> l.onSwitchRole(0, ""));
    }

    public void ConnectOtherRoom(String param) {
        record("ConnectOtherRoom", param);
        String userId;
        try {
            userId = new JSONObject(param).optString("userId");
        } catch (JSONException | NullPointerException e) {
            userId = "";
        }
        final String u = userId;
        emit(l -> l.onConnectOtherRoom(u, 0, ""));
    }

    public void DisconnectOtherRoom() {
        record("DisconnectOtherRoom");
        emit(l -> l.onDisConnectOtherRoom(0, ""));
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) { record("setDefaultStreamRecvMode", autoRecvAudio, autoRecvVideo); }

    // Local video

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        record("startLocalPreview", frontCamera, view);
        // No camera is opened; onCameraDidReady is sent straight away.
        localView = view;
        emit(TRTCCloudListener::onCameraDidReady);
    }

    public void updateLocalView(TXCloudVideoView view) {
        record("updateLocalView", view);
        localView = view;
    }

    public void stopLocalPreview() {
        record("stopLocalPreview");
        localView = null;
    }

    public void switchCamera() { record("switchCamera"); }
    public void muteLocalVideo(boolean mute) { record("muteLocalVideo", mute); }
    public void muteLocalVideo(int streamType, boolean mute) { record("muteLocalVideo", streamType, mute); }
    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) { record("setLocalRenderParams", params); }
    public void setLocalViewFillMode(int mode) { record("setLocalViewFillMode", mode); }
    public void setLocalViewMirror(int mirrorType) { record("setLocalViewMirror", mirrorType); }
    public void setLocalViewRotation(int rotation) { record("setLocalViewRotation", rotation); }
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { record("setVideoEncoderParam", param); }
    public void setSubStreamEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { record("setSubStreamEncoderParam", param); }
    public void setVideoEncoderMirror(boolean mirror) { record("setVideoEncoderMirror", mirror); }
    public void setVideoEncoderRotation(int rotation) { record("setVideoEncoderRotation", rotation); }
    public void setGSensorMode(int mode) { record("setGSensorMode", mode); }
    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) { record("setNetworkQosParam", param); }
    public void setBeautyStyle(int style, int beauty, int whiteness, int ruddiness) { record("setBeautyStyle", style, beauty, whiteness, ruddiness); }
    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) { record("setWatermark", image, streamType, x, y, width); }

    // Remote video

    public void startRemoteView(String userId, TXCloudVideoView view) {
        record("startRemoteView", userId, view);
        remoteViews.put(key(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG), view);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        record("startRemoteView", userId, streamType, view);
        remoteViews.put(key(userId, streamType), view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        record("updateRemoteView", userId, streamType, view);
        remoteViews.put(key(userId, streamType), view);
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        record("startRemoteSubStreamView", userId, view);
        remoteViews.put(key(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB), view);
    }

    public void stopRemoteView(String userId) {
        record("stopRemoteView", userId);
        remoteViews.remove(key(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
    }

    public void stopRemoteView(String userId, int streamType) {
        record("stopRemoteView", userId, streamType);
        remoteViews.remove(key(userId, streamType));
    }

    public void stopRemoteSubStreamView(String userId) {
        record("stopRemoteSubStreamView", userId);
        remoteViews.remove(key(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB));
    }

    public void stopAllRemoteView() {
        record("stopAllRemoteView");
        remoteViews.clear();
    }

    public void muteRemoteVideoStream(String userId, boolean mute) { record("muteRemoteVideoStream", userId, mute); }
    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) { record("muteRemoteVideoStream", userId, streamType, mute); }
    public void muteAllRemoteVideoStreams(boolean mute) { record("muteAllRemoteVideoStreams", mute); }
    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) { record("setRemoteRenderParams", userId, streamType, params); }
    public void setRemoteViewRotation(String userId, int rotation) { record("setRemoteViewRotation", userId, rotation); }
    public void setRemoteSubStreamViewFillMode(String userId, int mode) { record("setRemoteSubStreamViewFillMode", userId, mode); }
    public void setRemoteVideoStreamType(String userId, int streamType) { record("setRemoteVideoStreamType", userId, streamType); }

    /** A bitmap the size of the view that shows the stream (at least 1x1), or null when no view shows it. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        record("snapshotVideo", userId, streamType, snapshotListener);
        // The bitmap is blank, only sized like the view, rather than a frame taken from the video
        // as in the SDK.
        final TXCloudVideoView view = isEmpty(userId) ? localView : remoteViews.get(key(userId, streamType));
        postOnMain(() -> snapshotListener.onSnapshotComplete(view == null ? null
                : Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    // Audio

    public void startLocalAudio() {
        record("startLocalAudio");
        emit(TRTCCloudListener::onMicDidReady);
    }

    public void startLocalAudio(int quality) {
        record("startLocalAudio", quality);
        emit(TRTCCloudListener::onMicDidReady);
    }

    public void stopLocalAudio() { record("stopLocalAudio"); }
    public void muteLocalAudio(boolean mute) { record("muteLocalAudio", mute); }
    public void muteRemoteAudio(String userId, boolean mute) { record("muteRemoteAudio", userId, mute); }
    public void muteAllRemoteAudio(boolean mute) { record("muteAllRemoteAudio", mute); }
    public void setAudioQuality(int quality) { record("setAudioQuality", quality); }
    public void setAudioRoute(int route) { record("setAudioRoute", route); }
    public void setSystemVolumeType(int type) { record("setSystemVolumeType", type); }
    public void setRemoteAudioVolume(String userId, int volume) { record("setRemoteAudioVolume", userId, volume); }
    public void setAudioCaptureVolume(int volume) { record("setAudioCaptureVolume", volume); }
    public int getAudioCaptureVolume() { return kept("setAudioCaptureVolume", 100); }
    public void setAudioPlayoutVolume(int volume) { record("setAudioPlayoutVolume", volume); }
    public int getAudioPlayoutVolume() { return kept("setAudioPlayoutVolume", 100); }
    public void enableAudioVolumeEvaluation(int interval) { record("enableAudioVolumeEvaluation", interval); }

    /** 0 when a file can be made at params.filePath, else -2. */
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        record("startAudioRecording", params);
        if (params == null || isEmpty(params.filePath)) {
            return -2;
        }
        // Opening the stream creates or empties the file, but nothing is ever written to it. The
        // SDK records audio into the file until stopAudioRecording.
        try (FileOutputStream out = new FileOutputStream(params.filePath)) {
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }

    public void stopAudioRecording() { record("stopAudioRecording"); }

    public void startLocalRecording(TRTCCloudDef.TRTCLocalRecordingParams params) {
        record("startLocalRecording", params);
        final String path = params == null ? null : params.filePath;
        // No file is written and no onLocalRecording progress ever follows.
        emit(l -> l.onLocalRecordBegin(0, path));
    }

    /** Reports the path of the last startLocalRecording (null if none). */
    public void stopLocalRecording() {
        record("stopLocalRecording");
        TRTCCloudDef.TRTCLocalRecordingParams params = kept("startLocalRecording", null);
        final String path = params == null ? null : params.filePath;
        emit(l -> l.onLocalRecordComplete(0, path));
    }

    // Background music and audio effects

    /** Posts onBGMStart(0, or a negative code when the path is not a readable file), then onBGMComplete(0) when it started. */
    public void playBGM(String path, BGMNotify notify) {
        record("playBGM", path, notify);
        // Nothing is played and onBGMProgress never comes, so a readable file gets onBGMStart and
        // onBGMComplete back to back.
        final int code = openCode(path);
        postOnMain(() -> {
            if (notify != null) {
                notify.onBGMStart(code);
                if (code == 0) {
                    notify.onBGMComplete(0);
                }
            }
        });
    }

    public void pauseBGM() { record("pauseBGM"); }
    public void resumeBGM() { record("resumeBGM"); }
    public void stopBGM() { record("stopBGM"); }
    public void playAudioEffect(TRTCCloudDef.TRTCAudioEffectParam effect) { record("playAudioEffect", effect); }
    public void pauseAudioEffect(int effectId) { record("pauseAudioEffect", effectId); }
    public void resumeAudioEffect(int effectId) { record("resumeAudioEffect", effectId); }
    public void stopAudioEffect(int effectId) { record("stopAudioEffect", effectId); }
    public void stopAllAudioEffects() { record("stopAllAudioEffects"); }
    public void setAudioEffectVolume(int effectId, int volume) { record("setAudioEffectVolume", effectId, volume); }
    public void setAllAudioEffectsVolume(int volume) { record("setAllAudioEffectsVolume", volume); }

    // Screen sharing

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        record("startScreenCapture", encParam, shareParams);
        // The started event is reported without any screen being captured.
        emit(TRTCCloudListener::onScreenCaptureStarted);
    }

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        record("startScreenCapture", streamType, encParam, shareParams);
        emit(TRTCCloudListener::onScreenCaptureStarted);
    }

    public void pauseScreenCapture() {
        record("pauseScreenCapture");
        emit(TRTCCloudListener::onScreenCapturePaused);
    }

    public void resumeScreenCapture() {
        record("resumeScreenCapture");
        emit(TRTCCloudListener::onScreenCaptureResumed);
    }

    public void stopScreenCapture() {
        record("stopScreenCapture");
        emit(l -> l.onScreenCaptureStopped(0));
    }

    // Messages, publishing and mixing

    public void sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) { record("sendCustomCmdMsg", cmdID, data, reliable, ordered); }
    public void sendSEIMsg(byte[] data, int repeatCount) { record("sendSEIMsg", data, repeatCount); }
    public void startPublishing(String streamId, int streamType) { record("startPublishing", streamId, streamType); }
    public void stopPublishing() { record("stopPublishing"); }
    public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) { record("startPublishCDNStream", param); }
    public void stopPublishCDNStream() { record("stopPublishCDNStream"); }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        record("setMixTranscodingConfig", config);
        // Success is always reported, with no check of the config and no mixing done.
        emit(l -> l.onSetMixTranscodingConfig(0, ""));
    }
}
