/*
 * Drives the face-liveness module the way a host page would: JSON parameters go in, and the JSON
 * it hands to a JS callback comes back out. Each test builds a module on a WXSDKInstance over a
 * set-up Activity. started() grants the camera permission and calls liveFace. The test then
 * inspects either the activity the page started or private fields of the FaceManager singleton's
 * config, read by reflection. Every answer is copied into one field that code() empties after
 * reading, so each code assertion must follow exactly one answering call. Codes checked are 1, -1,
 * -2, -3 and -4.
 */
package com.talvorix.uniplugin_bdface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvorix.uniplugin_bdface.core.FaceManager;
import com.talvorix.uniplugin_bdface.core.LivenessType;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FaceModuleTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own page and its own
     * answer field.
     */
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private JSONObject answer;
    private final JSCallback js = new JSCallback() {
        @Override
        public void invoke(Object data) {
            // Keeps a copy rather than the passed object, so the recorded answer stays as it was
            // at the call even if that object changes afterwards.
            answer = (JSONObject) ((JSONObject) data).clone();
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive answers are recorded the same way, so tests cannot tell the two kinds
            // apart.
            invoke(data);
        }
    };

    /** The module as the host makes it: by class, on a page. */
    private FaceModule module() {
        FaceModule module = new FaceModule();
        // The module is usable only with this instance set; the test at 143 leaves it unset and
        // expects -1.
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    private FaceModule started(String params) {
        // The permission is granted before every call, so liveFace gets past the permission check;
        // the test at 145 shows that without it the answer is -1.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceModule module = module();
        module.liveFace(JSONObject.parseObject(params), js);
        return module;
    }

    /** The code of the last answer, which is used up: a call that does not answer fails the next read. */
    private int code() {
        int code = answer.getIntValue("code");
        // Clearing the field makes the next getIntValue on it throw, so an expected answer that
        // never came fails the test instead of reusing an old code.
        answer = null;
        return code;
    }

    private static Object config(String field) {
        // The FaceManager singleton keeps its config across started() calls within a test, so each
        // read reflects the newest liveFace call.
        return ReflectionHelpers.getField(FaceManager.getInstance().getFaceConfig(), field);
    }

    /** J27: base64 text (a data URL) becomes a file holding the decoded bytes. */
    @Test
    public void base64BecomesFile() throws Exception {
        // The input is a data URL, so the part before the comma must be dropped before decoding;
        // the file's path comes back under "result".
        module().base64ToFile(JSONObject.parseObject("{\"base64\":\"data:text/plain;base64,aGVsbG8=\"}"), js);
        assertEquals("hello", new String(Files.readAllBytes(Paths.get(answer.getString("result")))));
        assertEquals(1, code());
    }

    /** J28: a session on the configured screen finds no face and ends by timeout; the next by Close. */
    @Test
    public void livenessSessionEndsByTimeoutOrClose() {
        // Registers a single back-facing camera as id 0, so the session has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        started("{\"licenseID\":\"lic\",\"camera\":1,\"textColor\":\"#FFFF00\",\"backgroundColor\":\"#0000FF\","
                + "\"tipsModel\":{\"detect_face_in\":\"Face in\",\"detect_no_face\":\"No face\"}}");
        // liveFace answers nothing yet; it starts the liveness screen from the page and answers
        // later from that screen.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FaceLivenessExpActivity.class.getName(), intent.getComponent().getClassName());
        FaceLivenessExpActivity screen = Robolectric.buildActivity(FaceLivenessExpActivity.class, intent).setup().get();
        TextView tip = ReflectionHelpers.getField(screen, "tipView");
        // The initial tip is the tipsModel's detect_face_in text, and the "#FFFF00" textColor
        // parses to Color.YELLOW.
        assertEquals("Face in", tip.getText().toString());
        assertEquals(Color.YELLOW, tip.getCurrentTextColor());
        // Robolectric makes no surface, so this call opens the camera and gives the test a camera
        // to feed frames into.
        screen.surfaceCreated(null); // Robolectric makes no surface: the device would call this
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        // A blank 8-byte frame holds no face, so the tip switches to the detect_no_face text.
        shadowOf(camera).invokePreviewCallback(new byte[8]);
        assertEquals("No face", tip.getText().toString());
        // Advancing the main looper by 20 s lets the session's timer run out; the screen answers
        // -2 and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(-2, code());
        assertTrue(screen.isFinishing());

        // A second session with only a licence runs on default settings.
        started("{\"licenseID\":\"lic\"}");
        screen = Robolectric.buildActivity(FaceLivenessExpActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The close control sits at child index 2 of the tip's parent; clicking it ends the
        // session with -4.
        tip = ReflectionHelpers.getField(screen, "tipView");
        ((ViewGroup) tip.getParent()).getChildAt(2).performClick();
        assertEquals(-4, code());
    }

    @Test
    public void badInputOrSetupAnswersMinusOne() {
        // A null parameter object, or empty base64 text, answers -1.
        module().base64ToFile(null, js);
        assertEquals(-1, code());
        module().base64ToFile(JSONObject.parseObject("{\"base64\":\"\"}"), js);
        assertEquals(-1, code());
        // Null parameters, or an empty licenseID, make liveFace answer -1.
        module().liveFace(null, js);
        assertEquals(-1, code());
        module().liveFace(JSONObject.parseObject("{\"licenseID\":\"\"}"), js);
        assertEquals(-1, code());
        // A module with no WXSDKInstance has no page to start from, so it answers -1.
        new FaceModule().liveFace(JSONObject.parseObject("{\"licenseID\":\"lic\"}"), js);
        assertEquals(-1, code());
        // This input is valid but the camera permission that started() grants is missing, which
        // also gives -1.
        module().liveFace(JSONObject.parseObject("{\"licenseID\":\"lic\"}"), js);
        assertEquals(-1, code());
        // None of the rejected calls started a screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void liveArrayMapsToActionsInFixedOrder() {
        started("{\"licenseID\":\"lic\"}");
        // Without liveArray, the list holds every LivenessType in declaration order.
        assertEquals(Arrays.asList(LivenessType.values()), config("livenessTypeList"));
        // Input HeadDown, Eye, Eye, Nod gives Eye, HeadDown: duplicates and unknown names are
        // dropped, and the result follows enum order, not input order.
        started("{\"licenseID\":\"lic\",\"liveArray\":[\"HeadDown\",\"Eye\",\"Eye\",\"Nod\"],\"liveRandom\":1}");
        assertEquals(Arrays.asList(LivenessType.Eye, LivenessType.HeadDown), config("livenessTypeList"));
        assertTrue((Boolean) config("livenessRandom"));
        assertTrue((Boolean) config("livenessEnabled"));
        // An empty liveArray turns liveness off instead of falling back to all actions.
        started("{\"licenseID\":\"lic\",\"liveArray\":[]}");
        assertFalse((Boolean) config("livenessEnabled"));
    }

    @Test
    public void cameraDegreeAndRatiosDefaultWhenMissingOrOutOfRange() {
        started("{\"licenseID\":\"lic\"}");
        // These are the defaults when no camera or text fields are given.
        assertArrayEquals(new Object[] {-361, 0.33f, 0.1f, 8},
                new Object[] {config("cameraDegree"), config("cameraWidthRatio"), config("cameraHeightRatio"), config("textMarginBottom")});
        // -90 and 0.5 are kept, but a height ratio of 0 is out of range and falls back to 0.1.
        started("{\"licenseID\":\"lic\",\"cameraDegree\":-90,\"cameraWidthRatio\":0.5,\"cameraHeightRatio\":0}");
        assertArrayEquals(new Object[] {-90, 0.5f, 0.1f},
                new Object[] {config("cameraDegree"), config("cameraWidthRatio"), config("cameraHeightRatio")});
        // 400 is out of range and falls back to the -361 default.
        started("{\"licenseID\":\"lic\",\"cameraDegree\":400}");
        assertEquals(-361, config("cameraDegree"));
    }

    @Test
    public void blurNamesGiveLevels() {
        // "bigHeight" gives 0.1 and "height" gives 0.3; both "normal" and an empty name give 0.5.
        String[] names = {"bigHeight", "height", "normal", ""};
        float[] levels = {0.1f, 0.3f, 0.5f, 0.5f};
        for (int i = 0; i < names.length; i++) {
            started("{\"licenseID\":\"lic\",\"blur\":\"" + names[i] + "\"}");
            // The assertion message is the name, so a failure shows which input went wrong.
            assertEquals(names[i], levels[i], (Float) config("blurLevel"), 0f);
        }
    }

    @Test
    public void sessionResultsMapToReplyCodes() {
        // liveFace stores the session callback in a static field of the screen class, so the test
        // can fire results without opening a screen.
        started("{\"licenseID\":\"lic\",\"callBackOtherImage\":true}");
        LivenessCallback callback = ReflectionHelpers.getStaticField(FaceLivenessExpActivity.class, "livenessCallback");
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", "best");
        images.put("bestImage1", "other");
        // The image under bestImage0 becomes base64ImageResult; with callBackOtherImage set, the
        // remaining images go into otherBase64Image.
        callback.onResult(1, images);
        assertEquals("best", answer.getString("base64ImageResult"));
        assertEquals("{\"bestImage1\":\"other\"}", answer.getJSONObject("otherBase64Image").toJSONString());
        assertEquals(1, code());
        // A status of 1 without bestImage0 is answered -3 and carries no image.
        callback.onResult(1, new HashMap<>());
        assertNull(answer.get("base64ImageResult"));
        assertEquals(-3, code());
        // A session status of -1 is answered -2, and a status of -2 is answered -4.
        callback.onResult(-1, null);
        assertEquals(-2, code());
        callback.onResult(-2, null);
        assertEquals(-4, code());
    }
}
