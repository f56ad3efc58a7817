/*
 * Registers the TRTCCloud and LivePlayer modules with the Weex engine when the application is
 * created.
 */
package com.tx.liteav.trtc;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;

public class TXAppProxy implements AppHookProxy{
    @Override
    public void onCreate(Application application) {
        // If the first registration throws, the second is skipped; the exception is swallowed and
        // startup continues.
        try{
            //注册云对象
            WXSDKEngine.registerModule("TRTCCloud",NativeTRTCCloud.class);
            //注册第三方播放器
            WXSDKEngine.registerModule("LivePlayer",NativeLivePlayer.class);

        }
        catch (WXException e){

        }

    }
}
