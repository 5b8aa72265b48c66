package com.hikvision.dmb.sadp;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.hikvision.dmb.EthernetConfig;
import com.hikvision.dmb.network.InfonNetworkApi;
import com.hikvision.dmb.system.InfoSystemApi;

/**
 * Stand-in for the box's SADP service. It keeps the box's password, the SADP switch and whether
 * SADP runs in system properties, and reaches the app's SadpService by broadcast, from the
 * system's application context.
 */
public class InfoSadpApi {
    public static final String PASSWORD = "persist.sys.hik.sadp.password";
    public static final String ENABLE = "persist.sys.hik.sadp.enable";
    public static final String RUNNING = "sys.hik.sadp.running";

    /**
     * Broadcasts START_SADP with the box's identity and Ethernet settings: 0, or -1 with no IP.
     * The extra dhcp is SADP's: 1 for DHCP, where EthernetConfig has 0.
     */
    public static int startSadp(String version) {
        EthernetConfig config = InfonNetworkApi.getEthernetConfig();
        if (TextUtils.isEmpty(config.ipAddress)) {
            return -1;
        }
        Intent intent = new Intent("com.hikvision.sadp.service.START_SADP");
        intent.putExtra("devModel", InfoSystemApi.getDeviceType());
        intent.putExtra("serialNumber", InfoSystemApi.getSerialNumber());
        intent.putExtra("softVer", version);
        intent.putExtra("dhcp", config.dhcp == 0 ? 1 : 0);
        intent.putExtra("ipAddress", config.ipAddress);
        intent.putExtra("subnetMask", config.subnetMask);
        intent.putExtra("routeAddress", config.routeAddress);
        SystemProperties.set(RUNNING, "1");
        send(intent);
        return 0;
    }

    public static void stopSadp() {
        SystemProperties.set(RUNNING, "0");
        send(new Intent("com.hikvision.sadp.service.STOP_SADP"));
    }

    /**
     * Keeps the password and hands it to SADP: 1, or 0 while SADP does not run.
     */
    public static int modifyPassword(String pwd) {
        if (!"1".equals(SystemProperties.get(RUNNING))) {
            return 0;
        }
        SystemProperties.set(PASSWORD, pwd);
        send(new Intent("com.hikvision.sadp.service.MODIFY_SADP").putExtra("password", pwd));
        return 1;
    }

    public static String getPassword() {
        return SystemProperties.get(PASSWORD);
    }

    public static boolean isActivate() {
        return !TextUtils.isEmpty(getPassword());
    }

    public static int getSadpEnable() {
        return SystemProperties.getInt(ENABLE, 1);
    }

    public static void setSadpEnable(String version, boolean on) {
        SystemProperties.set(ENABLE, on ? "1" : "0");
        if (on) {
            startSadp(version);
        } else {
            stopSadp();
        }
    }

    private static void send(Intent intent) {
        ActivityThread.currentApplication().sendBroadcast(intent);
    }
}
