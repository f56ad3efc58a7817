/*
 * Calls each media method of the TRTCCloud module with a small JSON request. It checks what the
 * shared TRTCCloud and its audio effect, device and beauty managers recorded in their calls maps,
 * along with the type or value in the last answer. setUp resets the shared instance so each map
 * starts empty. Each calls map holds only the latest arguments for a method name, so every check
 * reads the call just made. Helpers parse single-quoted JSON, read the newest answer's type, and
 * make a TXPlayView by ref, with or without its Android view.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J3 to J9, J11 and J12: module "TRTCCloud" as the host calls it, checked at the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeTRTCCloudMediaTest {
    private Host host;
    private NativeTRTCCloud module;
    private TRTCCloud cloud;
    private final Host.Answers answers = new Host.Answers();

    @Before
    public void setUp() throws Exception {
        // Without the reset, a map entry left by another test could satisfy or break the
        // assertNull checks below.
        TRTCCloud.destroySharedInstance();
        host = new Host();
        module = (NativeTRTCCloud) host.module("TRTCCloud");
        cloud = TRTCCloud.sharedInstance(host.activity);
    }

    /**
     * fastjson accepts the single-quoted keys and strings written throughout these tests.
     */
    private static JSONObject p(String json) {
        return JSON.parseObject(json);
    }

    /**
     * Many of the module's answers carry the called method's name in "type", which this returns
     * for the newest answer.
     */
    private String type() {
        return ((JSONObject) answers.last()).getString("type");
    }

    /**
     * With create false the component exists under its ref but has no host view yet, which lets
     * tests check calls that wait for the view.
     */
    private TXPlayView view(String ref, boolean create) {
        TXPlayView view = new TXPlayView(host.instance, null, new BasicComponentData(ref, "TXPlayView", null));
        if (create) {
            view.createView();
        }
        return view;
    }

    /** J3 */
    @Test
    public void localAudioAndVoice() {
        module.startLocalAudio(p("{'quality':1}"), answers);
        // The quality number from the request is passed straight through as the first argument.
        assertEquals(1, cloud.calls.get("startLocalAudio")[0]);
        module.setAudioCaptureVolume(p("{'volume':80}"), answers);
        module.getAudioCaptureVolume(new JSONObject(), answers);
        // The getter answers the 80 set just before, so the value set is the value read back.
        assertEquals(80, ((JSONObject) answers.last()).getIntValue("volume"));
        module.setAudioPlayoutVolume(p("{'volume':60}"), answers);
        module.getAudioPlayoutVolume(new JSONObject(), answers);
        assertEquals(60, ((JSONObject) answers.last()).getIntValue("volume"));
        module.muteLocalAudio(p("{'mute':true}"), answers);
        assertEquals(true, cloud.calls.get("muteLocalAudio")[0]);
        module.setAudioRoute(p("{'route':1}"), answers);
        assertEquals(1, cloud.calls.get("setAudioRoute")[0]);
        module.enableVoiceEarMonitor(p("{'enable':true}"), answers);
        assertEquals(true, cloud.getAudioEffectManager().calls.get("enableVoiceEarMonitor")[0]);
        assertEquals("enableVoiceEarMonitor", type());
        module.setVoiceChangerType(p("{'type':3}"), answers);
        // Type 3 selects the enum constant with the same number.
        assertEquals(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3, cloud.getAudioEffectManager().calls.get("setVoiceChangerType")[0]);
        module.setVoiceReverbType(p("{'type':7}"), answers);
        assertEquals(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7, cloud.getAudioEffectManager().calls.get("setVoiceReverbType")[0]);
        module.stopLocalAudio(new JSONObject(), answers);
        assertEquals("stopLocalAudio", type());
    }

    /** Voice changer and reverb types out of range become type 0. */
    @Test
    public void voiceTypesOutOfRangeBecomeZero() {
        // 12 for the changer, and 8 and -1 for reverb, are all out of range; each one selects
        // constant 0 rather than failing.
        module.setVoiceChangerType(p("{'type':12}"), answers);
        assertEquals(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0, cloud.getAudioEffectManager().calls.get("setVoiceChangerType")[0]);
        module.setVoiceReverbType(p("{'type':8}"), answers);
        assertEquals(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0, cloud.getAudioEffectManager().calls.get("setVoiceReverbType")[0]);
        module.setVoiceReverbType(p("{'type':-1}"), answers);
        assertEquals(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0, cloud.getAudioEffectManager().calls.get("setVoiceReverbType")[0]);
    }

    /** J4: the preview goes into the named view, now or once its view is made; a name no component has starts nothing. */
    @Test
    public void localPreviewIntoNamedView() {
        // No component has ref "nowhere", so the SDK is never called.
        module.startLocalPreview(p("{'view':'nowhere'}"), answers);
        assertNull(cloud.calls.get("startLocalPreview"));
        TXPlayView local = view("local", true);
        module.startLocalPreview(p("{'view':'local','frontCamera':false}"), answers);
        assertEquals(false, cloud.calls.get("startLocalPreview")[0]);
        // The SDK gets a view of its own whose parent is the component's host view, so the module
        // adds a child rather than passing the host view itself.
        assertSame(local.getHostView(), ((View) cloud.calls.get("startLocalPreview")[1]).getParent());
        assertEquals("startLocalPreview", type());

        TXPlayView later = view("later", false);
        // "later" exists but has no view yet, so the update is held back and the SDK is not
        // called.
        module.updateLocalView(p("{'view':'later'}"), answers);
        assertNull(cloud.calls.get("updateLocalView"));
        // Creating the view runs the held update, with the new child inside it, and only then
        // answers.
        later.createView();
        assertSame(later.getHostView(), ((View) cloud.calls.get("updateLocalView")[0]).getParent());
        assertEquals("updateLocalView", type());

        module.muteLocalVideo(p("{'mute':true}"), answers);
        // muteLocalVideo gets a leading 0 that the request did not give, followed by the mute
        // flag.
        assertArrayEquals(new Object[]{0, true}, cloud.calls.get("muteLocalVideo"));
        module.setVideoEncoderMirror(p("{'mirror':true}"), answers);
        assertEquals(true, cloud.calls.get("setVideoEncoderMirror")[0]);
        module.setNetworkQosParam(p("{'preference':2}"), answers);
        assertEquals(2, ((TRTCCloudDef.TRTCNetworkQosParam) cloud.calls.get("setNetworkQosParam")[0]).preference);
        module.stopLocalPreview(new JSONObject(), answers);
        assertEquals("stopLocalPreview", type());
    }

    /** Missing keys take the defaults: the encoder's and the screen capture's differ. */
    @Test
    public void encoderDefaultsForMissingKeys() {
        module.setVideoEncoderParam(p("{'videoFps':20}"), answers);
        TRTCCloudDef.TRTCVideoEncParam enc = (TRTCCloudDef.TRTCVideoEncParam) cloud.calls.get("setVideoEncoderParam")[0];
        // Only videoFps came from the request; resolution 108, bitrate 550 and mode 1 are the
        // encoder's defaults.
        assertArrayEquals(new int[]{108, 20, 550, 1}, new int[]{enc.videoResolution, enc.videoFps, enc.videoBitrate, enc.videoResolutionMode});

        module.startScreenCapture(new JSONObject(), answers);
        Object[] args = cloud.calls.get("startScreenCapture");
        TRTCCloudDef.TRTCVideoEncParam screen = (TRTCCloudDef.TRTCVideoEncParam) args[1];
        assertEquals(0, args[0]);
        // An empty request gives stream type 0 and the screen defaults 112, 10 fps, 1500 and mode
        // 1, which are not the encoder's.
        assertArrayEquals(new int[]{112, 10, 1500, 1}, new int[]{screen.videoResolution, screen.videoFps, screen.videoBitrate, screen.videoResolutionMode});
        assertFalse(screen.enableAdjustRes);
    }

    /** J5 */
    @Test
    public void camera() {
        module.switchCamera(p("{'frontCamera':false}"), answers);
        assertEquals(false, cloud.getDeviceManager().calls.get("switchCamera")[0]);
        module.enableCameraTorch(p("{'enable':true}"), answers);
        assertEquals(true, cloud.getDeviceManager().calls.get("enableCameraTorch")[0]);
        module.enableCameraAutoFocus(p("{'enable':true}"), answers);
        // The answer reports autofocus as true after the enable above.
        module.isAutoFocusEnabled(new JSONObject(), answers);
        assertEquals(true, ((JSONObject) answers.last()).get("enable"));
        module.setCameraFocusPosition(p("{'x':10,'y':20}"), answers);
        assertArrayEquals(new Object[]{10, 20}, cloud.getDeviceManager().calls.get("setCameraFocusPosition"));
        module.setCameraZoomRatio(p("{'ratio':2.5}"), answers);
        // JSON 2.5 reaches the device manager as a float and is echoed back as the answer's ratio.
        assertEquals(2.5f, cloud.getDeviceManager().calls.get("setCameraZoomRatio")[0]);
        assertEquals(2.5f, ((JSONObject) answers.last()).getFloatValue("ratio"), 0);
        module.getCameraZoomMaxRatio(new JSONObject(), answers);
        assertEquals("getCameraZoomMaxRatio", type());
    }

    /** J6 */
    @Test
    public void remoteUsers() {
        TXPlayView remote = view("remote", true);
        module.startRemoteView(p("{'view':'remote','userId':'bob'}"), answers);
        Object[] start = cloud.calls.get("startRemoteView");
        // The request has no streamType, so 0 is passed between the user and the view.
        assertArrayEquals(new Object[]{"bob", 0}, new Object[]{start[0], start[1]});
        assertSame(remote.getHostView(), ((View) start[2]).getParent());
        assertEquals("startRemoteView", type());
        module.updateRemoteView(p("{'view':'remote','userId':'bob','streamType':2}"), answers);
        // The update reuses the child view made by startRemoteView rather than making a new one.
        assertArrayEquals(new Object[]{"bob", 2, start[2]}, cloud.calls.get("updateRemoteView"));
        assertEquals("updateRemoteView", type());

        module.muteRemoteAudio(p("{'userId':'bob','mute':true}"), answers);
        assertArrayEquals(new Object[]{"bob", true}, cloud.calls.get("muteRemoteAudio"));
        module.setRemoteAudioVolume(p("{'userId':'bob','volume':40}"), answers);
        assertArrayEquals(new Object[]{"bob", 40}, cloud.calls.get("setRemoteAudioVolume"));
        module.setRemoteVideoStreamType(p("{'userId':'bob','streamType':1}"), answers);
        assertArrayEquals(new Object[]{"bob", 1}, cloud.calls.get("setRemoteVideoStreamType"));
        module.setDefaultStreamRecvMode(p("{'autoRecvAudio':false}"), answers);
        // Only the audio flag was given; the second flag defaults to true.
        assertArrayEquals(new Object[]{false, true}, cloud.calls.get("setDefaultStreamRecvMode"));
        assertEquals("setDefaultStreamRecvMode", type());
        module.stopRemoteView(p("{'userId':'bob'}"), answers);
        // stopRemoteView also fills in stream type 0.
        assertArrayEquals(new Object[]{"bob", 0}, cloud.calls.get("stopRemoteView"));
    }

    /** J7: levels, and filter and watermark images from the app's assets; a missing asset reaches nothing. */
    @Test
    public void beautyFilterAndWatermark() throws Exception {
        module.setBeautyLevel(p("{'level':5}"), answers);
        assertEquals(5, cloud.getBeautyManager().calls.get("setBeautyLevel")[0]);
        module.setWhitenessLevel(p("{'level':6}"), answers);
        assertEquals(6, cloud.getBeautyManager().calls.get("setWhitenessLevel")[0]);
        module.enableSharpnessEnhancement(p("{'enable':false}"), answers);
        assertEquals("enableSharpnessEnhancement", type());
        module.setFilterStrength(p("{'strength':0.3}"), answers);
        // 0.3 arrives at the beauty manager as a float.
        assertEquals(0.3f, cloud.getBeautyManager().calls.get("setFilterStrength")[0]);
        assertEquals("setFilterStrength", type());

        module.setFilter(p("{'filter':'missing.png'}"), answers);
        module.setWatermark(p("{'waterMark':'missing.png'}"), answers);
        // Neither asset exists, so no bitmap is loaded and neither SDK method runs, though
        // setWatermark still answers with its type.
        assertNull(cloud.getBeautyManager().calls.get("setFilter"));
        assertNull(cloud.calls.get("setWatermark"));
        assertEquals("setWatermark", type());

        // Builds a zip holding one PNG under assets/ and adds it to the activity's AssetManager by
        // reflection, so "look.png" resolves like a packaged asset.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/look.png"));
            // A 4x3 bitmap, so its width and height show later that this very file was loaded.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(host.activity.getAssets(), apk.getPath());
        module.setFilter(p("{'filter':'look.png'}"), answers);
        assertEquals(4, ((Bitmap) cloud.getBeautyManager().calls.get("setFilter")[0]).getWidth());
        module.setWatermark(p("{'waterMark':'look.png','x':0.1,'width':0.5}"), answers);
        Object[] mark = cloud.calls.get("setWatermark");
        assertEquals(3, ((Bitmap) mark[0]).getHeight());
        // Stream type 0, then x 0.1, y defaulting to 0, and width 0.5, all as floats.
        assertArrayEquals(new Object[]{0, 0.1f, 0f, 0.5f}, new Object[]{mark[1], mark[2], mark[3], mark[4]});
    }

    /** J8: events through MusicPlayListener, then the track controls. */
    @Test
    public void music() throws Exception {
        File track = File.createTempFile("track", ".mp3");
        // The temp file exists but is empty.
        module.startPlayMusic(JsonUtils.buildObject("path", track.getPath()), answers);
        // Idling runs the listener events posted for the track, answered through
        // MusicPlayListener.
        Host.idle();
        // The list's own toString is compared, so both the order and the count of events are
        // fixed.
        assertEquals("[{\"code\":0,\"type\":\"onStart\"}, {\"code\":0,\"type\":\"onComplete\"}]", answers.received.toString());
        TXAudioEffectManager music = cloud.getAudioEffectManager();
        module.seekMusicToPosInMS(p("{'id':1,'pts':1000}"), answers);
        // Each track control takes the music id first, then its value.
        assertArrayEquals(new Object[]{1, 1000}, music.calls.get("seekMusicToPosInMS"));
        module.setMusicPitch(p("{'id':1,'pitch':0.5}"), answers);
        assertArrayEquals(new Object[]{1, 0.5f}, music.calls.get("setMusicPitch"));
        module.setMusicSpeedRate(p("{'id':1,'speedRate':1.5}"), answers);
        assertArrayEquals(new Object[]{1, 1.5f}, music.calls.get("setMusicSpeedRate"));
        module.setMusicPublishVolume(p("{'id':1,'volume':31}"), answers);
        assertArrayEquals(new Object[]{1, 31}, music.calls.get("setMusicPublishVolume"));
        module.setAllMusicVolume(p("{'volume':32}"), answers);
        assertEquals(32, music.calls.get("setAllMusicVolume")[0]);
        module.stopPlayMusic(p("{'id':1}"), answers);
        assertEquals(1, music.calls.get("stopPlayMusic")[0]);
        assertEquals("stopPlayMusic", type());
    }

    /** J9 */
    @Test
    public void screenSharing() {
        module.startScreenCapture(p("{'streamType':2,'videoFps':15,'enableAdjustRes':true}"), answers);
        Object[] args = cloud.calls.get("startScreenCapture");
        assertEquals(2, args[0]);
        assertEquals(15, ((TRTCCloudDef.TRTCVideoEncParam) args[1]).videoFps);
        // A third argument is built by the module even though the request gives none.
        assertNotNull(args[2]);
        assertEquals("startScreenCapture", type());
        module.pauseScreenCapture(new JSONObject(), answers);
        module.resumeScreenCapture(new JSONObject(), answers);
        // resume answers code 0.
        assertEquals(0, ((JSONObject) answers.last()).getIntValue("code"));
        module.stopScreenCapture(new JSONObject(), answers);
        assertEquals("stopScreenCapture", type());
        // Four answers: one each for start, pause, resume and stop.
        assertEquals(4, answers.received.size());
    }

    /** J11 */
    @Test
    public void messages() {
        module.sendCustomCmdMsg(p("{'cmd':3,'data':'hi','reliable':true}"), answers);
        Object[] cmd = cloud.calls.get("sendCustomCmdMsg");
        // The data string is sent as bytes; reliable comes from the request and the fourth flag,
        // not given, is false.
        assertArrayEquals(new Object[]{3, "hi", true, false}, new Object[]{cmd[0], new String((byte[]) cmd[1]), cmd[2], cmd[3]});
        module.sendSEIMsg(p("{'data':'sei'}"), answers);
        Object[] sei = cloud.calls.get("sendSEIMsg");
        // The SEI data goes as bytes, with a count of 1 that the request did not give.
        assertArrayEquals(new Object[]{"sei", 1}, new Object[]{new String((byte[]) sei[0]), sei[1]});
        assertEquals("sendSEIMsg", type());
    }

    /** J12: a "config" key applies the top-level layout with its mix users; without it the mix is cleared. */
    @Test
    public void publishingAndMixing() {
        module.startPublishing(p("{'streamId':'s1'}"), answers);
        // startPublishing fills in stream type 0 after the stream id.
        assertArrayEquals(new Object[]{"s1", 0}, cloud.calls.get("startPublishing"));
        module.startPublishCDNStream(p("{'appId':1,'bizId':2,'url':'rtmp://x/y'}"), answers);
        TRTCCloudDef.TRTCPublishCDNParam cdn = (TRTCCloudDef.TRTCPublishCDNParam) cloud.calls.get("startPublishCDNStream")[0];
        assertArrayEquals(new Object[]{1, 2, "rtmp://x/y"}, new Object[]{cdn.appId, cdn.bizId, cdn.url});
        // The presence of "config" turns the layout on, but its fields are read from the top level
        // of the request; config itself is empty here.
        module.setMixTranscodingConfig(p("{'config':{},'videoWidth':360,'mixUsers':[{'userId':'a','width':100,'zOrder':1}]}"), answers);
        TRTCCloudDef.TRTCTranscodingConfig config = (TRTCCloudDef.TRTCTranscodingConfig) cloud.calls.get("setMixTranscodingConfig")[0];
        assertEquals(360, config.videoWidth);
        assertArrayEquals(new Object[]{"a", 100, 1}, new Object[]{config.mixUsers.get(0).userId, config.mixUsers.get(0).width, config.mixUsers.get(0).zOrder});
        module.setMixTranscodingConfig(new JSONObject(), answers);
        // Without "config" the SDK gets null, which clears the mix.
        assertNull(cloud.calls.get("setMixTranscodingConfig")[0]);
        module.stopPublishing(new JSONObject(), answers);
        module.stopPublishCDNStream(new JSONObject(), answers);
        assertEquals("stopPublishCDNStream", type());
    }
}
