/*
 * Runs a service that shows the static floatView as an overlay window above other apps and removes
 * it when the service is destroyed. onCreate builds the window parameters and converts the
 * FloatWindowManager position from density-independent units to pixels. It then adds the view and
 * hands its touches to a FloatWindowTouchListener built with this service. Binding returns one
 * FloatServiceBinder tied to this instance, and launchHostApp starts the host app's launch
 * activity. animateToPosition animates a value from fromX to toX over 300 ms, passing each update
 * to a WindowAnimationListener.
 */
package com.tx.liteav.trtc;

import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.tx.uniplugin_trtccloud.R;

public class TXFloatWindowServiceVLC extends Service {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Static and shared: onCreate adds it to the window only when it is non-null, and onDestroy
     * removes and clears it.
     */
    public static FloatWindowView floatView;
    public int screenWidth;
    public static Context context;
    public int startX, startY, lastX, lastY;
    public boolean isDragging;
    public int downX, downY;
    public int moveX, moveY, upX, upY;
    public int viewWidth;
    public int paramX, paramY;
    public int screenHeight;

    public final void launchHostApp() {
        Context c = getApplicationContext();
        Intent intent = c.getPackageManager().
                getLaunchIntentForPackage(c.getPackageName());
        // The launch intent is null when the package has no launcher activity; NEW_TASK is
        // required because the activity is started from a service context.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // FLAG_IMMUTABLE is passed only on API 23 and up, where the flag exists.
            PendingIntent pi = PendingIntent.getActivity(c, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            pi.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }
    /**
     * Created with this service when the service is constructed, so every bind gets the same
     * binder.
     */
    public final FloatServiceBinder binder = new FloatServiceBinder(this);
    @Override
    public final void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; earlier
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Not focusable and not touch modal, so the window takes no key focus and touches outside
        // it reach the windows below; no-limits lets it sit partly off screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        ;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        int floatX = FloatWindowManager.getInstance().floatX;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Converts the stored position to pixels, multiplying before the integer division: floatX
        // 20 at 480 dpi gives 20 * 480 / 160 = 60.
        layoutParams.x = floatX * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT ;


        int floatY = FloatWindowManager.getInstance().floatY;
        layoutParams.y = floatY * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT ;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // 悬浮窗默认显示以左上角为起始坐标
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        // If no view has been assigned beforehand, the service runs with no window and no
        // listeners.
        if (floatView != null) {
            floatView.setBackgroundResource(R.drawable.txcalling_bg_floatwindow_left);  // 设置悬浮窗图片
            windowManager.addView(floatView, layoutParams);
            floatView.setOnTouchListener(new FloatWindowTouchListener(this));
            floatView.setOnClickListener(new NoOpClickCallback());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (floatView != null) {
            // Nulling the static field releases the view together with the service, so a later
            // onCreate adds nothing until a new view is assigned.
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
    public static void animateToPosition(final TXFloatWindowServiceVLC fw, int fromX, int toX, final boolean isFromLeft) {

        // Each update of the 300 ms animation reaches a listener that holds the service, the side
        // flag and the start value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromX, toX);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new WindowAnimationListener(fw, isFromLeft, fromX));
        valueAnimator.start();
    }
}
