/*
 * Forwards clicks to the panel's ClickCallback. When the FloatWindowManager singleton has a JS
 * callback, it also reports a "Click" event to it and keeps that callback alive.
 */
package com.tx.liteav.trtc;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

public final class PanelClickListener implements View.OnClickListener {
    public final FloatWindowView panel;

    public PanelClickListener(FloatWindowView panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        ClickCallback listener = panel.clickListener;
        // Without a panel listener nothing happens, and the JS side gets no report either.
        if (listener != null) {
            listener.onClick();
            if (FloatWindowManager.getInstance().callback != null) {
                JSONObject kvPairs = JsonUtils.buildObject("type", "Click");
                FloatWindowManager.getInstance().callback.invokeAndKeepAlive(kvPairs);
            }
        }
    }
}
