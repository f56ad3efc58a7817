/*
 * Drives the TXPlayView component under Robolectric the way a page would: it creates the
 * component, sets its props, calls its methods and then checks what reached the shared TRTCCloud.
 * The assertions read cloud().calls as a map from a method name to the argument array of that
 * method's latest call. They read host.events as text lines, each the event name followed by its
 * JSON. Props are set in a fixed order within each test, because later steps build on values set
 * earlier. joinRoom needs the user and room, setRemoteSubStreamModel needs the sub-stream user,
 * and each permission answer decides which prompt comes next.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/** J24: the TXPlayView component as a page makes it, sets its props and calls its methods. */
@RunWith(RobolectricTestRunner.class)
public class TXPlayViewTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own Host. It
     * supplies the page instance, the activity, the recorded events and the prompts that the
     * helpers below share.
     */
    private final Host host = new Host();

    /** A TXPlayView on a page that records the events it hands to JS; the shared room flags start clear. */
    private TXPlayView view() {
        // The component gets the ref "video" and no parent. addEvent registers statechange so that
        // the events it fires land in host.events. leaveRoom runs before any prop is set, so each
        // test starts with no room entered.
        TXPlayView view = new TXPlayView(host.instance, null, new BasicComponentData("video", "TXPlayView", null));
        view.addEvent("statechange");
        view.createView();
        view.leaveRoom();
        return view;
    }

    /**
     * The shared instance is fetched again on each use rather than kept in a field. After
     * leaveRoom it can be a different object, which is why propsAndRoom keeps the in-room instance
     * in inRoom before leaving.
     */
    private TRTCCloud cloud() {
        return TRTCCloud.sharedInstance(host.activity);
    }

    @Test
    public void propsAndRoom() {
        TXPlayView view = view();
        view.setAppId(1400000001);
        view.setAppKey("app-key");
        view.setUserId("alice");
        view.setRoomId(1234);
        view.setVideoFps(20);
        view.setVideoBitrate(900);
        // Each fps or bitrate prop re-sends the encoder parameters, so the latest call carries
        // both 20 and 900. It also carries resolution 108, which no prop here set.
        TRTCCloudDef.TRTCVideoEncParam enc = (TRTCCloudDef.TRTCVideoEncParam) cloud().calls.get("setVideoEncoderParam")[0];
        assertEquals(108, enc.videoResolution);
        assertEquals(20, enc.videoFps);
        assertEquals(900, enc.videoBitrate);
        view.setBeauty(5);
        view.setRuddiness(2);
        // The second setBeautyStyle call still holds the beauty value 5 from the first call, in
        // slot two, next to ruddiness 2 in slot four. So the view keeps earlier beauty props and
        // re-sends all four values each time.
        assertArrayEquals(new Object[] {0, 5, 0, 2}, cloud().calls.get("setBeautyStyle"));
        view.setMirror(true);
        assertArrayEquals(new Object[] {true}, cloud().calls.get("setVideoEncoderMirror"));
        view.setVolumeEvaluation(300);
        assertArrayEquals(new Object[] {300}, cloud().calls.get("enableAudioVolumeEvaluation"));
        view.setRemoteUserId("bob");
        // The remote view is drawn into the component's own streamView, the same object the test
        // reads back.
        assertArrayEquals(new Object[] {"bob", view.streamView}, cloud().calls.get("startRemoteView"));
        view.setRemoteSubStreamUserId("carol");
        assertArrayEquals(new Object[] {"carol", view.streamView}, cloud().calls.get("startRemoteSubStreamView"));
        view.setRemoteSubStreamModel(1);
        // The fill mode is sent for "carol", the user from setRemoteSubStreamUserId, so this prop
        // works only after that one has been set.
        assertArrayEquals(new Object[] {"carol", 1}, cloud().calls.get("setRemoteSubStreamViewFillMode"));
        view.playAudioEffect(JSONObject.parseObject("{\"effectId\":3,\"path\":\"/a.mp3\"}"));
        assertEquals(3, ((TRTCCloudDef.TRTCAudioEffectParam) cloud().calls.get("playAudioEffect")[0]).effectId);
        view.switchCamera();
        assertTrue(cloud().calls.containsKey("switchCamera"));

        // joinRoom takes the user and room from the props above. No userSig prop was set, so the
        // non-empty userSig checked below is one the view filled in itself.
        view.joinRoom();
        TRTCCloudDef.TRTCParams room = (TRTCCloudDef.TRTCParams) cloud().calls.get("enterRoom")[0];
        assertEquals("alice", room.userId);
        assertEquals(1234, room.roomId);
        assertFalse(room.userSig.isEmpty());
        // Only the shape of the last event is checked: statechange, with the answer under detail
        // and type onEnterRoom. The value of code is not compared.
        assertTrue(host.events.get(host.events.size() - 1).startsWith("statechange {\"detail\":{\"code\":"));
        assertTrue(host.events.get(host.events.size() - 1).contains("\"type\":\"onEnterRoom\""));

        Host.Answers answers = new Host.Answers();
        // The method form of enterRoom overrides roomId and videoFps from its JSON argument. It
        // answers through the callback as well as the cloud calls.
        view.enterRoom(JSONObject.parseObject("{\"roomId\":99,\"userSig\":\"sig\",\"videoFps\":10}"), answers);
        assertEquals(99, ((TRTCCloudDef.TRTCParams) cloud().calls.get("enterRoom")[0]).roomId);
        assertEquals(10, ((TRTCCloudDef.TRTCVideoEncParam) cloud().calls.get("setVideoEncoderParam")[0]).videoFps);
        assertEquals("onEnterRoom", ((JSONObject) answers.last()).getString("type"));
        // The in-room instance is held before leaving, because after leaveRoom cloud() may give a
        // new instance that has no exitRoom call recorded.
        TRTCCloud inRoom = cloud();
        view.leaveRoom();
        assertTrue(inRoom.calls.containsKey("exitRoom"));
    }

    /** The mix layout: main picture full size, sub-pictures stacked up the right then the left edge. */
    @Test
    public void cloudMixLayout() {
        TXPlayView view = view();
        view.setUserId("alice");
        view.setRoomId(7);
        // b, c and e take the default sub-picture size. d supplies its own x of 1 and width of 50,
        // and keeps the default height and the stacked y.
        view.setCloudMixtures("[{\"userId\":\"b\"},{\"userId\":\"c\"},{\"userId\":\"d\",\"x\":1,\"w\":50},{\"userId\":\"e\"}]");
        TRTCCloudDef.TRTCTranscodingConfig config = (TRTCCloudDef.TRTCTranscodingConfig) cloud().calls.get("setMixTranscodingConfig")[0];
        // No resolution or width prop was set, so these are the values that apply by default: a
        // 368 by 640 canvas and bitrate 800.
        assertEquals(368, config.videoWidth);
        assertEquals(640, config.videoHeight);
        assertEquals(800, config.videoBitrate);
        // Five users: the view's own user "alice" as the main picture, plus the four entries in
        // order.
        assertEquals(5, config.mixUsers.size());
        // b sits at x 273 = 368 - 5 - 90 and y 430 = 640 - 50 - 160. c and d each sit 160 higher,
        // at y 270 and 110. After these three on the right, e starts the left edge at x 5, back at
        // y 430.
        int[][] expected = {{0, 0, 368, 640}, {273, 430, 90, 160}, {273, 270, 90, 160}, {1, 110, 50, 160}, {5, 430, 90, 160}};
        for (int i = 0; i < expected.length; i++) {
            TRTCCloudDef.TRTCMixUser user = config.mixUsers.get(i);
            assertArrayEquals(expected[i], new int[] {user.x, user.y, user.width, user.height});
            // zOrder follows the list index, so the main picture (0) lies under every sub-picture.
            assertEquals(i, user.zOrder);
        }
        assertEquals("alice", config.mixUsers.get(0).userId);
        // Mix users carry the room id as the decimal string of the numeric room, "7".
        assertEquals("7", config.mixUsers.get(1).roomId);

        // With resolution 112 and width 300, the bitrate becomes 1500 and the main picture is 300
        // wide. A sub-picture widens to 180, so its x is 300 - 5 - 180 = 115.
        view.setVideoResolution(112);
        view.setVideoWidth(300);
        view.setCloudMixtures("[{\"userId\":\"b\"}]");
        config = (TRTCCloudDef.TRTCTranscodingConfig) cloud().calls.get("setMixTranscodingConfig")[0];
        assertEquals(1500, config.videoBitrate);
        assertEquals(300, config.mixUsers.get(0).width);
        assertEquals(300 - 5 - 180, config.mixUsers.get(1).x);
    }

    /** The camera and microphone prompts follow each other, in either order, granted or not; a later one still asks. */
    @Test
    public void permissionPromptsInTurn() {
        TXPlayView view = view();
        // Both features are turned on before any answer, yet only the camera prompt is shown; the
        // microphone prompt waits until the camera has been answered.
        view.setEnableLocalPreview(true);
        view.setEnableLocalAudio(true);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, host.lastPrompt());
        // Granting the camera starts the front-camera preview in streamView, and only then does
        // the microphone prompt appear.
        host.answerPrompt(view, true);
        assertArrayEquals(new Object[] {true, view.streamView}, cloud().calls.get("startLocalPreview"));
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, host.lastPrompt());
        host.answerPrompt(view, true);
        assertTrue(cloud().calls.containsKey("startLocalAudio"));

        view = view();
        // The permissions are set as denied, so a prompt must be answered before anything starts.
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        view.setEnableLocalPreview(true);
        host.answerPrompt(view, true);
        // The calls are cleared so that the check below sees only the preview started by
        // startFrontCamera.
        cloud().calls.clear();
        view.startFrontCamera();
        assertArrayEquals(new Object[] {true, view.streamView}, cloud().calls.get("startLocalPreview"));
        // The camera was answered earlier on this view, but turning on audio later still raises
        // its own prompt.
        view.setEnableLocalAudio(true);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, host.lastPrompt());
        host.answerPrompt(view, true);
        assertTrue(cloud().calls.containsKey("startLocalAudio"));

        view = view();
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        view.setEnableLocalAudio(true);
        // Audio was requested first, so its prompt comes first even though the preview was asked
        // for straight after.
        view.startLocalPreview();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, host.lastPrompt());
        host.answerPrompt(view, false);
        assertFalse(cloud().calls.containsKey("startLocalAudio"));
        // A denied microphone starts no audio, but the queued camera prompt is still shown.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, host.lastPrompt());
        ShadowActivity.PermissionsRequest camera = shadowOf(host.activity).getLastRequestedPermission();
        host.answerPrompt(view, false);
        // Denying the camera raises no further request: the last request object is unchanged.
        assertSame(camera, shadowOf(host.activity).getLastRequestedPermission());

        view = view();
        // Preview first, then audio: the reverse order of the block above, with both answers
        // denied.
        view.startLocalPreview();
        view.setEnableLocalAudio(true);
        host.answerPrompt(view, false);
        assertNull(cloud().calls.get("startLocalPreview"));
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, host.lastPrompt());
        ShadowActivity.PermissionsRequest audio = shadowOf(host.activity).getLastRequestedPermission();
        host.answerPrompt(view, false);
        assertSame(audio, shadowOf(host.activity).getLastRequestedPermission());
    }
}
