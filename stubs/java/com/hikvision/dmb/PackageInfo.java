/*
 * InfoUtilManager stores it by pkgName and changes openAuth.
 */
package com.hikvision.dmb;

/**
 * Stand-in for the SDK's protected-app record.
 */
public class PackageInfo {
    public String pkgName;
    public String appName;
    public boolean openAuth;
    public String activeName;
    public String versionName;

    public PackageInfo(String pkgName, String appName, boolean openAuth, String activeName, String versionName) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.openAuth = openAuth;
        this.activeName = activeName;
        this.versionName = versionName;
    }
}
