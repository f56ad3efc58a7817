// Stand-in for the uni-app host's UniJSCallback: the JS function a module or component answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
