/*
 * Per-frame update for the snap animation of the floating window. It moves layoutParams.x between
 * startX and a screen edge in proportion to the animated fraction. On each frame it also clamps
 * layoutParams.y between 0 and the screen height minus the view height and status bar height. It
 * reads and writes the shared state of TXFloatWindowServiceVLC: its layoutParams, screenWidth,
 * viewWidth and windowManager, plus the static floatView and context. Frames are skipped while
 * layoutParams or floatView is null.
 */
package com.tx.liteav.trtc;

import android.animation.ValueAnimator;
import android.view.WindowManager;

public final class WindowAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final TXFloatWindowServiceVLC service;
    /**
     * True when the window travels to x = 0, false when it travels to the right edge.
     */
    public final boolean toLeft;
    /**
     * The x value the animation is interpolated from.
     */
    public final int startX;

    public WindowAnimationListener(TXFloatWindowServiceVLC service, boolean toLeft, int startX) {
        this.service = service;
        this.toLeft = toLeft;
        this.startX = startX;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if ((service.layoutParams != null) && (TXFloatWindowServiceVLC.floatView != null)) {
            // Width is re-read each frame so the right-edge target follows the current view size.
            service.viewWidth = TXFloatWindowServiceVLC.floatView.getWidth();
            float fractionValue;
            if (this.toLeft) {
                // Linear from startX to 0. With startX 400, fraction 0.25 gives x = 300 and
                // fraction 1 gives 0.
                fractionValue = 1.0F - animation.getAnimatedFraction();
                service.layoutParams.x = (int) (startX * fractionValue);
            } else {
                // With screenWidth 1080, startX 700 and viewWidth 200, distance is 180. Fraction
                // 0.5 gives x = 790, and the end is 880 = 1080 - 200.
                float distance = service.screenWidth - startX - service.viewWidth;
                fractionValue = animation.getAnimatedFraction() * distance;
                service.layoutParams.x = (int) (startX + fractionValue);
            }

            // keep the window vertically inside the screen, below the status bar
            if (service.layoutParams != null) {
                int contentHeight = TXFloatWindowServiceVLC.floatView.getHeight();
                int screenHeight = service.windowManager.getDefaultDisplay().getHeight();
                // The height comes from the platform dimen resource status_bar_height.
                int resourceId = TXFloatWindowServiceVLC.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = TXFloatWindowServiceVLC.context.getResources().getDimensionPixelSize(resourceId);
                WindowManager.LayoutParams layoutParams = service.layoutParams;
                int layoutY = layoutParams.y;
                if (layoutY < 0) {
                    layoutParams.y = 0;
                } else {
                    // With screen height 2340, view height 300 and status bar 80, y is capped at
                    // 1960, so y 2000 becomes 1960.
                    int maxHeight = screenHeight - contentHeight - statusBarHeight;
                    if (layoutY > maxHeight) {
                        layoutParams.y = maxHeight;
                    }
                }
            }

            // Pushes the new x and the clamped y to the window every frame.
            service.windowManager.updateViewLayout(TXFloatWindowServiceVLC.floatView, service.layoutParams);
        }
    }
}
