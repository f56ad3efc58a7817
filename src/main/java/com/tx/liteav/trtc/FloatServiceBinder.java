/*
 * Binder returned to in-process clients so they can reach the TXFloatWindowServiceVLC instance
 * directly through its service field.
 */
package com.tx.liteav.trtc;

import android.os.Binder;

public final class FloatServiceBinder extends Binder {
   public final TXFloatWindowServiceVLC service;
   public FloatServiceBinder(TXFloatWindowServiceVLC service) {
      this.service = service;
   }
}
