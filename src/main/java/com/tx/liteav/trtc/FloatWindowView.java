/*
 * Floating-window panel that inflates txcalling_floatwindow_layout into itself and keeps its
 * rl_video_view container. A view handed to addFloatView is stored in floatView. A message is then
 * posted to a ViewAttachHandler on the main looper, which places it into the container. Clicks are
 * routed through a ClickCallback stored by the setOnClickListener overload. The constructor
 * installs a PanelClickListener wrapping this view.
 */
package com.tx.liteav.trtc;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tx.uniplugin_trtccloud.R;

public final class FloatWindowView extends RelativeLayout {

    public final RelativeLayout videoContainer;
    public View floatView;
    public ClickCallback clickListener;
    public final ViewAttachHandler handler;
    public int state = 0;

    public FloatWindowView(Context context) {
        super(context);
        // Because it is built on the main looper, messages it receives run on the UI thread
        // whatever thread sends them.
        this.handler = new ViewAttachHandler(this, Looper.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.txcalling_floatwindow_layout, this);
        this.videoContainer = (RelativeLayout) this.findViewById(R.id.rl_video_view);
        this.setOnClickListener(new PanelClickListener(this));
    }

    /**
     * Overload taking a ClickCallback rather than a View.OnClickListener. It only stores the
     * callback and registers nothing with the view itself.
     */
    public void setOnClickListener(ClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the view and lets the handler place it into videoContainer.
     */
    public void addFloatView(View view) {
        this.floatView = view;
        // floatView is assigned before the message with what = 1 is sent. Each call posts a new
        // message.
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Always returns null.
     */
    public String getCurrentUser() {
        return null;
    }

}
