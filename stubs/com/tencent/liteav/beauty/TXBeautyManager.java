// Stand-in for the real-time audio/video SDK's TXBeautyManager (from TRTCCloud.getBeautyManager()): keeps each call's arguments; no image processing.
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

import com.tencent.liteav.StandIn;

public class TXBeautyManager extends StandIn {
    public void setBeautyStyle(int beautyStyle) { record("setBeautyStyle", beautyStyle); }
    public void setBeautyLevel(int beautyLevel) { record("setBeautyLevel", beautyLevel); }
    public void setWhitenessLevel(int whitenessLevel) { record("setWhitenessLevel", whitenessLevel); }
    public void setRuddyLevel(int ruddyLevel) { record("setRuddyLevel", ruddyLevel); }
    public void enableSharpnessEnhancement(boolean enable) { record("enableSharpnessEnhancement", enable); }
    public void setFilter(Bitmap image) { record("setFilter", image); }
    public void setFilterStrength(float strength) { record("setFilterStrength", strength); }
}
