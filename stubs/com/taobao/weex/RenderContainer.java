// Stand-in for the Weex host's RenderContainer: the root view that holds a page's top-level component views.
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
