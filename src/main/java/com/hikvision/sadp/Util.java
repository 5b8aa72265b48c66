/*
 * Loads the native library sadp once, when the class is first initialised, and declares its entry
 * points. A missing library makes that initialisation fail with UnsatisfiedLinkError before any
 * method runs. startSadpInit takes the init data and both callback objects.
 */
package com.hikvision.sadp;

public class Util {
    static {
        System.loadLibrary("sadp");
    }

    /**
     * 动态库停止
     */
    public static native void stopSadp();

    /**
     * 获取动态库是否在运行
     */
    public static native int isRun();

    /**
     * 设置动态库端口
     */
    public static native void setPort(int port);

    /**
     * 设置是否激活
     */
    public static native void setActive(int active);

    /**
     * 初始化动态库数据
     */
    public static native int startSadpInit(SadpInitData sadpInit, JNISadpPwdCallBack pwdCallBack, JNISadpNetCallBack netCallBack);

    /**
     * app 设置密码
     */
    public static native int setAppPwd(String appPwd);

    /**
     * app 设置IP
     */
    public static native int setAppNet(int type, String ip, String mask, String gate);
}
