// Stand-in for the real-time audio/video SDK's TXLivePlayConfig: a plain holder of the player settings it is given.
package com.tencent.rtmp;

/**
 * Setters only store into public fields, which start at Java's zero and false instead of the SDK's
 * defaults.
 */
public class TXLivePlayConfig {
    public boolean enableAEC;
    public float cacheTime;
    public boolean autoAdjustCacheTime;
    public float maxAutoAdjustCacheTime;
    public float minAutoAdjustCacheTime;
    public int videoBlockThreshold;
    public int connectRetryCount;
    public int connectRetryInterval;
    public boolean enableMessage;
    public boolean enableMetaData;

    public void setEnableAEC(boolean enable) { enableAEC = enable; }
    public void setCacheTime(float time) { cacheTime = time; }
    public void setAutoAdjustCacheTime(boolean auto) { autoAdjustCacheTime = auto; }
    public void setMaxAutoAdjustCacheTime(float time) { maxAutoAdjustCacheTime = time; }
    public void setMinAutoAdjustCacheTime(float time) { minAutoAdjustCacheTime = time; }
    public void setVideoBlockThreshold(int threshold) { videoBlockThreshold = threshold; }
    public void setConnectRetryCount(int count) { connectRetryCount = count; }
    public void setConnectRetryInterval(int interval) { connectRetryInterval = interval; }
    public void setEnableMessage(boolean enable) { enableMessage = enable; }
    public void setEnableMetaData(boolean enable) { enableMetaData = enable; }
}
