/*
 * Holds one liveness session. onCreate builds the views in code and starts the timeout, and the
 * surface callbacks open and release the camera. Each preview frame is passed to
 * FaceManager.detect with the size read when the camera opened. The timeout, the close button,
 * back and a successful detect all end through answer, which the answered flag lets run only once.
 * The callback is static, so it must be set before the screen starts and is shared by every
 * session.
 */
package com.talvorix.uniplugin_bdface;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvorix.uniplugin_bdface.core.FaceConfig;
import com.talvorix.uniplugin_bdface.core.FaceManager;
import com.talvorix.uniplugin_bdface.faceplatform_ui.ResultJsonBuilder;

import java.io.IOException;
import java.util.HashMap;

/**
 * The liveness screen: a camera preview whose frames go to FaceManager's detection, one tip line and
 * a close button. It answers the callback once, with 1 and the images, -1 on timeout or -2 when
 * closed, and then finishes.
 */
public class FaceLivenessExpActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /** Time allowed for images to be found. */
    private static final long TIMEOUT_MS = 20000;

    /**
     * Static and never cleared by answer, so a later session started without a new call answers
     * the same callback.
     */
    private static LivenessCallback livenessCallback;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where answer also touches
     * views and finish.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> answer(-1, null);
    private Camera camera;
    /**
     * Preview width and height come from the camera's parameters and stay 0 until a camera opens;
     * detect receives them with each frame.
     */
    private int previewWidth;
    private int previewHeight;
    private TextView tipView;
    /**
     * Once true, openCamera does nothing and further answers are ignored.
     */
    private boolean answered;

    /**
     * Keeps the callback that the next session answers.
     */
    public static void setLivenessCallback(LivenessCallback callback) {
        livenessCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceConfig config = FaceManager.getInstance().getFaceConfig();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tipView = new TextView(this);
        tipView.setText(ResultJsonBuilder.getInstance().getDetectFaceIn());
        // Colours come from FaceConfig; an empty or unparsable value falls back to white text on
        // translucent black.
        tipView.setTextColor(parseColor(config.getTextColor(), Color.WHITE));
        tipView.setBackgroundColor(parseColor(config.getBackgroundColor(), 0x99000000));
        tipView.setTextSize(18);
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(24, 24, 24, 24);
        root.addView(tipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> answer(-2, null));
        root.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
        // The 20 s count starts when the screen is created, not when the camera opens, so camera
        // start-up time is taken from it.
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    /**
     * A colour string, or the fallback when it is empty or not a colour.
     */
    private static int parseColor(String color, int fallback) {
        // "" returns the fallback at once; "#GG0000" makes parseColor throw
        // IllegalArgumentException and also returns the fallback.
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Opens the front camera (camera type 0) or the back one into the preview; when it cannot be
     * opened there is just no preview.
     */
    private void openCamera(SurfaceHolder holder) {
        // The surface can be created again after an answer or while a camera is open; both cases
        // are skipped.
        if (answered || camera != null) {
            return;
        }
        // Camera type 0 means front; any other value means back.
        int facing = FaceManager.getInstance().getFaceConfig().getCameraType() == 0
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first camera facing the right way is tried. If it fails, it is released and no
        // other camera is tried. With no match, the session ends only by timeout or close.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) {
                continue;
            }
            try {
                camera = Camera.open(id);
                camera.setDisplayOrientation(displayOrientation(info));
                camera.setPreviewDisplay(holder);
                // The camera's default preview size is read, not set, and it must match the frame
                // bytes given to detect.
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (RuntimeException | IOException e) {
                releaseCamera();
            }
            return;
        }
    }

    /**
     * The preview rotation that makes the camera image upright on this display.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90
                : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front image is mirrored, so the rotation is turned around. A front camera at 270
            // on a display at 0 gives (360 − 270) % 360 = 90. A back camera at 90 with the display
            // at 90 gives (90 − 90 + 360) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback before stopping keeps frames from reaching onPreviewFrame
            // after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A non-empty map ends the session with type 1. A null or empty one only shows the no-face
        // tip, and the text is set only when it differs, not on every frame.
        HashMap<String, String> images = FaceManager.getInstance().detect(data, previewWidth, previewHeight);
        if (images != null && !images.isEmpty()) {
            answer(1, images);
            return;
        }
        String tip = ResultJsonBuilder.getInstance().getDetectNoFace();
        if (!TextUtils.equals(tip, tipView.getText())) {
            tipView.setText(tip);
        }
    }

    @Override
    public void onBackPressed() {
        answer(-2, null);
    }

    /**
     * Answers the callback the first time only, and ends the screen.
     */
    private void answer(int type, HashMap<String, String> images) {
        if (answered) {
            return;
        }
        // The flag is set first, so a frame or timeout that arrives during the callback cannot
        // answer again.
        answered = true;
        handler.removeCallbacks(timeout);
        // The camera is released before the callback, so no more frames reach detect once the
        // result is out.
        releaseCamera();
        if (livenessCallback != null) {
            livenessCallback.onResult(type, images);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers a screen destroyed without an answer: the timeout and camera are released, and
        // the callback is not called.
        handler.removeCallbacks(timeout);
        releaseCamera();
        super.onDestroy();
    }
}
