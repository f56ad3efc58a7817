/*
 * Tests the TXTRTCScreenView component, which enters a TRTC room, shares the screen and can show
 * the front camera in a floating window. The constructor registers a front camera with
 * ShadowCamera so that the window has one to open. cameraWindow reads the private
 * mFloatingCameraView field by reflection to reach the window's attachment state and its camera.
 * startScreen asks for the microphone, then the camera, then the overlay permission, and starts
 * screen capture after those answers. Screen-off and screen-on broadcasts detach the window and
 * release its camera, then reattach it with a new one.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/** J26: the TXTRTCScreenView component as a page makes it and calls startScreen / stopScreen. */
@RunWith(RobolectricTestRunner.class)
public class TXTRTCScreenViewTest {
    private final Host host = new Host();

    /**
     * JUnit builds a new test object per method, so camera 0 is registered as front-facing before
     * each test.
     */
    public TXTRTCScreenViewTest() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    private TXTRTCScreenView view() {
        TXTRTCScreenView view = new TXTRTCScreenView(host.instance, null, new BasicComponentData("screen", "TXTRTCScreenView", null));
        view.addEvent("statechange");
        view.createView();
        return view;
    }

    private static FloatCameraView cameraWindow(TXTRTCScreenView view) throws Exception {
        Field field = TXTRTCScreenView.class.getDeclaredField("mFloatingCameraView");
        field.setAccessible(true);
        return (FloatCameraView) field.get(view);
    }

    /**
     * audio and camera are passed as 1 to turn each feature on. The room fields match those that
     * propsAndRoom in TXPlayViewTest sets as props.
     */
    private static JSONObject args(int audio, int camera) {
        return JSONObject.parseObject("{\"audio\":" + audio + ",\"camera\":" + camera
                + ",\"appId\":1400000001,\"appKey\":\"app-key\",\"userId\":\"alice\",\"roomId\":5}");
    }

    private TRTCCloud cloud() {
        return TRTCCloud.sharedInstance(host.activity);
    }

    @Test
    public void sharesScreenWithCameraWindow() throws Exception {
        // Both permissions and overlay drawing are allowed in advance, so startScreen goes
        // straight through with no prompt.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        TXTRTCScreenView view = view();
        // The fps set before startScreen reaches the screen-capture encoder parameters, together
        // with resolution 108, which no prop here set.
        view.setVideoFps(10);
        Host.Answers started = new Host.Answers();
        view.startScreen(args(1, 1), started);
        // Idle is run before reading the window, so the work posted by startScreen has finished.
        Host.idle();
        assertEquals("startScreen", ((JSONObject) started.last()).getString("type"));
        FloatCameraView window = cameraWindow(view);
        assertTrue(window.isAttachedToWindow());
        Camera camera = window.camera;
        assertNotNull(camera);
        // This instance is kept because exitRoom is checked on it after stopScreen, while
        // stopScreenCapture is read from cloud() at that later point.
        TRTCCloud room = cloud();
        assertTrue(room.calls.containsKey("startLocalAudio"));
        TRTCCloudDef.TRTCParams params = (TRTCCloudDef.TRTCParams) room.calls.get("enterRoom")[0];
        assertEquals("alice", params.userId);
        assertEquals(5, params.roomId);
        assertTrue(host.events.get(0).startsWith("statechange {\"detail\":{\"code\":"));
        assertTrue(host.events.get(0).contains("\"type\":\"onEnterRoom\""));
        TRTCCloudDef.TRTCVideoEncParam enc = (TRTCCloudDef.TRTCVideoEncParam) room.calls.get("startScreenCapture")[0];
        assertEquals(10, enc.videoFps);
        assertEquals(108, enc.videoResolution);

        // Screen off detaches the window, releases the camera it held and clears the window's
        // camera field.
        host.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertFalse(window.isAttachedToWindow());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(window.camera);
        host.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        assertTrue(window.isAttachedToWindow());
        assertNotNull(window.camera);

        // The camera reopened on screen on is taken here, so the release check after stopScreen
        // applies to that one.
        camera = window.camera;
        view.stopScreen();
        assertTrue(room.calls.containsKey("exitRoom"));
        assertTrue(cloud().calls.containsKey("stopScreenCapture"));
        // The window is only detached after idle runs, so the detachment is checked after it.
        Host.idle();
        assertFalse(window.isAttachedToWindow());
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Microphone, then camera, then overlay are asked in turn; a denied camera shares the screen alone. */
    @Test
    public void asksInTurn() throws Exception {
        TXTRTCScreenView view = view();
        view.startScreen(args(1, 1), new Host.Answers());
        // Nothing is granted at this point, so the microphone prompt comes first.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, host.lastPrompt());
        host.answerPrompt(view, true);
        // A granted microphone starts local audio before the camera is asked for.
        assertTrue(cloud().calls.containsKey("startLocalAudio"));
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, host.lastPrompt());
        host.answerPrompt(view, true);
        // The overlay permission is asked for by starting the system settings screen for a result.
        ShadowActivity.IntentForResult overlay = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // Capture has not started yet, because it waits on the overlay answer.
        assertNull(cloud().calls.get("startScreenCapture"));
        ShadowSettings.setCanDrawOverlays(true);
        // Overlay drawing is allowed before the result is fed back with the same request code, and
        // only then do the window and capture start.
        view.onActivityResult(overlay.requestCode, Activity.RESULT_OK, null);
        Host.idle();
        assertTrue(cameraWindow(view).isAttachedToWindow());
        assertNotNull(cloud().calls.get("startScreenCapture"));
        view.stopScreen();

        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TXTRTCScreenView second = view();
        second.startScreen(args(1, 1), new Host.Answers());
        // The first prompt, for the microphone, is denied, so no local audio starts and the camera
        // prompt follows.
        host.answerPrompt(second, false);
        assertFalse(cloud().calls.containsKey("startLocalAudio"));
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, host.lastPrompt());
        host.answerPrompt(second, false);
        // With the camera denied, no window is attached, yet the screen is still shared without
        // asking for the overlay.
        assertFalse(cameraWindow(second).isAttachedToWindow());
        assertNotNull(cloud().calls.get("startScreenCapture"));
    }
}
