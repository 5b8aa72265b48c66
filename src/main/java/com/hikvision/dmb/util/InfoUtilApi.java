/*
 * Gives static access to device utility operations such as app protection and launching, card and
 * alarm-button callbacks, whitelist handling, locks, USB and lamp settings. Each method forwards
 * its call to the object returned by InfoUtilManager.getInstance(). No state is kept here, and
 * results pass back unchanged. The unregister methods take the callback as an argument, so a
 * caller keeps the object it registered in order to hand it back later.
 */
package com.hikvision.dmb.util;

import com.hikvision.dmb.AlarmButtonCallback;
import com.hikvision.dmb.BreathingLampConfig;
import com.hikvision.dmb.PackageInfo;
import com.hikvision.dmb.SwingCardCallback;
import com.hikvision.dmb.TaskInfo;
import com.hikvision.dmb.UsbConfig;

import java.util.List;

public class InfoUtilApi {
    /**
     * Passes the given PackageInfo through and returns the manager's int result without
     * interpreting it.
     */
    public static int addProtection(PackageInfo info) {
        return InfoUtilManager.getInstance().addProtection(info);
    }

    /**
     * Packs the five arguments into a PackageInfo in the same order, with openAuth third. It then
     * takes the same path as the overload above, so both return the manager's int.
     */
    public static int addProtection(String pkgName, String appName, boolean openAuth, String activeName, String versionName) {
        return InfoUtilManager.getInstance().addProtection(new PackageInfo(pkgName, appName, openAuth, activeName, versionName));
    }

    public static void enableProtection(String pkgName, boolean authFlag) {
        InfoUtilManager.getInstance().enableProtection(pkgName, authFlag);
    }

    /**
     * pkgName and activeName are forwarded as a pair; nothing here checks that the activity
     * belongs to the package.
     */
    public static void startUp(String pkgName, String activeName) {
        InfoUtilManager.getInstance().startUp(pkgName, activeName);
    }

    public static void closeDown(String pkgName) {
        InfoUtilManager.getInstance().closeDown(pkgName);
    }

    public static boolean isStartup() {
        return InfoUtilManager.getInstance().isStartup();
    }

    public static boolean isStartDMB() {
        return InfoUtilManager.getInstance().isStartDMB();
    }

    public static boolean setStartDMBFlag() {
        return InfoUtilManager.getInstance().setStartDMBFlag();
    }

    /**
     * Hands cb to the manager as given; unregisterSwingCard takes the callback back as its
     * argument.
     */
    public static boolean swingCard(SwingCardCallback cb) {
        return InfoUtilManager.getInstance().swingCard(cb);
    }

    public static boolean unregisterSwingCard(SwingCardCallback cb) {
        return InfoUtilManager.getInstance().unregisterSwingCard(cb);
    }

    /**
     * Accepts a byte, but getGhzState returns an int, so compare values after widening the byte.
     */
    public static boolean setGhzState(byte ghzState) {
        return InfoUtilManager.getInstance().setGhzState(ghzState);
    }

    public static int getGhzState() {
        return InfoUtilManager.getInstance().getGhzState();
    }

    public static boolean clearGhzSerialNum() {
        return InfoUtilManager.getInstance().clearGhzSerialNum();
    }

    public static String getGhzSerialNum() {
        return InfoUtilManager.getInstance().getGhzSerialNum();
    }

    /**
     * The int status from the manager is returned without mapping to success or failure.
     */
    public static int setUsbSwitch(boolean isUsbsw) {
        return InfoUtilManager.getInstance().setUsbSwitch(isUsbsw);
    }

    public static int setUsbState(UsbConfig info) {
        return InfoUtilManager.getInstance().setUsbState(info);
    }

    public static boolean isAvailable() {
        return InfoUtilManager.getInstance().isAvailable();
    }

