/*
 * Exposes face liveness capture and base64-to-file conversion to a uni-app/Weex JavaScript caller,
 * replying through callbacks with a JSON object holding code, msg and data. liveFace checks its
 * params, initializes FaceManager with the license, checks camera permission, applies prompt texts
 * via setTipsModel and detection settings via setFaceConfig, registers a result callback on
 * FaceLivenessExpActivity and only then starts that activity. The callback turns the activity's
 * result type into a reply code and base64 images. Both public methods reuse the same result
 * object and mContext, and reply with invokeAndKeepAlive so a callback can be invoked more than
 * once.
 */
package com.talvorix.uniplugin_bdface;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvorix.uniplugin_bdface.core.FaceConfig;
import com.talvorix.uniplugin_bdface.core.FaceManager;
import com.talvorix.uniplugin_bdface.core.LivenessType;
import com.talvorix.uniplugin_bdface.core.utils.Base64Utils;
import com.talvorix.uniplugin_bdface.faceplatform_ui.ResultJsonBuilder;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reply codes used here are 1 for success, -1 for bad input or setup failure, -2 for timeout, -3
 * for no face data and -4 when the user closes the capture screen.
 */
public class FaceModule extends WXModule {
    /**
     * Refreshed from mWXSDKInstance at the start of each public call; stays null when there is no
     * instance, which liveFace rejects before any use.
     */
    private Context mContext = null;
    /**
     * One reply object shared by every call and by the liveness callback; it is final, so each
     * path clears and refills it rather than replacing it.
     */
    private final JSONObject result = new JSONObject();

    /**
     * Below API 23 (M) permissions are granted at install, so this returns true; otherwise it asks
     * the context at runtime. mContext must already be non-null, which liveFace checks before
     * calling this.
     */
    private boolean checkPermissions(String permission) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 配置参数
     *
     * @param faceLivenessTypeList 活体动作枚举集合
     * @param random               是否随机
     * @param sound                是否静音
     * @param cameraType           摄像头选择
     */
    private void setFaceConfig(List<LivenessType> faceLivenessTypeList,
                               boolean random,
                               boolean sound,
                               int cameraType,
                               String textColor,
                               String textStrokeColor,
                               String backgroundColor,
                               String roundColor,
                               String blur,
                               Boolean landscapeMode,
                               String screenMode,
                               int width,
                               int height,
                               Integer cameraDegree,
                               float cameraWidthRatio,
                               float cameraHeightRatio,
                               boolean translateCanvas,
                               int textMarginBottom) {
        // Takes the config FaceManager already holds, changes it in place and hands it back at the
        // end, so any field not set here keeps its earlier value.
        FaceConfig config = FaceManager.getInstance().getFaceConfig();
        // An empty list switches liveness off; in that case neither the action list nor the random
        // flag is written, so both keep their previous values.
        if (faceLivenessTypeList.isEmpty()) {
            //为空的话取消活体检测
            config.setLivenessEnabled(false);   //活体检测开关
        } else {
            //活体设置
            config.setLivenessTypeList(faceLivenessTypeList);
            config.setLivenessRandom(random);   //是否随机活体检测动作
            config.setLivenessEnabled(true);   //活体检测开关
        }

        // The caller has already inverted the JS flag: a sound value of 0, including a missing
        // key, arrives here as true.
        config.setSound(sound);  //声音开关

        //camera前后置选择
        config.setCameraType(cameraType);

        //设置文字字体颜色
        if (!TextUtils.isEmpty(textColor)) {
            config.setTextColor(textColor);
        }

        //设置文字字体描边颜色
        if (!TextUtils.isEmpty(textStrokeColor)) {
            config.setTextStrokeColor(textStrokeColor);
        }

        //设置背景颜色
        if (!TextUtils.isEmpty(backgroundColor)) {
            config.setBackgroundColor(backgroundColor);
        }

        //设置圆框颜色
        if (!TextUtils.isEmpty(roundColor)) {
            config.setRoundColor(roundColor);
        }

        //设置模糊度
        if (!TextUtils.isEmpty(blur)) {
            // Maps the JS blur names to levels: "bigHeight" gives 0.1, "height" gives 0.3, and
            // "normal" or any unknown name gives 0.5; a null or empty name also ends at 0.5
            // through the else branch.
            switch (blur) {
                case "bigHeight":
                    config.setBlurLevel(0.1f);
                    break;
                case "height":
                    config.setBlurLevel(0.3f);
                    break;
                case "normal":
                default:
                    config.setBlurLevel(0.5f);
                    break;
            }
        } else {
            config.setBlurLevel(0.5f);
        }

        // These thresholds, crop size, sampling and face-count values are fixed and cannot be set
        // from JS.
        config.setSensitivity(40.0f);  //设置灵敏度
        config.setTrackMinValue(400);  //轨迹最小值
        config.setOcclusionThreshold(10);  //人脸遮挡检测阀值
        config.setIlluminationThreshold(10);  //光照检测阀值
        config.setBlurThreshold(10);  //模糊度检测阀值
        config.setCropWidth(200);  //截图宽度
        config.setFrameSampleRate(0.6f);  //视频流抽帧
        config.setFrameSampleThreshold(0.5f);  //视频流抽帧
        config.setBlacklistCheckEnabled(true);  //是否开启黑名单校验
        config.setMaxFaceCount(2);  //最多检测人脸数量
        // A missing landscapeMode becomes false and an empty screenMode becomes "portrait".
        config.setLandscapeMode(landscapeMode == null ? Boolean.FALSE : landscapeMode);
        config.setScreenMode(TextUtils.isEmpty(screenMode) ? "portrait" : screenMode);
        config.setCameraWidth(width); //自定义相机宽度
        config.setCameraHeight(height); //自定义相机高度

        // -361 lies just outside the accepted range and is stored whenever the degree is null or
        // outside -360..360; for example 400 becomes -361 while -90 passes through unchanged.
        int realCameraDegree = -361;
        if (cameraDegree != null && cameraDegree <= 360 && cameraDegree >= -360) {
            realCameraDegree = cameraDegree;
        }
        config.setCameraDegree(realCameraDegree); //自定义设置相机角度

        config.setCameraWidthRatio(cameraWidthRatio); //自定义宽高比例
        config.setCameraHeightRatio(cameraHeightRatio); //自定义宽高比例

        config.setTranslateCanvas(translateCanvas);  // 是否需要翻转画布

        config.setTextMarginBottom(textMarginBottom);  //提示文字与底部距离

        // Stores the changed config back so the capture activity reads these settings.
        FaceManager.getInstance().setFaceConfig(config);
    }

