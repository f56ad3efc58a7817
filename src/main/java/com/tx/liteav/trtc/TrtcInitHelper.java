/*
 * Makes sure the TrtcModule singleton exists, using the Weex instance's context.
 */
package com.tx.liteav.trtc;

import com.taobao.weex.WXSDKInstance;

public abstract class TrtcInitHelper {
    public static void initCloud(WXSDKInstance instance) {
        TrtcModule.getInstance(instance.getContext());
    }
}
