// Stand-in for the face-liveness engine's session configuration (com.talvorix.uniplugin_bdface.core).
package com.talvorix.uniplugin_bdface.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of the session settings: each setter keeps its value, and the getters give back what
 * FaceLivenessExpActivity reads.
 */
public class FaceConfig {
    private boolean livenessEnabled;
    private List<LivenessType> livenessTypeList = new ArrayList<>();
    private boolean livenessRandom;
    private boolean sound;
    private int cameraType;
    private String textColor;
    private String textStrokeColor;
    private String backgroundColor;
    private String roundColor;
    private float blurLevel;
    private float sensitivity;
    private int trackMinValue;
    private int occlusionThreshold;
    private int illuminationThreshold;
    private int blurThreshold;
    private int cropWidth;
    private float frameSampleRate;
    private float frameSampleThreshold;
    private boolean blacklistCheckEnabled;
    private int maxFaceCount;
    private boolean landscapeMode;
    private String screenMode;
    private int cameraWidth;
    private int cameraHeight;
    private int cameraDegree;
    private float cameraWidthRatio;
    private float cameraHeightRatio;
    private boolean translateCanvas;
    private int textMarginBottom;

    public void setLivenessEnabled(boolean livenessEnabled) {
        this.livenessEnabled = livenessEnabled;
    }

    public void setLivenessTypeList(List<LivenessType> livenessTypeList) {
        this.livenessTypeList = livenessTypeList;
    }

    public void setLivenessRandom(boolean livenessRandom) {
        this.livenessRandom = livenessRandom;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    /**
     * 0 (the default) is the front camera, any other value the back camera.
     */
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getCameraType() {
        return cameraType;
    }

    /**
     * A colour string such as "#FFFFFF"; null until set.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextStrokeColor(String textStrokeColor) {
        this.textStrokeColor = textStrokeColor;
    }

    /**
     * A colour string such as "#000000"; null until set.
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setRoundColor(String roundColor) {
        this.roundColor = roundColor;
    }

    public void setBlurLevel(float blurLevel) {
        this.blurLevel = blurLevel;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setTrackMinValue(int trackMinValue) {
        this.trackMinValue = trackMinValue;
    }

    public void setOcclusionThreshold(int occlusionThreshold) {
        this.occlusionThreshold = occlusionThreshold;
    }

    public void setIlluminationThreshold(int illuminationThreshold) {
        this.illuminationThreshold = illuminationThreshold;
    }

    public void setBlurThreshold(int blurThreshold) {
        this.blurThreshold = blurThreshold;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public void setFrameSampleRate(float frameSampleRate) {
        this.frameSampleRate = frameSampleRate;
    }

    public void setFrameSampleThreshold(float frameSampleThreshold) {
        this.frameSampleThreshold = frameSampleThreshold;
    }

    public void setBlacklistCheckEnabled(boolean blacklistCheckEnabled) {
        this.blacklistCheckEnabled = blacklistCheckEnabled;
    }

    public void setMaxFaceCount(int maxFaceCount) {
        this.maxFaceCount = maxFaceCount;
    }

    public void setLandscapeMode(boolean landscapeMode) {
        this.landscapeMode = landscapeMode;
    }

    public void setScreenMode(String screenMode) {
        this.screenMode = screenMode;
    }

    public void setCameraWidth(int cameraWidth) {
        this.cameraWidth = cameraWidth;
    }

    public void setCameraHeight(int cameraHeight) {
        this.cameraHeight = cameraHeight;
    }

    public void setCameraDegree(int cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public void setCameraWidthRatio(float cameraWidthRatio) {
        this.cameraWidthRatio = cameraWidthRatio;
    }

    public void setCameraHeightRatio(float cameraHeightRatio) {
        this.cameraHeightRatio = cameraHeightRatio;
    }

    public void setTranslateCanvas(boolean translateCanvas) {
        this.translateCanvas = translateCanvas;
    }

    public void setTextMarginBottom(int textMarginBottom) {
        this.textMarginBottom = textMarginBottom;
    }
}
