package com.hikvision.dmb.system;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the box's system service. The box's identity comes from these system properties,
 * which a run sets. USB_PATH lists the mounted drives' folders, comma-separated; BOX_FOLDER is the
 * box's folder that the boot logos and the screen config are copied into.
 */
public class InfoSystemApi {
    public static final String SERIAL_NUMBER = "ro.hik.serialno";
    public static final String DEVICE_TYPE = "ro.hik.devicetype";
    public static final String VERIFICATION_CODE = "ro.hik.verifycode";
    public static final String BUILD_DESC = "ro.build.description";
    public static final String USB_PATH = "sys.hik.usb.path";
    public static final String BOX_FOLDER = "sys.hik.box.folder";
    public static final int ERROR_FILE_MISSING = -1;
    public static final int ERROR_COPY = -2;

    public static String getSerialNumber() {
        return SystemProperties.get(SERIAL_NUMBER);
    }

    public static String getDeviceType() {
        return SystemProperties.get(DEVICE_TYPE);
    }

    public static String getVerificationCode() {
        return SystemProperties.get(VERIFICATION_CODE);
    }

    public static String getBuildDesc() {
        return SystemProperties.get(BUILD_DESC);
    }

    public static List<String> getUsbPath() {
        List<String> paths = new ArrayList<>();
        for (String path : SystemProperties.get(USB_PATH).split(",")) {
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Copies bootanimation1.zip to bootanimation4.zip from the folder into the box's folder.
     */
    public static int replaceLogo(String folder) {
        for (int i = 1; i <= 4; i++) {
            int result = copyToBox(new File(folder, "bootanimation" + i + ".zip"));
            if (result < 0) {
                return result;
            }
        }
        return 0;
    }

    public static int replaceConfigLvds(String file) {
        return copyToBox(new File(file));
    }

    private static int copyToBox(File source) {
        if (!source.isFile()) {
            return ERROR_FILE_MISSING;
        }
        try {
            Files.copy(source.toPath(), new File(SystemProperties.get(BOX_FOLDER), source.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return ERROR_COPY;
        }
        return 0;
    }
}
