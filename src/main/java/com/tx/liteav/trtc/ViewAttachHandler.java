/*
 * Retries on the main looper, every 300 ms, to move the panel's floatView into videoContainer,
 * counting attempts in panel.state. Message 1 reposts itself while state is 3 or less, and message
 * 2 while state is below 3. After that, a null floatView posts a fresh message 2 through
 * panel.handler; otherwise the view leaves its old parent and goes into the emptied, visible
 * container. state is reset to 0 in both cases.
 */
package com.tx.liteav.trtc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

public final class ViewAttachHandler extends Handler {
    public final FloatWindowView panel;

    public ViewAttachHandler(FloatWindowView panel, Looper mainLooper) {
        super(mainLooper);
        this.panel = panel;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Starting from state 0, message 1 reposts at states 0, 1, 2 and 3, which is four 300 ms
        // waits. At state 4 it falls through to attach. Message 2 waits three times and attaches
        // at state 3.
        if (msg.what == 1 && panel.state <= 3) {
            sendEmptyMessageDelayed(1, 300L);
            this.panel.state = this.panel.state + 1;
        } else {
            if (msg.what == 2) {
                if (this.panel.state < 3) {
                    sendEmptyMessageDelayed(2, 300L);
                    this.panel.state = this.panel.state + 1;
                    return;
                }
            }

            View floatView = panel.floatView;

            if (floatView == null) {
                panel.handler.sendEmptyMessageDelayed(2, 300L);
            } else {
                // The view must be detached first, because ViewGroup.addView throws
                // IllegalStateException for a child that already has a parent.
                if (floatView.getParent() != null) {
                    ((ViewGroup) floatView.getParent()).removeView(floatView);
                }
                panel.videoContainer.removeAllViews();
                panel.videoContainer.setVisibility(View.VISIBLE);
                panel.videoContainer.addView(floatView);
            }

            // The reset also follows a null retry, so that new message 2 counts from 0 again and
            // gets three more waits.
            this.panel.state = 0;
        }
    }

}
