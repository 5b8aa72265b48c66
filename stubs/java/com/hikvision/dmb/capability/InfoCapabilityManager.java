/*
 * One lazily created, synchronized singleton serves every caller; each getter, including the
 * is-prefixed ones, hands back the raw property string without parsing, and getVideoCapability
 * builds a new empty object on each call.
 */
package com.hikvision.dmb.capability;

import android.os.SystemProperties;

import com.hikvision.dmb.VideoCapability;

/**
 * Stand-in for the box's capability service: each getter answers the box's value from one system
 * property, "ro.hik.cap." and the getter's name without "get" in snake case (isSupportMcu reads
 * ro.hik.cap.is_support_mcu, getResoltionMax reads
 * ro.hik.cap.resoltion_max as "3840x2160"); getBoardPlatform reads ro.board.platform.
 */
public class InfoCapabilityManager {
    public static final String KEY_PREFIX = "ro.hik.cap.";
    private static InfoCapabilityManager instance;

    public static synchronized InfoCapabilityManager getInstance() {
        if (instance == null) {
            instance = new InfoCapabilityManager();
        }
        return instance;
    }

    public String getDeviceCode() {
        return SystemProperties.get(KEY_PREFIX + "device_code");
    }

    public String getCapabilityVersion() {
        return SystemProperties.get(KEY_PREFIX + "capability_version");
    }

    public String getCapabilityEnable() {
        return SystemProperties.get(KEY_PREFIX + "capability_enable");
    }

    public String getBoardPlatform() {
        return SystemProperties.get("ro.board.platform");
    }

    public String getProductType() {
        return SystemProperties.get(KEY_PREFIX + "product_type");
    }

    public String getTouchDeviceType() {
        return SystemProperties.get(KEY_PREFIX + "touch_device_type");
    }

    public String getTouchRotation() {
        return SystemProperties.get(KEY_PREFIX + "touch_rotation");
    }

    public String getLvdsParamType() {
        return SystemProperties.get(KEY_PREFIX + "lvds_param_type");
    }

    public String getPanelColorTempType() {
        return SystemProperties.get(KEY_PREFIX + "panel_color_temp_type");
    }

    public String getBackLightPolarity() {
        return SystemProperties.get(KEY_PREFIX + "back_light_polarity");
    }

    public String getDefDisplayRotation() {
        return SystemProperties.get(KEY_PREFIX + "def_display_rotation");
    }

    public String getBackLightLimitMin() {
        return SystemProperties.get(KEY_PREFIX + "back_light_limit_min");
    }

    public String getBackLightLimitMax() {
        return SystemProperties.get(KEY_PREFIX + "back_light_limit_max");
    }

    public String getSpeakerPowerLimit() {
        return SystemProperties.get(KEY_PREFIX + "speaker_power_limit");
    }

    public String getDefAudioInputChannel() {
        return SystemProperties.get(KEY_PREFIX + "def_audio_input_channel");
    }

    public String getDefAudioOutputChannel() {
        return SystemProperties.get(KEY_PREFIX + "def_audio_output_channel");
    }

    public String isSupportMicAudioInput() {
        return SystemProperties.get(KEY_PREFIX + "is_support_mic_audio_input");
    }

    public String isSupportMcu() {
        return SystemProperties.get(KEY_PREFIX + "is_support_mcu");
    }

    public String isSupportTempSensor() {
        return SystemProperties.get(KEY_PREFIX + "is_support_temp_sensor");
    }

    public String isSupportLightSensor() {
        return SystemProperties.get(KEY_PREFIX + "is_support_light_sensor");
    }

    public String isSupportCardSwap() {
        return SystemProperties.get(KEY_PREFIX + "is_support_card_swap");
    }

    public String isSupportHdmiInput() {
        return SystemProperties.get(KEY_PREFIX + "is_support_hdmi_input");
    }

    public String isSupportVGAInput() {
        return SystemProperties.get(KEY_PREFIX + "is_support_vga_input");
    }

    public String isSupportSwitchVideoInput() {
        return SystemProperties.get(KEY_PREFIX + "is_support_switch_video_input");
    }

