/*
 * Tests the "LivePlayer" module, which passes JS calls on to a V2TXLivePlayerImpl. That
 * implementation records the arguments of the latest call for each method name in a calls map, and
 * the tests read that map to see what the module sent. player() fetches the module by its
 * registered name and calls initLivePlayer. That call must come first: before it livePlayer is
 * null and every call but removeObserver stays silent. Render views are TXAVPlayer components
 * looked up by ref, and player events go to a separate Answers handed to setObserver.
 * SignatureUtil's static keys are set only inside the test that signs, and restored there.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.live2.V2TXLiveDef.V2TXLiveFillMode;
import com.tencent.live2.V2TXLiveDef.V2TXLiveRotation;
import com.tencent.live2.impl.V2TXLivePlayerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Inflater;

import usersig.SignatureUtil;

@RunWith(RobolectricTestRunner.class)
public class NativeLivePlayerTest {
    /**
     * Building a Host starts the plug-in, which registers the modules looked up by name here.
     */
    private final Host host = new Host();
    private final Host.Answers answers = new Host.Answers();
    /**
     * A shared empty parameter object for calls that read nothing.
     */
    private final JSONObject none = new JSONObject();

    private NativeLivePlayer player() throws Exception {
        NativeLivePlayer module = (NativeLivePlayer) host.module("LivePlayer");
        // This creates livePlayer; every call asserted on below depends on it.
        module.initLivePlayer(none, answers);
        return module;
    }

    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    private static JSONObject last(Host.Answers answers) {
        return (JSONObject) answers.last();
    }

    /** J18: a TXAVPlayer as render view, play controls, player events to the observer until removeObserver. */
    @Test
    public void playsLiveStreamIntoTXAVPlayer() throws Exception {
        NativeLivePlayer module = player();
        Host.Answers events = new Host.Answers();
        // The first argument receives player events, and the second receives this call's own
        // answer.
        module.setObserver(events, answers);
        // The view exists before setRenderView, so the binding happens at once.
        TXAVPlayer view = new TXAVPlayer(host.instance, null, new BasicComponentData("live", "TXAVPlayer", null));
        view.createView();
        module.setRenderView(json("{\"view\":\"live\"}"), answers);
        V2TXLivePlayerImpl sdk = (V2TXLivePlayerImpl) module.livePlayer;
        // The SDK receives the component's host view itself.
        assertSame(view.getHostView(), sdk.calls.get("setRenderView")[0]);
        assertEquals("setRenderView", last(answers).getString("type"));

        // The URL reaches startLivePlay unchanged.
        module.startPlay(json("{\"url\":\"rtmp://live.example/app/s1\"}"), answers);
        assertEquals("rtmp://live.example/app/s1", sdk.calls.get("startLivePlay")[0]);
        // isPlaying answers with the SDK's state as its code: 1 while playing, 0 after stopPlay
        // (see 581).
        module.isPlaying(none, answers);
        assertEquals(1, last(answers).getIntValue("code"));
        // minTime and maxTime become the two setCacheParams arguments, 2 and 4.
        module.setCacheParams(json("{\"minTime\":2,\"maxTime\":4}"), answers);
        assertArrayEquals(new Object[] {2, 4}, sdk.calls.get("setCacheParams"));
        module.setPlayoutVolume(json("{\"playoutVolume\":40}"), answers);
        module.enableVolumeEvaluation(json("{\"evaluation\":300}"), answers);
        // payloadType 5 turns SEI receiving on, so the SDK gets true and 5.
        module.enableReceiveSeiMessage(json("{\"payloadType\":5}"), answers);
        assertEquals(40, sdk.calls.get("setPlayoutVolume")[0]);
        assertEquals(300, sdk.calls.get("enableVolumeEvaluation")[0]);
        assertArrayEquals(new Object[] {true, 5}, sdk.calls.get("enableReceiveSeiMessage"));
        module.pauseAudio(none, answers);
        module.resumeVideo(none, answers);
        // snapshot answers under its own type.
        module.snapshot(none, answers);
        assertEquals("snapshot", last(answers).getString("type"));
        assertTrue(sdk.calls.containsKey("pauseAudio") && sdk.calls.containsKey("resumeVideo"));

        // The module hands this observer to the SDK; the test calls it as the SDK would.
        LivePlayerObserver observer = (LivePlayerObserver) sdk.calls.get("setObserver")[0];
        observer.onPlayoutVolumeUpdate(sdk, 33);
        assertEquals(json("{\"type\":\"onPlayoutVolumeUpdate\",\"volume\":33}"), last(events));
        module.stopPlay(none, answers);
        module.isPlaying(none, answers);
        assertEquals(0, last(answers).getIntValue("code"));
        // removeObserver accepts null params; afterwards a volume update of 44 no longer reaches
        // the events callback, which still holds only the first event.
        module.removeObserver(null, answers);
        assertEquals("removeObserver", last(answers).getString("type"));
        observer.onPlayoutVolumeUpdate(sdk, 44);
        assertEquals(1, events.received.size());
    }

    /** J19: a trtc:// URL whose usersig is signed for the app's SDKAPPID and the given user. */
    @Test
    public void generatesTrtcPlayUrl() throws Exception {
        // Signing reads these statics, so they are set for this test alone and reset in the
        // finally block.
        SignatureUtil.SDKAPPID = 1400000002;
        SignatureUtil.SECRETKEY = "app-secret";
        try {
            NativeLivePlayer module = (NativeLivePlayer) host.module("LivePlayer");
            // generateTRTCPlayUrl returns the URL directly instead of answering through a
            // callback.
            String url = module.generateTRTCPlayUrl(json("{\"streamId\":\"s1\",\"userId\":\"viewer\",\"sdkAppId\":1400000002}"));
            String prefix = "trtc://cloud.tencent.com/play/s1?sdkappid=1400000002&userid=viewer&usersig=";
            assertTrue(url, url.startsWith(prefix));
            // The usersig uses '*', '-' and '_' in place of '+', '/' and '='; these are swapped
            // back before standard Base64 decoding.
            String sig = url.substring(prefix.length()).replace('*', '+').replace('-', '/').replace('_', '=');
            // The decoded bytes are zlib-compressed JSON; inflate returns how many bytes it wrote
            // into the 1024-byte buffer, and only those are read.
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.getDecoder().decode(sig));
            byte[] text = new byte[1024];
            JSONObject doc = json(new String(text, 0, inflater.inflate(text), StandardCharsets.UTF_8));
            // The signed document carries the app's SDKAPPID and the user from the request.
            assertEquals(1400000002, doc.getIntValue("TLS.sdkappid"));
            assertEquals("viewer", doc.getString("TLS.identifier"));
        } finally {
            SignatureUtil.SDKAPPID = 0;
            SignatureUtil.SECRETKEY = "";
        }
    }

    /** Before initLivePlayer every call but removeObserver does nothing and answers nothing. */
    @Test
    public void callsBeforeInitDoNothing() throws Exception {
        NativeLivePlayer module = (NativeLivePlayer) host.module("LivePlayer");
        // The "early" view exists, so the silence below comes from the missing init, not from a
        // missing view.
        new TXAVPlayer(host.instance, null, new BasicComponentData("early", "TXAVPlayer", null)).createView();
        module.setRenderView(json("{\"view\":\"early\"}"), answers);
        module.startPlay(json("{\"url\":\"rtmp://live.example/app/s1\"}"), answers);
        module.setRenderFillMode(json("{\"model\":1}"), answers);
        module.setPlayoutVolume(none, answers);
        module.isPlaying(none, answers);
        module.setObserver(new Host.Answers(), answers);
        // None of these calls answered, and no player was made.
        assertTrue(answers.received.isEmpty());
        assertNull(module.livePlayer);
        // removeObserver answers even before init.
        module.removeObserver(null, answers);
        assertEquals("removeObserver", last(answers).getString("type"));
    }

    /** setRenderFillMode: 1 is fit, anything else fill; setRenderRotation: 1..3 are 90..270, anything else 0. */
    @Test
    public void mapsFillModeAndRotation() throws Exception {
        NativeLivePlayer module = player();
        V2TXLivePlayerImpl sdk = (V2TXLivePlayerImpl) module.livePlayer;
        // An absent model, 0 and 2 all give Fill; only 1 gives Fit. The input text is the
        // assertion message.
        String[] fills = {"{}", "{\"model\":0}", "{\"model\":1}", "{\"model\":2}"};
        V2TXLiveFillMode[] modes = {V2TXLiveFillMode.V2TXLiveFillModeFill, V2TXLiveFillMode.V2TXLiveFillModeFill,
                V2TXLiveFillMode.V2TXLiveFillModeFit, V2TXLiveFillMode.V2TXLiveFillModeFill};
        for (int i = 0; i < fills.length; i++) {
            module.setRenderFillMode(json(fills[i]), answers);
            assertEquals(fills[i], modes[i], sdk.calls.get("setRenderFillMode")[0]);
        }
        // Rotations 0 to 3 give 0, 90, 180 and 270; 4 is out of range and falls back to 0.
        V2TXLiveRotation[] rotations = {V2TXLiveRotation.V2TXLiveRotation0, V2TXLiveRotation.V2TXLiveRotation90,
                V2TXLiveRotation.V2TXLiveRotation180, V2TXLiveRotation.V2TXLiveRotation270, V2TXLiveRotation.V2TXLiveRotation0};
        for (int i = 0; i < rotations.length; i++) {
            module.setRenderRotation(json("{\"rotation\":" + i + "}"), answers);
            assertEquals(rotations[i], sdk.calls.get("setRenderRotation")[0]);
        }
        // The answer holds exactly the type and code 0.
        assertEquals(json("{\"type\":\"setRenderRotation\",\"code\":0}"), last(answers));
    }

    /** A TXAVPlayer whose view, or whole component, is made after setRenderView is bound through RenderViewObserver, answered once. */
    @Test
    public void bindsRenderViewCreatedLater() throws Exception {
        NativeLivePlayer module = player();
        TXAVPlayer view = new TXAVPlayer(host.instance, null, new BasicComponentData("later", "TXAVPlayer", null));
        // Nothing with ref "later" has a view yet, so the SDK gets no render view; only one answer
        // exists so far.
        module.setRenderView(json("{\"view\":\"later\"}"), answers);
        V2TXLivePlayerImpl sdk = (V2TXLivePlayerImpl) module.livePlayer;
        assertFalse(sdk.calls.containsKey("setRenderView"));
        assertEquals(1, answers.received.size());
        // Making the view binds it through RenderViewObserver and adds exactly one answer, typed
        // setRenderView.
        view.createView();
        assertSame(view.getHostView(), sdk.calls.get("setRenderView")[0]);
        assertEquals("setRenderView", last(answers).getString("type"));
        assertEquals(2, answers.received.size());

        // Here even the component does not exist at the call; it is bound once it is created and
        // its view made.
        module.setRenderView(json("{\"view\":\"unmade\"}"), answers);
        TXAVPlayer unmade = new TXAVPlayer(host.instance, null, new BasicComponentData("unmade", "TXAVPlayer", null));
        unmade.createView();
        assertSame(unmade.getHostView(), sdk.calls.get("setRenderView")[0]);
    }

    /** The page's end stops a playing stream. */
    @Test
    public void destroyStopsPlay() throws Exception {
        NativeLivePlayer module = player();
        module.startPlay(json("{\"url\":\"rtmp://live.example/app/s1\"}"), answers);
        // The page's end stops the stream, so the SDK reports 0 from isPlaying.
        module.destroy();
        assertEquals(0, module.livePlayer.isPlaying());
    }

    /** LivePlayerObserver payloads: extras copied, msg left out when null, firstPlay flag, SEI text. */
    @Test
    public void observerPayloads() throws Exception {
        NativeLivePlayer module = player();
        Host.Answers events = new Host.Answers();
        module.setObserver(events, answers);
        V2TXLivePlayerImpl sdk = (V2TXLivePlayerImpl) module.livePlayer;
        LivePlayerObserver observer = (LivePlayerObserver) sdk.calls.get("setObserver")[0];
        Bundle extra = new Bundle();
        extra.putString("server", "edge-1");
        // The Bundle's entries are copied into extraInfo next to the code and message.
        observer.onError(sdk, -8, "stream gone", extra);
        assertEquals(json("{\"type\":\"onError\",\"code\":-8,\"msg\":\"stream gone\",\"extraInfo\":{\"server\":\"edge-1\"}}"), last(events));
        // A null message leaves msg out, and an empty Bundle still gives an empty extraInfo.
        observer.onWarning(sdk, 2105, null, new Bundle());
        assertEquals(json("{\"type\":\"onWarning\",\"code\":2105,\"extraInfo\":{}}"), last(events));
        // The first-play flag is passed on as firstPlay.
        observer.onVideoPlaying(sdk, true, extra);
        assertEquals(json("{\"type\":\"onVideoPlaying\",\"firstPlay\":true,\"extraInfo\":{\"server\":\"edge-1\"}}"), last(events));
        observer.onAudioLoading(sdk, new Bundle());
        assertEquals("onAudioLoading", last(events).getString("type"));
        // SEI bytes arrive as UTF-8 text under data, together with their payloadType.
        observer.onReceiveSeiMessage(sdk, 5, "cue".getBytes(StandardCharsets.UTF_8));
        assertEquals(json("{\"type\":\"onReceiveSeiMessage\",\"payloadType\":5,\"data\":\"cue\"}"), last(events));
    }
}
