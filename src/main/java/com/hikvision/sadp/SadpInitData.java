/*
 * Holds startup values handed to Util.startSadpInit. The private fields have no getters and are
 * set only by the public constructor, except devType, which keeps its default.
 */
package com.hikvision.sadp;

public class SadpInitData {
    public static int LANGUAGE_EN = 0;
    public static int LANGUAGE_CN = 1;

    private int devType = 0x9820;
    private int language = LANGUAGE_CN;
    private String devModel = "";
    private String devSerial = "";
    private String softVer = "";

    private SadpInitData() {
    }

    public SadpInitData(int language, String devModel, String devSerial, String softVer) {
        this.language = language;
        this.devModel = devModel;
        this.devSerial = devSerial;
        this.softVer = softVer;
    }

}
