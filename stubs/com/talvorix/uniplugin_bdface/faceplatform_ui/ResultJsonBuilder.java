// Stand-in for the face-liveness UI's tip texts (com.talvorix.uniplugin_bdface.faceplatform_ui).
package com.talvorix.uniplugin_bdface.faceplatform_ui;

/**
 * The tip texts the liveness screen shows: plain defaults, each replaced by its setter.
 */
public class ResultJsonBuilder {
    private static final ResultJsonBuilder INSTANCE = new ResultJsonBuilder();

    private String detectNoFace = "No face detected";
    private String detectFaceIn = "Move your face into the frame";
    private String detectZoomIn = "Move closer";
    private String detectZoomOut = "Move farther away";
    private String detectHeadUp = "Keep your head level";
    private String detectHeadDown = "Keep your head level";
    private String detectHeadLeft = "Look straight at the camera";
    private String detectHeadRight = "Look straight at the camera";
    private String detectOccFace = "Keep your face uncovered";
    private String detectLowLight = "Find more light";
    private String detectKeep = "Hold still";
    private String detectStandard = "Face the camera";
    private String detectTimeout = "Timed out";
    private String livenessEye = "Blink";
    private String livenessEyeLeft = "Blink your left eye";
    private String livenessEyeRight = "Blink your right eye";
    private String livenessMouth = "Open your mouth";
    private String livenessHeadLeft = "Turn your head left";
    private String livenessHeadRight = "Turn your head right";
    private String livenessHeadLeftRight = "Turn your head left or right";
    private String livenessHeadUp = "Raise your head";
    private String livenessHeadDown = "Lower your head";
    private String livenessGood = "Done";

    private ResultJsonBuilder() {
    }

    public static ResultJsonBuilder getInstance() {
        return INSTANCE;
    }

    public void setDetectNoFace(String detectNoFace) {
        this.detectNoFace = detectNoFace;
    }

    public String getDetectNoFace() {
        return detectNoFace;
    }

    public void setDetectFaceIn(String detectFaceIn) {
        this.detectFaceIn = detectFaceIn;
    }

    public String getDetectFaceIn() {
        return detectFaceIn;
    }

    public void setDetectZoomIn(String detectZoomIn) {
        this.detectZoomIn = detectZoomIn;
    }

    public void setDetectZoomOut(String detectZoomOut) {
        this.detectZoomOut = detectZoomOut;
    }

    public void setDetectHeadUp(String detectHeadUp) {
        this.detectHeadUp = detectHeadUp;
    }

    public void setDetectHeadDown(String detectHeadDown) {
        this.detectHeadDown = detectHeadDown;
    }

    public void setDetectHeadLeft(String detectHeadLeft) {
        this.detectHeadLeft = detectHeadLeft;
    }

    public void setDetectHeadRight(String detectHeadRight) {
        this.detectHeadRight = detectHeadRight;
    }

    public void setDetectOccFace(String detectOccFace) {
        this.detectOccFace = detectOccFace;
    }

    public void setDetectLowLight(String detectLowLight) {
        this.detectLowLight = detectLowLight;
    }

    public void setDetectKeep(String detectKeep) {
        this.detectKeep = detectKeep;
    }

    public void setDetectStandard(String detectStandard) {
        this.detectStandard = detectStandard;
    }

    public void setDetectTimeout(String detectTimeout) {
        this.detectTimeout = detectTimeout;
    }

    public void setLivenessEye(String livenessEye) {
        this.livenessEye = livenessEye;
    }

    public void setLivenessEyeLeft(String livenessEyeLeft) {
        this.livenessEyeLeft = livenessEyeLeft;
    }

    public void setLivenessEyeRight(String livenessEyeRight) {
        this.livenessEyeRight = livenessEyeRight;
    }

    public void setLivenessMouth(String livenessMouth) {
        this.livenessMouth = livenessMouth;
    }

    public void setLivenessHeadLeft(String livenessHeadLeft) {
        this.livenessHeadLeft = livenessHeadLeft;
    }

    public void setLivenessHeadRight(String livenessHeadRight) {
        this.livenessHeadRight = livenessHeadRight;
    }

    public void setLivenessHeadLeftRight(String livenessHeadLeftRight) {
        this.livenessHeadLeftRight = livenessHeadLeftRight;
    }

    public void setLivenessHeadUp(String livenessHeadUp) {
        this.livenessHeadUp = livenessHeadUp;
    }

    public void setLivenessHeadDown(String livenessHeadDown) {
        this.livenessHeadDown = livenessHeadDown;
    }

    public void setLivenessGood(String livenessGood) {
        this.livenessGood = livenessGood;
    }
}