    public String isSupportLvdsVideoOutput() {
        return SystemProperties.get(KEY_PREFIX + "is_support_lvds_video_output");
    }

    public String isSupportHdmiAudioOutput() {
        return SystemProperties.get(KEY_PREFIX + "is_support_hdmi_audio_output");
    }

    public String isSupportHdmiVideoOutput() {
        return SystemProperties.get(KEY_PREFIX + "is_support_hdmi_video_output");
    }

    public String isSupportIrRemoter() {
        return SystemProperties.get(KEY_PREFIX + "is_support_ir_remoter");
    }

    public String isSupport433Remoter() {
        return SystemProperties.get(KEY_PREFIX + "is_support433_remoter");
    }

    public String isSupport34gModule() {
        return SystemProperties.get(KEY_PREFIX + "is_support34g_module");
    }

    public String isSupportEchoCancel() {
        return SystemProperties.get(KEY_PREFIX + "is_support_echo_cancel");
    }

    public String getTempProtectHigh() {
        return SystemProperties.get(KEY_PREFIX + "temp_protect_high");
    }

    public String getTempProtectLow() {
        return SystemProperties.get(KEY_PREFIX + "temp_protect_low");
    }

    public String getResoltionMax() {
        return SystemProperties.get(KEY_PREFIX + "resoltion_max");
    }

    public String getVideoDecodeChannels() {
        return SystemProperties.get(KEY_PREFIX + "video_decode_channels");
    }

    public String getShutDownMethod() {
        return SystemProperties.get(KEY_PREFIX + "shut_down_method");
    }

    public String getMemoryCardType() {
        return SystemProperties.get(KEY_PREFIX + "memory_card_type");
    }

    public String isSupportBlueTooth() {
        return SystemProperties.get(KEY_PREFIX + "is_support_blue_tooth");
    }

    public String isSupportCamera() {
        return SystemProperties.get(KEY_PREFIX + "is_support_camera");
    }

    public String isSupportBuzzer() {
        return SystemProperties.get(KEY_PREFIX + "is_support_buzzer");
    }

    public String isSupportBacklightAdjust() {
        return SystemProperties.get(KEY_PREFIX + "is_support_backlight_adjust");
    }

    public String isSupportPowerLogo() {
        return SystemProperties.get(KEY_PREFIX + "is_support_power_logo");
    }

    public String isSupportAndroidFace() {
        return SystemProperties.get(KEY_PREFIX + "is_support_android_face");
    }

    public String isSupportHisiFace() {
        return SystemProperties.get(KEY_PREFIX + "is_support_hisi_face");
    }

    public String isSupportDarkFace() {
        return SystemProperties.get(KEY_PREFIX + "is_support_dark_face");
    }

    public String isSupportIdentityCard() {
        return SystemProperties.get(KEY_PREFIX + "is_support_identity_card");
    }

    public String isSupportEntrance() {
        return SystemProperties.get(KEY_PREFIX + "is_support_entrance");
    }

    public String isSupportHdmiResSet() {
        return SystemProperties.get(KEY_PREFIX + "is_support_hdmi_res_set");
    }

    public String getDefSadpStatus() {
        return SystemProperties.get(KEY_PREFIX + "def_sadp_status");
    }

    public String getDefCameraRotation() {
        return SystemProperties.get(KEY_PREFIX + "def_camera_rotation");
    }

    public VideoCapability getVideoCapability() {
        return new VideoCapability();
    }

    /**
     * Valid when width and height are both within getResoltionMax(); false when it is not set.
     */
    public boolean isDecodeResolutionValid(String codeMode, int width, int height) {
        // Splitting on runs of non-digits turns "3840x2160" into ["3840", "2160"], so 1920x1080
        // passes and 4096x2160 fails; an unset property splits to [""] and a value starting "x"
        // gives an empty first part, both answering false. codeMode is not read.
        String[] max = getResoltionMax().split("[^0-9]+");
        if (max.length < 2 || max[0].isEmpty()) {
            return false;
        }
        return width <= Integer.parseInt(max[0]) && height <= Integer.parseInt(max[1]);
    }
}
