/*
 * Builds a TXAVPlayer component on a Host with a "statechange" event registered, then reads its
 * private TXLivePlayer by reflection. Props and methods set on the component are checked as the
 * arguments that player recorded in its calls map. Events the component fires are read as text
 * from host.events.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** J25: the TXAVPlayer component as a page makes it, sets its props and calls its methods. */
@RunWith(RobolectricTestRunner.class)
public class TXAVPlayerTest {
    private final Host host = new Host();
    private final TXAVPlayer view;
    private final TXLivePlayer player;

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh component and player.
     */
    public TXAVPlayerTest() throws Exception {
        view = new TXAVPlayer(host.instance, null, new BasicComponentData("player", "TXAVPlayer", null));
        // The event is added before createView, and the play events later appear in host.events.
        view.addEvent("statechange");
        view.createView();
        Field field = TXAVPlayer.class.getDeclaredField("mLivePlayer");
        field.setAccessible(true);
        player = (TXLivePlayer) field.get(view);
    }

    @Test
    public void playsUrlProp() {
        view.setUrl("http://example.invalid/live/a.flv");
        // An http url ending in .flv plays as type 1, and the player view is the component's host
        // view.
        assertArrayEquals(new Object[] {"http://example.invalid/live/a.flv", 1}, player.calls.get("startLivePlay"));
        assertArrayEquals(new Object[] {view.getHostView()}, player.calls.get("setPlayerView"));
        assertEquals("statechange {\"detail\":{\"EvtID\":2004,\"url\":\"http://example.invalid/live/a.flv\"}}", host.events.get(0));
        view.setPlayModel(1);
        view.setPlayRotation(270);
        view.setUrl("rtmp://example.invalid/live/b");
        // The mode and rotation set before the next url were passed to the player as given.
        assertArrayEquals(new Object[] {1}, player.calls.get("setRenderMode"));
        assertArrayEquals(new Object[] {270}, player.calls.get("setRenderRotation"));
        view.pause();
        view.resume();
        assertTrue(player.calls.containsKey("pause") && player.calls.containsKey("resume"));
        view.startPlayWithUrl("rtmp://example.invalid/live/c", 5);
        assertArrayEquals(new Object[] {"rtmp://example.invalid/live/c", 5}, player.calls.get("startLivePlay"));
        view.stopPlay();
        assertArrayEquals(new Object[] {true}, player.calls.get("stopPlay"));
        // stopPlay passes true and clears the play listener with null.
        assertArrayEquals(new Object[] {null}, player.calls.get("setPlayListener"));
    }

    /** A play after stopPlay sends its events again. */
    @Test
    public void playsAgainAfterStop() {
        view.setUrl("rtmp://example.invalid/live/a");
        view.stopPlay();
        host.events.clear();
        view.setUrl("rtmp://example.invalid/live/b");
        // After a stop, the next play sends its first event again, with the new url.
        assertEquals("statechange {\"detail\":{\"EvtID\":2004,\"url\":\"rtmp://example.invalid/live/b\"}}", host.events.get(0));
        view.stopPlay();
        view.startPlayWithUrl("rtmp://example.invalid/live/c", 0);
        // Two events in all: one for each play started after a stop.
        assertEquals(2, host.events.size());
    }

    /** The play type comes from the URL; other schemes and other http files do not play. */
    @Test
    public void playTypeFromUrl() {
        String[] urls = {"rtmp://h/live/s", "https://h/live/s.flv", "http://h/live/s.m3u8", "/sdcard/movie.mp4"};
        // Expected play types per url, in the same order: rtmp 0, https flv 1, http m3u8 7, local
        // path 6.
        int[] types = {0, 1, 7, 6};
        for (int i = 0; i < urls.length; i++) {
            view.setUrl(urls[i]);
            assertArrayEquals(urls[i], new Object[] {urls[i], types[i]}, player.calls.get("startLivePlay"));
        }
        player.calls.clear();
        view.setUrl("ftp://h/s.flv");
        view.setUrl("");
        view.setUrl("http://h/vod/movie.mp4");
        // Clearing the map first proves that none of the ftp url, the empty url or the http mp4
        // under /vod called startLivePlay.
        assertNull(player.calls.get("startLivePlay"));
    }

    /** The component's end stops its stream. */
    @Test
    public void destroyStopsPlay() {
        view.setUrl("rtmp://example.invalid/live/a");
        view.destroy();
        assertArrayEquals(new Object[] {true}, player.calls.get("stopPlay"));
    }

    /** setCacheStrategy's three modes, and setConfig's defaults for the keys it is not given. */
    @Test
    public void cacheStrategyAndConfig() {
        // Each row is autoAdjust as 1 or 0, then the min and max cache times, for modes 0, 1 and
        // 2.
        float[][] expected = {{1, 1, 1}, {0, 5, 5}, {1, 1, 5}};
        for (int mode = 0; mode < 3; mode++) {
            view.setCacheStrategy(mode);
            TXLivePlayConfig config = (TXLivePlayConfig) player.calls.get("setConfig")[0];
            assertArrayEquals(expected[mode], new float[] {config.autoAdjustCacheTime ? 1 : 0,
                    config.minAutoAdjustCacheTime, config.maxAutoAdjustCacheTime}, 0);
        }
        view.setConfig(JSONObject.parseObject("{\"cacheTime\":2,\"connectRetryCount\":5}"));
        TXLivePlayConfig config = (TXLivePlayConfig) player.calls.get("setConfig")[0];
        assertEquals(2, config.cacheTime, 0);
        assertEquals(5, config.connectRetryCount);
        // Keys not given keep their defaults: autoAdjust off, videoBlockThreshold 800 and
        // connectRetryInterval 3.
        assertFalse(config.autoAdjustCacheTime);
        assertEquals(800, config.videoBlockThreshold);
        assertEquals(3, config.connectRetryInterval);
    }
}
