/*
 * Lazily created singleton that moves a Weex-rendered FrameLayout out of its RenderContainer into
 * a FloatWindowView and binds TXFloatWindowServiceVLC to host it. showFloatView first merges any
 * floatX, floatY, floatViewWidth and floatViewHeight values found in params. On the first call
 * only, it records the original container and index, detaches the view, sizes the video container
 * and binds the service. The added flag makes later calls update only the stored geometry, and the
 * connection writes service and bound back into this object.
 */
package com.tx.liteav.trtc;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.bridge.JSCallback;

public final class FloatWindowManager {

    public static FloatWindowManager instance;

    public JSCallback callback;
    /**
     * -1 means no value has been supplied yet; params overwrite only the keys they contain.
     */
    public int floatX = -1, floatY = -1, floatViewWidth = -1, floatViewHeight = -1;
    public FrameLayout floatView;
    public RenderContainer container;
    public boolean bound = false;
    public boolean added = false;
    public int containerIndex;
    public final FloatServiceConnection connection = new FloatServiceConnection(this);
    public TXFloatWindowServiceVLC service;

    public static FloatWindowManager getInstance() {
        if (FloatWindowManager.instance == null) {
            FloatWindowManager.instance = new FloatWindowManager();
        }
        return FloatWindowManager.instance;
    }

    public final void showFloatView(JSONObject params,JSCallback callback,FrameLayout floatView ,Context context) {
        if (params.containsKey("floatX")) {
           this.floatX = params.getIntValue("floatX");
        }
        if (params.containsKey("floatY")) {
           this.floatY = params.getIntValue("floatY");
        }
        if (params.containsKey("floatViewWidth")) {
           this.floatViewWidth = params.getIntValue("floatViewWidth");
        }
        if (params.containsKey("floatViewHeight")) {
           this.floatViewHeight = params.getIntValue("floatViewHeight");
        }
        if (!this.added) {
            // Parent and index are read before removeView, because once detached the view no
            // longer knows where it sat.
            this.container =(RenderContainer) floatView.getParent();
            this.containerIndex = this.container.indexOfChild(floatView);
            this.floatView = floatView;
            if (floatView.getParent() != null) {
               ((ViewGroup)(this.floatView.getParent())).removeView(this.floatView);
            }
            this.callback = callback;
            Intent intent = new Intent(context, TXFloatWindowServiceVLC.class);
            // Static fields on the service class carry the new window view and the context, and
            // they are set before bindService starts the binding.
            TXFloatWindowServiceVLC.floatView = new FloatWindowView(context);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            // Sizes are treated as dp and scaled to pixels with integer division. For example, 200
            // at densityDpi 480 gives 200*480/160 = 600, and 101 at 420 gives 265.
            int width = this.floatViewWidth * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            int height = this.floatViewHeight * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            TXFloatWindowServiceVLC.floatView.videoContainer.setLayoutParams(layoutParams);
            TXFloatWindowServiceVLC.floatView.addFloatView(this.floatView);
            TXFloatWindowServiceVLC.context=context;
            context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
            this.added = true;
            // Success is reported as soon as bindService has been called, with type
            // createFloatView and code 0, without waiting for onServiceConnected.
            if (callback != null) {
               JSONObject message = JsonUtils.buildObject("type", "createFloatView");
               message.put("code", 0);
               callback.invokeAndKeepAlive(message);
            }
        }
    }
}