    /**
     * 设置提示框内容
     */
    private void setTipsModel(JSONObject tipsModel) {
        // A null tipsModel leaves every prompt text as it was; each key below overrides a text
        // only when it holds a non-empty string, so omitted keys keep whatever the builder already
        // has.
        if (tipsModel != null) {
            ResultJsonBuilder resultJsonBuilder = ResultJsonBuilder.getInstance();

            // The JSON keys are the snake_case forms of the setters they feed below.
            String detect_no_face = tipsModel.getString("detect_no_face");

            String detect_face_in = tipsModel.getString("detect_face_in");

            String detect_zoom_in = tipsModel.getString("detect_zoom_in");

            String detect_zoom_out = tipsModel.getString("detect_zoom_out");

            String detect_head_up = tipsModel.getString("detect_head_up");

            String detect_head_down = tipsModel.getString("detect_head_down");

            String detect_head_left = tipsModel.getString("detect_head_left");

            String detect_head_right = tipsModel.getString("detect_head_right");

            String detect_occ_face = tipsModel.getString("detect_occ_face");

            String detect_low_light = tipsModel.getString("detect_low_light");

            String detect_keep = tipsModel.getString("detect_keep");

            String detect_standard = tipsModel.getString("detect_standard");

            String detect_timeout = tipsModel.getString("detect_timeout");

            String liveness_eye = tipsModel.getString("liveness_eye");

            String liveness_eye_left = tipsModel.getString("liveness_eye_left");

            String liveness_eye_right = tipsModel.getString("liveness_eye_right");

            String liveness_mouth = tipsModel.getString("liveness_mouth");

            String liveness_head_left = tipsModel.getString("liveness_head_left");

            String liveness_head_right = tipsModel.getString("liveness_head_right");

            String liveness_head_left_right = tipsModel.getString("liveness_head_left_right");

            String liveness_head_up = tipsModel.getString("liveness_head_up");

            String liveness_head_down = tipsModel.getString("liveness_head_down");

            String liveness_good = tipsModel.getString("liveness_good");

            if (!TextUtils.isEmpty(detect_no_face)) {
                resultJsonBuilder.setDetectNoFace(detect_no_face);
            }

            if (!TextUtils.isEmpty(detect_face_in)) {
                resultJsonBuilder.setDetectFaceIn(detect_face_in);
            }

            if (!TextUtils.isEmpty(detect_zoom_in)) {
                resultJsonBuilder.setDetectZoomIn(detect_zoom_in);
            }

            if (!TextUtils.isEmpty(detect_zoom_out)) {
                resultJsonBuilder.setDetectZoomOut(detect_zoom_out);
            }

            if (!TextUtils.isEmpty(detect_head_up)) {
                resultJsonBuilder.setDetectHeadUp(detect_head_up);
            }

            if (!TextUtils.isEmpty(detect_head_down)) {
                resultJsonBuilder.setDetectHeadDown(detect_head_down);
            }

            if (!TextUtils.isEmpty(detect_head_left)) {
                resultJsonBuilder.setDetectHeadLeft(detect_head_left);
            }

            if (!TextUtils.isEmpty(detect_head_right)) {
                resultJsonBuilder.setDetectHeadRight(detect_head_right);
            }

            if (!TextUtils.isEmpty(detect_occ_face)) {
                resultJsonBuilder.setDetectOccFace(detect_occ_face);
            }

            if (!TextUtils.isEmpty(detect_low_light)) {
                resultJsonBuilder.setDetectLowLight(detect_low_light);
            }

            if (!TextUtils.isEmpty(detect_keep)) {
                resultJsonBuilder.setDetectKeep(detect_keep);
            }

            if (!TextUtils.isEmpty(detect_standard)) {
                resultJsonBuilder.setDetectStandard(detect_standard);
            }

            if (!TextUtils.isEmpty(detect_timeout)) {
                resultJsonBuilder.setDetectTimeout(detect_timeout);
            }

            if (!TextUtils.isEmpty(liveness_eye)) {
                resultJsonBuilder.setLivenessEye(liveness_eye);
            }

            if (!TextUtils.isEmpty(liveness_eye_left)) {
                resultJsonBuilder.setLivenessEyeLeft(liveness_eye_left);
            }

            if (!TextUtils.isEmpty(liveness_eye_right)) {
                resultJsonBuilder.setLivenessEyeRight(liveness_eye_right);
            }

            if (!TextUtils.isEmpty(liveness_mouth)) {
                resultJsonBuilder.setLivenessMouth(liveness_mouth);
            }

            if (!TextUtils.isEmpty(liveness_head_left)) {
                resultJsonBuilder.setLivenessHeadLeft(liveness_head_left);
            }

            if (!TextUtils.isEmpty(liveness_head_right)) {
                resultJsonBuilder.setLivenessHeadRight(liveness_head_right);
            }

            if (!TextUtils.isEmpty(liveness_head_left_right)) {
                resultJsonBuilder.setLivenessHeadLeftRight(liveness_head_left_right);
            }

            if (!TextUtils.isEmpty(liveness_head_up)) {
                resultJsonBuilder.setLivenessHeadUp(liveness_head_up);
            }

            if (!TextUtils.isEmpty(liveness_head_down)) {
                resultJsonBuilder.setLivenessHeadDown(liveness_head_down);
            }

            if (!TextUtils.isEmpty(liveness_good)) {
                resultJsonBuilder.setLivenessGood(liveness_good);
            }
        }
    }


