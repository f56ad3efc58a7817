// Stand-in for the real-time audio/video SDK's TXLivePlayer: keeps each call's arguments and reports the play-begun event; no network or decoder.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.liteav.StandIn;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer extends StandIn {
    /** The SDK's "play begun" event code. */
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;

    private ITXLivePlayListener listener;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        record("setPlayListener", listener);
        this.listener = listener;
    }

    /** Returns 0 and reports one event, play begun, with the url in the bundle. */
    public int startLivePlay(String playUrl, int playType) {
        record("startLivePlay", playUrl, playType);
        if (listener != null) {
            Bundle param = new Bundle();
            param.putString("url", playUrl);
            listener.onPlayEvent(PLAY_EVT_PLAY_BEGIN, param);
        }
        return 0;
    }

    public void stopPlay(boolean clearLastFrame) { record("stopPlay", clearLastFrame); }
    public void setPlayerView(TXCloudVideoView view) { record("setPlayerView", view); }
    public void setConfig(TXLivePlayConfig config) { record("setConfig", config); }
    public void pause() { record("pause"); }
    public void resume() { record("resume"); }
    public void setRenderMode(int mode) { record("setRenderMode", mode); }
    public void setRenderRotation(int rotation) { record("setRenderRotation", rotation); }
    public void stopRecord() { record("stopRecord"); }
}