    /**
     * The key is forwarded as given, and the looked-up text or the manager's result for a missing
     * key comes back unchanged.
     */
    public static String getProperty(String key) {
        InfoUtilManager.getInstance();
        return InfoUtilManager.getProperty(key);
    }

    public static int setWhiteListState(boolean on) {
        return InfoUtilManager.getInstance().setWhiteListState(on);
    }

    /**
     * Whitelist edits take only a package name, and duplicate or unknown names are left for the
     * manager to handle.
     */
    public static int addWhiteList(String pkgName) {
        return InfoUtilManager.getInstance().addWhiteList(pkgName);
    }

    public static int removeWhiteList(String pkgName) {
        return InfoUtilManager.getInstance().removeWhiteList(pkgName);
    }

    public static List<String> getWhiteList() {
        return InfoUtilManager.getInstance().getWhiteList();
    }

    public static boolean isInWhiteList(String pkgName) {
        return InfoUtilManager.getInstance().isInWhiteList(pkgName);
    }

    /**
     * apkPath reaches the manager unchanged, and the int result is passed back without
     * interpretation.
     */
    public static int silentInstallation(String apkPath) {
        return InfoUtilManager.getInstance().silentInstallation(apkPath);
    }

    public static int getRoot() {
        return InfoUtilManager.getInstance().getRoot();
    }

    public static TaskInfo getTaksInfo(String pkgName) {
        return InfoUtilManager.getInstance().getTaksInfo(pkgName);
    }

    /**
     * serialNumber is forwarded as text with no format or length check here, so validation rests
     * with the manager. The same holds for sendWiegand34.
     */
    public static boolean sendWiegand26(String serialNumber) {
        return InfoUtilManager.getInstance().sendWiegand26(serialNumber);
    }

    public static boolean sendWiegand34(String serialNumber) {
        return InfoUtilManager.getInstance().sendWiegand34(serialNumber);
    }

    /**
     * Registers with the same SwingCardCallback type that swingCard uses, so one implementation
     * can serve both registrations.
     */
    public static boolean registerWiegandCallback(SwingCardCallback cb) {
        return InfoUtilManager.getInstance().registerWiegandCallback(cb);
    }

    public static boolean unregisterWiegandCallback(SwingCardCallback cb) {
        return InfoUtilManager.getInstance().unregisterWiegandCallback(cb);
    }

    public static void setAccessControl(boolean isControl) {
        InfoUtilManager.getInstance().setAccessControl(isControl);
    }

    public static boolean getAccessControl() {
        return InfoUtilManager.getInstance().getAccessControl();
    }

    /**
     * lockid selects the lock; pass the same id to getElectricLock to read its state back.
     */
    public static int setElectricLock(int lockid, boolean lockState) {
        return InfoUtilManager.getInstance().setElectricLock(lockid, lockState);
    }

    public static boolean getElectricLock(int lockid) {
        return InfoUtilManager.getInstance().getElectricLock(lockid);
    }

    /**
     * The whole BreathingLampConfig is passed as one object, and the int status comes straight
     * from the manager.
     */
    public static int setBlnControl(BreathingLampConfig cfg) {
        return InfoUtilManager.getInstance().setBlnControl(cfg);
    }

    public static int setPairingFuncState(int state) {
        return InfoUtilManager.getInstance().setPairingFuncState(state);
    }

    public static int getPairingFuncState() {
        return InfoUtilManager.getInstance().getPairingFuncState();
    }

    /**
     * Any AlarmButtonCallback is accepted, including a Stub subclass, since Stub implements the
     * interface; the boolean comes from the manager.
     */
    public static boolean registerAlarmButtonCallback(AlarmButtonCallback cb) {
        return InfoUtilManager.getInstance().registerAlarmButtonCallback(cb);
    }

    public static boolean unregisterAlarmButtonCallback(AlarmButtonCallback cb) {
        return InfoUtilManager.getInstance().unregisterAlarmButtonCallback(cb);
    }
}