    /**
     * Runs off the UI thread; the reply carries whatever path string Base64Utils returns.
     */
    @UniJSMethod(uiThread = false)
    public void base64ToFile(JSONObject params, UniJSCallback jsCallback) {
        // Clears the last reply, which may come from either public method or the liveness
        // callback.
        if (result.size() > 0) {
            result.clear();
        }

        if (this.mWXSDKInstance != null) {
            this.mContext = this.mWXSDKInstance.getContext();
        }

        // A null params object and a missing or empty "base64" key both give the same code -1
        // reply.
        if (params == null) {
            this.result.put("code", -1);
            this.result.put("msg", "请配置需转换的base64数据源");
            jsCallback.invokeAndKeepAlive(this.result);
            return;
        }

        String base64Source = params.getString("base64");
        if (TextUtils.isEmpty(base64Source)) {
            this.result.put("code", -1);
            this.result.put("msg", "请配置需转换的base64数据源");
            jsCallback.invokeAndKeepAlive(this.result);
            return;
        }

        // Code 1 and the path are reported as returned, with no check of the path value here.
        String pathResult = Base64Utils.saveBase64ToFile(mContext, base64Source);
        this.result.put("code", 1);
        this.result.put("result", pathResult);
        this.result.put("msg", "转换成功");
        jsCallback.invokeAndKeepAlive(this.result);
    }


