/*
 * Bridges the TRTC real-time audio/video SDK to uni-app/Weex JavaScript as a module. Most
 * JS-callable methods read optional keys from a fastjson params object, fall back to a default
 * when a key is absent, call the shared TRTCCloud instance or TrtcModule.cloud, and then answer
 * the JSCallback with a small JSON object carrying a "type" name. Methods that need a rendered
 * view look up a component by name through TrtcModule.fetchStreamView and hand the rest of the
 * work to an action object. Permission and overlay requests take two steps: the request method
 * stores a callback field, and the Activity result hooks answer it later. Methods that read
 * TrtcModule's static fields call TrtcModule.getInstance first.
 */
package com.tx.liteav.trtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

import auth.UserSigGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The framework creates instances of this module and supplies mWXSDKInstance, whose context is
 * used everywhere below. The three callback fields hold only the most recent caller of each kind.
 * A new addListener, requestOverlay or requestPermission call overwrites the previous value, so
 * only the newest JS caller is answered.
 */
public class NativeTRTCCloud extends WXSDKEngine.DestroyableModule {
    /**
     * requestOverlay passes this request code to startActivityForResult, and onActivityResult
     * compares against it, so both sides must see the same value. The field is public and not
     * final, so changing it between the request and the result would leave that result unmatched.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    private static final int RESULT_CODE_STARTAUDIO = 2;

    /**
     * Set by addListener and set to null by removeListener. Package-private, so other classes in
     * this package can read it. Clearing it does not remove the SDK listener that addListener
     * installed.
     */
    JSCallback callback;
    /**
     * Set only by requestOverlay. It is answered either at once by requestOverlay or later by
     * onActivityResult. Both places use invoke rather than invokeAndKeepAlive.
     */
    private JSCallback floatCallback;
    /**
     * Holds the TRTCEventBridge created by the latest addListener call. Each call builds a new
     * bridge and installs it on the shared TRTCCloud.
     */
    private TRTCCloudListener mTRTCListener;
    /**
     * Stored by requestPermission and answered by onRequestPermissionsResult. It is public, so
     * code outside this class can replace it too.
     */
    public JSCallback permissionCallback;

    /**
     * Bound to the main looper, so Runnables posted through it run on the UI thread whichever
     * thread posts them. It is package-private, and helpers given this module can reach it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Starts one new DownloadThread per call with this module, the URL and the callback, and
     * returns at once without waiting. downloadUrls calls it once per URL, so N URLs start N
     * threads that run at the same time with no cap.
     */
    private void downFile(final String url, JSCallback callback) {
        new DownloadThread(this, url, callback).start();
    }

    /**
     * AsyncTask.execute(Runnable) uses AsyncTask's serial executor, so snapshot saves run one
     * after another off the UI thread in the order they were submitted. BitmapSaveTask gets the
     * context, the bitmap and the callback. Package-private, so helpers in this package can call
     * it.
     */
    final void saveSnapshot(final Context context, final Bitmap bitmap, final JSCallback callback) {
        AsyncTask.execute(new BitmapSaveTask(context, bitmap, callback));
    }

