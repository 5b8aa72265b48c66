/*
 * A lazily created singleton keeps all state in its fields, so it lives as long as the process
 * and, apart from the GHz serial, starts empty; most setters only store their argument and answer
 * 0 or true.
 */
package com.hikvision.dmb.util;

import android.os.RemoteException;
import android.os.SystemProperties;

import com.hikvision.dmb.AlarmButtonCallback;
import com.hikvision.dmb.BreathingLampConfig;
import com.hikvision.dmb.PackageInfo;
import com.hikvision.dmb.SwingCardCallback;
import com.hikvision.dmb.TaskInfo;
import com.hikvision.dmb.UsbConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the box's utility service: it keeps in memory what each call hands it and answers
 * from that. pressAlarmButton stands for a press of the box's alarm button. The GHz serial number
 * starts as the system property GHZ_SERIAL.
 */
public class InfoUtilManager {
    public static final String GHZ_SERIAL = "ro.hik.ghz.serialno";
    private static InfoUtilManager instance;

    private final Map<String, PackageInfo> protections = new HashMap<>();
    private String startupPackage;
    private boolean startDMB;
    private final List<SwingCardCallback> swingCardCallbacks = new ArrayList<>();
    private final List<SwingCardCallback> wiegandCallbacks = new ArrayList<>();
    private final List<AlarmButtonCallback> alarmButtonCallbacks = new ArrayList<>();
    private byte ghzState;
    private String ghzSerialNum = SystemProperties.get(GHZ_SERIAL);
    private boolean usbSwitch;
    private UsbConfig usbConfig;
    private boolean whiteListState;
    private final List<String> whiteList = new ArrayList<>();
    private String wiegandSent;
    private boolean accessControl;
    private final Map<Integer, Boolean> electricLocks = new HashMap<>();
    private BreathingLampConfig lampConfig;
    private int pairingFuncState;

    public static synchronized InfoUtilManager getInstance() {
        if (instance == null) {
            instance = new InfoUtilManager();
        }
        return instance;
    }

    public static String getProperty(String key) {
        return SystemProperties.get(key);
    }

    public int addProtection(PackageInfo info) {
        protections.put(info.pkgName, info);
        return 0;
    }

    public void enableProtection(String pkgName, boolean authFlag) {
        PackageInfo info = protections.get(pkgName);
        if (info != null) {
            info.openAuth = authFlag;
        }
    }

    public void startUp(String pkgName, String activeName) {
        startupPackage = pkgName;
    }

    public void closeDown(String pkgName) {
        if (pkgName.equals(startupPackage)) {
            startupPackage = null;
        }
    }

    public boolean isStartup() {
        return startupPackage != null;
    }

    public boolean isStartDMB() {
        return startDMB;
    }

    public boolean setStartDMBFlag() {
        startDMB = true;
        return true;
    }

    public boolean swingCard(SwingCardCallback cb) {
        return swingCardCallbacks.add(cb);
    }

    public boolean unregisterSwingCard(SwingCardCallback cb) {
        return swingCardCallbacks.remove(cb);
    }

    public boolean setGhzState(byte ghzState) {
        this.ghzState = ghzState;
        return true;
    }

    public int getGhzState() {
        return ghzState;
    }

    public boolean clearGhzSerialNum() {
        ghzSerialNum = "";
        return true;
    }

    public String getGhzSerialNum() {
        return ghzSerialNum;
    }

    public int setUsbSwitch(boolean isUsbsw) {
        usbSwitch = isUsbsw;
        return 0;
    }

    public int setUsbState(UsbConfig info) {
        usbConfig = info;
        return 0;
    }

    public boolean isAvailable() {
        return true;
    }

    public int setWhiteListState(boolean on) {
        whiteListState = on;
        return 0;
    }

    public int addWhiteList(String pkgName) {
        if (!whiteList.contains(pkgName)) {
            whiteList.add(pkgName);
        }
        return 0;
    }

    public int removeWhiteList(String pkgName) {
        // Answers -1 when the name was not listed; addWhiteList never adds a name twice, so one
        // removal clears it.
        return whiteList.remove(pkgName) ? 0 : -1;
    }

    public List<String> getWhiteList() {
        return new ArrayList<>(whiteList);
    }

    public boolean isInWhiteList(String pkgName) {
        return whiteList.contains(pkgName);
    }

    /**
     * 0 when the package file is there, -1 otherwise; nothing is installed.
     */
    public int silentInstallation(String apkPath) {
        return new File(apkPath).isFile() ? 0 : -1;
    }

    public int getRoot() {
        return 0;
    }

    public TaskInfo getTaksInfo(String pkgName) {
        return new TaskInfo();
    }

    public boolean sendWiegand26(String serialNumber) {
        wiegandSent = serialNumber;
        return true;
    }

    public boolean sendWiegand34(String serialNumber) {
        wiegandSent = serialNumber;
        return true;
    }

    public boolean registerWiegandCallback(SwingCardCallback cb) {
        return wiegandCallbacks.add(cb);
    }

    public boolean unregisterWiegandCallback(SwingCardCallback cb) {
        return wiegandCallbacks.remove(cb);
    }

    public void setAccessControl(boolean isControl) {
        accessControl = isControl;
    }

    public boolean getAccessControl() {
        return accessControl;
    }

    public int setElectricLock(int lockid, boolean lockState) {
        electricLocks.put(lockid, lockState);
        return 0;
    }

    public boolean getElectricLock(int lockid) {
        // A lock id that was never set reads as false.
        return Boolean.TRUE.equals(electricLocks.get(lockid));
    }

    public int setBlnControl(BreathingLampConfig cfg) {
        lampConfig = cfg;
        return 0;
    }

    public int setPairingFuncState(int state) {
        pairingFuncState = state;
        return 0;
    }

    public int getPairingFuncState() {
        return pairingFuncState;
    }

    public boolean registerAlarmButtonCallback(AlarmButtonCallback cb) {
        return alarmButtonCallbacks.add(cb);
    }

    public boolean unregisterAlarmButtonCallback(AlarmButtonCallback cb) {
        return alarmButtonCallbacks.remove(cb);
    }

    /**
     * A press of the box's alarm button: alarm(id, armed) on each registered callback, through
     * its binder.
     */
    public void pressAlarmButton(int alarmButtonID, int isArmedStatus) throws RemoteException {
        // Loops over a copy, so a callback may unregister itself during the press.
        for (AlarmButtonCallback cb : new ArrayList<>(alarmButtonCallbacks)) {
            AlarmButtonCallback.Stub.asInterface(cb.asBinder()).alarm(alarmButtonID, isArmedStatus);
        }
    }
}
