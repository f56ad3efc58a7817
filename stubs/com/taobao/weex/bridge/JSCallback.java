// Stand-in for the Weex host's JSCallback: the JS function a module or component answers.
package com.taobao.weex.bridge;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public interface JSCallback extends UniJSCallback {
}
