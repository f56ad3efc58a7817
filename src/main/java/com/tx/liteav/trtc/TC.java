/*
 * Activity that registers itself in TrtcModule.streamMap under alarmActivity. It creates
 * TrtcModule.instance first if absent. Its window turns the screen on, shows over the lock screen,
 * keeps the screen awake and ignores touches. It then draws edge to edge behind a transparent
 * status bar, with dark status-bar icons on API 23 and later. finish is overridden so closing
 * plays no transition.
 */
package com.tx.liteav.trtc;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class TC extends Activity {

    @Override
    public final void finish() {
        super.finish();
        // Called right after super.finish so the zero animations replace the default exit
        // transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TrtcModule.instance == null) {
            TrtcModule.instance = new TrtcModule();
        }
        // Later code can look the activity up under this fixed key.
        TrtcModule.streamMap.put("alarmActivity", this);
        // FLAG_NOT_TOUCHABLE makes this window receive no touch events.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        View decorView = this.getWindow().getDecorView();
        // The translucent status flag added above is cleared again. setStatusBarColor only takes
        // effect with FLAG_TRANSLUCENT_STATUS off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // setSystemUiVisibility replaces the whole value, so on API 23+ LAYOUT_STABLE from above
        // is dropped and LIGHT_STATUS_BAR added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }


}
