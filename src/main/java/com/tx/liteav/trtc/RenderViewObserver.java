/*
 * Waits for a Weex component's view to be created. When that view is a TXCloudVideoView, it
 * becomes the render view of the paired player's livePlayer, and a "setRenderView" message goes to
 * the pair's callback if one exists. Other views, and the create and pre-destroy events, are
 * ignored.
 */
package com.tx.liteav.trtc;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ComponentObserver;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class RenderViewObserver implements ComponentObserver {

    public final PlayerCallbackPair playerContext;

    public RenderViewObserver(PlayerCallbackPair playerContext) {
        this.playerContext = playerContext;
    }

    @Override
    public final void onCreate(WXComponent component) {

    }

    @Override
    public final void onViewCreated(WXComponent component, View view) {
        if (view instanceof TXCloudVideoView) {
            playerContext.player.livePlayer.setRenderView((TXCloudVideoView) view);
            if (playerContext.callback != null) {
                JSONObject result = JsonUtils.buildObject("type", "setRenderView");
                // This uses invoke rather than invokeAndKeepAlive, so Weex does not keep the
                // callback for further replies.
                playerContext.callback.invoke(result);
            }
        }
    }

    @Override
    public final void onPreDestory(WXComponent component) {

    }
}
