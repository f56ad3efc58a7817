/*
 * Weex component that hosts a TRTC video view inside a FrameLayout and exposes room, video, audio,
 * beauty and cloud-mix controls to script as methods and properties. Some property setters only
 * store values in fields that enterRoom, joinRoom and updateCloudMixtureParams read later, while
 * the encoder, beauty, mirror and remote-view setters forward to the SDK at once, mostly through
 * the shared TrtcModule instance. The TXCloudVideoView created in initComponentHostView is
 * reattached by getStreamView each time a local preview or remote stream is started, so every such
 * call passes the same view. Camera and microphone permissions are asked for one at a time:
 * startLocalPreview and requestAudio set flags on TrtcModule, and onRequestPermissionsResult uses
 * them to start the granted feature and then issue any prompt that was held back. leaveRoom clears
 * those flags before it exits the room and destroys the shared SDK instance.
 */
package com.tx.liteav.trtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;

public class TXPlayView extends WXVContainer<FrameLayout> {
    /**
     * Host view returned by initComponentHostView; getStreamView adds streamView to it at index 0.
     */
    private FrameLayout rootView;

    /**
     * The view handed to the SDK for local preview and for remote main and sub streams. It is null
     * until initComponentHostView runs, so getStreamView and every method that calls it need that
     * to have happened first.
     */
    public TXCloudVideoView streamView;

    private TRTCCloudListener mTRTCListener;

    /**
     * Room fields from here to _scene are filled by component properties or by enterRoom's config
     * and are sent as roomInfo by both enterRoom and joinRoom.
     */
    private Integer _appId = 0;
    private String _appKey;
    private String _userId = "";
    private String _userSig = "";
    private Integer _roomId = 0;

    private String _privateMapKey = "";
    private Integer _role = TRTCCloudDef.TRTCRoleAnchor;
    private String _streamId= "";

    private Integer _scene = 0;
    /**
     * Main-picture size and position for the cloud mix; only updateCloudMixtureParams reads them,
     * and a value of zero or less falls back to the canvas size or to 0.
     */
    private int _videoWidth;
    private int _videoHeight;
    private int _videoX;
    private int _videoY;

    private String _remoteUserId;
    /**
     * JSON array text whose objects name the users overlaid on the cloud mix; see
     * updateCloudMixtureParams.
     */
    private String _cloudMixtures;

    private String _remoteSubStreamUserId;
    /**
     * Fill mode for the remote sub stream. It defaults to 0, so the null check in
     * setRemoteSubStreamUserId fails only if the property is explicitly set to null.
     */
    private Integer _remoteSubStreamModel = 0;

    /**
     * Copied into the transcoding config's appId and bizId when the cloud mix is built.
     */
    private int _txAppId;
    private Integer _bizId = 0;

    private String _filterFile;
    private Boolean _mirror;

    /**
     * The four beauty values are always sent to the SDK together, so each setter resends the
     * latest value of all four; ones never set stay 0.
     */
    private Integer _beatyStyle = 0;
    private Integer _beauty = 0;
    private Integer _whiteness = 0;
    private Integer _ruddiness = 0;

    /**
     * Passed to enableAudioVolumeEvaluation only when positive.
     */
    private Integer _volumeEvaluation = 0;

    private Boolean _enableLocalAudio;
    private Boolean _enableLocalPreview;

