/*
 * Lets a view be dragged around the screen as a system overlay window. showFloatView picks the
 * overlay window type from the SDK level, adds the given view to the window manager, and keeps the
 * manager and layout params in fields. onTouchEvent passes events to a GestureDetector: onDown
 * records the raw touch point, and onScroll moves this layout's window by the raw distance since
 * that point. showFloatView must run before any drag, because onScroll uses windowManager and
 * layoutParams.
 */
package com.tx.liteav.trtc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class FloatingDragLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    public final Context context;
    public final GestureDetector gestureDetector;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public float lastRawX;
    public float lastRawY;

    public FloatingDragLayout(Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
    }


    public final void showFloatView(FloatCameraView floatView) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int windowsType;
        int osVersion = Build.VERSION.SDK_INT;
        // API 26 and above use TYPE_APPLICATION_OVERLAY, API 25 uses TYPE_PHONE, and API 24 and
        // below fall back to TYPE_TOAST.
        if (osVersion >= Build.VERSION_CODES.O) {
            windowsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (osVersion > Build.VERSION_CODES.N) {
            windowsType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowsType = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams = new WindowManager.LayoutParams(windowsType);
        // The window is not focusable, so key input stays with the window behind it, and it still
        // receives ACTION_OUTSIDE for touches outside it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(floatView, layoutParams);
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        lastRawX = e.getRawX();
        lastRawY = e.getRawY();
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float currentRawX = e2.getRawX();
        float currentRawY = e2.getRawY();
        // The delta comes from raw screen positions, not from distanceX/Y. With lastRawX 100 and a
        // new raw X of 112, the window moves 12 px right. The compound += on the int x drops any
        // fraction, so 10 + 2.7 gives 12.
        float offsetX = currentRawX - lastRawX;
        float offsetY = currentRawY - lastRawY;

        layoutParams.x += offsetX;
        layoutParams.y += offsetY;
        windowManager.updateViewLayout(this, layoutParams);

        // Saving the current point means the next scroll adds only the movement made since this
        // one.
        lastRawX = currentRawX;
        lastRawY = currentRawY;
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


}
