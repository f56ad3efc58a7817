/*
 * Lets TRTC room results reach the screen-share component as events. Each call fires statechange
 * on the TXTRTCScreenView with the data under detail, whichever invoke method is used.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

public final class ScreenViewCallback implements JSCallback{
   public final TXTRTCScreenView view;
   public ScreenViewCallback(TXTRTCScreenView view) {
      this.view = view;
   }

   @Override
   public final void invoke(Object data) {
      JSONObject detail = new JSONObject();
      detail.put("detail",data);
      view.fireEvent("statechange",detail);
   }

   @Override
   public final void invokeAndKeepAlive(Object data){
      JSONObject detail = new JSONObject();
      detail.put("detail",data);
      view.fireEvent("statechange",detail);
   }
}
