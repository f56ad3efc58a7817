// Stand-in for the real-time audio/video SDK's TRTCCloudDef: the constants the code uses and plain parameter holders.
package com.tencent.trtc;

import java.util.ArrayList;

/**
 * The constants keep the SDK's values, while the holder classes carry only some of its fields and
 * constructors.
 */
public class TRTCCloudDef {
    public static final int TRTCRoleAnchor = 20;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;
    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 108;
    public static final int TRTC_VIDEO_RESOLUTION_1280_720 = 112;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;
    public static final int TRTC_VIDEO_QOS_PREFERENCE_SMOOTH = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;
        public String privateMapKey;
        public String businessInfo;
        public int role;
        public String streamId;
        public String userDefineRecordId;

        /**
         * This is the only constructor here, unlike the SDK, which also has a no-argument one;
         * role, strRoomId and the other fields stay null or zero.
         */
        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public boolean enableAdjustRes;
    }

    public static class TRTCRenderParams {
        public int rotation;
        public int fillMode;
        public int mirrorType;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
    }

    /**
     * Empty here, while the SDK's class carries screen-share fields.
     */
    public static class TRTCScreenShareParams {
    }

    public static class TRTCMixUser {
        public String userId;
        public String roomId;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int streamType;
    }

    public static class TRTCTranscodingConfig {
        public int appId;
        public int bizId;
        public int videoWidth;
        public int videoHeight;
        public int videoBitrate;
        public int videoFramerate;
        public int videoGOP;
        public int backgroundColor;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public ArrayList<TRTCMixUser> mixUsers;
    }

    public static class TRTCPublishCDNParam {
        public int appId;
        public int bizId;
        public String url;
    }

    public static class TRTCAudioRecordingParams {
        public String filePath;
    }

    public static class TRTCLocalRecordingParams {
        public String filePath;
        public int recordType;
        public int interval;
    }

    public static class TRTCAudioEffectParam {
        public int effectId;
        public String path;
        public int loopCount;
        public boolean publish;
        public int volume;

        public TRTCAudioEffectParam(int effectId, String path) {
            this.effectId = effectId;
            this.path = path;
        }
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
