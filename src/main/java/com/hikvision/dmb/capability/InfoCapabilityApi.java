/*
 * Exposes device capability queries as one-line forwards to the object returned by
 * InfoCapabilityManager.getInstance(). That object is fetched again on every call, so this class
 * holds no reference to it. Most methods are static and return String, including the isSupport
 * ones, so callers get whatever text the manager supplies rather than a boolean.
 * getVideoCapability and isDecodeResolutionValid differ: they are instance methods that declare
 * RemoteException, so callers need an InfoCapabilityApi object and must handle that exception.
 */
package com.hikvision.dmb.capability;

import android.os.RemoteException;

import com.hikvision.dmb.VideoCapability;
import com.hikvision.dmb.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class InfoCapabilityApi {
    private static List<VideoInfo> videoInfoList = new ArrayList<>();

    /**
     * Returns the manager's value unchanged, with no caching or null check here, so a null from
     * the manager reaches the caller as is.
     */
    public static String getDeviceCode() {
        return InfoCapabilityManager.getInstance().getDeviceCode();
    }

    public static String getCapabilityVersion() {
        return InfoCapabilityManager.getInstance().getCapabilityVersion();
    }

    /**
     * Returned as a String even though the name suggests a flag, so callers must compare the text
     * themselves.
     */
    public static String getCapabilityEnable() {
        return InfoCapabilityManager.getInstance().getCapabilityEnable();
    }

    public static String getBoardPlatform() {
        return InfoCapabilityManager.getInstance().getBoardPlatform();
    }

    public static String getProductType() {
        return InfoCapabilityManager.getInstance().getProductType();
    }

    public static String getTouchDeviceType() {
        return InfoCapabilityManager.getInstance().getTouchDeviceType();
    }

    /**
     * Rotation comes back as text; any numeric use needs parsing by the caller, and no range is
     * enforced here.
     */
    public static String getTouchRotation() {
        return InfoCapabilityManager.getInstance().getTouchRotation();
    }

    public static String getLvdsParamType() {
        return InfoCapabilityManager.getInstance().getLvdsParamType();
    }

    public static String getPanelColorTempType() {
        return InfoCapabilityManager.getInstance().getPanelColorTempType();
    }

    public static String getBackLightPolarity() {
        return InfoCapabilityManager.getInstance().getBackLightPolarity();
    }

    public static String getDefDisplayRotation() {
        return InfoCapabilityManager.getInstance().getDefDisplayRotation();
    }

    /**
     * Both backlight limits are returned as separate strings, so a caller that compares brightness
     * against them must parse each one. Nothing here checks that the minimum is below the maximum.
     */
    public static String getBackLightLimitMin() {
        return InfoCapabilityManager.getInstance().getBackLightLimitMin();
    }

    public static String getBackLightLimitMax() {
        return InfoCapabilityManager.getInstance().getBackLightLimitMax();
    }

    /**
     * The limit is passed through as text with no unit conversion or parsing at this layer.
     */
    public static String getSpeakerPowerLimit() {
        return InfoCapabilityManager.getInstance().getSpeakerPowerLimit();
    }

    public static String getDefAudioInputChannel() {
        return InfoCapabilityManager.getInstance().getDefAudioInputChannel();
    }

    public static String getDefAudioOutputChannel() {
        return InfoCapabilityManager.getInstance().getDefAudioOutputChannel();
    }

    /**
     * Although it reads like a predicate, this returns String, so test the manager's text rather
     * than expecting a boolean.
     */
    public static String isSupportMicAudioInput() {
        return InfoCapabilityManager.getInstance().isSupportMicAudioInput();
    }

    public static String isSupportMcu() {
        return InfoCapabilityManager.getInstance().isSupportMcu();
    }

    public static String isSupportTempSensor() {
        return InfoCapabilityManager.getInstance().isSupportTempSensor();
    }

    public static String isSupportLightSensor() {
        return InfoCapabilityManager.getInstance().isSupportLightSensor();
    }

    public static String isSupportCardSwap() {
        return InfoCapabilityManager.getInstance().isSupportCardSwap();
    }

    /**
     * Like the other isSupport queries, each call fetches the manager instance again, so results
     * always come from the current instance.
     */
    public static String isSupportHdmiInput() {
        return InfoCapabilityManager.getInstance().isSupportHdmiInput();
    }

    public static String isSupportVGAInput() {
        return InfoCapabilityManager.getInstance().isSupportVGAInput();
    }

    public static String isSupportSwitchVideoInput() {
        return InfoCapabilityManager.getInstance().isSupportSwitchVideoInput();
    }

    public static String isSupportLvdsVideoOutput() {
        return InfoCapabilityManager.getInstance().isSupportLvdsVideoOutput();
    }

    public static String isSupportHdmiAudioOutput() {
        return InfoCapabilityManager.getInstance().isSupportHdmiAudioOutput();
    }

    public static String isSupportHdmiVideoOutput() {
        return InfoCapabilityManager.getInstance().isSupportHdmiVideoOutput();
    }

    public static String isSupportIrRemoter() {
        return InfoCapabilityManager.getInstance().isSupportIrRemoter();
    }

    public static String isSupport433Remoter() {
        return InfoCapabilityManager.getInstance().isSupport433Remoter();
    }

    public static String isSupport34gModule() {
        return InfoCapabilityManager.getInstance().isSupport34gModule();
    }

    public static String isSupportEchoCancel() {
        return InfoCapabilityManager.getInstance().isSupportEchoCancel();
    }

    /**
     * The high and low protection temperatures arrive as two independent strings, and nothing here
     * checks how they relate to each other.
     */
    public static String getTempProtectHigh() {
        return InfoCapabilityManager.getInstance().getTempProtectHigh();
    }

    public static String getTempProtectLow() {
        return InfoCapabilityManager.getInstance().getTempProtectLow();
    }

    public static String getResoltionMax() {
        return InfoCapabilityManager.getInstance().getResoltionMax();
    }

    /**
     * The channel count is text; parse it before using it as a number, and expect the manager's
     * format unchanged.
     */
    public static String getVideoDecodeChannels() {
        return InfoCapabilityManager.getInstance().getVideoDecodeChannels();
    }

    public static String getShutDownMethod() {
        return InfoCapabilityManager.getInstance().getShutDownMethod();
    }

    public static String getMemoryCardType() {
        return InfoCapabilityManager.getInstance().getMemoryCardType();
    }

    public static String isSupportBlueTooth() {
        return InfoCapabilityManager.getInstance().isSupportBlueTooth();
    }

    public static String isSupportCamera() {
        return InfoCapabilityManager.getInstance().isSupportCamera();
    }

    public static String isSupportBuzzer() {
        return InfoCapabilityManager.getInstance().isSupportBuzzer();
    }

    public static String isSupportBacklightAdjust() {
        return InfoCapabilityManager.getInstance().isSupportBacklightAdjust();
    }

    public static String isSupportPowerLogo() {
        return InfoCapabilityManager.getInstance().isSupportPowerLogo();
    }

    /**
     * Unlike its neighbours this is an instance method: call it on an InfoCapabilityApi object. A
     * RemoteException thrown by the manager propagates unchanged.
     */
    public VideoCapability getVideoCapability() throws RemoteException {
        return InfoCapabilityManager.getInstance().getVideoCapability();
    }

    /**
     * Forwards codeMode, width and height in that order. No range check happens here, so zero or
     * negative sizes reach the manager as given.
     */
    public boolean isDecodeResolutionValid(String codeMode, int width, int height) throws RemoteException {
        return InfoCapabilityManager.getInstance().isDecodeResolutionValid(codeMode, width, height);
    }

    /**
     * The face-related queries return String like the other isSupport methods.
     */
    public static String isSupportAndroidFace() {
        return InfoCapabilityManager.getInstance().isSupportAndroidFace();
    }

    public static String isSupportHisiFace() {
        return InfoCapabilityManager.getInstance().isSupportHisiFace();
    }

    public static String isSupportDarkFace() {
        return InfoCapabilityManager.getInstance().isSupportDarkFace();
    }

    public static String isSupportIdentityCard() {
        return InfoCapabilityManager.getInstance().isSupportIdentityCard();
    }

    public static String isSupportEntrance() {
        return InfoCapabilityManager.getInstance().isSupportEntrance();
    }

    public static String isSupportHdmiResSet() {
        return InfoCapabilityManager.getInstance().isSupportHdmiResSet();
    }

    /**
     * Returns the manager's default status text unchanged.
     */
    public static String getDefSadpStatus() {
        return InfoCapabilityManager.getInstance().getDefSadpStatus();
    }

    /**
     * The default camera rotation comes back as text, in the same form as getDefDisplayRotation,
     * and needs parsing before numeric use.
     */
    public static String getDefCameraRotation() {
        return InfoCapabilityManager.getInstance().getDefCameraRotation();
    }
}