    /**
     * 唤醒方法
     */
    @JSMethod(uiThread = false)
    public void liveFace(JSONObject params, JSCallback jsCallback) {
        // Clears the previous reply so only this call's fields are sent.
        result.clear();

        if (params == null) {
            this.result.put("code", -1);
            this.result.put("msg", "请填写参数配置，参数类型为Object，Object里面licenseID为必填项，其他可不填");
            jsCallback.invokeAndKeepAlive(this.result);
            return;
        }

        List<LivenessType> faceLivenessTypeList = new ArrayList<>();

        if (this.mWXSDKInstance != null) {
            this.mContext = this.mWXSDKInstance.getContext();
        }

        try {
            // licenseID is the only required key; every other key has a default below.
            String licenseID =
                    params.getString("licenseID");             //licenseID SDK绑定ID

            if (TextUtils.isEmpty(licenseID)) {
                if (jsCallback != null) {
                    this.result.put("code", -1);
                    this.result.put("msg", "请填写您的licenseID");
                    jsCallback.invokeAndKeepAlive(this.result);
                }
                return;
            }

            // Context comes from the Weex instance; without it neither initialization nor the
            // activity start can run.
            if (mContext == null) {
                if (jsCallback != null) {
                    this.result.put("code", -1);
                    this.result.put("msg", "SDK初始化失败！");
                    jsCallback.invokeAndKeepAlive(this.result);
                }
                return;
            }

            // Initializes before the permission check, with a fixed license file name; a wrong ID
            // or file name surfaces as an exception caught at the end.
            FaceManager.getInstance().initialize(mContext, licenseID, "idl-license.face-android");

            // Built as an array so more permissions can be checked; the loop replies and stops at
            // the first one not granted.
            boolean[] permissionsList = {
                    checkPermissions(Manifest.permission.CAMERA)
            };

            for (boolean p : permissionsList) {
                if (!p) {
                    if (jsCallback != null) {
                        this.result.put("code", -1);
                        this.result.put("msg", "插件需要[Manifest.permission.CAMERA]权限，请申请！");
                        jsCallback.invokeAndKeepAlive(this.result);
                    }
                    return;
                }
            }

            //从面板获取自定义值
            JSONArray liveArray = params.getJSONArray("liveArray");
            // fastjson getIntValue returns 0 for missing keys, so liveRandom, sound and camera all
            // default to 0.
            int liveRandom = params.getIntValue("liveRandom");
            int sound = params.getIntValue("sound");
            int camera = params.getIntValue("camera");
            String textColor = params.getString("textColor");
            String textStorkColor = params.getString("textStorkColor");
            String backgroundColor = params.getString("backgroundColor");
            String roundColor = params.getString("roundColor");
            // Defaults to false, so by default only the main image is returned.
            boolean callBackOtherImage = params.getBooleanValue("callBackOtherImage");
            String blur = params.getString("blur");
            JSONObject tipsModel = params.getJSONObject("tipsModel");
            // Tips are applied before the remaining keys are read, so if a later read throws, the
            // prompt texts have already changed.
            this.setTipsModel(tipsModel);
            Boolean landscapeMode = params.getBoolean("landscapeMode");
            String screenMode = params.getString("screenMode");
            int width = params.getIntValue("width");
            int height = params.getIntValue("height");
            // A missing degree becomes -361, which setFaceConfig keeps as is; out-of-range values
            // are handled there.
            Integer cameraDegree = params.getInteger("cameraDegree");
            if (cameraDegree == null) {
                cameraDegree = -361;
            }
            // 未传或为0时使用默认比例
            Float cameraWidthRatio = params.getFloat("cameraWidthRatio");
            // A missing or zero ratio falls back to 0.33 for width and 0.1 for height; negative
            // values pass through unchanged.
            if (cameraWidthRatio == null || cameraWidthRatio == 0.0f) {
                cameraWidthRatio = 0.33f;
            }
            Float cameraHeightRatio = params.getFloat("cameraHeightRatio");
            if (cameraHeightRatio == null || cameraHeightRatio == 0.0f) {
                cameraHeightRatio = 0.1f;
            }

            boolean translateCanvas = params.getBooleanValue("translateCanvas");

            // Defaults to 8 when the key is missing.
            Integer textMarginBottom = params.getInteger("textMarginBottom") == null ? 8 : params.getInteger("textMarginBottom");

            //未传入动作列表时使用全部活体动作
            if (liveArray == null) {
                faceLivenessTypeList.add(LivenessType.Eye);
                faceLivenessTypeList.add(LivenessType.Mouth);
                faceLivenessTypeList.add(LivenessType.HeadLeft);
                faceLivenessTypeList.add(LivenessType.HeadRight);
                faceLivenessTypeList.add(LivenessType.HeadLeftOrRight);
                faceLivenessTypeList.add(LivenessType.HeadUp);
                faceLivenessTypeList.add(LivenessType.HeadDown);
            } else {
                // An empty array leaves the list empty, which setFaceConfig treats as liveness
                // off. Names are matched as strings, so unknown or non-string entries are ignored,
                // duplicates add nothing, and the action order follows the checks below rather
                // than the array order; for example ["HeadUp","Eye"] yields Eye then HeadUp.
                if (!liveArray.isEmpty()) {
                    //空对象判断
                    if (liveArray.contains("Eye")) {
                        faceLivenessTypeList.add(LivenessType.Eye);
                    }

                    if (liveArray.contains("Mouth")) {
                        faceLivenessTypeList.add(LivenessType.Mouth);
                    }

                    if (liveArray.contains("HeadLeft")) {
                        faceLivenessTypeList.add(LivenessType.HeadLeft);
                    }

                    if (liveArray.contains("HeadRight")) {
                        faceLivenessTypeList.add(LivenessType.HeadRight);
                    }

                    if (liveArray.contains("HeadLeftOrRight")) {
                        faceLivenessTypeList.add(LivenessType.HeadLeftOrRight);
                    }

                    if (liveArray.contains("HeadUp")) {
                        faceLivenessTypeList.add(LivenessType.HeadUp);
                    }

                    if (liveArray.contains("HeadDown")) {
                        faceLivenessTypeList.add(LivenessType.HeadDown);
                    }
                }
            }

            // Random order only for exactly 1; sound is on only for 0, so a missing sound key
            // means sound on.
            boolean random = liveRandom == 1;
            boolean soundFlag = sound == 0;

            this.setFaceConfig(faceLivenessTypeList, random, soundFlag, camera, textColor, textStorkColor,
                    backgroundColor, roundColor, blur, landscapeMode, screenMode, width,
                    height, cameraDegree, cameraWidthRatio, cameraHeightRatio,
                    translateCanvas, textMarginBottom);

            // The callback is set before the activity starts so that it is in place when the
            // activity reports; a later liveFace call replaces it. It clears the shared reply, so
            // the setup reply fields are not carried into the result.
            FaceLivenessExpActivity.setLivenessCallback(new LivenessCallback() {
                @Override
                public void onResult(int type, HashMap<String, String> base64Map) {
                    FaceModule.this.result.clear();
                    switch (type) {
                        // Type 1 is success only when images came back; an empty or null map gives
                        // code -3.
                        case 1: {
                            if (base64Map != null && base64Map.size() > 0) {
                                FaceModule.this.result.put("code", 1);
                                FaceModule.this.result.put("msg", "提取人像成功");
                                // bestImage0 is the main image; if that key is absent the value is
                                // null.
                                FaceModule.this.result.put("base64ImageResult", base64Map.get("bestImage0"));
                                if (callBackOtherImage) {
                                    // Removes the main image from the map passed in, so
                                    // otherBase64Image holds only the extra images.
                                    base64Map.remove("bestImage0");
                                    if (base64Map.size() > 0) {
                                        // Added only when the flag is set and at least one extra
                                        // image remains, e.g. bestImage1.
                                        FaceModule.this.result.put("otherBase64Image", base64Map);
                                    }
                                }
                            } else {
                                FaceModule.this.result.put("code", -3);
                                FaceModule.this.result.put("msg", "提取失败，没有取到人脸信息");
                            }
                        }
                        break;
                        // Activity type -1 maps to reply code -2 and type -2 to -4; any other type
                        // reaches the callback with an empty object.
                        case -1:
                            FaceModule.this.result.put("code", -2);
                            FaceModule.this.result.put("msg", "提取失败，检测超时");
                            break;
                        case -2: {
                            FaceModule.this.result.put("code", -4);
                            FaceModule.this.result.put("msg", "提取失败，用户主动关闭！");
                        }
                        break;
                    }

                    // invokeAndKeepAlive keeps the JS callback usable, since the same callback
                    // already received no reply here when setup succeeded and now receives the
                    // capture result.
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(FaceModule.this.result);
                    }
                }
            });

            // Starts capture only after config, tips and callback are all set, because the
            // activity reads them when it runs.
            Intent intent = new Intent(mContext, FaceLivenessExpActivity.class);
            mContext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (jsCallback != null) {
                this.result.put("code", -1);
                this.result.put("msg", "参数错误，请检查参数数据类型是否正确，并确保SDK的licenseID正确且license文件名没有被修改！");
                jsCallback.invokeAndKeepAlive(this.result);
            }
        }
    }
}
