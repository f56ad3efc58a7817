// Not an SDK class: the shared part of the real-time audio/video SDK stand-ins (the map of each call's arguments).
package com.tencent.liteav;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class StandIn {
    /** Each call's arguments under the method's name, the last call winning. */
    public final Map<String, Object[]> calls = new HashMap<>();

    protected void record(String name, Object... args) {
        calls.put(name, args);
    }

    /** The first argument kept for name, else the SDK default. */
    @SuppressWarnings("unchecked")
    protected <T> T kept(String name, T sdkDefault) {
        Object[] args = calls.get(name);
        return args == null ? sdkDefault : (T) args[0];
    }

    protected static void postOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Music start code: 0 for a readable file, else the SDK's "cannot open the file" code. */
    protected static int openCode(String path) {
        File f = path == null ? null : new File(path);
        return f != null && f.isFile() && f.canRead() ? 0 : -4001;
    }
}
