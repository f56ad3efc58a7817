/*
 * Drags a floating window by raw screen coordinates and, once it is released after real movement,
 * snaps it to the nearer left or right edge. All gesture state lives in public fields of the
 * TXFloatWindowServiceVLC passed in. ACTION_DOWN records the start point, each ACTION_MOVE shifts
 * layoutParams by the distance since the previous event and pushes it to the window manager, and
 * ACTION_UP compares the down and up points to decide whether to animate. The return value is
 * isDragging, which DOWN resets to false.
 */
package com.tx.liteav.trtc;

import android.view.MotionEvent;
import android.view.View;

public final class FloatWindowTouchListener implements View.OnTouchListener {
    public final TXFloatWindowServiceVLC service;

    public FloatWindowTouchListener(TXFloatWindowServiceVLC service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                service.moveX = (int) event.getRawX();
                service.moveY = (int) event.getRawY();

                // Update the layout based on movement
                if (service.layoutParams != null && TXFloatWindowServiceVLC.floatView != null) {
                    // The offset is relative to the previous event, not to the down point: lastX
                    // 100 and moveX 112 add 12 to x.
                    service.layoutParams.x += service.moveX - service.lastX;
                    service.layoutParams.y += service.moveY - service.lastY;
                    service.windowManager.updateViewLayout(TXFloatWindowServiceVLC.floatView, service.layoutParams);
                }

                // Update movement coordinates
                service.lastX = service.moveX;
                // Without this step the next move would add the whole distance from the older
                // anchor again, and the window would run ahead of the finger.
                service.lastY = service.moveY;
                break;

            case MotionEvent.ACTION_UP:
                service.upX = (int) event.getRawX();
                service.upY = (int) event.getRawY();

                // Check if movement is significant
                if (Math.abs(service.downX - service.upX) >= 5 || Math.abs(service.downY - service.upY) >= 5) {
                    // A shift of 5 pixels or more on either axis counts as a drag. Down at
                    // (200,300) and up at (203,302) stays a tap, so no snap happens and false is
                    // returned.
                    service.isDragging = true;
                    if (TXFloatWindowServiceVLC.floatView != null) {
                        service.viewWidth = TXFloatWindowServiceVLC.floatView.getWidth();

                        // Trigger the animation to move to either left or right side
                        if (service.moveX > service.screenWidth / 2) {
                            // The side is chosen from the last move X, not upX. With screenWidth
                            // 1080 and moveX 700, 700 > 540, so the window heads right to x = 1080
                            // - viewWidth.
                            TXFloatWindowServiceVLC.animateToPosition(service, service.upX, service.screenWidth - service.viewWidth, false);
                        } else {
                            // At exactly half the width or less, the window snaps left to x = 0.
                            TXFloatWindowServiceVLC.animateToPosition(service, service.upX, 0, true);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Initialize dragging state
                service.isDragging = false;
                // Resetting isDragging starts each gesture unconsumed. Seeding lastX/lastY makes
                // the first move's offset start at the touch point.
                service.lastX = (int) event.getRawX();
                service.lastY = (int) event.getRawY();
                service.downX = (int) event.getRawX();
                service.downY = (int) event.getRawY();
                break;
        }
        // True only after an ACTION_UP that passed the threshold. Until the next DOWN, further
        // MOVE events also return true.
        return service.isDragging;
    }
}
