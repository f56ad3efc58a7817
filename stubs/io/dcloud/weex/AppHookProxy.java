// Stand-in for the uni-app host's AppHookProxy: the hook the host calls when the application starts.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
