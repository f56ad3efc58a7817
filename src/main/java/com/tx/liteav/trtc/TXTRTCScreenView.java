/*
 * Weex component that shares the device screen into a TRTC room, hosting a TXCloudVideoView and an
 * optional floating camera preview. Room and encoder settings come from component props or from
 * the startScreen arguments. startScreen then walks a chain of steps: audio permission, camera
 * permission, overlay permission and showing the floating camera. After that, startScreenCapture
 * joins the room and starts capture. Whenever a step has to ask the user, the method returns, and
 * the chain resumes in onRequestPermissionsResult or onActivityResult according to the request
 * code. stopScreen leaves the room, stops capture and tears down the floating camera.
 */
package com.tx.liteav.trtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

public class TXTRTCScreenView extends WXComponent<TXCloudVideoView> {
   /**
    * Flipped each time the floating camera window is shown successfully.
    */
   private boolean mInCamera;
   /**
    * Created together with the host view in initComponentHostView, so it is null before then.
    */
   private FloatCameraView mFloatingCameraView;
   /**
    * Callback from the latest startScreen; it is told type startScreen once capture starts.
    */
   private JSCallback mCallback;
   /**
    * Arguments of the latest startScreen, read again for the camera flag when the audio permission
    * result arrives.
    */
   JSONObject mOptions;
   //请求权限
   private static int REQUEST_PERMISSION_CODE = 1;
   /**
    * Request code for the overlay settings screen, matched in onActivityResult.
    */
   public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
   private static String[] PERMISSIONS_STORAGE = {
      "android.permission.READ_EXTERNAL_STORAGE",
      "android.permission.WRITE_EXTERNAL_STORAGE"
   };

   /** 是否开启本地静音 */
   private Boolean _mute;
   /** 是否开始本地音频采集 */
   private Boolean _enableLocalAudio;
   /** 应用Id */
   private Integer _appId = 0;
   /** 校验秘钥 */
   private String _appKey;
   /** 用户签名 */
   private String _userSig = "";
   /** 房间Id */
   private Integer _roomId = 0;
   /** 当前操作用户Id */
   private String _userId = "";
   /** 角色 */
   private Integer _role = 20;
   /** App 场景 */
   private Integer _scene = 0;
   /** 推流Id */
   private String _streamId = "";
   /** 房间校验Key */
   private String _privateMapKey = "";
   /** 推流分辨率，比如360*640 */
   private Integer _videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
   /** 码率 */
   private Integer _videoBitrate = 550;
   /** 帧率 */
   private Integer _videoFps = 15;
   /** 分辨率模式（横屏，竖屏） */
   private Integer _resMode = 1;

   private boolean _enableAdjustRes = false;

