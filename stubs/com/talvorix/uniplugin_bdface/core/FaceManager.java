// Stand-in for the face-liveness engine's entry point and licence check (com.talvorix.uniplugin_bdface.core).
package com.talvorix.uniplugin_bdface.core;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The engine singleton. The licence check stays in force: no licence can be verified here, so
 * initialize always refuses and the engine stays uninitialised.
 */
public class FaceManager {
    private static final String TAG = "FaceManager";
    private static final FaceManager INSTANCE = new FaceManager();

    private FaceConfig faceConfig = new FaceConfig();

    private FaceManager() {
    }

    public static FaceManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    /**
     * Looks for the licence file in the app's assets. There is no engine to verify it with, so the
     * licence is always refused and the engine stays uninitialised.
     */
    public void initialize(Context context, String licenseId, String licenseFileName) {
        try (InputStream in = context.getAssets().open(licenseFileName)) {
            Log.w(TAG, "licence " + licenseId + " cannot be verified, engine not initialised");
        } catch (IOException e) {
            Log.w(TAG, "licence file " + licenseFileName + " not found in assets, engine not initialised");
        }
    }

    /**
     * Looks for a face in one preview frame (NV21) and gives its images as base64 text by name
     * ("bestImage0" the best), or null when none is found. While uninitialised no face is found,
     * which is always the case in this stand-in.
     */
    public HashMap<String, String> detect(byte[] frame, int width, int height) {
        return null;
    }
}
