package com.talvorix.uniplugin_bdface;

import java.util.HashMap;

/**
 * Receives the end of a liveness session from FaceLivenessExpActivity: type 1 with the images as
 * base64 text ("bestImage0" the best), -1 for a timeout, -2 when the user closed the screen.
 */
public interface LivenessCallback {
    void onResult(int type, HashMap<String, String> base64Map);
}
