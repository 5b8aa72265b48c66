/*
 * On a media-mount broadcast, and only when the ro.board.platform property equals the one platform
 * string checked, scans the USB roots reported by InfoSystemApi for a boot-logo folder and a
 * screen configuration file. Each one found is handed to the matching InfoSystemApi replace call.
 * The two searches run independently, each walking the same USB path list, so one can succeed
 * while the other finds nothing. Each outcome is shown as a short toast, which carries the
 * returned code on failure.
 */
package com.hikvision.sadp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hikvision.dmb.system.InfoSystemApi;
import com.hikvision.sadp.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

public class UsbDriveReceiver extends BroadcastReceiver {
    /**
     * Names that must all be present in the logo folder; getLogoPath looks them up with
     * Arrays.binarySearch, so the array must stay in ascending order or matches will be missed.
     */
    String[] logName = new String[]{"bootanimation1.zip", "bootanimation2.zip", "bootanimation3.zip",
            "bootanimation4.zip"};
    private static final String TAG = "UsbDriveReceiver";
    private static final String LOGO_FOLDER_NAME = "logo";
    private static final String CONFIG_LVDS_NAME = "config_lvds.ini";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String platform = Util.getProperty("ro.board.platform");
        Log.d(TAG, "action = " + action + " value =" + platform);
        // isEmpty is checked first, so a missing property stops the work before equals is reached.
        if (!TextUtils.isEmpty(platform) && platform.equals("rk3288")) {
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                String usbLogoPath = getLogoPath();
                String usbLvdsPath = getLvdsPath();

                // An empty path means no USB root held a complete logo folder, so no replacement
                // is attempted and no toast is shown.
                if (!TextUtils.isEmpty(usbLogoPath)) {
                    int result = InfoSystemApi.replaceLogo(usbLogoPath);
                    // Any non-negative return counts as success, so 0 is a success and -1 or lower
                    // is reported as an error code.
                    if (result > -1) {
                        Toast.makeText(context, "Logo replacement success！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Logo replacement failure,errorCode: " + result + " !", Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                if (!TextUtils.isEmpty(usbLvdsPath)) {
                    int result = InfoSystemApi.replaceConfigLvds(usbLvdsPath);
                    if (result > -1) {
                        Toast.makeText(context, "Screen replacement success！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Screen replacement failure,errorCode: " + result + " !", Toast.LENGTH_SHORT)
                                .show();
                    }
                }

            }
        }

    }

    /**
     * Returns the absolute path of config_lvds.ini from the first USB root, in list order, that
     * holds it as a regular file directly at its top level; returns an empty string when none does
     * or when the path list is null or empty.
     */
    private String getLvdsPath() {
        List<String> usbPathList = InfoSystemApi.getUsbPath();
        if (usbPathList != null && usbPathList.size() > 0) {
            for (String usbPath : usbPathList) {
                File file = new File(usbPath);

                // listFiles returns null for a path that is not a readable directory, so such
                // roots are skipped before filtering.
                if (file.exists() && file.listFiles() != null) {
                    File[] files = file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            Log.i(TAG, "scan usb files: " + file.getAbsolutePath());
                            if (file.isDirectory()) {
                                return false;
                            } else if (file.getName().equals(CONFIG_LVDS_NAME)) {
                                return true;
                            } else
                                return false;
                        }
                    });

                    String lvdsPath = "";

                    if (files != null && files.length > 0) {
                        lvdsPath = files[0].getAbsolutePath();
                    }

                    if (!TextUtils.isEmpty(lvdsPath)) {
                        return lvdsPath;
                    }
                } else
                    continue;
            }
        }

        return "";
    }

    /**
     * Returns the path of the top-level logo directory from the first USB root where that
     * directory holds every name in logName as a regular file; a root whose logo folder is missing
     * or incomplete is skipped and the search moves on, and an empty string means no root
     * qualified.
     */
    private String getLogoPath() {
        Log.i(TAG, "getLogoPath ");
        List<String> usbPathList = InfoSystemApi.getUsbPath();

        if (usbPathList != null && usbPathList.size() > 0) {
            Log.i(TAG, "usbPathList != null and usbPathList size = " + usbPathList.size());
            for (String usbPath : usbPathList
            ) {
                Log.i(TAG, "usbPath = " + usbPath);
                File file = new File(usbPath);

                if (file.exists() && file.listFiles() != null) {

                    File[] files = file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            Log.i(TAG, "scan usb files: " + file.getAbsolutePath());
                            if (!file.isDirectory()) {
                                return false;
                            } else if (file.getName().equals(LOGO_FOLDER_NAME)) {
                                return true;
                            } else
                                return false;
                        }
                    });

                    String logoPath = "";

                    if (files != null && files.length > 0) {
                        logoPath = files[0].getAbsolutePath();
                    }

                    if (TextUtils.isEmpty(logoPath))
                        continue;
                    else {
                        File logoFile = new File(logoPath);
                        if (logoFile.exists() && logoFile.listFiles() != null) {
                            File[] logofiles = logoFile.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File file) {

                                    if (file.isDirectory()) {
                                        return false;
                                    } else if (Arrays.binarySearch(logName, file.getName()) >= 0) {
                                        return true;
                                    } else
                                        return false;
                                }
                            });

                            // all four boot animations must be present
                            if (logofiles != null && logofiles.length == 4) {
                                return logoPath;
                            }
                        } else
                            continue;
                    }

                } else
                    continue;
            }

        }

        return "";
    }
}
