// Stand-in for the real-time audio/video SDK's V2TXLivePlayerImpl: keeps each call's arguments and whether a play is on; no network or decoder.
package com.tencent.live2.impl;

import android.content.Context;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.liteav.StandIn;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayerImpl extends StandIn implements V2TXLivePlayer {
    private boolean playing;

    /**
     * The context is ignored and setObserver only records the observer, so no observer event is
     * ever sent. The SDK's player, by contrast, reports its loading, playing and error events to
     * the observer.
     */
    public V2TXLivePlayerImpl(Context context) {
    }

    @Override public void setObserver(V2TXLivePlayerObserver observer) { record("setObserver", observer); }

    /** 0 for a non-empty url, which starts the play; else -2 (invalid parameter). */
    @Override public int startLivePlay(String url) {
        record("startLivePlay", url);
        if (url == null || url.isEmpty()) {
            return -2;
        }
        playing = true;
        return 0;
    }

    @Override public int stopPlay() {
        record("stopPlay");
        playing = false;
        return 0;
    }

    /** 1 between a started play and stopPlay, else 0. */
    @Override public int isPlaying() { return playing ? 1 : 0; }

    @Override public int setRenderView(TXCloudVideoView view) { record("setRenderView", view); return 0; }
    @Override public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) { record("setRenderRotation", rotation); return 0; }
    @Override public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) { record("setRenderFillMode", mode); return 0; }
    @Override public int pauseAudio() { record("pauseAudio"); return 0; }
    @Override public int resumeAudio() { record("resumeAudio"); return 0; }
    @Override public int pauseVideo() { record("pauseVideo"); return 0; }
    @Override public int resumeVideo() { record("resumeVideo"); return 0; }
    @Override public int setPlayoutVolume(int volume) { record("setPlayoutVolume", volume); return 0; }
    @Override public int setCacheParams(int minTime, int maxTime) { record("setCacheParams", minTime, maxTime); return 0; }
    @Override public int enableVolumeEvaluation(int intervalMs) { record("enableVolumeEvaluation", intervalMs); return 0; }
    @Override public int snapshot() { record("snapshot"); return 0; }
    @Override public int enableReceiveSeiMessage(boolean enable, int payloadType) { record("enableReceiveSeiMessage", enable, payloadType); return 0; }
}