    /**
     * Encoder settings; every video setter and enterRoom rebuild the full encoder parameter from
     * these four fields, so changing one keeps the current value of the other three.
     */
    private Integer _videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
    private Integer _videoFps = 15;
    private Integer _videoBitrate = 550;
    private Integer _resMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
    /**
     * True while a statechange listener is registered, toggled by addEvent and removeEvent.
     */
    private boolean _statuschange;
    /**
     * Request codes given to requestPermissions and matched in onRequestPermissionsResult to tell
     * the camera answer from the microphone answer.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;
    private static final int RESULT_CODE_STARTAUDIO = 2;


    public TXPlayView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);
        // Only the statechange event is tracked; other event types just go to the superclass.
        if (type.equals("statechange")) {
            _statuschange = true;
        }
    }

    /**
     * Keys present in config overwrite the stored component properties, and absent keys keep them.
     * roomInfo carries the nine room fields to TrtcModule. The four video keys only feed the
     * encoder, which is configured before the room is entered.
     */
    @JSMethod(uiThread = true)
    public void enterRoom(JSONObject config, final JSCallback cb) {
        // enterRoom's callback is the script's cb, whereas joinRoom builds the same nine fields
        // but reports through a PlayViewCallback instead.
        JSONObject roomInfo = new JSONObject();
        if (config.containsKey("appId")) {
            this._appId = config.getInteger("appId");
        }
        roomInfo.put("appId", this._appId);
        if (config.containsKey("appKey")) {
            this._appKey = config.getString("appKey");
        }
        roomInfo.put("appKey", this._appKey);
        if (config.containsKey("userId")) {
            this._userId = config.getString("userId");
        }
        roomInfo.put("userId", this._userId);
        if (config.containsKey("userSig")) {
            this._userSig = config.getString("userSig");
        }
        roomInfo.put("userSig", this._userSig);
        if (config.containsKey("roomId")) {
            this._roomId = config.getInteger("roomId");
        }
        roomInfo.put("roomId", this._roomId);
        if (config.containsKey("privateMapKey")) {
            this._privateMapKey = config.getString("privateMapKey");
        }
        roomInfo.put("privateMapKey", this._privateMapKey);
        if (config.containsKey("role")) {
            this._role = config.getInteger("role");
        }
        roomInfo.put("role", this._role);
        if (config.containsKey("streamId")) {
            this._streamId = config.getString("streamId");
        }
        roomInfo.put("streamId", this._streamId);
        if (config.containsKey("scene")) {
            this._scene = config.getInteger("scene");
        }
        roomInfo.put("scene", this._scene);
        if (config.containsKey("videoResolution")) {
            this._videoResolution = config.getInteger("videoResolution");
        }
        if (config.containsKey("videoFps")) {
            this._videoFps = config.getInteger("videoFps");
        }
        if (config.containsKey("videoBitrate")) {
            this._videoBitrate = config.getInteger("videoBitrate");
        }
        if (config.containsKey("resMode")) {
            this._resMode = config.getInteger("resMode");
        }
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();///Set video resolution and screen orientation.
        encParams.videoResolution = _videoResolution;
        encParams.videoFps = _videoFps;
        encParams.videoBitrate = _videoBitrate;
        encParams.videoResolutionMode = _resMode;
        // Uses TRTCCloud.sharedInstance directly, as the video setters do, rather than
        // module.cloud.
        TRTCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParams);
        TrtcModule.getInstance(getContext()).enterRoom(roomInfo, cb);
    }

    public TXCloudVideoView getStreamView() {
        // A view that already has a parent cannot be added to another, so streamView is first
        // detached from wherever an earlier call put it.
        ViewGroup videoParent = (ViewGroup) streamView.getParent();
        if (videoParent != null) {
            videoParent.removeView(streamView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        streamView.setLayoutParams(params);
        // Index 0 places the video beneath any other children of rootView; calling this again just
        // moves the same view back to that slot.
        rootView.addView(streamView,0);
        return streamView;
    }

    @JSMethod(uiThread = true)
    public void joinRoom() {
        // Sends only stored property values and, unlike enterRoom, does not reapply the encoder
        // parameters first.
        JSONObject roomInfo = new JSONObject();
        roomInfo.put("appId", this._appId);
        roomInfo.put("appKey", this._appKey);
        roomInfo.put("userId", this._userId);
        roomInfo.put("userSig", this._userSig);
        roomInfo.put("roomId", this._roomId);
        roomInfo.put("privateMapKey", this._privateMapKey);
        roomInfo.put("role", this._role);
        roomInfo.put("streamId", this._streamId);
        roomInfo.put("scene", this._scene);
        PlayViewCallback cb = new PlayViewCallback(this);
        TrtcModule.getInstance(getContext()).enterRoom(roomInfo, cb);
    }

    @JSMethod(uiThread = true)
    public void leaveRoom(){
        // Clears every permission flag and the parked preview view before exiting, so a prompt
        // answered after leaving neither starts a preview nor chains a second prompt, and the next
        // room starts with no prompt marked in flight.
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.promptPending = false;
        module.audioRequested = false;
        module.previewRequested = false;
        module.cameraAnswered = false;
        module.audioAnswered = false;
        module.pendingPreviewView = null;
        module.cloud.exitRoom();
        // The shared SDK instance is destroyed after exitRoom; the order matters because exitRoom
        // is called through module.cloud.
        TRTCCloud.destroySharedInstance();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than the two defined here fall through with no effect.
        switch (requestCode) {
            case RESULT_CODE_STARTCAMERA:
                TrtcModule.promptPending = false;
                // cameraAnswered is set whatever the answer, so the audio result handler never
                // asks for the camera a second time.
                TrtcModule.cameraAnswered = true;
                // Empty grantResults, as when the prompt is dismissed, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TrtcModule module = TrtcModule.getInstance(getContext());
                    // pendingPreviewView holds the view startLocalPreview parked while waiting for
                    // the grant. leaveRoom clears it, so a grant that arrives after leaving starts
                    // no preview.
                    TXCloudVideoView pendingView = module.pendingPreviewView;
                    if (pendingView != null) {
                        module.cloud.startLocalPreview(true, pendingView);
                    }
                    // audioRequested is set by requestAudio, so audio is only asked for here if it
                    // was wanted while the camera prompt was open.
                    if(TrtcModule.audioRequested) {
                        // The audio follow-up is the same on grant and denial; it runs only if the
                        // microphone is still not granted and has not been answered before. Trace:
                        // startLocalPreview prompts, requestAudio then returns because
                        // promptPending is true, and this camera answer issues the microphone
                        // prompt.
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            if(!TrtcModule.audioAnswered) {
                                String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
                                ActivityCompat.requestPermissions((Activity) getContext(), audioPermissions, RESULT_CODE_STARTAUDIO);
                            }
                        }
                    }
                } else {
                    // Same follow-up as the granted branch: a denied camera still lets a held-back
                    // microphone prompt go out.
                    if(TrtcModule.audioRequested) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            if(!TrtcModule.audioAnswered) {
                                String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
                                ActivityCompat.requestPermissions((Activity) getContext(), audioPermissions, RESULT_CODE_STARTAUDIO);
                            }
                        }
                    }
                }
                return;
            case RESULT_CODE_STARTAUDIO:
                // The in-flight flag is cleared before the chained camera prompt below so that
                // later calls are not blocked by the finished audio prompt.
                TrtcModule.promptPending = false;
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TrtcModule module = TrtcModule.getInstance(getContext());
                    // Audio starts only on a grant; a denial or an empty result leaves it off but
                    // still counts as answered below.
                    module.cloud.startLocalAudio();
                }
                TrtcModule.audioAnswered = true;
                // previewRequested is set by startLocalPreview. A camera prompt held back by the
                // audio prompt is issued now.
                if(TrtcModule.previewRequested) {
                    // The camera prompt goes out only when a preview was asked for, the camera is
                    // still not granted, and the camera was never answered, which keeps the two
                    // handlers from asking each other in a loop.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if(!TrtcModule.cameraAnswered) {
                            String[] cameraPermissions = {Manifest.permission.CAMERA};
                            ActivityCompat.requestPermissions((Activity) getContext(), cameraPermissions, RESULT_CODE_STARTCAMERA);
                        }
                    }
                }
        }
    }

    @JSMethod(uiThread = true)
    public void pauseAudioEffect(int effectId) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.pauseAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void pauseBGM() {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.pauseBGM();
    }

    @JSMethod(uiThread = true)
    public void playAudioEffect(JSONObject config) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        // Delegates to TrtcModule's own playAudioEffect, which reads the config itself.
        module.playAudioEffect(config);
    }

    @JSMethod
    public void playBGM(String path) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        // A new forwarder is built for every playBGM call and handed to the SDK as that track's
        // listener.
        BgmEventForwarder forwarder = new BgmEventForwarder(module);
        module.cloud.playBGM(path, forwarder);
    }

    @Override
    public void removeEvent(String type) {
        super.removeEvent(type);
        // Mirrors addEvent so _statuschange reflects whether a statechange listener is still
        // registered.
        if (type.equals("statechange")) {
            _statuschange = false;
        }
    }

    /**
     * Called from setEnableLocalAudio. audioRequested is set before any check so that, if this
     * call returns early, the camera result handler knows to ask for the microphone afterwards.
     */
    public void requestAudio() {
        TrtcModule.audioRequested = true;
        // With the permission already granted audio starts at once and no prompt is involved.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            TrtcModule module = TrtcModule.getInstance(getContext());
            module.cloud.startLocalAudio();
            return;
        }
        // promptPending is shared with startLocalPreview as an in-flight flag for either prompt
        // and is cleared when that prompt is answered, or by leaveRoom.
        if (TrtcModule.promptPending) {
            return;
        }
        String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
        // The flag is set after the request so that a startLocalPreview arriving before the answer
        // parks its view and waits instead of opening a second prompt.
        ActivityCompat.requestPermissions((Activity) getContext(), audioPermissions, RESULT_CODE_STARTAUDIO);
        TrtcModule.promptPending = true;
    }

    @JSMethod(uiThread = true)
    public void resumeAudioEffect(int effectId) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.resumeAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void resumeBGM() {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.resumeBGM();
    }

    @JSMethod(uiThread = true)
    public void setAllAudioEffectsVolume(int volume) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.setAllAudioEffectsVolume(volume);
    }

    @WXComponentProp(name = "appId")
    public void setAppId(Integer value)
    {
        // Stored only; used the next time enterRoom or joinRoom sends roomInfo.
        _appId = value;
    }

    @WXComponentProp(name = "appKey")
    public void setAppKey(String value)
    {
        _appKey = value;
    }

    @JSMethod(uiThread = true)
    public void setAudioEffectVolume(int audioEffectId, int volume) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.setAudioEffectVolume(audioEffectId, volume);
    }

    @WXComponentProp(name = "beatyStyle")
    public void setBeatyStyle(Integer value)
    {
        // Resends all four beauty values; setting beatyStyle to 1 with nothing else set sends (1,
        // 0, 0, 0).
        _beatyStyle = value;
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.setBeautyStyle(_beatyStyle, _beauty, _whiteness, _ruddiness);
    }

    @WXComponentProp(name = "beauty")
    public void setBeauty(Integer value)
    {
        _beauty = value;
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.setBeautyStyle(_beatyStyle, _beauty, _whiteness, _ruddiness);
    }

    @WXComponentProp(name = "bizId")
    public void setBizId(Integer value)
    {
        // Stored only; read when updateCloudMixtureParams builds the transcoding config.
        _bizId = value;
    }

    @WXComponentProp(name = "cloudMixtures")
    public void setCloudMixtures(String value)
    {
        _cloudMixtures = value; // 需要进行简单的空判断，["userB", "userC"]
        // An empty string skips the rebuild; any other text rebuilds the mix using the resolution,
        // user, room and main-picture fields as they stand now, so those properties only affect
        // the mix if they are set first.
        if(!_cloudMixtures.equals("")){
            updateCloudMixtureParams();
        }
    }

    @WXComponentProp(name = "enableLocalAudio")
    public void setEnableLocalAudio(Boolean value){
        _enableLocalAudio = value;
        // true asks for the microphone through requestAudio, which may defer to a pending prompt;
        // false stops local audio at once.
        if (value) {
            requestAudio();
        } else {
            TrtcModule module = TrtcModule.getInstance(getContext());
            module.cloud.stopLocalAudio();
        }
    }

    @WXComponentProp(name = "enableLocalPreview")
    public void setEnableLocalPreview(Boolean value){
        _enableLocalPreview = value;
        // Each toggle maps straight to startLocalPreview or stopLocalPreview, including the
        // permission handling in startLocalPreview.
        if (value) {
            startLocalPreview();
        } else {
            stopLocalPreview();
        }
    }

    @WXComponentProp(name = "filterFileName")
    public void setFilterFileName(String value)
    {
        _filterFile = value;
        InputStream inputStream = null;
        AssetManager am = this.getContext().getAssets();
        try {
            // The value is an asset path inside the app package; a missing asset raises
            // IOException, which is printed and leaves the current filter unchanged.
            inputStream = am.open(value);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            TrtcModule module = TrtcModule.getInstance(getContext());
            // The decoded bitmap becomes the beauty manager's filter image.
            module.cloud.getBeautyManager().setFilter(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "mirror")
    public void setMirror(Boolean value)
    {
        _mirror = value;
        TrtcModule module = TrtcModule.getInstance(getContext());
        // Applies the mirror setting to the encoder through the SDK.
        module.cloud.setVideoEncoderMirror(_mirror);
    }

    @WXComponentProp(name = "privateMapKey")
    public void setPrivateMapKey(String value)
    {
        _privateMapKey = value;
    }

    @WXComponentProp(name = "remoteSubStreamModel")
    public void setRemoteSubStreamModel(Integer value)
    {
        _remoteSubStreamModel = value;
        TrtcModule module = TrtcModule.getInstance(getContext());
        // If remoteSubStreamUserId has not been set yet the fill mode is sent with a null user id;
        // setRemoteSubStreamUserId sends the mode again once the user is known, so either order of
        // the two properties ends with both applied.
        module.cloud.setRemoteSubStreamViewFillMode(_remoteSubStreamUserId, _remoteSubStreamModel);
    }

    @WXComponentProp(name = "remoteSubStreamUserId")
    public void setRemoteSubStreamUserId(String value)
    {
        _remoteSubStreamUserId = value;
        // A null user id stores nothing further; otherwise the sub stream is started into
        // streamView and then the stored fill mode is applied to it.
        if(_remoteSubStreamUserId != null && _remoteSubStreamModel != null) {
            startRemoteSubStreamView(_remoteSubStreamUserId);
            TrtcModule module = TrtcModule.getInstance(getContext());
            module.cloud.setRemoteSubStreamViewFillMode(_remoteSubStreamUserId, _remoteSubStreamModel);
        }
    }

    @WXComponentProp(name = "remoteUserId")
    public void setRemoteUserId(String value)
    {
        _remoteUserId = value;
        // Null or empty ids are stored but start nothing; any other id moves streamView to this
        // remote user's main stream.
        if(_remoteUserId != null && _remoteUserId.length() != 0){
            startRemoteView(_remoteUserId);
        }
    }

    @WXComponentProp(name = "resMode")
    public void setResMode(Integer value)
    {
        // Rebuilds the encoder parameter from all four video fields and sends it right away, in or
        // out of a room.
        _resMode = value;
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();///Set video resolution and screen orientation.
        encParams.videoResolution = _videoResolution;
        encParams.videoFps = _videoFps;
        encParams.videoBitrate = _videoBitrate;
        encParams.videoResolutionMode = _resMode;
        TRTCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParams);
    }

    @WXComponentProp(name = "role")
    public void setRole(Integer value)
    {
        // Stored only; sent as roomInfo's role by the next enterRoom or joinRoom.
        _role = value;
    }

    @WXComponentProp(name = "roomId")
    public void setRoomId(Integer value)
    {
        _roomId = value;
    }

    @WXComponentProp(name = "ruddiness")
    public void setRuddiness(Integer value)
    {
        _ruddiness = value;
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.setBeautyStyle(_beatyStyle, _beauty, _whiteness, _ruddiness);
    }

    @WXComponentProp(name = "scene")
    public void setScene(Integer value)
    {
        // Stored only; sent as roomInfo's scene by the next enterRoom or joinRoom.
        _scene = value;
    }

    @WXComponentProp(name = "streamId")
    public void setStreamId(String value)
    {
        _streamId = value;
    }

    @WXComponentProp(name = "txAppId")
    public void setTXAppId(Integer value)
    {
        // Stored only; becomes config.appId in the cloud mix, not roomInfo's appId.
        _txAppId = value;
    }

    @WXComponentProp(name = "userId")
    public void setUserId(String value)
    {
        // Also used as the main picture's userId in the cloud mix.
        _userId = value;
    }

    @WXComponentProp(name = "userSig")
    public void setUserSig(String value)
    {
        _userSig = value;
    }

    @WXComponentProp(name = "videoBitrate")
    public void setVideoBitrate(Integer value)
    {
        // With no other video property set, a bitrate of 800 sends the 640_360 resolution
        // constant, 15 fps, 800 and the portrait mode constant.
        _videoBitrate = value;
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();///Set video resolution and screen orientation.
        encParams.videoResolution = _videoResolution;
        encParams.videoFps = _videoFps;
        encParams.videoBitrate = _videoBitrate;
        encParams.videoResolutionMode = _resMode;
        TRTCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParams);
    }

    @WXComponentProp(name = "videoFps")
    public void setVideoFps(Integer value)
    {
        // With no other video property set, 20 fps sends the 640_360 resolution constant, 20 fps,
        // bitrate 550 and the portrait mode constant.
        _videoFps = value;
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();///Set video resolution and screen orientation.
        encParams.videoResolution = _videoResolution;
        encParams.videoFps = _videoFps;
        encParams.videoBitrate = _videoBitrate;
        encParams.videoResolutionMode = _resMode;
        TRTCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParams);
    }

    @WXComponentProp(name = "videoHeight")
    public void setVideoHeight(Integer value)
    {
        // Stored only; takes effect on the next cloud-mix rebuild, which setting it does not
        // trigger.
        _videoHeight = value;
    }

    @WXComponentProp(name = "videoResolution")
    public void setVideoResolution(Integer value)
    {
        // Sends the new encoder resolution now, but an existing cloud mix keeps the canvas chosen
        // when it was built.
        _videoResolution = value;
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();///Set video resolution and screen orientation.
        encParams.videoResolution = _videoResolution;
        encParams.videoFps = _videoFps;
        encParams.videoBitrate = _videoBitrate;
        encParams.videoResolutionMode = _resMode;
        TRTCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParams);
    }

    @WXComponentProp(name = "videoWidth")
    public void setVideoWidth(Integer value)
    {
        // Stored only, like videoHeight, videoX and videoY; none of the four rebuilds the mix.
        _videoWidth = value;
    }

    @WXComponentProp(name = "videoX")
    public void setVideoX(Integer value)
    {
        _videoX = value;
    }

    @WXComponentProp(name = "videoY")
    public void setVideoY(Integer value)
    {
        _videoY = value;
    }

    @WXComponentProp(name = "volumeEvaluation")
    public void setVolumeEvaluation(Integer value)
    {
        _volumeEvaluation = value;
        // Zero or a negative value is stored but sends nothing, so it does not change an
        // evaluation already enabled.
        if(_volumeEvaluation > 0) {
            TrtcModule module = TrtcModule.getInstance(getContext());
            module.cloud.enableAudioVolumeEvaluation(_volumeEvaluation);
        }
    }

    @WXComponentProp(name = "whiteness")
    public void setWhiteness(Integer value)
    {
        _whiteness = value;
        // Resends all four beauty values, as the other beauty setters do.
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.setBeautyStyle(_beatyStyle, _beauty, _whiteness, _ruddiness);
    }

    @JSMethod(uiThread = true)
    public void startFrontCamera() {
        // Acts only when the camera is already granted; otherwise it does nothing and, unlike
        // startLocalPreview, shows no prompt.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            TrtcModule module = TrtcModule.getInstance(getContext());
            TXCloudVideoView v = getStreamView();
            module.cloud.startLocalPreview(true, v);
        }
    }

    @JSMethod(uiThread = true)
    public void startLocalPreview(){
        // previewRequested marks that a preview was asked for, so the audio result handler can
        // follow up with the camera prompt.
        TrtcModule.previewRequested = true;
        // With the camera granted the preview starts immediately in streamView.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            TrtcModule module = TrtcModule.getInstance(getContext());
            TXCloudVideoView v = getStreamView();
            module.cloud.startLocalPreview(true, v);
        } else {
            // The view is parked before the in-flight check, so even when another prompt is open
            // the preview can start later. Trace: the microphone prompt is open, this returns
            // early, the audio handler then asks for the camera, and the camera handler starts the
            // preview in this parked view.
            TrtcModule.pendingPreviewView = getStreamView();
            if (TrtcModule.promptPending) {
                return;
            }
            String[] cameraPermissions = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions((Activity) getContext(), cameraPermissions, RESULT_CODE_STARTCAMERA);
            // Marks a prompt as open so requestAudio waits instead of opening a second one.
            TrtcModule.promptPending = true;
        }
    }

    @JSMethod(uiThread = true)
    public void startRemoteSubStreamView(String userId) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        TXCloudVideoView v = getStreamView();
        // Uses the same streamView as the local preview and the main remote stream, so the last
        // started stream gets the view moved to it.
        module.cloud.startRemoteSubStreamView(userId, v);
    }

    @JSMethod(uiThread = true)
    public void startRemoteView(String userId) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        TXCloudVideoView v = getStreamView();
        // getStreamView re-adds the shared view before it is passed to the SDK for this user's
        // main stream.
        module.cloud.startRemoteView(userId, v);
    }

    @JSMethod(uiThread = true)
    public void stopAllAudioEffects() {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.stopAllAudioEffects();
    }

    @JSMethod(uiThread = true)
    public void stopAudioEffect(int effectId) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.stopAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void stopBGM(){
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.stopBGM();
    }

    @JSMethod(uiThread = true)
    public void stopLocalPreview(){
        TrtcModule module = TrtcModule.getInstance(getContext());
        // Stops the preview only; previewRequested and pendingPreviewView stay as they are, and
        // only leaveRoom clears them.
        module.cloud.stopLocalPreview();
    }

    @JSMethod(uiThread = true)
    public void stopRemoteSubStreamView(String userId) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        // Stops the sub stream without detaching streamView from rootView.
        module.cloud.stopRemoteSubStreamView(userId);
    }

    @JSMethod(uiThread = true)
    public void stopRemoteView(String userId) {
        TrtcModule module = TrtcModule.getInstance(getContext());
        module.cloud.stopRemoteView(userId);
    }

    @JSMethod(uiThread = true)
    public void switchCamera() {
        TrtcModule module = TrtcModule.getInstance(getContext());
        // Forwards to the SDK; nothing in this component records which camera is active.
        module.cloud.switchCamera();
    }

    /**
     * Builds a cloud mix with this user as the full-size background picture and each object in
     * _cloudMixtures (userId plus optional x, y, w, h) as a small overlay, then sends it to the
     * SDK. It uses _videoResolution as it stands when called, and a later videoResolution change
     * does not rebuild the layout. A _cloudMixtures that is not an array of objects sends nothing.
     */
    public void updateCloudMixtureParams() {
        // Values for any other resolution; only the bitrate differs from case 112
        int videoWidth = 720;
        int videoHeight = 1280;
        int bitrate = 200;
        int vSeparate = 5;
        int hSeparate = 50;
        int subHeight = 320;
        int subWidth = 180;
        // Picks canvas size, bitrate, outer margins and overlay size for the known
        // _videoResolution values; any other value keeps the defaults above. vSeparate is the
        // horizontal margin and hSeparate the vertical one, as the position formulas below use
        // them.
        switch(_videoResolution){
            case 3:
                videoWidth = 160;
                videoHeight = 160;
                bitrate = 200;
                vSeparate = 5;
                hSeparate = 20;
                subHeight = 48;
                subWidth = 27;
                break;
            case 7:
                videoWidth = 480;
                videoHeight = 480;
                bitrate = 600;
                vSeparate = 5;
                hSeparate = 50;
                subHeight = 128;
                subWidth = 72;
                break;
            case 56:
                videoWidth = 240;
                videoHeight = 320;
                bitrate = 400;
                vSeparate = 5;
                hSeparate = 50;
                subHeight = 96;
                subWidth = 54;
                break;
            case 62:
                videoWidth = 480;
                videoHeight = 640;
                bitrate = 800;
                vSeparate = 5;
                hSeparate = 50;
                subHeight = 160;
                subWidth = 90;
                break;
            case 104:
                videoWidth = 192;
                videoHeight = 336;
                bitrate = 400;
                vSeparate = 5;
                hSeparate = 30;
                subHeight = 96;
                subWidth = 54;
                break;
            case 108:
                videoWidth = 368;
                videoHeight = 640;
                bitrate = 800;
                vSeparate = 5;
                hSeparate = 50;
                subHeight = 160;
                subWidth = 90;
                break;
            case 110:
                videoWidth = 544;
                videoHeight = 960;
                bitrate = 1000;
                vSeparate = 5;
                hSeparate = 50;
                subHeight = 304;
                subWidth = 171;
                break;
            case 112:
                videoWidth = 720;
                videoHeight = 1280;
                bitrate = 1500;
                vSeparate = 5;
                hSeparate = 50;
                subHeight = 320;
                subWidth = 180;
                break;
        }
        TRTCCloudDef.TRTCTranscodingConfig config =
                new TRTCCloudDef.TRTCTranscodingConfig();
        config.appId = _txAppId; // 腾讯云直播 appId
        config.bizId = _bizId; // 腾讯云直播 bizId
        config.videoWidth = videoWidth;
        config.videoHeight = videoHeight;
        // GOP, frame rate and audio settings are fixed here and do not follow the encoder fields.
        config.videoGOP = 1;
        config.videoFramerate = 15;
        config.videoBitrate = bitrate;
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 1;
        // Example: _videoResolution 108 with _videoWidth 0 gives mainWidth 368, while _videoWidth
        // 300 gives 300.
        int mainWidth = _videoWidth > 0 ? _videoWidth : videoWidth;
        int mainHeight = _videoHeight > 0 ? _videoHeight : videoHeight;
        int mainX = _videoX > 0 ? _videoX : 0;
        int mainY = _videoY > 0 ? _videoY : 0;

        config.mixUsers = new ArrayList<>();
        TRTCCloudDef.TRTCMixUser mainMixUser = new TRTCCloudDef.TRTCMixUser();
        // The main picture carries only userId, zOrder and geometry; roomId and streamType are set
        // only on the overlays.
        mainMixUser.userId = _userId; // 主画面用户的 userId
        mainMixUser.zOrder = 0;
        mainMixUser.x = mainX;
        mainMixUser.y = mainY;
        mainMixUser.width = mainWidth;
        mainMixUser.height = mainHeight;
        config.mixUsers.add(mainMixUser);

        try {
             // Parsed with org.json here, unlike the fastjson objects used elsewhere in this
             // component.
             JSONArray cloudMixtureArray = new JSONArray(_cloudMixtures);
            for(int i = 0; i < cloudMixtureArray.length(); i++) {
                // 如果有混入第一、二、三小画面
                TRTCCloudDef.TRTCMixUser mixUser = new TRTCCloudDef.TRTCMixUser();
                org.json.JSONObject obj = cloudMixtureArray.getJSONObject(i);
                // roomId 必须是字符串格式
                mixUser.roomId = _roomId.toString();
                if(obj.has("userId")) {
                    mixUser.userId = obj.getString("userId");
                }
                mixUser.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
                // zOrder i + 1 keeps every overlay above the main picture at 0 and later entries
                // above earlier ones.
                mixUser.zOrder = i + 1;
                if(i < 3) {
                    // Measured from mainMixUser's size rather than the canvas, so a videoWidth or
                    // videoHeight override moves the column with it: a width of 300 gives left =
                    // 300 - 5 - 90 = 205.
                    int left = mainMixUser.width - vSeparate -subWidth;
                    // Entries 0 to 2 stack upwards on the right. With case 112 and no overrides: i
                    // = 0 gives top 1280 - 50 - 0 - 320 = 910, i = 1 gives 590, i = 2 gives 270.
                    int top = mainMixUser.height - hSeparate -subHeight * i -subHeight;
                    // x, y, w and h in an entry each replace only their own computed value; the
                    // others keep the column layout.
                    if(obj.has("x")) {
                        left = obj.getInt("x");
                    }
                    if(obj.has("y")) {
                        top = obj.getInt("y");
                    }
                    int width = subWidth;
                    int height = subHeight;
                    if(obj.has("w")) {
                        width = obj.getInt("w");
                    }
                    if(obj.has("h")) {
                        height = obj.getInt("h");
                    }
                    mixUser.x = left; // 小画面相对于背景大画面的横坐标
                    mixUser.y = top; // 小画面相对于背景大画面的纵坐标
                    mixUser.width = width; // 小画面图像在大画面上所占的宽度
                    mixUser.height = height; // 小画面图像在大画面上所占的高度
                } else if(i < 6){
                    // Entries 3 to 5 form a second column at x = vSeparate with the same bottom-up
                    // spacing and ignore x, y, w and h; with case 112, i = 3 gives top 910.
                    // Entries from 6 on get no geometry set here but are still added to the list.
                    int top = mainMixUser.height - hSeparate - subHeight * (i - 3) - subHeight;
                    mixUser.x = vSeparate; // 小画面相对于背景大画面的横坐标
                    mixUser.y = top; // 小画面相对于背景大画面的纵坐标
                    mixUser.width = subWidth; // 小画面图像在大画面上所占的宽度
                    mixUser.height = subHeight; // 小画面图像在大画面上所占的高度
                }
                config.mixUsers.add(mixUser);
            }
        } catch (Exception e) {
            // Any parse failure part way through drops the whole config, including overlays
            // already built, so the SDK keeps whatever mix it had before.
            e.printStackTrace();
            return;
        }
        TrtcModule module = TrtcModule.getInstance(getContext());
        // The main picture plus every overlay entry is sent as one transcoding config.
        module.cloud.setMixTranscodingConfig(config);
    }

    @Override
    public FrameLayout initComponentHostView(Context context) {
        //FrameLayout实现WXComponent的UI层View
        rootView = new FrameLayout(getContext());

        // streamView is created but not attached here; it joins rootView only when getStreamView
        // is first called by a preview or remote view start.
        streamView = new TXCloudVideoView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        streamView.setLayoutParams(layoutParams);
        // Only rootView becomes the component's host view.
        return rootView;
    }
}
