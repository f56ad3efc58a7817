package com.tx.liteav.trtc;

import android.app.Activity;
import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Plays the host's part in tests: starts the plug-in, makes a page and its modules. */
final class Host {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final WXSDKInstance instance = new WXSDKInstance(activity);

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
