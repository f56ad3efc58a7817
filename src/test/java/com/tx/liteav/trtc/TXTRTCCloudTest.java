/*
 * Drives the TXTRTCCloud module: enter() resets the shared TRTCCloud, builds the module through
 * the host and enters a room. The one room callback then receives the answers to many later calls
 * as well. Each test calls module methods and checks both the cloud calls they recorded and the
 * JSON answers. A TXPlayView made with a ref is found by that ref when the module starts a preview
 * or a remote view. Snapshot and download answers arrive from other threads, so those checks first
 * wait, through Waiting, by joining the download threads, or with Host.idle.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TXTRTCCloudTest {
    private final Host host = new Host();
    /**
     * Collects every answer sent to the callback given to enterRoom. Later room events such as
     * onSwitchRole and onFirstVideoFrame arrive here too, so last(room) reads the newest event
     * whatever call caused it.
     */
    private final Host.Answers room = new Host.Answers();
    private TXTRTCCloud module;

    /**
     * The shared instance is destroyed first so that calls recorded by an earlier test are not
     * read. The returned cloud is TrtcModule.cloud, the instance the module actually uses.
     */
    private TRTCCloud enter(String options) throws Exception {
        TRTCCloud.destroySharedInstance();
        module = host.module(TXTRTCCloud.class);
        module.enterRoom(JSONObject.parseObject(options), room);
        return TrtcModule.cloud;
    }

    private static JSONObject last(Host.Answers answers) {
        return (JSONObject) answers.last();
    }

    /**
     * Unlike the helper in TXPlayViewTest, this one registers no event and calls no leaveRoom. The
     * ref is the name that startLocalPreview, startRemoteView and startRemoteSubStreamView look
     * up.
     */
    private TXPlayView view(String ref) {
        TXPlayView view = new TXPlayView(host.instance, null, new BasicComponentData(ref, "TXPlayView", null));
        view.createView();
        return view;
    }

    /** A JS callback answered off the main thread (the snapshot's saving): each answer waits here. */
    private static final class Waiting implements JSCallback {
        /**
         * A blocking queue lets answers added on another thread be taken here by a waiting poll.
         */
        final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            received.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            received.add(data);
        }

        /**
         * Host.idle runs first so that work posted back to the test thread can deliver its answer.
         * poll then waits up to 10 seconds and gives null if nothing came, which fails the check
         * that follows.
         */
        JSONObject next() throws InterruptedException {
            Host.idle();
            return (JSONObject) received.poll(10, TimeUnit.SECONDS);
        }
    }

    /** J20: room events reach the enterRoom callback; exitRoom clears TrtcModule's flags. */
    @Test
    public void entersAndLeavesRoom() throws Exception {
        TRTCCloud cloud = enter("{\"appId\":1400000001,\"appKey\":\"key\",\"userId\":\"alice\",\"roomId\":1234}");
        TRTCCloudDef.TRTCParams params = (TRTCCloudDef.TRTCParams) cloud.calls.get("enterRoom")[0];
        // No userSig was passed, only appId and appKey, yet the parameters sent carry a non-empty
        // one.
        assertFalse(params.userSig.isEmpty());
        assertEquals("onEnterRoom", last(room).getString("type"));
        assertTrue(last(room).getLongValue("code") > 0);
        module.switchRole(21);
        assertEquals(21, cloud.calls.get("switchRole")[0]);
        assertEquals("onSwitchRole", last(room).getString("type"));
        // connectOtherRoom takes its options as a JSON string, and the answer that follows names
        // the other room's user.
        module.connectOtherRoom("{\"roomId\":99,\"userId\":\"bob\"}");
        assertEquals("bob", last(room).getString("userId"));
        module.disconnectOtherRoom();
        assertEquals("onDisConnectOtherRoom", last(room).getString("type"));
        ((TRTCCloudListener) cloud.calls.get("setListener")[0]).onFirstVideoFrame("bob", 0, 640, 360);
        assertEquals("bob", last(room).getString("userId"));

        // Every static TrtcModule flag and the pending preview view are set by hand, so the checks
        // below can show that exitRoom resets each one.
        TrtcModule.cameraAnswered = TrtcModule.audioAnswered = TrtcModule.previewRequested = TrtcModule.promptPending = TrtcModule.audioRequested = true;
        TrtcModule.pendingPreviewView = view("v").getStreamView();
        module.exitRoom();
        assertEquals(JSONObject.parseObject("{\"type\":\"onExitRoom\",\"code\":0}"), last(room));
        assertFalse(TrtcModule.cameraAnswered || TrtcModule.audioAnswered || TrtcModule.previewRequested || TrtcModule.promptPending || TrtcModule.audioRequested);
        assertEquals(null, TrtcModule.pendingPreviewView);
        module.destroySharedInstance();
        // Once the module destroys the shared instance, sharedInstance gives a new object.
        assertNotSame(cloud, TRTCCloud.sharedInstance(host.activity));
    }

    /** J21: audio, beauty, BGM and music events, audio effects, screen capture, recording. */
    @Test
    public void mediaControls() throws Exception {
        TRTCCloud cloud = enter("{\"appId\":1400000001,\"userId\":\"alice\",\"userSig\":\"sig\",\"roomId\":1}");
        module.setAudioCaptureVolume(70);
        assertEquals(70, module.getAudioCaptureVolume());
        // The playout volume was never set, so 100 is the value it reads back by default.
        assertEquals(100, module.getAudioPlayoutVolume());
        module.setBeautyStyle(1, 5, 3);
        assertArrayEquals(new Object[] {1, 5, 3, 0}, cloud.calls.get("setBeautyStyle"));
        module.muteRemoteAudio("bob", true);
        assertArrayEquals(new Object[] {"bob", true}, cloud.calls.get("muteRemoteAudio"));

        // A real temporary file, so the BGM plays through to completion: onBGMStart with code 0 is
        // the second-last answer and onBGMComplete the last.
        File song = File.createTempFile("song", ".mp3");
        module.playBGM(song.getPath());
        Host.idle();
        assertEquals(JSONObject.parseObject("{\"type\":\"onBGMStart\",\"code\":0}"), room.received.get(room.received.size() - 2));
        assertEquals("onBGMComplete", last(room).getString("type"));
        // A path that does not exist still answers onBGMStart, but with a negative code.
        module.playBGM(song.getPath() + ".gone");
        Host.idle();
        assertEquals("onBGMStart", last(room).getString("type"));
        assertTrue(last(room).getIntValue("code") < 0);

        Host.Answers music = new Host.Answers();
        // The music id key is the upper-case "ID". No publish field was given, yet the parameter
        // is published.
        module.startPlayMusic(JSONObject.parseObject("{\"ID\":7,\"loopCount\":2,\"path\":\"" + song.getPath() + "\"}"), music);
        TXAudioEffectManager.AudioMusicParam param = (TXAudioEffectManager.AudioMusicParam) cloud.getAudioEffectManager().calls.get("startPlayMusic")[0];
        assertEquals(7, param.id);
        assertEquals(2, param.loopCount);
        assertTrue(param.publish);
        Host.idle();
        assertEquals(JSONObject.parseObject("{\"type\":\"onStart\",\"code\":0}"), music.received.get(0));
        assertEquals("onComplete", last(music).getString("type"));
        module.setMusicPlayoutVolume(JSONObject.parseObject("{\"ID\":7,\"volume\":30}"));
        assertArrayEquals(new Object[] {7, 30}, cloud.getAudioEffectManager().calls.get("setMusicPlayoutVolume"));

        module.playAudioEffect(JSONObject.parseObject("{\"effectId\":3,\"path\":\"/sdcard/a.mp3\",\"volume\":80}"));
        TRTCCloudDef.TRTCAudioEffectParam effect = (TRTCCloudDef.TRTCAudioEffectParam) cloud.calls.get("playAudioEffect")[0];
        assertEquals(3, effect.effectId);
        assertEquals(80, effect.volume);
        Host.Answers screen = new Host.Answers();
        // A null first argument still starts the capture. The call answers {"ret":0} on its own
        // callback, while onScreenCaptureStarted goes to the room callback.
        module.startScreenCapture(null, screen);
        assertEquals(JSONObject.parseObject("{\"ret\":0}"), last(screen));
        assertEquals("onScreenCaptureStarted", last(room).getString("type"));
        // The recording path comes back as storagePath in a room event, not on the screen
        // callback.
        module.startLocalRecording(JSONObject.parseObject("{\"path\":\"/tmp/r.mp4\"}"), screen);
        assertEquals("/tmp/r.mp4", last(room).getString("storagePath"));
        module.startAudioRecording(JSONObject.parseObject("{\"path\":\"" + song.getPath() + ".wav\"}"), screen);
        assertEquals(0, last(screen).getIntValue("code"));
    }

    /** J22: local preview, remote view and sub stream go into the named TXPlayView's stream view. */
    @Test
    public void startsViewsInNamedComponents() throws Exception {
        TRTCCloud cloud = enter("{\"appId\":1400000001,\"userId\":\"alice\",\"userSig\":\"sig\",\"roomId\":1}");
        TXPlayView local = view("local");
        TXPlayView remote = view("remote");
        TXPlayView share = view("share");
        module.startLocalPreview(true, "local");
        module.startRemoteView("bob", "remote");
        module.startRemoteSubStreamView("bob", "share");
        assertEquals(true, cloud.calls.get("startLocalPreview")[0]);
        // The view handed to the cloud is a child placed inside the named component's host view,
        // which is how each stream ends up in the right component.
        assertSame(local.getHostView(), ((View) cloud.calls.get("startLocalPreview")[1]).getParent());
        assertEquals("bob", cloud.calls.get("startRemoteView")[0]);
        assertSame(remote.getHostView(), ((View) cloud.calls.get("startRemoteView")[1]).getParent());
        assertSame(share.getHostView(), ((View) cloud.calls.get("startRemoteSubStreamView")[1]).getParent());
        assertEquals("onCameraDidReady", last(room).getString("type"));
        // No component observer is left on the page instance after the lookups by ref.
        assertEquals(null, host.instance.getComponentObserver());
    }

    /** J23: a snapshot saved as PNG, downloads saved under Download (one sent without its length) or answered as failed, screenOn / screenOff. */
    @Test
    public void snapshotDownloadAndScreen() throws Exception {
        enter("{\"appId\":1400000001,\"userId\":\"alice\",\"userSig\":\"sig\",\"roomId\":1}");
        // A local preview is started first because it gives the snapshot a picture to save.
        view("local");
        module.startLocalPreview(true, "local");
        Waiting snap = new Waiting();
        module.snapshotVideo(new JSONObject(), snap);
        JSONObject saved = snap.next();
        assertEquals("截图成功", saved.getString("msg"));
        assertTrue(saved.getString("path").endsWith(".png"));
        // The saved file must decode as a bitmap of non-zero width, not just exist.
        assertTrue(BitmapFactory.decodeFile(saved.getString("path")).getWidth() > 0);
        // An unknown user gives only the failure msg, with no path.
        module.snapshotVideo(JSONObject.parseObject("{\"userId\":\"nobody\"}"), snap);
        assertEquals(JSONObject.parseObject("{\"msg\":\"截图失败\"}"), snap.next());

        // External storage is marked as mounted so that downloads are saved under its Download
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which the base URL reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("gone.txt") ? null : "alpha".getBytes();
            // gone.txt gets a 404 with length -1, meaning no body. For c.txt the length 0 makes
            // HttpServer send the body chunked with no Content-Length, and a.txt sends its real
            // length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : path.endsWith("c.txt") ? 0 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
            Host.Answers downloads = new Host.Answers();
            module.downloadUrls(base + "gone.txt," + base + "a.txt," + base + "c.txt", downloads);
            // The downloads run on FileDownloadThread threads, so the test joins each one for up
            // to 10 seconds before reading answers.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof FileDownloadThread) {
                    thread.join(10000);
                }
            }
            Host.idle();
            // There is exactly one answer per URL, in any order, so each answer is matched by the
            // file name cut from its url.
            assertEquals(3, downloads.received.size());
            for (Object answer : downloads.received) {
                JSONObject done = (JSONObject) answer;
                String name = done.getString("url").substring(base.length());
                if (name.equals("gone.txt")) {
                    assertEquals("下载失败", done.getString("msg"));
                    continue;
                }
                // A file is expected under the canonical external storage path, in Download, under
                // its URL name, holding "alpha". This holds even for c.txt, which was sent without
                // a length.
                File expected = new File(Environment.getExternalStorageDirectory().getCanonicalFile(), "Download/" + name);
                assertEquals(expected.getPath(), done.getString("filePath"));
                assertEquals("alpha", new String(Files.readAllBytes(expected.toPath())));
            }
        } finally {
            server.stop(0);
        }

        Host.Answers screen = new Host.Answers();
        module.screenOn(screen);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(TC.class.getName(), started.getComponent().getClassName());
        // screenOn only starts TC, so the activity is built from that intent. This way a real
        // instance exists for screenOff to finish.
        Activity tc = Robolectric.buildActivity(TC.class, started).setup().get();
        assertEquals("screenOn", last(screen).getString("type"));
        module.screenOff(screen);
        assertTrue(tc.isFinishing());
        assertEquals(JSONObject.parseObject("{\"type\":\"screenOff\",\"code\":0}"), last(screen));
    }

    /** TrtcModule.enterRoom defaults (anchor, scene 0, empty ids untouched) and an incomplete room answered with error. */
    @Test
    public void enterRoomDefaultsAndErrors() throws Exception {
        // No appId is given, and streamId is the empty string. The role defaults to anchor, and
        // the scene passed as the second argument defaults to 0.
        TRTCCloud cloud = enter("{\"userId\":\"alice\",\"userSig\":\"sig\",\"roomId\":5,\"streamId\":\"\"}");
        TRTCCloudDef.TRTCParams params = (TRTCCloudDef.TRTCParams) cloud.calls.get("enterRoom")[0];
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, params.role);
        assertEquals(0, cloud.calls.get("enterRoom")[1]);
        assertEquals("", params.strRoomId);
        // An absent strRoomId comes through as "", while the empty streamId given becomes null.
        assertEquals(null, params.streamId);
        // The first answer has type error, and the last answer checked carries code -3317.
        assertEquals("error", ((JSONObject) room.received.get(0)).getString("type"));
        assertEquals(-3317, last(room).getIntValue("code"));

        // Given explicitly, role, scene, strRoomId, streamId and userDefineRecordId all pass
        // through unchanged.
        module.enterRoom(JSONObject.parseObject("{\"appId\":1400000001,\"userId\":\"bob\",\"userSig\":\"sig\",\"strRoomId\":\"r\","
                + "\"role\":21,\"scene\":1,\"streamId\":\"st\",\"userDefineRecordId\":\"rec\"}"), room);
        params = (TRTCCloudDef.TRTCParams) cloud.calls.get("enterRoom")[0];
        assertEquals(21, params.role);
        assertEquals(1, cloud.calls.get("enterRoom")[1]);
        assertEquals("r", params.strRoomId);
        assertEquals("st", params.streamId);
        assertEquals("rec", params.userDefineRecordId);
        assertEquals("onEnterRoom", last(room).getString("type"));
    }

    /** playAudioEffect defaults: id 0, empty path, loopCount 0, volume 0, published. */
    @Test
    public void playAudioEffectDefaults() throws Exception {
        TRTCCloud cloud = enter("{\"appId\":1400000001,\"userId\":\"alice\",\"userSig\":\"sig\",\"roomId\":1}");
        // An empty JSON object gives id 0, an empty path, loopCount 0 and volume 0, but publish
        // true.
        module.playAudioEffect(new JSONObject());
        TRTCCloudDef.TRTCAudioEffectParam effect = (TRTCCloudDef.TRTCAudioEffectParam) cloud.calls.get("playAudioEffect")[0];
        assertEquals(0, effect.effectId);
        assertEquals("", effect.path);
        assertEquals(0, effect.loopCount);
        assertEquals(0, effect.volume);
        assertTrue(effect.publish);
        module.playAudioEffect(JSONObject.parseObject("{\"loopCount\":2,\"publish\":false}"));
        effect = (TRTCCloudDef.TRTCAudioEffectParam) cloud.calls.get("playAudioEffect")[0];
        assertEquals(2, effect.loopCount);
        assertFalse(effect.publish);
    }
}
