package com.tx.liteav.trtc;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class FloatPermissionChecker {
    /**
     * Same rule as requestOverlay: up to API 24 no overlay permission is needed.
     */
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N || Settings.canDrawOverlays(context);
    }
}
