/*
 * Shows the camera preview once two things have both happened, in either order: the camera is open
 * and the surface exists. The surfaceReady flag and the camera field each check for the other.
 * show creates only what is missing (camera, overlay window, screen receiver), so calling it again
 * after a partial teardown restores just those parts. Teardown is three separate calls, dismiss,
 * releaseCamera and unregisterBroadcastReceiver, each of which undoes one part.
 */
package com.tx.liteav.trtc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Small floating window with the front camera's preview, dragged like any FloatingDragLayout.
 */
public final class FloatCameraView extends FloatingDragLayout implements SurfaceHolder.Callback {
    public Camera camera;
    public final SurfaceView preview;
    public ScreenStateReceiver screenStateReceiver;
    /**
     * True between surfaceCreated and surfaceDestroyed; show uses it to start the preview at once
     * when the surface came first.
     */
    private boolean surfaceReady;

    public FloatCameraView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        // Fixed at 90 × 160 dp; at density 2.0 that is 180 × 320 px.
        addView(preview, new LayoutParams((int) (90 * density), (int) (160 * density)));
    }

    /**
     * Opens the front camera, adds this view as an overlay window and listens for screen on and
     * off. False when no front camera can be opened.
     */
    public final boolean show() {
        if (camera == null) {
            try {
                // When there is no front camera, frontCameraId throws a RuntimeException. It is
                // caught like an open failure, so show returns false before any window or receiver
                // is added.
                camera = Camera.open(frontCameraId());
            } catch (RuntimeException e) {
                return false;
            }
            if (surfaceReady) {
                startPreview();
            }
        }
        // The window is added only when the view has no parent, so repeated show calls add it
        // once.
        if (getParent() == null) {
            showFloatView(this);
        }
        // Registered once; it stays registered until unregisterBroadcastReceiver, even after
        // dismiss.
        if (screenStateReceiver == null) {
            screenStateReceiver = new ScreenStateReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenStateReceiver, filter);
        }
        return true;
    }

    public final void dismiss() {
        // Removes only the window; the camera and the receiver remain until their own calls.
        if (windowManager != null) {
            windowManager.removeView(this);
            windowManager = null;
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public final void unregisterBroadcastReceiver() {
        if (screenStateReceiver != null) {
            context.unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        throw new RuntimeException("no front camera");
    }

    private void startPreview() {
        try {
            // On IOException the trace is printed and the preview stays off, while the camera
            // stays open.
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops. The camera stays open, so when the surface comes back,
        // surfaceCreated restarts the preview.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
