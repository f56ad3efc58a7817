package com.tx.liteav.trtc;

import android.view.View;

import com.taobao.weex.ComponentObserver;
import com.taobao.weex.ui.component.WXComponent;

/**
 * Hands the stream view of the watched TXPlayView to the attacher once the component's view is
 * created, then clears the instance's observer.
 */
public final class StreamViewObserver implements ComponentObserver {
    public final VideoViewAttacher attacher;
    public final WXComponent component;

    public StreamViewObserver(VideoViewAttacher attacher, WXComponent component) {
        this.attacher = attacher;
        this.component = component;
    }

    @Override
    public final void onCreate(WXComponent component) {
    }

    @Override
    public final void onViewCreated(WXComponent component, View view) {
        if (component == this.component && component instanceof TXPlayView) {
            attacher.attachVideoView(((TXPlayView) component).getStreamView());
            component.getInstance().setComponentObserver(null);
        }
    }

    @Override
    public final void onPreDestory(WXComponent component) {
    }
}
