package com.tx.liteav.trtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays the host's part in tests: starts the plug-in, makes a page and its modules. */
final class Host {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** What the page's components handed to JS, as "type data". */
    final List<String> events = new ArrayList<>();
    final WXSDKInstance instance = new WXSDKInstance(activity) {
        @Override
        public void fireEvent(String ref, String type, Map<String, Object> data) {
            events.add(type + " " + JSON.toJSONString(data));
        }
    };

    Host() {
        new TXAppProxy().onCreate((Application) RuntimeEnvironment.getApplication());
        activity.setContentView(instance.getContainerView());
    }

    /** A module by the name the plug-in registered. */
    WXModule module(String name) throws Exception {
        return module(WXSDKEngine.modules.get(name));
    }

    /** A module by class, for one the app registers itself. */
    <T extends WXModule> T module(Class<T> type) throws Exception {
        T module = type.getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = instance;
        return module;
    }

    /** The user's answer to the newest prompt, handed to the component as the host does. */
    void answerPrompt(WXComponent component, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    String[] lastPrompt() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A JS callback that keeps what it is given. */
    static final class Answers implements JSCallback {
        final List<Object> received = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            received.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            received.add(data);
        }

        Object last() {
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }
    }
}
