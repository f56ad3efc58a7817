/*
 * Receives the binding to TXFloatWindowServiceVLC and copies its service reference and bound state
 * into the FloatWindowManager. The cast works only when the service hands back a
 * FloatServiceBinder in the same process.
 */
package com.tx.liteav.trtc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class FloatServiceConnection implements ServiceConnection{
   public final FloatWindowManager manager;
   public FloatServiceConnection(FloatWindowManager manager) {
      this.manager=manager;
   }
   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      FloatServiceBinder binder = (FloatServiceBinder)service;
      this.manager.service=binder.service;
      this.manager.bound=true;
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only bound is cleared; manager.service keeps the old reference.
      this.manager.bound=false;
   }
}
