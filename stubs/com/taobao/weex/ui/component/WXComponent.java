// Stand-in for the Weex host's WXComponent: a native view component of a page, registered under its ref.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private final WXVContainer parent;
    private final String ref;
    private final Set<String> events = new HashSet<>();
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this.instance = instance;
        this.parent = parent;
        this.ref = basicComponentData.mRef;
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(instance.getInstanceId(), ref, this);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    protected void onHostViewInitialized(T host) {
    }

    /** Makes the host view, adds it to the parent's view or the page's root, and tells the observer. */
    public void createView() {
        hostView = initComponentHostView(getContext());
        if (parent != null) {
            ((ViewGroup) parent.getHostView()).addView(hostView);
        } else {
            instance.getContainerView().addView(hostView);
        }
        onHostViewInitialized(hostView);
        if (instance.getComponentObserver() != null) {
            instance.getComponentObserver().onViewCreated(this, hostView);
        }
    }

    public T getHostView() {
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public String getRef() {
        return ref;
    }

    public void addEvent(String type) {
        events.add(type);
    }

    public void removeEvent(String type) {
        events.remove(type);
    }

    /** Passes the event to the page only when JS listens for it. */
    public void fireEvent(String type, Map<String, Object> data) {
        if (events.contains(type)) {
            instance.fireEvent(ref, type, data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityDestroy() {
    }

    /** Called when the component leaves the page or the page is destroyed. */
    public void destroy() {
    }
}
