/*
 * Once given a stream view, starts the shared TRTCCloud's local camera preview into it (front or
 * back as chosen) and, if a callback was given, answers it with type "startLocalPreview".
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public final class LocalPreviewAction implements VideoViewAttacher {
	public final WXSDKInstance instance;
	public final boolean frontCamera;
	public final JSCallback callback;

	public LocalPreviewAction(WXSDKInstance instance, boolean frontCamera, JSCallback callback) {
		this.instance = instance;
		this.frontCamera = frontCamera;
		this.callback = callback;
	}

	@Override
	public final void attachVideoView(TXCloudVideoView view) {
		TRTCCloud.sharedInstance(instance.getContext()).startLocalPreview(frontCamera, view);
		// The callback is optional; with none, only the preview starts.
		if (callback != null) {
			JSONObject jsonObject = JsonUtils.buildObject("type", "startLocalPreview");
			callback.invoke(jsonObject);
		}
	}
}
