/*
 * Tests the "TRTCCloud" module's float window and its screen on and screen off commands through a
 * Host that stands in for the app. setUp turns on Robolectric's bindRealServices property before
 * the Host is built and clears the FloatWindowManager singleton, so each test binds the window
 * service afresh with no window left over. floatVideo() makes three TXPlayView components and
 * floats the middle one. Tests then check the window's layout params, its touch handling and
 * restoring the view to its place. JS answers collect in an Answers list whose newest entry is
 * read as JSON.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** J15 float window and J17 screen on / off, through the "TRTCCloud" module. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private Host host;
    private NativeTRTCCloud module;
    private final Host.Answers answers = new Host.Answers();

    @Before
    public void setUp() throws Exception {
        // The property is set before the Host exists, so any service binding the module makes runs
        // that service; tearDown clears it again.
        System.setProperty("robolectric.bindRealServices", "true");
        // The singleton is static and would otherwise carry a window from one test into the next.
        FloatWindowManager.instance = null;
        host = new Host();
        module = (NativeTRTCCloud) host.module("TRTCCloud");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    private TXPlayView view(String ref) {
        // Each view is registered on the host's instance by its ref; createView also places its
        // host view in the page container, in creation order.
        TXPlayView view = new TXPlayView(host.instance, null, new BasicComponentData(ref, "TXPlayView", null));
        view.createView();
        return view;
    }

    /** Floats "video" (the second of three views) and lets the window service place it. */
    private TXPlayView floatVideo() {
        // Three views let the restore check at 316 see "video" go back to index 1, between the
        // others.
        view("first");
        TXPlayView video = view("video");
        view("last");
        // With overlays allowed, createFloatView floats at once instead of opening the permission
        // screen (see overlayPermission).
        ShadowSettings.setCanDrawOverlays(true);
        // The window is placed at x 20, y 40 and sized 90 by 160.
        module.createFloatView(JSONObject.parseObject("{\"view\":\"video\",\"floatX\":20,\"floatY\":40,\"floatViewWidth\":90,\"floatViewHeight\":160}"), answers);
        // Two seconds of main-looper time let the service bind and attach the window before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return video;
    }

    private static JSONObject last(Host.Answers answers) {
        return (JSONObject) answers.last();
    }

    /** J15: the view floats in the service's overlay window, clicks reach JS and the panel's listener, goToApplication, restore. */
    @Test
    public void floatsViewAndPutsItBack() throws Exception {
        // A MAIN/LAUNCHER activity is registered, so goToApplication has a launch target to
        // resolve.
        ComponentName launcher = new ComponentName(host.activity, "com.example.MainActivity");
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(launcher, main);

        TXPlayView video = floatVideo();
        assertEquals("createFloatView", last(answers).getString("type"));
        assertEquals(0, last(answers).getIntValue("code"));
        // Floating starts local preview into the view's streamView; the TRTCCloud calls map keeps
        // each call's arguments by method name.
        assertSame(video.streamView, TRTCCloud.sharedInstance(host.activity).calls.get("startLocalPreview")[1]);
        FloatWindowView window = TXFloatWindowServiceVLC.floatView;
        assertTrue(window.isAttachedToWindow());
        // The player's host view is moved out of the page into the window's videoContainer.
        assertSame(window.videoContainer, video.getHostView().getParent());
        // The requested x of 20 reaches the overlay's layout params, and the width of 90 reaches
        // the container.
        assertEquals(20, FloatWindowManager.getInstance().service.layoutParams.x);
        assertEquals(90, window.videoContainer.getWidth());

        // With no listener set, a click is handed to JS with type "Click".
        window.performClick();
        assertEquals("Click", last(answers).getString("type"));
        int[] clicks = {0};
        // A listener set on the window is called on each click.
        window.setOnClickListener(() -> clicks[0]++);
        window.performClick();
        assertEquals(1, clicks[0]);

        module.goToApplication(new JSONObject(), answers);
        // The launch goes through the application, not the page activity.
        Intent started = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // Android 12 refuses a PendingIntent that is neither mutable nor immutable.
        assertNotNull(PendingIntent.getActivity(host.activity, 0, started, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        assertEquals("goToApplication", last(answers).getString("type"));

        // restore true puts the view back in the page and takes the window down; Host.idle() runs
        // the posted work first.
        module.removeFloatView(JSONObject.parseObject("{\"restore\":true}"), answers);
        Host.idle();
        assertEquals(1, host.instance.getContainerView().indexOfChild(video.getHostView()));
        assertFalse(window.isAttachedToWindow());
        assertFalse(FloatWindowManager.getInstance().added);
        // Once the window is gone, goToApplication answers nothing.
        int before = answers.received.size();
        module.goToApplication(new JSONObject(), answers);
        assertEquals(before, answers.received.size());
    }

    /** A move under 5 px is a click; a longer one drags the window with the finger, which on release snaps to the nearer edge. */
    @Test
    public void dragsWindowToNearerEdge() {
        floatVideo();
        FloatWindowView window = TXFloatWindowServiceVLC.floatView;
        WindowManager.LayoutParams params = FloatWindowManager.getInstance().service.layoutParams;
        int screenWidth = FloatWindowManager.getInstance().service.screenWidth;
        // A 3 px, 2 px move is under the 5 px limit. The window still follows it (x 20 + 3 = 23),
        // but the release reports a Click and does not snap.
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_MOVE, 53, 52);
        touch(window, MotionEvent.ACTION_UP, 53, 52);
        assertEquals(23, params.x);
        assertEquals("Click", last(answers).getString("type"));

        answers.received.clear();
        // Down at 50,50, then move to 250,90: x = 23 + 200 = 223 and y = 42 + 40 = 82, since the
        // earlier move had already added 2 to y.
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_MOVE, 250, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(223, params.x);
        assertEquals(82, params.y);
        // A further 10 px, 5 px gives 233 and 87.
        touch(window, MotionEvent.ACTION_MOVE, 260, 95);
        assertEquals(233, params.x);
        assertEquals(87, params.y);
        // On release the window animates to the nearer edge; here that is the right edge, so x
        // ends at the screen width minus the window width.
        touch(window, MotionEvent.ACTION_UP, 260, 95);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screenWidth - window.getWidth(), params.x);

        // Dragging 190 px left from the right edge leaves the window nearer the left edge, so it
        // snaps to x 0.
        touch(window, MotionEvent.ACTION_DOWN, 250, 90);
        touch(window, MotionEvent.ACTION_MOVE, 60, 90);
        touch(window, MotionEvent.ACTION_UP, 60, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, params.x);
        // Answers were cleared at 337, and neither drag sent anything to JS.
        assertNull(answers.last());
    }

    private static void touch(FloatWindowView window, int action, float x, float y) {
        // Down and event time are the same moment, which is enough for dispatchTouchEvent; idling
        // afterwards runs whatever the handler posted.
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Host.idle();
    }

    /** requestOverlay answers at once when allowed, else from onActivityResult; createFloatView without it only asks. */
    @Test
    public void overlayPermission() {
        Activity activity = host.activity;
        // Without overlay permission, requestOverlay opens the settings screen for a result and
        // holds its answer.
        module.requestOverlay(answers);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(answers.last());
        // A result that arrives while overlays are still refused answers -1.
        module.onActivityResult(NativeTRTCCloud.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(-1, last(answers).getIntValue("code"));

        view("video");
        // Without permission, createFloatView only starts the settings screen, with a plain start
        // rather than for a result, and adds no window.
        module.createFloatView(JSONObject.parseObject("{\"view\":\"video\"}"), answers);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(FloatWindowManager.getInstance().added);

        ShadowSettings.setCanDrawOverlays(true);
        // Once overlays are allowed, the activity result answers 0.
        module.onActivityResult(NativeTRTCCloud.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        assertEquals(0, last(answers).getIntValue("code"));
        answers.received.clear();
        // With permission already held, requestOverlay answers at once, typed "requestOverlay".
        module.requestOverlay(answers);
        assertEquals("requestOverlay", last(answers).getString("type"));
        assertEquals(0, last(answers).getIntValue("code"));
    }

    /** J17: screenOn starts TC, which registers itself; screenOff finishes it. */
    @Test
    public void screenOnAndOff() {
        // screenOn answers immediately and starts the TC activity from the page.
        module.screenOn(answers);
        assertEquals("screenOn", last(answers).getString("type"));
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(TC.class.getName(), started.getComponent().getClassName());
        // Creating TC stores it in TrtcModule.streamMap under "alarmActivity", where screenOff
        // looks for it.
        TC screen = Robolectric.buildActivity(TC.class, started).setup().get();
        assertSame(screen, TrtcModule.streamMap.get("alarmActivity"));
        // TC's window turns the screen on and uses a translucent theme.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        assertTrue(screen.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));

        // screenOff finishes the stored TC and answers code 0.
        module.screenOff(answers);
        assertTrue(screen.isFinishing());
        assertEquals("screenOff", last(answers).getString("type"));
        assertEquals(0, last(answers).getIntValue("code"));
    }
}
