/*
 * Wraps a TXLivePlayer in a Weex component whose host view is a TXCloudVideoView, so script can
 * play a live or local stream and receive player events. The player is created once when the host
 * view is initialized, and it reads a TXLivePlayConfig that setConfig and setCacheStrategy rewrite
 * and push to it. Setting the url prop starts playback right away once the url is checked and its
 * play type is chosen. The playModel and playRotation props are stored and applied again on each
 * start. Each player event is forwarded to script as a statechange event, and destroy stops
 * playback.
 */
package com.tx.liteav.trtc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXAVPlayer extends  WXComponent<TXCloudVideoView> implements  ITXLivePlayListener{
    //全局播放配置
    private TXLivePlayer mLivePlayer;
    /**
     * Replaced in each onHostViewInitialized; every config method mutates this one object and then
     * pushes it to the player, so settings accumulate until setConfig overwrites them all.
     */
    private TXLivePlayConfig mPlayConfig;
    //属性
    private  String _url;
    /**
     * Chosen by checkPlayUrl from the url: 0 for rtmp, 1 for http(s) with .flv, 7 for http(s) with
     * .m3u8, 6 for a path starting with a slash.
     */
    private  Integer _playType;
    /**
     * Null until the prop is set; startPlay re-applies it only when it is non-null.
     */
    private  Integer _playModel;
    private  Integer _playRotation;
    /**
     * True after addEvent and false after removeEvent for the statechange name; other event names
     * leave it unchanged.
     */
    private  Boolean _statechange;

    /**
     * Cache bounds used by setCacheStrategy: FAST as the low or fixed fast value, SMOOTH as the
     * high or fixed smooth value.
     */
    private static final float CACHE_TIME_FAST = 1.0f;
    private static final float CACHE_TIME_SMOOTH = 5f;

    private JSCallback callback;
    public TXAVPlayer(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public TXAVPlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public TXCloudVideoView initComponentHostView(Context context) {
        return new TXCloudVideoView(context);
    }

    /**
     * onHostViewInitialized
     * @param host
     */
    @Override
    public void onHostViewInitialized(TXCloudVideoView host) {
        super.onHostViewInitialized(host);
        // The null check keeps one player across repeated host view initialization, while the
        // config below is replaced every time.
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(getContext());
            mLivePlayer.setPlayListener(this);
        }

        mPlayConfig = new TXLivePlayConfig();
    }

    /**
     * 地址播放判断
     * @param url
     * @return
     */
    private boolean checkPlayUrl(String url) {
        // Only rtmp, http or https flv and m3u8, and absolute local paths are accepted; anything
        // else returns false, so no play is attempted.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("rtmp://") && !url.startsWith("/"))) {
            return false;
        }
        if (url.startsWith("rtmp://")) {
            _playType = 0;
        } else if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains(".flv")) {
            _playType = 1;
        } else if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains(".m3u8")) {
            _playType = 7;
        } else if (url.startsWith("/")) {
            _playType = 6;
        } else {
            return false;
        }
        return true;
    }


    @Override
    public void addEvent(String eventName)
    {
        super.addEvent(eventName);
        if(eventName.equals("statechange")){
            _statechange = true;
        }
    }
    @Override
    public void removeEvent(String eventName)
    {
        super.removeEvent(eventName);
        if(eventName.equals("statechange")){
            _statechange = false;
        }

    }

    /**
     * 回调事件
     * @param code
     * @param param
     */
    @Override
    public void onPlayEvent(int code, Bundle param) {

        // Copies every Bundle entry into the detail object, skipping any that put rejects, then
        // adds the event code as EvtID; e.g. code 5 with a bundle {a:1} is fired as {detail:{a:1,
        // EvtID:5}}.
        JSONObject data = new JSONObject();
        try {
            for (String key : param.keySet()) {
                try {
                    data.put(key, param.get(key));
                } catch(JSONException e) {
                    //跳过无法写入的值
                }
            }
            data.put("EvtID", code);
            JSONObject res = new JSONObject();
            res.put("detail", data);
            // Fired whatever the _statechange flag holds.
            fireEvent("statechange", res);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Network status updates are received but not forwarded to script.
     */
    @Override
    public void onNetStatus(Bundle status) {
    }

    //属性
    @WXComponentProp(name = "url")
    public void setUrl(String _url) {
        this._url = _url;
        // Setting the url prop starts playback at once; an empty or unsupported url leaves the
        // player as it is.
        startPlay();
    }
    @WXComponentProp(name = "playModel")
    public void setPlayModel(Integer mode){
        _playModel = mode;
        // Stored for later starts and also applied now if the player exists.
        setRenderMode(mode);
    }
    @WXComponentProp(name = "playRotation")
    public void setPlayRotation(Integer rotation){
        _playRotation = rotation;
        setRenderRotation(rotation);
    }


    /**
     * 开始播放
     */
    @JSMethod
    public void startPlay(){
        // Relies on mLivePlayer having been created in onHostViewInitialized. The view and
        // listener are attached again on every start, because stopPlay clears the listener.
        if(checkPlayUrl(_url)){
            mLivePlayer.setPlayerView(getHostView());
            mLivePlayer.setPlayListener(this);
            mLivePlayer.startLivePlay(_url, _playType);
            // Rotation and render mode, once set, are applied again after starting, so values set
            // before the url take effect on the new stream.
            if (_playRotation != null) setRenderRotation(_playRotation);
            if (_playModel != null) setRenderMode(_playModel);
        }
    }
    /**
     * 暂停播放
     */
    @JSMethod
    public void pause(){
        if(mLivePlayer != null){
            mLivePlayer.pause();
        }
    }
    /**
     * 恢复播放
     */
    @JSMethod
    public void resume(){
        if(mLivePlayer != null){
            mLivePlayer.resume();
        }
    }
    /**
     * 调整画面
     */
    @JSMethod
    public void setRenderMode(Integer mode){
        if(mLivePlayer != null){
            mLivePlayer.setRenderMode(mode);
        }
    }

    /**
     * 调整方向
     */
    @JSMethod
    public void setRenderRotation(Integer rotation){
        if(mLivePlayer != null){
            mLivePlayer.setRenderRotation(rotation);
        }
    }

    /**
     * 设置缓存策略 0:极速  模式1:流畅 模式2:自动
     */
    @JSMethod
    public void setCacheStrategy(Integer strategy){
            // Each case sets auto-adjust and both bounds, then pushes the config: 0 auto-adjusts
            // within 1 to 1, 1 turns auto-adjust off with both bounds at 5, and 2 auto-adjusts
            // between 1 and 5. Any other value changes nothing.
            switch(strategy){
                case 0:{
                    mPlayConfig.setAutoAdjustCacheTime(true);
                    mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_FAST);
                    mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                    mLivePlayer.setConfig(mPlayConfig);
                    break;
                }
                case 1:{
                    mPlayConfig.setAutoAdjustCacheTime(false);
                    mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                    mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                    mLivePlayer.setConfig(mPlayConfig);
                    break;
                }
                case 2:{
                    mPlayConfig.setAutoAdjustCacheTime(true);
                    mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                    mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                    mLivePlayer.setConfig(mPlayConfig);
                    break;
                }
            }


    }

    /**
     * 设置配置
     */
    @JSMethod
    public void setConfig(JSONObject config){
        // Every key is optional and falls back to a default, and all ten fields are written, so
        // one call replaces earlier settings, including those from setCacheStrategy. For example,
        // {"cacheTime":2} gives cache time 2, auto-adjust off, bounds 1 to 5, block threshold 800,
        // and 3 retries at interval 3.
        boolean enableAEC = config.containsKey("enableAEC")?config.getBoolean("enableAEC"):false;
        float cacheTime = config.containsKey("cacheTime")?config.getFloat("cacheTime"):0;
        boolean bAutoAdjustCacheTime = config.containsKey("bAutoAdjustCacheTime")?config.getBoolean("bAutoAdjustCacheTime"):false;
        float maxAutoAdjustCacheTime = config.containsKey("maxAutoAdjustCacheTime")?config.getFloat("maxAutoAdjustCacheTime"):5f;
        float minAutoAdjustCacheTime = config.containsKey("minAutoAdjustCacheTime")?config.getFloat("minAutoAdjustCacheTime"):1f;
        int videoBlockThreshold = config.containsKey("videoBlockThreshold")?config.getInteger("videoBlockThreshold"):800;
        int connectRetryCount = config.containsKey("connectRetryCount")?config.getInteger("connectRetryCount"):3;
        int connectRetryInterval = config.containsKey("connectRetryInterval")?config.getInteger("connectRetryInterval"):3;
        boolean enableMessage = config.containsKey("enableMessage")?config.getBoolean("enableMessage"):false;
        boolean enableMetaData = config.containsKey("enableMetaData")?config.getBoolean("enableMetaData"):false;


        mPlayConfig.setEnableAEC(enableAEC);
        mPlayConfig.setCacheTime(cacheTime);
        mPlayConfig.setAutoAdjustCacheTime(bAutoAdjustCacheTime);
        mPlayConfig.setMaxAutoAdjustCacheTime(maxAutoAdjustCacheTime);
        mPlayConfig.setMinAutoAdjustCacheTime(minAutoAdjustCacheTime);
        mPlayConfig.setVideoBlockThreshold(videoBlockThreshold);
        mPlayConfig.setConnectRetryCount(connectRetryCount);
        mPlayConfig.setConnectRetryInterval(connectRetryInterval);
        mPlayConfig.setEnableMessage(enableMessage);
        mPlayConfig.setEnableMetaData(enableMetaData);

        // Pushed to the player right away rather than held for the next start.
        mLivePlayer.setConfig(mPlayConfig);

    }

    /**
     * 设置指定流地址并播放
     */
    @JSMethod
    public void startPlayWithUrl(String url,int playType){
        // Unlike startPlay, the url and play type go straight to the player without checkPlayUrl;
        // _url is not updated, and the stored rotation and render mode are not re-applied.
        mLivePlayer.setPlayerView(getHostView());
        mLivePlayer.setPlayListener(this);
        mLivePlayer.startLivePlay(url, playType);
    }

    /**
     * 停止播流器
     */
    @JSMethod
    public void stopPlay(){
        if(mLivePlayer != null){
            mLivePlayer.stopRecord();
            // Detached before stopping, so no statechange events fire during the stop; the next
            // play attaches it again.
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }

    @Override
    public void destroy() {
        // Playback is stopped before the superclass tears the component down.
        stopPlay();
        super.destroy();
    }


}
