// Stand-in for the real-time audio/video SDK's V2TXLivePlayer: the live player's calls the code makes.
package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Declares only some of the SDK player's methods, and no behavior.
 */
public interface V2TXLivePlayer {
    void setObserver(V2TXLivePlayerObserver observer);
    int setRenderView(TXCloudVideoView view);
    int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation);
    int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode);
    int startLivePlay(String url);
    int stopPlay();
    int isPlaying();
    int pauseAudio();
    int resumeAudio();
    int pauseVideo();
    int resumeVideo();
    int setPlayoutVolume(int volume);
    int setCacheParams(int minTime, int maxTime);
    int enableVolumeEvaluation(int intervalMs);
    int snapshot();
    int enableReceiveSeiMessage(boolean enable, int payloadType);
}
