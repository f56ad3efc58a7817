/*
 * Bridges Weex calls to the TRTC SDK through one static TRTCCloud, covering room entry, local
 * recording, audio effects, snapshot saving and stream-view binding. getInstance must run first,
 * because it creates the lazy singleton and sets the static cloud that every other method uses.
 * enterRoom reads each option with a default, builds TRTCParams, and installs a TrtcEventForwarder
 * bound to this instance before entering. The JS callback is kept for later events.
 */
package com.tx.liteav.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.WXRenderManager;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import auth.UserSigGenerator;

import java.io.File;
import java.util.HashMap;

public final class TrtcModule {
    public static TRTCCloud cloud;
    public static TrtcModule instance;

    public static final HashMap streamMap = new HashMap();
    public static TXCloudVideoView pendingPreviewView;
    public static boolean previewRequested;
    public static boolean audioRequested;
    public static boolean promptPending;
    public static boolean audioAnswered;
    public static boolean cameraAnswered;

    public JSCallback callback;


    public static TrtcModule getInstance(Context context) {
        if (instance == null) {
            instance = new TrtcModule();
        }
        // cloud is reassigned on every call, not just the first, from the shared instance for the
        // given context.
        cloud = TRTCCloud.sharedInstance(context);
        return instance;
    }

    public final void enterRoom(JSONObject options, JSCallback callback) {
        this.callback = callback;

        // Each option is read only when its key is present. Absent keys give 0 for numbers, an
        // empty string for text, and the anchor role for role.
        int appId = options.containsKey("appId") ? options.getInteger("appId") : 0;
        String appKey = options.containsKey("appKey") ? options.getString("appKey") : "";
        String userId = options.containsKey("userId") ? options.getString("userId") : "";
        String userSig = options.containsKey("userSig") ? options.getString("userSig") : "";
        // Generate a signature locally when none was supplied
        String finalSig = (userSig == null || userSig.isEmpty()) ? UserSigGenerator.generate(userId, appId, appKey) : userSig;
        int roomId = options.containsKey("roomId") ? options.getInteger("roomId") : 0;
        String strRoomId = options.containsKey("strRoomId") ? options.getString("strRoomId") : "";
        String privateMapKey = options.containsKey("privateMapKey") ? options.getString("privateMapKey") : "";
        int role = options.containsKey("role") ? options.getInteger("role") : TRTCCloudDef.TRTCRoleAnchor;
        String streamId = options.containsKey("streamId") ? options.getString("streamId") : "";
        String userDefineRecordId = options.containsKey("userDefineRecordId") ? options.getString("userDefineRecordId") : "";
        int scene = options.containsKey("scene") ? options.getInteger("scene") : 0;

        // The constructor's last argument is passed as an empty string. Role and strRoomId are
        // assigned afterwards.
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(appId, userId, finalSig, roomId, privateMapKey, "");
        params.role = role;
        params.strRoomId = strRoomId;

        // streamId and userDefineRecordId are set only when non-empty; otherwise the params keep
        // their own values.
        if (!streamId.equals("")) {
            params.streamId = streamId;
        }
        if (!userDefineRecordId.equals("")) {
            params.userDefineRecordId = userDefineRecordId;
        }

        // The listener is installed before enterRoom so that entry events already reach the
        // forwarder bound to this module.
        cloud.setListener(new TrtcEventForwarder(this));
        cloud.enterRoom(params, scene);
    }

    public static void startLocalRecording(JSONObject options, JSCallback callback) {

        String path = "";
        // When external storage is mounted, the default path is <external
        // dir>/TRTCAudioDir/<current millis>.mp4. mkdir creates only that last folder. When
        // storage is not mounted, the path stays empty unless the options give one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString() + "/TRTCAudioDir";
            File recordDir = new File(path);
            if (!recordDir.exists()) {
                recordDir.mkdir();
            }
            path += ("/" + String.valueOf(System.currentTimeMillis()) + ".mp4");
        }

        // A "path" option replaces the default, even though the default folder may already have
        // been created.
        path = options.containsKey("path") ? options.getString("path") : path;

        TRTCCloudDef.TRTCLocalRecordingParams recordingParams = new TRTCCloudDef.TRTCLocalRecordingParams();
        recordingParams.filePath = path;
        // recordType and interval change only when given; otherwise the recording params keep
        // their constructed values.
        if (options.containsKey("recordType")) {
            recordingParams.recordType = options.getIntValue("recordType");
        }
        if (options.containsKey("interval")) {
            recordingParams.interval = options.getIntValue("interval");
        }

        cloud.startLocalRecording(recordingParams);

        // The path actually used is sent back to JS and the callback is kept alive. Nothing is
        // sent when the callback is null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path", path);
        if (callback != null) {
            callback.invokeAndKeepAlive(jsonObject);
        }
    }

    public static void saveSnapshot(final TrtcModule self, final Context context, final Bitmap bitmap, final JSCallback callback){
        // AsyncTask.execute queues SnapshotSaveTask on the serial default executor. Saving happens
        // off the calling thread, and several saves run one after another.
        AsyncTask.execute(new SnapshotSaveTask(context,bitmap,callback));
    }

    public static void playAudioEffect(JSONObject options) {
        // Defaults for absent keys are effectId 0, an empty path, loopCount 0, publish true and
        // volume 0.
        int effectId = options.containsKey("effectId") ? options.getInteger("effectId") : 0;
        String path = options.containsKey("path") ? options.getString("path") : "";
        int loopCount = options.containsKey("loopCount") ? options.getIntValue("loopCount") : 0;
        boolean publish = options.containsKey("publish") ? options.getBooleanValue("publish") : true;
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 0;
        TRTCCloudDef.TRTCAudioEffectParam trtcAudioEffectParam = new TRTCCloudDef.TRTCAudioEffectParam(effectId, path);
        trtcAudioEffectParam.loopCount = loopCount;
        trtcAudioEffectParam.publish = publish;
        trtcAudioEffectParam.volume = volume;

        cloud.playAudioEffect(trtcAudioEffectParam);
    }


    /**
     * The observer is registered before the type check. A component whose view is not yet made
     * is bound later when its view appears. A ready one is attached at once and the observer is
     * cleared.
     */
    public static void fetchStreamView(WXSDKInstance weexInstance, String ref, final VideoViewAttacher attacher) {
        WXRenderManager wxRenderManager = WXSDKManager.getInstance().getWXRenderManager();
        WXComponent wxComponent = wxRenderManager.getWXComponent(weexInstance.getInstanceId(), ref);
        weexInstance.setComponentObserver(new StreamViewObserver(attacher, wxComponent));
        // A component counts as ready only when it is a TXPlayView and its host view already
        // exists.
        if (wxComponent instanceof TXPlayView && wxComponent.getHostView() != null) {
            TXCloudVideoView streamView = ((TXPlayView) wxComponent).getStreamView();
            attacher.attachVideoView(streamView);
            wxComponent.getInstance().setComponentObserver(null);
        }
    }

}
