// Stand-in for the real-time audio/video SDK's ITXLivePlayListener: the live player's event and status callbacks.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);
    void onNetStatus(Bundle status);
}
