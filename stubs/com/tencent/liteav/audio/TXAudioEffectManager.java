// Stand-in for the real-time audio/video SDK's TXAudioEffectManager (from TRTCCloud.getAudioEffectManager()): keeps each call's arguments and reports music start/complete; no audio.
package com.tencent.liteav.audio;

import com.tencent.liteav.StandIn;

import java.util.HashMap;
import java.util.Map;

public class TXAudioEffectManager extends StandIn {
    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);
        void onPlayProgress(int id, long curPtsMS, long durationMS);
        void onComplete(int id, int errCode);
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public enum TXVoiceChangerType {
        TXLiveVoiceChangerType_0, TXLiveVoiceChangerType_1, TXLiveVoiceChangerType_2, TXLiveVoiceChangerType_3,
        TXLiveVoiceChangerType_4, TXLiveVoiceChangerType_5, TXLiveVoiceChangerType_6, TXLiveVoiceChangerType_7,
        TXLiveVoiceChangerType_8, TXLiveVoiceChangerType_9, TXLiveVoiceChangerType_10, TXLiveVoiceChangerType_11
    }

    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0, TXLiveVoiceReverbType_1, TXLiveVoiceReverbType_2, TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4, TXLiveVoiceReverbType_5, TXLiveVoiceReverbType_6, TXLiveVoiceReverbType_7
    }

    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        record("setMusicObserver", id, observer);
        observers.put(id, observer);
    }

    /** Posts, to the observer set for the id by then, onStart(0, or a negative code when the path is not a readable file), then onComplete(0) when it started. */
    public void startPlayMusic(AudioMusicParam param) {
        record("startPlayMusic", param);
        final int code = openCode(param.path);
        // Unlike the SDK, which reports onPlayProgress while the music plays and calls onComplete
        // only when playback ends, this stub never reports progress and calls onComplete straight
        // after onStart, whatever loopCount says.
        postOnMain(() -> {
            TXMusicPlayObserver observer = observers.get(param.id);
            if (observer != null) {
                observer.onStart(param.id, code);
                if (code == 0) {
                    observer.onComplete(param.id, 0);
                }
            }
        });
    }

    public void pausePlayMusic(int id) { record("pausePlayMusic", id); }
    public void resumePlayMusic(int id) { record("resumePlayMusic", id); }
    public void stopPlayMusic(int id) { record("stopPlayMusic", id); }
    public void seekMusicToPosInMS(int id, int pts) { record("seekMusicToPosInMS", id, pts); }
    public void setMusicPitch(int id, float pitch) { record("setMusicPitch", id, pitch); }
    public void setMusicSpeedRate(int id, float speedRate) { record("setMusicSpeedRate", id, speedRate); }
    public void setMusicPlayoutVolume(int id, int volume) { record("setMusicPlayoutVolume", id, volume); }
    public void setMusicPublishVolume(int id, int volume) { record("setMusicPublishVolume", id, volume); }
    public void setAllMusicVolume(int volume) { record("setAllMusicVolume", volume); }
    public void enableVoiceEarMonitor(boolean enable) { record("enableVoiceEarMonitor", enable); }
    public void setVoiceEarMonitorVolume(int volume) { record("setVoiceEarMonitorVolume", volume); }
    public void setVoiceChangerType(TXVoiceChangerType type) { record("setVoiceChangerType", type); }
    public void setVoiceReverbType(TXVoiceReverbType type) { record("setVoiceReverbType", type); }
}