    /**
     * The first callback becomes the module-wide event callback stored in the callback field. The
     * second, cb, is answered once to confirm the call. Calling again replaces both the stored
     * callback and the listener on the SDK.
     */
    @JSMethod(uiThread = true)
    public void addListener(JSCallback callback, JSCallback cb) {
        this.callback = callback;
        mTRTCListener = new TRTCEventBridge(this);
        // setListener on the shared instance replaces any listener set earlier, so only the bridge
        // built here receives SDK events from now on.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setListener(mTRTCListener);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "addListener", cb);
        }
    }

    /**
     * Requires the instance context to be an Activity, because the cast fails otherwise. The
     * integer is passed to PermissionHelper unchanged, and nothing here answers a callback.
     */
    @JSMethod(uiThread = true)
    public void checkPermission(int audioPermission) {
        PermissionHelper.requestPermissions((Activity) mWXSDKInstance.getContext(), audioPermission);
    }

    /**
     * Only a component of type TXPlayView is floated. A name that finds no component, including
     * "", skips straight to fetchStreamView. Without overlay permission, a permission request is
     * started and nothing is shown.
     */
    @UniJSMethod(uiThread = true)
    public void createFloatView(JSONObject params, JSCallback callback) {
        // The return value is discarded. The call comes before any read of TrtcModule's static
        // fields, such as cloud.
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        String viewName = "";
        if (params.containsKey("view")) {
            viewName = params.getString("view");
        }
        // The component is looked up by name within this instance's render tree. An unknown name
        // yields null, and null fails the instanceof test below.
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager()
                .getWXComponent(mWXSDKInstance.getInstanceId(), viewName);
        if (component instanceof TXPlayView) {
            TXPlayView playView = (TXPlayView) component;
            if (FloatPermissionChecker.hasPermission(mWXSDKInstance.getContext())) {
                TrtcModule.getInstance(mWXSDKInstance.getContext());
                TXCloudVideoView streamView = playView.getStreamView();
                // The true argument selects the front camera. Preview renders into the play view's
                // own stream view before that view's host is moved into the floating window.
                TrtcModule.cloud.startLocalPreview(true, streamView);
                // params and callback go to FloatWindowManager along with the play view's host
                // view, so the floating window shows the same view that was on the page.
                FloatWindowManager.getInstance().showFloatView(params, callback, playView.getHostView(), mWXSDKInstance.getContext());
            } else {
                // Only the permission request starts here. callback is not answered on this path,
                // and no float view is created.
                FloatPermissionRequester.request(mWXSDKInstance.getContext());
            }
        }
        // This runs on every call, whichever branch was taken above. It uses the same view name,
        // and the NoopViewBinder is given as the action.
        TrtcModule.fetchStreamView(mWXSDKInstance, viewName, new NoopViewBinder());
    }

    /**
     * dirName is appended with no separator, so it must begin with "/". For example, "/trtc" gives
     * "<external storage>/trtc", but "trtc" would give a sibling name such as "<external
     * storage>trtc". mkdir creates only the last level, and its result is ignored.
     */
    public File createSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + dirName);
        dir.mkdir();
        // The File is returned whether or not mkdir succeeded, so callers must check exists()
        // themselves.
        return dir;
    }

    @JSMethod(uiThread = true)
    public void destroySharedInstance(JSONObject params, JSCallback cb) {
        // The instance is destroyed statically. The callback and mTRTCListener fields are left as
        // they are, and nothing here installs a listener again.
        TRTCCloud.destroySharedInstance();
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "destroySharedInstance", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void disconnectOtherRoom(JSONObject params, JSCallback cb) {
        // The SDK method name begins with a capital letter. cb is answered through
        // JsonUtils.buildObject directly, not through JsonCallbackUtil as most methods here do.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).DisconnectOtherRoom();

        if (cb != null) {
            cb.invoke(JsonUtils.buildObject("type", "disconnectOtherRoom"));
        }
    }

    /**
     * This method has no uiThread flag, so it runs on the bridge's JS thread. That is harmless
     * because it only starts threads.
     */
    @JSMethod
    public void downloadUrls(String urls, JSCallback callback) {
        // The string is split on "," with no trimming. For example, "a.mp3, b.mp3" yields "a.mp3"
        // and " b.mp3", with a leading space. An empty string yields one empty URL, and the same
        // callback is handed to every download.
        List<String> urlList = Arrays.asList(urls.split(","));
        for (String url : urlList) {

            downFile(url, callback);
        }
    }

    @JSMethod(uiThread = true)
    public void enableAudioVolumeEvaluation(JSONObject params, JSCallback cb) {
        // The interval defaults to 100 when the key is absent. getIntValue returns 0 for a key
        // holding JSON null, and that 0 is passed to the SDK unchanged.
        int interval = 100;
        if (params.containsKey("interval")) {
            interval = params.getIntValue("interval");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).enableAudioVolumeEvaluation(interval);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "enableAudioVolumeEvaluation", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void enableCameraAutoFocus(JSONObject params, JSCallback cb) {
        // Autofocus defaults to false, so a call without "enable" turns it off. The reply echoes
        // the value that was actually applied, not the value requested.
        boolean enable = false;
        if (params.containsKey("enable")) {
            enable = params.getBoolean("enable");
        }


        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().enableCameraAutoFocus(enable);

        if (cb != null) {
            // The reply is built by hand so that it carries both the applied enable flag and the
            // type name.
            JSONObject res = new JSONObject();
            res.put("enable", enable);
            res.put("type", "enableCameraAutoFocus");

            cb.invoke(res);
        }
    }

    @JSMethod(uiThread = true)
    public void enableCameraTorch(JSONObject params, JSCallback cb) {
        // The torch defaults to false, so omitting "enable" switches the torch off.
        boolean enable = false;
        if (params.containsKey("enable")) {
            enable = params.getBoolean("enable");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().enableCameraTorch(enable);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "enableCameraTorch", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void enableSharpnessEnhancement(JSONObject params, JSCallback cb) {
        // Unlike the other enable flags here, sharpness enhancement defaults to true, so omitting
        // "enable" switches it on.
        boolean enable = true;
        if (params.containsKey("enable")) {
            enable = params.getBoolean("enable");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().enableSharpnessEnhancement(enable);


        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "enableSharpnessEnhancement", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void enableVoiceEarMonitor(JSONObject params, JSCallback cb) {
        // Ear monitoring defaults to false. getBoolean returns a Boolean, so a key present with
        // JSON null would fail when unboxed into this primitive.
        boolean enable = false;
        if (params.containsKey("enable")) {
            enable = params.getBoolean("enable");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().enableVoiceEarMonitor(enable);

        if (cb != null) {
            // The reply carries the applied flag together with the type, the same shape as the
            // enableCameraAutoFocus reply.
            JSONObject result = new JSONObject();
            result.put("enable", enable);
            result.put("type", "enableVoiceEarMonitor");
            cb.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void enterRoom(JSONObject params, JSCallback cb) {
        // getInteger returns an Integer, so an appId key holding JSON null fails when unboxed. An
        // absent key keeps 0.
        int appId = 0;
        if (params.containsKey("appId")) {
            appId = params.getInteger("appId");
        }
        String appKey = "";
        if (params.containsKey("appKey")) {
            appKey = params.getString("appKey");
        }
        String userId = "";
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }
        String userSig = "";
        if (params.containsKey("userSig")) {
            userSig = params.getString("userSig");
        }
        // A missing, empty or JSON-null userSig falls through to local generation from userId,
        // appId and appKey. The null check matters because getString returns null for a JSON-null
        // value.
        if (userSig == null || userSig.equals("")) {
            userSig = UserSigGenerator.generate(userId, appId, appKey);
        }
        int roomId = 0;
        if (params.containsKey("roomId")) {
            roomId = params.getInteger("roomId");
        }
        String strRoomId = "";
        if (params.containsKey("strRoomId")) {
            strRoomId = params.getString("strRoomId");
        }
        String privateMapKey = "";
        if (params.containsKey("privateMapKey")) {
            privateMapKey = params.getString("privateMapKey");
        }
        // The role defaults to the anchor role, so a caller who leaves out "role" enters able to
        // publish.
        int role = TRTCCloudDef.TRTCRoleAnchor;
        if (params.containsKey("role")) {
            role = params.getInteger("role");
        }
        String streamId = "";
        if (params.containsKey("streamId")) {
            streamId = params.getString("streamId");
        }

        String userDefineRecordId = "";
        if (params.containsKey("userDefineRecordId")) {
            userDefineRecordId = params.getString("userDefineRecordId");
        }
        // The scene defaults to 0 and is passed as the second argument of enterRoom.
        int scene = 0;

        if (params.containsKey("scene")) {
            scene = params.getInteger("scene");
        }
        // The last constructor argument is always the empty string. Both the numeric roomId and
        // strRoomId are set, and strRoomId stays "" when absent.
        TRTCCloudDef.TRTCParams param = new TRTCCloudDef.TRTCParams(appId, userId, userSig, roomId, privateMapKey, "");
        param.role = role;
        param.strRoomId = strRoomId;

        // streamId and userDefineRecordId are assigned only when non-empty, so an empty value
        // leaves the TRTCParams default in place instead of "".
        if (!streamId.equals("")) {
            param.streamId = streamId;
        }
        if (!userDefineRecordId.equals("")) {
            param.userDefineRecordId = userDefineRecordId;
        }

        // Entry is requested here. cb is answered as soon as this call returns, with only the type
        // pair, so it carries no success or failure of the room entry itself.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).enterRoom(param, scene);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "enterRoom", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void exitRoom(JSONObject params, JSCallback cb) {
        // Leaving the room does not clear callback or the SDK listener. Events that follow still
        // reach the bridge.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).exitRoom();
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "exitRoom", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void getAudioCaptureVolume(JSONObject params, JSCallback cb) {
        // The volume is read synchronously from the SDK and params is ignored. The value and the
        // type name are put into the reply through JsonPutUtil before cb is invoked.
        int volume = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioCaptureVolume();
        if (cb != null) {
            JSONObject result = new JSONObject();
            JsonPutUtil.putIntAndString(volume, result, "volume", "type", "getAudioCaptureVolume");

            cb.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void getAudioPlayoutVolume(JSONObject params, JSCallback cb) {
        // This follows the same pattern as getAudioCaptureVolume, reading playout volume instead
        // of capture volume.
        int volume = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioPlayoutVolume();
        if (cb != null) {
            JSONObject result = new JSONObject();
            JsonPutUtil.putIntAndString(volume, result, "volume", "type", "getAudioPlayoutVolume");

            cb.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void getCameraZoomMaxRatio(JSONObject params, JSCallback cb) {
        // The float ratio comes from the device manager. The reply keys are "ratio" and "type".
        float ratio = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().getCameraZoomMaxRatio();
        if (cb != null) {
            JSONObject result = new JSONObject();
            result.put("ratio", ratio);
            result.put("type", "getCameraZoomMaxRatio");
            cb.invoke(result);
        }
    }

    @UniJSMethod(uiThread = true)
    public void goToApplication(JSONObject params, JSCallback callback) {
        // Called before FloatWindowManager is used, the same way as in the other float methods.
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        FloatWindowManager manager = FloatWindowManager.getInstance();
        // Only when a float window has been added. Otherwise nothing is launched and callback is
        // never invoked, so JS callers must not wait for a reply in that case.
        if (manager.added) {
            manager.service.launchHostApp();
            if (callback != null) {
                // The reply has code 0 on top of the type, the same shape removeFloatView uses on
                // success.
                JSONObject result = JsonUtils.buildObject("type", "goToApplication");
                result.put("code", 0);
                callback.invoke(result);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void isAutoFocusEnabled(JSONObject params, JSCallback cb) {
        // The reply key is "enable", not "enabled", to match the key used by
        // enableCameraAutoFocus.
        boolean enabled = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().isAutoFocusEnabled();

        if (cb != null) {
            JSONObject res = new JSONObject();
            res.put("enable", enabled);
            res.put("type", "isAutoFocusEnabled");
            cb.invoke(res);
        }
    }

    @JSMethod(uiThread = true)
    public void muteAllRemoteAudio(JSONObject params, JSCallback cb) {
        // mute defaults to false, so a call without "mute" unmutes all remote audio instead of
        // leaving it as it was.
        boolean mute = false;
        if (params.containsKey("mute")) {
            mute = params.getBoolean("mute");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteAllRemoteAudio(mute);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "muteAllRemoteAudio", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void muteAllRemoteVideoStreams(JSONObject params, JSCallback cb) {
        // As in muteAllRemoteAudio, leaving out "mute" unmutes.
        boolean mute = false;
        if (params.containsKey("mute")) {
            mute = params.getBoolean("mute");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteAllRemoteVideoStreams(mute);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "muteAllRemoteVideoStreams", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void muteLocalAudio(JSONObject params, JSCallback cb) {
        // Leaving out "mute" resumes sending local audio.
        boolean mute = false;
        if (params.containsKey("mute")) {
            mute = params.getBoolean("mute");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteLocalAudio(mute);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "muteLocalAudio", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void muteLocalVideo(JSONObject params, JSCallback cb) {
        boolean mute = false;
        if (params.containsKey("mute")) {
            mute = params.getBoolean("mute");
        }
        // The big stream is the default. The SDK call takes the stream type first and the mute
        // flag second.
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteLocalVideo(streamType, mute);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "muteLocalVideo", cb);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay request is handled here. Any other request code is ignored by this
        // module.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // VERSION_CODES.N is API 24, so this check runs only on API 25 and above. On API 23 or
            // 24 the else branch reports code 0 without asking Settings.canDrawOverlays.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(mWXSDKInstance.getContext())) {
                if (floatCallback != null) {
                    JSONObject result = JsonUtils.buildObject("type", "requestOverlay");
                    // Code -1 means the user came back from the settings page without granting the
                    // overlay permission.
                    result.put("code", -1);
                    floatCallback.invoke(result);
                }
            } else {
                if (floatCallback != null) {
                    JSONObject result = JsonUtils.buildObject("type", "requestOverlay");
                    // Code 0 is reported both when permission was granted and when the check was
                    // skipped on older API levels.
                    result.put("code", 0);
                    floatCallback.invoke(result);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A new list is built for each result, so an earlier answer is never appended to.
        List<JSONObject> results = new ArrayList<JSONObject>();
        // 123 must match the request code passed in requestPermission. With any other code the
        // list stays empty, but permissionCallback still receives it. permissions[i] is paired with
        // grantResults[i] by index.
        if (requestCode == 123) {
            // Android fills grantResults with PackageManager.PERMISSION_GRANTED (0) or
            // PERMISSION_DENIED (-1). An interrupted request can arrive with empty arrays, which
            // gives an empty list.
            for (int i = 0; i < permissions.length; i++) {
                JSONObject item = new JSONObject();
                item.put("permission", permissions[i]);
                item.put("grantResult", grantResults[i]);
                results.add(item);

            }


        }
        if (this.permissionCallback != null) {
            // Kept alive so permissionCallback can answer again if another permission result
            // arrives before requestPermission replaces it.
            this.permissionCallback.invokeAndKeepAlive(results);
        }

    }

    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject params, JSCallback cb) {
        // The music id defaults to 0, the same default used by startPlayMusic, so an id-less pause
        // targets the track started without an id.
        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().pausePlayMusic(id);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "pausePlayMusic", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void pauseScreenCapture(JSONObject params, JSCallback cb) {
        // The reply for pause has only code 0 with no type key. cb is kept alive, so the same JS
        // function can be answered again.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).pauseScreenCapture();
        JSONObject result = new JSONObject();
        try {
            result.put("code", 0);
            if (cb != null) {
                cb.invokeAndKeepAlive(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void removeFloatView(JSONObject params, JSCallback callback) {
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        FloatWindowManager manager = FloatWindowManager.getInstance();
        // The context is captured before the branch because unbindService below needs it.
        Context context = mWXSDKInstance.getContext();
        // This branch runs only when a float window is currently marked added. A second
        // removeFloatView takes the else branch.
        if (manager.added) {
            // put the floating content back into its original parent
            if (params.containsKey("restore") && params.getBooleanValue("restore") && manager.container != null) {
                // The view must first leave the float window's parent, because Android's addView
                // throws when the child already has a parent.
                if (manager.floatView.getParent() != null) {
                    ((ViewGroup) manager.floatView.getParent()).removeView(manager.floatView);
                }
                // The parameters are reset to MATCH_PARENT in both dimensions so the float
                // window's sizing does not carry over into the page container.
                manager.floatView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // containerIndex puts the view back at its original position among the container's
                // children.
                manager.container.addView(manager.floatView, manager.containerIndex);
            }
            // The connection stored in the manager is unbound before the bound and added flags are
            // reset.
            context.unbindService(manager.connection);
            // bound and added are both cleared, so the next createFloatView starts from a clean
            // state.
            FloatWindowManager.getInstance().bound = false;
            manager.added = false;
            if (callback != null) {
                JSONObject result = JsonUtils.buildObject("type", "removeFloatView");
                result.put("code", 0);
                callback.invoke(result);
            }
        } else if (callback != null) {
            // The not-added case answers with only the type pair and no code.
            JsonCallbackUtil.invokeCallbackWith("type", "removeFloatView", callback);
        }
    }

    @JSMethod(uiThread = true)
    public void removeListener(JSCallback callback, JSCallback cb) {
        this.callback = null;
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "removeListener", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void requestOverlay(JSCallback callback) {
        // Stored before the branch so that onActivityResult can answer it after the settings
        // screen returns.
        floatCallback = callback;
        // The same API check as onActivityResult: the settings screen opens only on API 25 and
        // above when the app still lacks the overlay permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(mWXSDKInstance.getContext())) {
            // The "package:" URI points the overlay settings page at this app rather than at the
            // list of all apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName()));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        } else {
            // Permission is already granted, or the check does not apply, so code 0 is answered at
            // once. This path invokes floatCallback without a null check, so callback must be
            // supplied.
            JSONObject result = JsonUtils.buildObject("type", "requestOverlay");
            result.put("code", 0);
            floatCallback.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void requestPermission(JSONObject params, JSCallback callback) {
        // Stored before the request starts so that onRequestPermissionsResult finds it.
        this.permissionCallback = callback;
        // An empty array is the default, so a call without "permission" reaches requestPermissions
        // with no permissions.
        JSONArray array = new JSONArray();
        if (params.containsKey("permission")) {
            array = params.getJSONArray("permission");
        }
        List<String> permissions = new ArrayList<>();
        // Names are matched exactly, and unknown names are skipped without error. For example,
        // ["PERMISSION_AUDIO","X","PERMISSION_VIDEO"] gives [RECORD_AUDIO, CAMERA]. Repeating a
        // name repeats the permission.
        for (Object name : array) {
            if (name.equals("PERMISSION_AUDIO")) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            } else if (name.equals("PERMISSION_VIDEO")) {
                permissions.add(Manifest.permission.CAMERA);
            }
        }
        // Request code 123 must match the value tested in onRequestPermissionsResult. The instance
        // context must be an Activity for the cast.
        ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), permissions.toArray(new String[permissions.size()]), 123);
    }

    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject params, JSCallback cb) {
        // The id defaults to 0, matching the other music methods.
        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().resumePlayMusic(id);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "resumePlayMusic", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void resumeScreenCapture(JSONObject params, JSCallback cb) {
        // The reply has only code 0 with no type key, and cb is kept alive.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).resumeScreenCapture();
        JSONObject result = new JSONObject();
        try {
            result.put("code", 0);
            if (cb != null) {
                cb.invokeAndKeepAlive(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every activity held in TrtcModule.streamMap and reports code 0, also when none
     * were held.
     */
    @JSMethod(uiThread = true)
    public void screenOff(JSCallback callback) {
        // Loads TrtcModule before its static streamMap is read.
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        // The key set is cast to Set<String>, and each value is cast to Activity, so a
        // non-Activity value would throw. Finished activities are not removed from the map here.
        for (String key : (Set<String>) TrtcModule.streamMap.keySet()) {
            ((Activity) TrtcModule.streamMap.get(key)).finish();
        }

        JSONObject result = new JSONObject();
        // Code 0 and the type are put into the reply through JsonPutUtil.
        JsonPutUtil.putIntAndString(0, result, "code", "type", "screenOff");
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void screenOn(JSCallback callback) {
        // Called for the same reason as in screenOff, although this method reads no TrtcModule
        // field itself.
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        Context context = mWXSDKInstance.getContext();
        Intent intent = new Intent(context, TC.class);
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        // EXCLUDE_FROM_RECENTS keeps the started task out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);

        JSONObject result = new JSONObject();
        // Code 0 is reported once startActivity returns, before the activity has actually
        // appeared.
        JsonPutUtil.putIntAndString(0, result, "code", "type", "screenOn");
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void seekMusicToPosInMS(JSONObject params, JSCallback cb) {
        // id and pts both default to 0, so an empty params object seeks music 0 to its start.
        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }
        int pts = 0;
        if (params.containsKey("pts")) {
            pts = params.getIntValue("pts");
        }
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().seekMusicToPosInMS(id, pts);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "seekMusicToPosInMS", cb);
        }

    }

    /**
     * No uiThread flag, so this runs on the bridge's JS thread.
     */
    @JSMethod
    public void sendCustomCmdMsg(JSONObject params, JSCallback cb) {
        int cmdId = 0;
        // The key is "cmd", not "cmdId". reliable and ordered both default to false.
        if (params.containsKey("cmd")) {
            cmdId = params.getIntValue("cmd");
        }
        String data = "";
        if (params.containsKey("data")) {
            data = params.getString("data");
        }
        boolean reliable = false;
        if (params.containsKey("reliable")) {
            reliable = params.getBoolean("reliable");
        }

        boolean ordered = false;
        if (params.containsKey("ordered")) {
            ordered = params.getBoolean("ordered");
        }

        // String.getBytes uses the platform default charset, which on Android is UTF-8, so the
        // receiver must decode the payload as UTF-8.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).sendCustomCmdMsg(cmdId, data.getBytes(), reliable, ordered);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "sendCustomCmdMsg", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject params, JSCallback cb) {
        // The default volume is 0, so a call without "volume" silences all music instead of
        // leaving it unchanged.
        int volume = 0;
        if (params.containsKey("volume")) {
            volume = params.getIntValue("volume");
        }


        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setAllMusicVolume(volume);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setAllMusicVolume", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setAudioCaptureVolume(JSONObject params, JSCallback cb) {
        // Absent means 0. getInteger returns an Integer, so a JSON-null value fails when unboxed.
        int volume = 0;
        if (params.containsKey("volume")) {
            volume = params.getInteger("volume");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioCaptureVolume(volume);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setAudioCaptureVolume", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setAudioPlayoutVolume(JSONObject params, JSCallback cb) {
        // This follows the same default and unboxing rule as setAudioCaptureVolume.
        int volume = 0;
        if (params.containsKey("volume")) {
            volume = params.getInteger("volume");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioPlayoutVolume(volume);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setAudioPlayoutVolume", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setAudioRoute(JSONObject params, JSCallback cb) {
        // The route defaults to 0. getInteger has the same unboxing rule as enterRoom.
        int route = 0;
        if (params.containsKey("route")) {
            route = params.getInteger("route");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioRoute(route);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setAudioRoute", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setBeautyLevel(JSONObject params, JSCallback cb) {
        // The level defaults to 0 when absent. getIntValue also gives 0 for JSON null.
        int level = 0;
        if (params.containsKey("level")) {
            level = params.getIntValue("level");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyLevel(level);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setBeautyLevel", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setBeautyStyle(JSONObject params, JSCallback cb) {
        // The style defaults to 0.
        int style = 0;
        if (params.containsKey("style")) {
            style = params.getIntValue("style");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyStyle(style);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setBeautyStyle", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setCameraFocusPosition(JSONObject params, JSCallback cb) {
        // x and y each default to 0 on their own, so giving only x focuses at (x, 0).
        int x = 0;
        if (params.containsKey("x")) {
            x = params.getIntValue("x");
        }

        int y = 0;
        if (params.containsKey("y")) {
            y = params.getIntValue("y");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().setCameraFocusPosition(x, y);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setCameraFocusPosition", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setCameraZoomRatio(JSONObject params, JSCallback cb) {
        // The ratio defaults to 1. The reply echoes the ratio that was passed, not a value read
        // back from the device.
        float ratio = 1;
        if (params.containsKey("ratio")) {
            ratio = params.getFloatValue("ratio");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().setCameraZoomRatio(ratio);
        if (cb != null) {
            JSONObject result = new JSONObject();
            result.put("ratio", ratio);
            result.put("type", "setCameraZoomRatio");

            cb.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void setDefaultStreamRecvMode(JSONObject params, JSCallback cb) {
        // Both flags default to true. Sending only autoRecvVideo:false still auto-receives audio.
        boolean autoRecvAudio = true;
        if (params.containsKey("autoRecvAudio")) {
            autoRecvAudio = params.getBoolean("autoRecvAudio");
        }

        boolean autoRecvVideo = true;
        if (params.containsKey("autoRecvVideo")) {
            autoRecvVideo = params.getBoolean("autoRecvVideo");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);

        if (cb != null) {
            // Answered through JsonUtils.buildObject directly rather than JsonCallbackUtil.
            cb.invoke(JsonUtils.buildObject("type", "setDefaultStreamRecvMode"));
        }
    }

    @JSMethod(uiThread = true)
    public void setFilterStrength(JSONObject params, JSCallback cb) {
        // The strength defaults to 0.5. getFloat returns a Float, so a JSON-null value fails when
        // unboxed.
        float strength = 0.5f;
        if (params.containsKey("strength")) {
            strength = params.getFloat("strength");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilterStrength(strength);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setFilterStrength", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setGSensorMode(JSONObject params, JSCallback cb) {
        int mode = 0;
        // The key read is "model", not "mode". A caller sending "mode" gets the default 0.
        if (params.containsKey("model")) {
            mode = params.getIntValue("model");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setGSensorMode(mode);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setGSensorMode", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setLocalRenderParams(JSONObject params, JSCallback cb) {
        // All three fields default to 0. A new TRTCRenderParams is built for each call, so any
        // field left out reverts to 0 instead of keeping its earlier value.
        int rotation = 0;
        if (params.containsKey("rotation")) {
            rotation = params.getIntValue("rotation");
        }
        int fillMode = 0;
        if (params.containsKey("fillMode")) {
            fillMode = params.getIntValue("fillMode");
        }


        int mirrorType = 0;
        if (params.containsKey("mirrorType")) {
            mirrorType = params.getIntValue("mirrorType");
        }

        TRTCCloudDef.TRTCRenderParams param = new TRTCCloudDef.TRTCRenderParams();
        param.rotation = rotation;
        param.fillMode = fillMode;
        param.mirrorType = mirrorType;
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setLocalRenderParams(param);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setLocalRenderParams", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setMixTranscodingConfig(JSONObject params, JSCallback cb) {
        // The user list is built before checking "config", so it is built even when mixing is
        // turned off below.
        JSONArray array = params.getJSONArray("mixUsers");

        ArrayList<TRTCCloudDef.TRTCMixUser> mixUsers = new ArrayList<TRTCCloudDef.TRTCMixUser>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                TRTCCloudDef.TRTCMixUser user = new TRTCCloudDef.TRTCMixUser();

                // Each element must be a JSON object, because the cast fails for a string or a
                // number.
                JSONObject item = (JSONObject) array.get(i);

                // Keys missing from an item leave the TRTCMixUser defaults. For example,
                // {userId:"a",x:0,y:0,width:360,height:640,zOrder:1} fills every field read here.
                if (item.containsKey("userId")) {
                    user.userId = item.getString("userId");
                }

                if (item.containsKey("height")) {
                    user.height = item.getIntValue("height");
                }


                if (item.containsKey("width")) {
                    user.width = item.getIntValue("width");
                }


                if (item.containsKey("x")) {
                    user.x = item.getIntValue("x");
                }


                if (item.containsKey("y")) {
                    user.y = item.getIntValue("y");
                }

                // width and height are read a second time from the same item, which gives the same
                // values as before.
                if (item.containsKey("width")) {
                    user.width = item.getIntValue("width");
                }

                if (item.containsKey("height")) {
                    user.height = item.getIntValue("height");
                }

                if (item.containsKey("zOrder")) {
                    user.zOrder = item.getIntValue("zOrder");
                }

                mixUsers.add(user);
            }
        }

        // Only the presence of "config" is checked, and its value is never read. The layout fields
        // below come from the top level of params.
        if (params.containsKey("config")) {
            // A new TRTCTranscodingConfig is built for each call, so any top-level key left out
            // keeps the SDK default instead of an earlier call's value.
            TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
            config.mixUsers = mixUsers;
            if (params.containsKey("videoWidth")) {
                config.videoWidth = params.getIntValue("videoWidth");
            }
            if (params.containsKey("videoHeight")) {
                config.videoHeight = params.getIntValue("videoHeight");
            }
            if (params.containsKey("videoBitrate")) {
                config.videoBitrate = params.getIntValue("videoBitrate");
            }
            if (params.containsKey("videoFramerate")) {
                config.videoFramerate = params.getIntValue("videoFramerate");
            }
            if (params.containsKey("videoGOP")) {
                config.videoGOP = params.getIntValue("videoGOP");
            }

            if (params.containsKey("backgroundColor")) {
                config.backgroundColor = params.getIntValue("backgroundColor");
            }

            if (params.containsKey("audioSampleRate")) {
                config.audioSampleRate = params.getIntValue("audioSampleRate");
            }

            if (params.containsKey("audioChannels")) {
                config.audioChannels = params.getIntValue("audioChannels");
            }

            if (params.containsKey("audioBitrate")) {
                config.audioBitrate = params.getIntValue("audioBitrate");
            }

            if (params.containsKey("appId")) {
                config.appId = params.getIntValue("appId");
            }

            if (params.containsKey("bizId")) {
                config.bizId = params.getIntValue("bizId");
            }

            TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setMixTranscodingConfig(config);
        } else {
            // Without "config", null is passed instead of a configuration, and the mixUsers list
            // built above is discarded.
            TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setMixTranscodingConfig(null);
        }


        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setMixTranscodingConfig", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setMusicPitch(JSONObject params, JSCallback cb) {
        // id and pitch default to 0. getFloat has the same unboxing rule as setFilterStrength.
        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }

        float pitch = 0;
        if (params.containsKey("pitch")) {
            pitch = params.getFloat("pitch");
        }


        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicPitch(id, pitch);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setMusicPitch", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject params, JSCallback cb) {
        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }

        // Absent means volume 0, which silences local playout of that music id.
        int volume = 0;
        if (params.containsKey("volume")) {
            volume = params.getIntValue("volume");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicPlayoutVolume(id, volume);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setMusicPlayoutVolume", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject params, JSCallback cb) {
        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }

        // Absent means volume 0, which silences the music in the published stream.
        int volume = 0;
        if (params.containsKey("volume")) {
            volume = params.getIntValue("volume");
        }
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicPublishVolume(id, volume);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setMusicPublishVolume", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setMusicSpeedRate(JSONObject params, JSCallback cb) {
        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }


        // Both speedRate and id default to 0 when absent.
        float speedRate = 0;
        if (params.containsKey("speedRate")) {
            speedRate = params.getFloat("speedRate");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setMusicSpeedRate(id, speedRate);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setMusicSpeedRate", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setNetworkQosParam(JSONObject params, JSCallback cb) {
        // The smooth preference is the default. A new TRTCNetworkQosParam is built for each call,
        // so its other fields keep the SDK defaults.
        int preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        if (params.containsKey("preference")) {
            preference = params.getInteger("preference");
        }

        TRTCCloudDef.TRTCNetworkQosParam param = new TRTCCloudDef.TRTCNetworkQosParam();
        param.preference = preference;
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setNetworkQosParam(param);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setNetworkQosParam", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setRemoteRenderParams(JSONObject params, JSCallback cb) {
        int rotation = 0;
        if (params.containsKey("rotation")) {
            rotation = params.getIntValue("rotation");
        }
        int fillMode = 0;
        if (params.containsKey("fillMode")) {
            fillMode = params.getIntValue("fillMode");
        }


        int mirrorType = 0;
        if (params.containsKey("mirrorType")) {
            mirrorType = params.getIntValue("mirrorType");
        }

        // The user id defaults to null rather than "", and the null is passed to the SDK as is.
        String uid = null;
        if (params.containsKey("userId")) {
            uid = params.getString("userId");
        }


        // The big stream is the default. rotation, fillMode and mirrorType follow the same rules
        // as setLocalRenderParams.
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        TRTCCloudDef.TRTCRenderParams param = new TRTCCloudDef.TRTCRenderParams();
        param.rotation = rotation;
        param.fillMode = fillMode;
        param.mirrorType = mirrorType;

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setRemoteRenderParams(uid, streamType, param);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setRemoteRenderParams", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setRemoteVideoStreamType(JSONObject params, JSCallback cb) {
        // Needed because this method calls TrtcModule.cloud rather than TRTCCloud.sharedInstance.
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        String userId = "";
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }

        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        TrtcModule.cloud.setRemoteVideoStreamType(userId, streamType);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setRemoteVideoStreamType", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setRuddyLevel(JSONObject params, JSCallback cb) {
        // The level defaults to 0.
        int level = 0;
        if (params.containsKey("level")) {
            level = params.getIntValue("level");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setRuddyLevel(level);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setRuddyLevel", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setSubStreamEncoderParam(JSONObject params, JSCallback cb) {
        // The defaults are 640x360, 15 fps, bitrate 550 and portrait mode, the same as
        // setVideoEncoderParam. Only the SDK call at the end differs.
        int videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        if (params.containsKey("videoResolution")) {
            videoResolution = params.getInteger("videoResolution");
        }

        int videoFps = 15;
        if (params.containsKey("videoFps")) {
            videoFps = params.getInteger("videoFps");
        }

        int videoBitrate = 550;
        if (params.containsKey("videoBitrate")) {
            videoBitrate = params.getInteger("videoBitrate");
        }

        int resMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        if (params.containsKey("resMode")) {
            resMode = params.getInteger("resMode");
        }
        // A new TRTCVideoEncParam is built for each call, so fields not set here keep the SDK
        // defaults.
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoResolution = videoResolution;
        param.videoFps = videoFps;
        param.videoBitrate = videoBitrate;
        param.videoResolutionMode = resMode;

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setSubStreamEncoderParam(param);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setSubStreamEncoderParam", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setSystemVolumeType(JSONObject params, JSCallback cb) {
        // The key is "type", and it defaults to 0.
        int type = 0;
        if (params.containsKey("type")) {
            type = params.getIntValue("type");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setSystemVolumeType(type);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setSystemVolumeType", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setVideoEncoderMirror(JSONObject params, JSCallback cb) {
        // Mirroring defaults to false, so leaving out "mirror" turns encoder mirroring off.
        boolean mirror = false;
        if (params.containsKey("mirror")) {
            mirror = params.getBoolean("mirror");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setVideoEncoderMirror(mirror);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setVideoEncoderMirror", cb);
        }

    }

    @JSMethod(uiThread = true)
    public void setVideoEncoderParam(JSONObject params, JSCallback cb) {
        // The defaults match setSubStreamEncoderParam, but here they apply to the main stream
        // encoder.
        int videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        if (params.containsKey("videoResolution")) {
            videoResolution = params.getInteger("videoResolution");
        }

        int videoFps = 15;
        if (params.containsKey("videoFps")) {
            videoFps = params.getInteger("videoFps");
        }

        int videoBitrate = 550;
        if (params.containsKey("videoBitrate")) {
            videoBitrate = params.getInteger("videoBitrate");
        }

        int resMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        if (params.containsKey("resMode")) {
            resMode = params.getInteger("resMode");
        }
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoResolution = videoResolution;
        param.videoFps = videoFps;
        param.videoBitrate = videoBitrate;
        param.videoResolutionMode = resMode;

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setVideoEncoderParam(param);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setVideoEncoderParam", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setVideoEncoderRotation(JSONObject params, JSCallback cb) {
        // The rotation defaults to 0.
        int rotation = 0;
        if (params.containsKey("rotation")) {
            rotation = params.getIntValue("rotation");
        }
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setVideoEncoderRotation(rotation);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setVideoEncoderRotation", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setVoiceChangerType(JSONObject params, JSCallback cb) {
        int type = 0;
        if (params.containsKey("type")) {
            type = params.getIntValue("type");
        }

        // Type 0 is the starting value and the result for any number the switch does not list. For
        // example, 0, -1 and 12 all map to TXLiveVoiceChangerType_0, while 1 to 11 map to the enum
        // entry with the same number.
        TXAudioEffectManager.TXVoiceChangerType changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
        switch (type) {
            case 1:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1;
                break;
            case 2:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_2;
                break;
            case 3:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3;
                break;
            case 4:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_4;
                break;
            case 5:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_5;
                break;
            case 6:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_6;
                break;
            case 7:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_7;
                break;
            case 8:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_8;
                break;
            case 9:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_9;
                break;
            case 10:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_10;
                break;
            case 11:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11;
                break;
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setVoiceChangerType(changerType);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setVoiceChangerType", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setVoiceEarMonitorVolume(JSONObject params, JSCallback cb) {
        // Unlike the other volumes here, the default is 100.
        int volume = 100;
        if (params.containsKey("volume")) {
            volume = params.getIntValue("volume");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setVoiceEarMonitorVolume(volume);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setVoiceEarMonitorVolume", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setVoiceReverbType(JSONObject params, JSCallback cb) {
        int type = 0;
        if (params.containsKey("type")) {
            type = params.getIntValue("type");
        }

        // Only 1 to 7 are mapped. Any other number, such as 8 or -1, falls back to
        // TXLiveVoiceReverbType_0.
        TXAudioEffectManager.TXVoiceReverbType reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;

        switch (type) {
            case 1:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1;
                break;

            case 2:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2;
                break;
            case 3:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3;
                break;
            case 4:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4;
                break;
            case 5:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5;
                break;
            case 6:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6;
                break;
            case 7:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7;
                break;
        }
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().setVoiceReverbType(reverbType);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setVoiceReverbType", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setWhitenessLevel(JSONObject params, JSCallback cb) {
        // The level defaults to 0.
        int level = 0;
        if (params.containsKey("level")) {
            level = params.getIntValue("level");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setWhitenessLevel(level);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setWhitenessLevel", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void snapshotVideo(JSONObject params, JSCallback cb) {
        // The user id defaults to null, and the stream type defaults to the big stream.
        String userId = null;
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }

        int type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("type")) {
            type = params.getIntValue("type");
        }

        // cb is not answered here. It goes to SnapshotCompleteListener together with this module,
        // and the SDK later calls that listener.
        SnapshotCompleteListener listener = new SnapshotCompleteListener(this, cb);

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).snapshotVideo(userId, type, listener);
    }

    @JSMethod(uiThread = true)
    public void startAudioRecording(JSONObject param, JSCallback callback) {
        Context context = mWXSDKInstance.getContext();
        // The default path is always computed, and its directory created, even when "path"
        // overrides it below.
        String filePath = getCacheAudioPath(context, "TRTCAudioDir");

        if (param.containsKey("path")) {
            filePath = param.getString("path");
        }

        TRTCCloudDef.TRTCAudioRecordingParams recordingParams = new TRTCCloudDef.TRTCAudioRecordingParams();
        recordingParams.filePath = filePath;


        // The SDK's integer return value becomes the reply's "code", so callers can tell a
        // rejected start from a successful one.
        int result = TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startAudioRecording(recordingParams);

        // The reply carries the path actually used and the code, but no type key. It is invoked
        // with keep-alive.
        JSONObject json = JsonUtils.buildObject("path", filePath);
        json.put("code", result);

        if (callback != null) {
            callback.invokeAndKeepAlive(json);
        }
    }

    @JSMethod(uiThread = true)
    public void startLocalAudio(JSONObject params, JSCallback cb) {
        // The quality defaults to 2.
        int quality = 2;
        if (params.containsKey("quality")) {
            quality = params.getIntValue("quality");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startLocalAudio(quality);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "startLocalAudio", cb);
        }
    }

    /**
     * Preview starts through fetchStreamView with the named view. LocalPreviewAction answers the
     * callback.
     */
    @JSMethod(uiThread = true)
    public void startLocalPreview(JSONObject params, JSCallback callback) {
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        // frontCamera defaults to true, and a JSON-null value fails when unboxed.
        boolean frontCamera = true;
        if (params.containsKey("frontCamera")) {
            frontCamera = params.getBoolean("frontCamera");
        }

        String viewName = "";
        if (params.containsKey("view")) {
            viewName = params.getString("view");
        }

        TrtcModule.fetchStreamView(mWXSDKInstance, viewName,
                new LocalPreviewAction(mWXSDKInstance, frontCamera, callback));
    }

    @JSMethod(uiThread = true)
    public void startLocalRecording(JSONObject params, JSCallback cb) {
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        // params and cb are passed unchanged to TrtcModule.startLocalRecording, which answers cb
        // or not on its own.
        TrtcModule.startLocalRecording(params, cb);
    }

    /**
     * userId defaults to "" and streamType to the big stream. RemoteViewStartCallbackAction answers cb
     * once the named view is found.
     */
    @JSMethod(uiThread = true)
    public void startRemoteView(JSONObject params, JSCallback cb) {
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        String userId = "";
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }

        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        // An absent view name stays "" and is passed on to fetchStreamView as is.
        String viewName = "";
        if (params.containsKey("view")) {
            viewName = params.getString("view");
        }

        TrtcModule.fetchStreamView(mWXSDKInstance, viewName,
                new RemoteViewStartCallbackAction(mWXSDKInstance, userId, streamType, cb));
    }

    @JSMethod(uiThread = true)
    public void startScreenCapture(JSONObject params, JSCallback cb) {
        // Boxed Boolean. getBoolean can return null, which would fail when assigned to the
        // primitive enableAdjustRes below.
        Boolean enableAdjustRes = false;
        if (params != null) {
            if (params.containsKey("enableAdjustRes")) {
                enableAdjustRes = params.getBoolean("enableAdjustRes");
            }
        }
        // The defaults are the big stream, 1280x720, portrait, 10 fps and bitrate 1500.
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        int videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
        if (params.containsKey("videoResolution")) {
            videoResolution = params.getInteger("videoResolution");
        }

        int resMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        if (params.containsKey("resMode")) {
            resMode = params.getInteger("resMode");
        }

        int videoFps = 10;
        if (params.containsKey("videoFps")) {
            videoFps = params.getInteger("videoFps");
        }

        int bitrate = 1500;
        if (params.containsKey("videoBitrate")) {
            bitrate = params.getInteger("videoBitrate");
        }
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.enableAdjustRes = enableAdjustRes;
        encParam.videoResolution = videoResolution;
        encParam.videoResolutionMode = resMode;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = bitrate;

        // An empty TRTCScreenShareParams is passed, so every screen-share option keeps its SDK
        // default.
        TRTCCloudDef.TRTCScreenShareParams shareParams = new TRTCCloudDef.TRTCScreenShareParams();
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startScreenCapture(streamType, encParam, shareParams);

        // The reply carries code 0 and the type, with keep-alive. Code 0 only means the call was
        // made, not that capture started.
        JSONObject result = new JSONObject();
        try {
            result.put("code", 0);
            result.put("type", "startScreenCapture");
            if (cb != null) {
                cb.invokeAndKeepAlive(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void stopAllRemoteView(JSONObject params, JSCallback cb) {
        // Stops every remote view in one call, and params is ignored.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAllRemoteView();

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "stopAllRemoteView", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void stopAudioRecording(JSONObject params, JSCallback cb) {
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAudioRecording();


        if (cb != null) {
            // Answered through JsonUtils.buildObject directly.
            cb.invoke(JsonUtils.buildObject("type", "stopAudioRecording"));
        }
    }

    @JSMethod(uiThread = true)
    public void stopLocalAudio(JSONObject params, JSCallback cb) {
        // params is ignored.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopLocalAudio();

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "stopLocalAudio", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void stopLocalPreview(JSONObject params, JSCallback cb) {
        // params is ignored, and no view lookup is needed to stop.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopLocalPreview();

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "stopLocalPreview", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void stopLocalRecording(JSONObject param, JSCallback cb) {
        // Loads TrtcModule before its static cloud field is read.
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        TrtcModule.cloud.stopLocalRecording();

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "stopLocalRecording", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject params, JSCallback cb) {
        // The id defaults to 0.
        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager().stopPlayMusic(id);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "stopPlayMusic", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void stopPublishCDNStream(JSONObject params, JSCallback cb) {
        // params is ignored.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopPublishCDNStream();
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "stopPublishCDNStream", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void stopPublishing(JSONObject params, JSCallback cb) {
        // params is ignored.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopPublishing();

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "stopPublishing", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void stopScreenCapture(JSONObject params, JSCallback cb) {
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopScreenCapture();

        // The reply has code 0 and the type, and cb is kept alive, like startScreenCapture.
        JSONObject result = new JSONObject();
        try {
            result.put("code", 0);
            result.put("type", "stopScreenCapture");
            if (cb != null) {
                cb.invokeAndKeepAlive(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void switchCamera(JSONObject params, JSCallback cb) {
        // Defaults to true, so a call without "frontCamera" selects the front camera.
        boolean frontCamera = true;
        if (params.containsKey("frontCamera")) {
            frontCamera = params.getBoolean("frontCamera");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getDeviceManager().switchCamera(frontCamera);
        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "switchCamera", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void switchRole(JSONObject params, JSCallback cb) {
        // Defaults to the anchor role, matching the enterRoom default.
        int role = TRTCCloudDef.TRTCRoleAnchor;
        if (params.containsKey("role")) {
            role = params.getIntValue("role");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).switchRole(role);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "switchRole", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void updateLocalView(JSONObject params, JSCallback callback) {
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        String viewName = "";
        if (params.containsKey("view")) {
            viewName = params.getString("view");
        }

        // The view lookup and the answer to callback are both delegated to fetchStreamView and
        // LocalViewUpdateAction.
        TrtcModule.fetchStreamView(mWXSDKInstance, viewName, new LocalViewUpdateAction(mWXSDKInstance, callback));
    }

    @JSMethod(uiThread = true)
    public void updateRemoteView(JSONObject params, JSCallback callback) {
        TrtcModule.getInstance(mWXSDKInstance.getContext());
        String userId = "";
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }

        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        String viewName = "";
        if (params.containsKey("view")) {
            viewName = params.getString("view");
        }

        // Same lookup pattern as startRemoteView. RemoteViewUpdateAction receives userId,
        // streamType and callback.
        TrtcModule.fetchStreamView(mWXSDKInstance, viewName,
                new RemoteViewUpdateAction(mWXSDKInstance, userId, streamType, callback));
    }

    @JSMethod(uiThread = true)
    public void connectOtherRoom(JSONObject params, JSCallback callback) {

        // The string is passed through unparsed, and the SDK method name begins with a capital
        // letter.
        String paramString = "";
        if (params.containsKey("param")) {
            paramString = params.getString("param");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).ConnectOtherRoom(paramString);

        if (callback != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "connectOtherRoom", callback);
        }
    }

    /**
     * Description:获取语音的录音路径
     */
    public String getCacheAudioPath(Context context, String dirName) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other storage state returns "".
        if (Environment.getExternalStorageState().equals("mounted")) {
            String dirPath = Environment.getExternalStorageDirectory().toString() + "/" + dirName;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // mkdir creates one level, and its result is ignored, so the returned path may
                // point into a directory that does not exist.
                dir.mkdir();

            }
            // The name is the current time in milliseconds. For example, dirName "TRTCAudioDir" at
            // 1234567 gives "<external>/TRTCAudioDir/1234567.wav". Two calls in the same
            // millisecond return the same path.
            return dirPath + "/" + String.valueOf(System.currentTimeMillis()) + ".wav";
        }
        return "";
    }

    @JSMethod(uiThread = true)
    public void muteRemoteAudio(JSONObject params, JSCallback cb) {
        // The user id defaults to "" and mute to false, so an empty call unmutes the user with an
        // empty id.
        String userId = "";
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }
        boolean mute = false;

        if (params.containsKey("mute")) {
            mute = params.getBoolean("mute");
        }
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteRemoteAudio(userId, mute);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "muteRemoteAudio", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void muteRemoteVideoStream(JSONObject params, JSCallback cb) {
        String userId = "";
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }

        // The big stream is the default, and the SDK takes userId, streamType and mute in that
        // order.
        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }
        boolean mute = false;
        if (params.containsKey("mute")) {
            mute = params.getBoolean("mute");
        }
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).muteRemoteVideoStream(userId, streamType, mute);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "muteRemoteVideoStream", cb);
        }
    }


    /**
     * No uiThread flag, so this runs on the bridge's JS thread.
     */
    @JSMethod
    public void sendSEIMsg(JSONObject params, JSCallback cb) {
        String data = "";
        if (params.containsKey("data")) {
            data = params.getString("data");
        }

        // The repeat count defaults to 1. data goes through getBytes in the platform charset,
        // UTF-8 on Android.
        int repeatCount = 1;
        if (params.containsKey("repeatCount")) {
            repeatCount = params.getIntValue("repeatCount");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).sendSEIMsg(data.getBytes(), repeatCount);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "sendSEIMsg", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setFilter(JSONObject params, JSCallback cb) {
        String filter = "";
        if (params.containsKey("filter")) {
            filter = params.getString("filter");
        }
        InputStream in = null;
        // filter is a path inside the app's assets, not a file system path.
        AssetManager assets = mWXSDKInstance.getContext().getAssets();
        try {
            in = assets.open(filter);
            // decodeStream returns null for data it cannot decode, and that null is passed to
            // setFilter.
            Bitmap filterImage = BitmapFactory.decodeStream(in);
            in.close();
            TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilter(filterImage);
        } catch (IOException e) {
            // On an IOException the filter is left unchanged, but cb is still answered below with
            // the usual type pair.
            e.printStackTrace();
        }

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setFilter", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setRemoteAudioVolume(JSONObject params, JSCallback cb) {
        String userId = "";
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }

        int volume = 0;
        if (params.containsKey("volume")) {
            // getInteger with a JSON-null value fails when unboxed. An absent key means volume 0.
            volume = params.getInteger("volume");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setRemoteAudioVolume(userId, volume);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setRemoteAudioVolume", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void setWatermark(JSONObject params, JSCallback cb) {
        String waterMark = "";
        if (params.containsKey("waterMark")) {
            waterMark = params.getString("waterMark");
        }

        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        // x, y and width each default to 0.
        float x = 0;
        if (params.containsKey("x")) {
            x = params.getFloat("x");
        }

        float y = 0;
        if (params.containsKey("y")) {
            y = params.getFloat("y");
        }
        float width = 0;
        if (params.containsKey("width")) {
            width = params.getFloat("width");
        }

        InputStream in = null;
        AssetManager assets = mWXSDKInstance.getContext().getAssets();
        try {
            in = assets.open(waterMark);
            // The same asset rules as setFilter apply. If the asset cannot be opened, no watermark
            // is set, yet cb is still answered.
            Bitmap watermarkImage = BitmapFactory.decodeStream(in);
            in.close();
            TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).setWatermark(watermarkImage, streamType, x, y, width);
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "setWatermark", cb);
        }
    }

    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject params, JSCallback cb) {
        String path = "";
        if (params.containsKey("path")) {
            path = params.getString("path");
        }

        // loopCount and id default to 0, and publish defaults to true, so the music is mixed into
        // the published stream unless publish is false.
        int loopCount = 0;
        if (params.containsKey("loopCount")) {
            loopCount = params.getIntValue("loopCount");
        }

        int id = 0;
        if (params.containsKey("id")) {
            id = params.getIntValue("id");
        }
        boolean publish = true;
        if (params.containsKey("publish")) {
            publish = params.getBooleanValue("publish");
        }


        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(id, path);

        param.loopCount = loopCount;
        param.publish = publish;
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager()
                .startPlayMusic(param);

        // The observer is registered after playback starts and is keyed by the same id. cb is
        // answered only through MusicPlayListener, never directly here.
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioEffectManager()
                .setMusicObserver(id, new MusicPlayListener(cb));

    }

    @JSMethod(uiThread = true)
    public void startPublishCDNStream(JSONObject params, JSCallback cb) {
        // appId and bizId default to 0, and url defaults to "".
        int appId = 0;
        if (params.containsKey("appId")) {
            appId = params.getIntValue("appId");
        }

        int bizId = 0;
        if (params.containsKey("bizId")) {
            bizId = params.getIntValue("bizId");
        }

        String url = "";

        if (params.containsKey("url")) {
            url = params.getString("url");
        }

        TRTCCloudDef.TRTCPublishCDNParam param = new TRTCCloudDef.TRTCPublishCDNParam();
        param.appId = appId;
        param.bizId = bizId;
        param.url = url;
        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startPublishCDNStream(param);

        if (cb != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "startPublishCDNStream", cb);
        }
    }


    @JSMethod(uiThread = true)
    public void startPublishing(JSONObject params, JSCallback callback) {
        // The stream id defaults to "", and the stream type defaults to the big stream.
        String streamId = "";
        if (params.containsKey("streamId")) {
            streamId = params.getString("streamId");
        }

        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).startPublishing(streamId, streamType);

        if (callback != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "startPublishing", callback);
        }
    }

    @JSMethod(uiThread = true)
    public void stopRemoteView(JSONObject params, JSCallback callback) {
        // An empty userId is passed as is when "userId" is absent.
        String userId = "";
        if (params.containsKey("userId")) {
            userId = params.getString("userId");
        }

        int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (params.containsKey("streamType")) {
            streamType = params.getIntValue("streamType");
        }

        TRTCCloud.sharedInstance(mWXSDKInstance.getContext()).stopRemoteView(userId, streamType);

        if (callback != null) {
            JsonCallbackUtil.invokeCallbackWith("type", "stopRemoteView", callback);
        }
    }

    /**
     * Empty, so when the module is destroyed it does not leave the room, remove the SDK listener
     * or release the stored callbacks.
     */
    @Override
    public void destroy() {
    }
}
