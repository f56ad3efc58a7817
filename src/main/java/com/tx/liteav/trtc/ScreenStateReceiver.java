/*
 * Hides a floating camera view while the screen is off and brings it back when the screen turns
 * on. On screen-off, a shown view is removed from its window manager, its camera is released, both
 * fields are nulled, and pendingShow is set. The next screen-on calls show() once and clears the
 * flag.
 */
package com.tx.liteav.trtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.WindowManager;

public final class ScreenStateReceiver extends BroadcastReceiver {
    public final FloatCameraView floatView;

    public boolean pendingShow = false;

    public ScreenStateReceiver(FloatCameraView floatView) {
        this.floatView = floatView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // Only a view this receiver hid is shown again; a screen-on with nothing pending does
            // nothing.
            if (pendingShow) {
                floatView.show();
                pendingShow = false;
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (floatView.isShown()) {
                // Detach the floating view and free the camera while the screen is off
                WindowManager windowManager = floatView.windowManager;
                if (windowManager != null) {
                    windowManager.removeViewImmediate(floatView);
                }
                // Both fields are nulled even when they were already null, so show() starts with
                // no window manager and no camera.
                floatView.windowManager = null;
                Camera camera = floatView.camera;
                if (camera != null) {
                    camera.release();
                }
                floatView.camera = null;
                pendingShow = true;
            }
        }
    }
}
