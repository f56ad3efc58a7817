/*
 * Calls updateRemoteView on the TRTCCloud shared instance for the Weex instance's context, passing
 * the stored user, the stream type and the view given to attachVideoView. When a callback was
 * supplied, it then answers once with a type of updateRemoteView.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public final class RemoteViewUpdateAction implements VideoViewAttacher {
	public final WXSDKInstance instance;
	public final String userId;
	public final int streamType;
	public final JSCallback callback;

	public RemoteViewUpdateAction(WXSDKInstance instance, String userId, int streamType, JSCallback callback) {
		this.instance = instance;
		this.userId = userId;
		this.streamType = streamType;
		this.callback = callback;
	}

	@Override
	public final void attachVideoView(TXCloudVideoView view) {
		TRTCCloud.sharedInstance(instance.getContext()).updateRemoteView(userId, streamType, view);
		// The reply is sent only after updateRemoteView has returned, and it is skipped entirely
		// when callback is null.
		if (callback != null) {
			JSONObject jsonObject = JsonUtils.buildObject("type", "updateRemoteView");
			callback.invoke(jsonObject);
		}
	}
}
