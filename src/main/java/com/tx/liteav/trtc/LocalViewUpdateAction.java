/*
 * Once given a stream view, moves the shared TRTCCloud's local video to it and, if a callback was
 * given, answers it with type "updateLocalView".
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public final class LocalViewUpdateAction implements VideoViewAttacher {
	public final WXSDKInstance instance;
	public final JSCallback callback;

	public LocalViewUpdateAction(WXSDKInstance instance, JSCallback callback) {
		this.instance = instance;
		this.callback = callback;
	}

	@Override
	public final void attachVideoView(TXCloudVideoView view) {
		TRTCCloud.sharedInstance(instance.getContext()).updateLocalView(view);
		// Answers once per call; a null callback is skipped.
		if (callback != null) {
			JSONObject jsonObject = JsonUtils.buildObject("type", "updateLocalView");
			callback.invoke(jsonObject);
		}
	}
}