   public TXTRTCScreenView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
      super(instance, parent, type, basicComponentData);
   }

   public TXTRTCScreenView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData)
   {
      super(instance, parent, basicComponentData);
   }

   /**
    * Sends the stored room fields to TrtcModule.enterRoom. Room events come back as statechange
    * events on this view through ScreenViewCallback. Encoder fields are not part of this object.
    */
   public  void joinRoom(){
      JSONObject options=new JSONObject();
      options.put("appId",this._appId);
      options.put("appKey",this._appKey);
      options.put("userId",this._userId);
      options.put("userSig",this._userSig);
      options.put("roomId",this._roomId);
      options.put("privateMapKey",this._privateMapKey);
      options.put("role",this._role);
      options.put("streamId",this._streamId);
      options.put("scene",this._scene);
      TrtcModule.getInstance(this.getContext()).enterRoom(options,new ScreenViewCallback(this));
   }
  public void leaveRoom(){
    // getInstance is called before the static fields and cloud are touched. The pending permission
    // flags and the preview view are reset, so the next room entry starts without leftover prompt
    // state.
    TrtcModule.getInstance(this.getContext());
    TrtcModule.promptPending=false;
    TrtcModule.audioRequested=false;
    TrtcModule.previewRequested=false;
    TrtcModule.cameraAnswered=false;
    TrtcModule.audioAnswered=false;
    TrtcModule.pendingPreviewView=null;
    // exitRoom runs before destroySharedInstance releases the shared TRTCCloud.
    TrtcModule.cloud.exitRoom();
     TRTCCloud.destroySharedInstance();
  }
   @Override
   public void onActivityDestroy() {
      super.onActivityDestroy();
      // The floating camera is dismissed only if visible, but its camera and receiver are released
      // whenever it exists.
      if(mFloatingCameraView!=null) {
         if (mFloatingCameraView.isShown()) {
            mFloatingCameraView.dismiss();
         }
         mFloatingCameraView.releaseCamera();
         mFloatingCameraView.unregisterBroadcastReceiver();
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Reached after requestDrawOverLays opened the overlay settings screen; Android N and below
      // need no overlay grant here. With the overlay allowed and the camera granted, the floating
      // camera is shown, and a failed show stops everything. In every other case capture starts
      // without the camera.
      if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {

         if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N || Settings.canDrawOverlays(this.getContext())) {
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
               if (!mFloatingCameraView.show()) return;
               mInCamera = !mInCamera;
            }
         }
         startScreenCapture();
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Camera request result. A refusal or an empty result still starts capture, just without the
      // floating camera. On grant, if the overlay check sends the user to settings, the chain
      // continues in onActivityResult; a failed show starts nothing.
      if (requestCode == REQUEST_PERMISSION_CODE) {
         if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            startScreenCapture();
         } else if (requestDrawOverLays()) {
            if (mFloatingCameraView.show()) {
               mInCamera = !mInCamera;
               startScreenCapture();
            }
         }
      }
      else if (requestCode == RESULT_CODE_STARTAUDIO) {
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            TrtcModule.getInstance(this.getContext());
            TrtcModule.cloud.startLocalAudio();
         }
         // mOptions is set in startScreen before requestAudio can issue this request, so it is
         // non-null here.
         int camera = 0;
         if (mOptions.containsKey("camera")) camera = mOptions.getInteger("camera");
         if (camera == 1) {
            if(ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions((Activity)this.getContext(), new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE);
               return;
            }
            if (!requestDrawOverLays()) return;
            if (mFloatingCameraView.show()){
               mInCamera = !mInCamera;
               startScreenCapture();
            }
         } else {
            startScreenCapture();
         }
      }


   }

   @Override
   public TXCloudVideoView initComponentHostView(Context context) {
      // The floating camera view is built alongside the host view so the permission and stop paths
      // can use it.
      mFloatingCameraView = new FloatCameraView(context);
      return new TXCloudVideoView(context);
   }
   private static final int RESULT_CODE_STARTCAMERA = 1;
   private static final int RESULT_CODE_STARTAUDIO = 2;
   /**
    * Returns true when recording is already granted. Otherwise it asks with RESULT_CODE_STARTAUDIO
    * and returns false, so the caller stops until onRequestPermissionsResult resumes the flow.
    */
   public boolean requestAudio(){
      if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
         return true;
      }
      String[] audioPermissions = {Manifest.permission.RECORD_AUDIO}; //请求录音权限
      ActivityCompat.requestPermissions((Activity)this.getContext(), audioPermissions, RESULT_CODE_STARTAUDIO);
      return false;

   }
   /**
    * On SDK levels above N without overlay permission, opens this app's overlay settings page and
    * returns false, and onActivityResult with OVERLAY_PERMISSION_REQ_CODE picks up from there.
    * Otherwise returns true.
    */
   public boolean requestDrawOverLays() {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this.getContext())) {
         Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + this.getContext().getPackageName()));
         ((Activity)this.getContext()).startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
         return false;
      }
      return true;
   }
   /**
    * 设置应用程序ID</p>
    * 类型：Integer
    **/
   @WXComponentProp(name = "appId")
   public void setAppId(Integer appId) {
      this._appId = appId;
   }
   /**
    *  设置应用程校验KEY</p>
    * 类型：String
    **/
   @WXComponentProp(name = "appKey")
   public void setAppKey(String appKey) {
      this._appKey = appKey;
   }
   /**
    *  房间校验Key（可选）</p>
    * 类型：String
    **/
   @WXComponentProp(name = "privateMapKey")
   public void setPrivateMapKey(String privateMapKey) {
      this._privateMapKey = privateMapKey;
   }
   /**
    *  设置分辨率模式（宽屏，竖屏）</p>
    * 类型：Integer</p>
    **/
   @WXComponentProp(name = "resMode")
   public void setResMode(Integer resMode) {
      this._resMode = resMode;
   }
   /**
    *  用户角色（可选）</p>
    * 类型：Integer</p>
    **/
   @WXComponentProp(name = "role")
   public void setRole(Integer role) {
      this._role = role;
   }
   /**
    * 房间Id（可选）</p>
    * 类型：Integer</p>
    **/
   @WXComponentProp(name = "roomId")
   public void setRoomId(Integer roomId) {
      this._roomId = roomId;
   }
   /**
    * App 场景</p>
    * 类型：Integer</p>
    **/
   @WXComponentProp(name = "scene")
   public void setScene(Integer scene) {
      this._scene = scene;
   }
   /**
    * 用户Id（可选）</p>
    * 类型：String</p>
    **/
   @WXComponentProp(name = "userId")
   public void setUserId(String userId) {
      this._userId = userId;
   }
   /**
    *  码率</p>
    * 类型：Integer</p>
    **/
   @WXComponentProp(name = "videoBitrate")
   public void setVideoBitrate(Integer videoBitrate) {
      this._videoBitrate = videoBitrate;
   }
   /**
    *  帧率</p>
    * 类型：Integer</p>
    **/
   @WXComponentProp(name = "videoFps")
   public  void setVideoFps(Integer videoFps) {
      this._videoFps = videoFps;
   }
   /**
    * videoResolution 推流分辨率，比如360*640
    * 类型：Integer
    */
   @WXComponentProp(name = "videoResolution")
   public void setVideoResolution(Integer videoResolution) {
      this._videoResolution = videoResolution;
   }
   /**
    * Weex runs this on the UI thread. Values in args override props set earlier, and audio and
    * camera count as off unless given as 1.
    */
   @JSMethod(uiThread = true)
   public void startScreen(JSONObject args, JSCallback callback){
      mOptions = args;
      mCallback = callback;
      int audio = 0;
      int camera = 0;
      if (args.containsKey("audio")) audio = args.getInteger("audio");
      if (args.containsKey("camera")) camera = args.getInteger("camera");

      // 配置参数
      if(args.containsKey("appId"))this._appId = args.getInteger("appId");
      if(args.containsKey("appKey"))this._appKey = args.getString("appKey");
      if(args.containsKey("roomId")) this._roomId = args.getInteger("roomId");
      if(args.containsKey("userId")) this._userId = args.getString("userId");
      if(args.containsKey("role")) this._role = args.getInteger("role");
      if(args.containsKey("scene")) this._scene = args.getInteger("scene");

              // With audio 1 and no permission, the method returns here; the audio branch of
              // onRequestPermissionsResult then starts audio and continues with the camera step.
              // With audio 0, any local audio is stopped.
              if (audio == 1) {
         if (!requestAudio()) return;
         TrtcModule.getInstance(this.getContext());
         TrtcModule.cloud.startLocalAudio();
      } else {
         TrtcModule.getInstance(this.getContext());
         TrtcModule.cloud.stopLocalAudio();
      }
      // Camera 1 needs camera permission, then overlay permission, then a visible floating camera;
      // one that is already visible is not shown again. Each missing step returns and resumes in a
      // callback.
      if (camera == 1) {
         if(ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)this.getContext(), new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE);

            return;
         }
         if (!requestDrawOverLays()) return;
         if(!mFloatingCameraView.isShown()) {
            if (!mFloatingCameraView.show()) return;
            mInCamera = !mInCamera;
         }
      }
      startScreenCapture();

   }
   // 开始屏幕共享
   public void startScreenCapture() {
      // Each start enters the room before startScreenCapture is called on the cloud.
      joinRoom();
      // Encoder settings come from the fields. _enableAdjustRes is always false here, and the
      // share parameters keep their defaults.
      TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
      encParam.videoResolution = this._videoResolution;
      encParam.videoResolutionMode = this._resMode;
      encParam.videoFps = this._videoFps;
      encParam.enableAdjustRes=this._enableAdjustRes;
      encParam.videoBitrate=this._videoBitrate;
      TRTCCloudDef.TRTCScreenShareParams params=new TRTCCloudDef.TRTCScreenShareParams();
      TrtcModule.getInstance(this.getContext());
      TrtcModule.cloud.startScreenCapture(encParam,params);
      if (mCallback != null) {
         JsonCallbackUtil.invokeCallbackWith("type", "startScreen", mCallback);
      }
   }
   // 结束屏幕共享
   @JSMethod(uiThread = true)
   public void stopScreen(){
      // Tears down in order: leave the room, stop capture, then dismiss the floating camera,
      // release its camera and unregister its receiver.
      leaveRoom();
      TrtcModule.getInstance(this.getContext());
      TrtcModule.cloud.stopScreenCapture();
      mFloatingCameraView.dismiss();
      mFloatingCameraView.releaseCamera();
      mFloatingCameraView.unregisterBroadcastReceiver();
   }
}
