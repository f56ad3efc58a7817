// Stand-in for the Weex host's WXSDKInstance: one page, with its context, root view and component observer.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Context context;
    private final String instanceId = String.valueOf(NEXT_ID.getAndIncrement());
    private final RenderContainer renderContainer;
    private ComponentObserver componentObserver;

    public WXSDKInstance(Context context) {
        this.context = context;
        this.renderContainer = new RenderContainer(context);
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public RenderContainer getContainerView() {
        return renderContainer;
    }

    public ComponentObserver getComponentObserver() {
        return componentObserver;
    }

    public void setComponentObserver(ComponentObserver observer) {
        this.componentObserver = observer;
    }

    /** Hands an event to the page's JS; there is no JS here, so it does nothing. */
    public void fireEvent(String ref, String type, Map<String, Object> data) {
    }
}
