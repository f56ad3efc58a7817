/*
 * Starts a remote user's view through the TRTCCloud shared instance once a view is supplied. It
 * uses the overload that takes no stream type and sends no reply.
 */
package com.tx.liteav.trtc;

import com.taobao.weex.WXSDKInstance;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public final class RemoteViewStarter implements VideoViewAttacher {
	public final WXSDKInstance instance;
	public final String userId;

	public RemoteViewStarter(WXSDKInstance instance, String userId) {
		this.instance = instance;
		this.userId = userId;
	}

	@Override
	public final void attachVideoView(TXCloudVideoView view) {
		TRTCCloud.sharedInstance(instance.getContext()).startRemoteView(userId, view);
	}
}
