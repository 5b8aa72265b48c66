/*
 * Reads device identity fields from a fixed binary file under the root secret folder. Each getter
 * opens the file, reads up to 256 bytes into a buffer, copies one fixed byte slice and decodes it
 * as GB2312. The getters share no state, can be called in any order, and each one reopens the
 * file. If the file is missing or a read fails, the error is logged and the getter returns an
 * empty string.
 */
package com.hikvision.sadp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DeviceInfo {
    public static final String TAG = "DeviceInfo";

    // 保护目录
    private static final String ROOTPATH = "/";

    private static final String SECRET_NAME = "DS-D60.bin";

    /**
     * Size of the read buffer. Every slice below lies inside it, so arraycopy stays in range even
     * when the file is shorter.
     */
    private static int TOTAL_SIZE = 256;

    /**
     * The serial slice covers buffer bytes 109 through 117.
     */
    private static int PROD_NO_START = 109;

    private static int PROD_NO_LEN = 9;

    /**
     * The model slice covers bytes 164 through 179, before divisionStr trims it.
     */
    private static int PROD_TYPE_START = 164;

    private static int PROD_TYPE_LENGTH = 16;

    /**
     * The date slice covers bytes 101 through 108, so it ends exactly where the serial slice
     * begins.
     */
    private static int PROD_DATE_START = 101;

    private static int PROD_DATE_LENGTH = 8;

    /**
     * Each character here counts as a valid last character of the model; divisionStr cuts
     * everything after the last one it finds.
     */
    private static String typeEnd = "SFUTLCQO-BCDAXHVDCNBGE/";

    // 产品序列号
    public static String getSn() {

        String sn = "";

        byte[] alldata = new byte[TOTAL_SIZE];
        byte[] snb = new byte[PROD_NO_LEN];
        FileInputStream in = null;
        try {
            File file = new File(ROOTPATH + "secret" + File.separator + SECRET_NAME);
            in = new FileInputStream(file);
            int len = in.read(alldata);
            System.arraycopy(alldata, PROD_NO_START, snb, 0, snb.length);
            // With GB2312, one non-ASCII character takes two of the 9 bytes. Unlike the model,
            // this value gets no trailing trimming.
            sn = new String(snb, "gb2312");
            DLog.d(TAG, "for coverity" + String.valueOf(len));
        } catch (FileNotFoundException e) {
            DLog.e(TAG, "read bin file e1:" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            DLog.e(TAG, "read bin file e2:" + e.toString());
            e.printStackTrace();
        } finally {
            // Closing runs on every path, and a failure to close is ignored so the decoded value
            // is still returned.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {

            }
        }

        return sn;

    }

    // 设备类型
    public static String getDevModel() {

        String devModel = "";
        
        byte[] alldata = new byte[TOTAL_SIZE];
        byte[] devModelBytes = new byte[PROD_TYPE_LENGTH];
        FileInputStream in = null;
        
        try {
            File file = new File(ROOTPATH + "secret" + File.separator + SECRET_NAME);
            in = new FileInputStream(file);
            int len = in.read(alldata);
            System.arraycopy(alldata, PROD_TYPE_START, devModelBytes, 0, devModelBytes.length);
            devModel = new String(devModelBytes, "gb2312");
            // 防止读取到的设备类型后面带了其他字符，必须要进行过滤
            devModel = divisionStr(devModel);
            DLog.d(TAG, "for coverity" + String.valueOf(len));
        } catch (FileNotFoundException e) {
            DLog.e(TAG, "read bin file e1:" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            DLog.e(TAG, "read bin file e2:" + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {

            }
        }
        // Stays empty when the file cannot be read, or when no character of the slice appears in
        // typeEnd.
        return devModel;
    }
    

    // 日期
    public static String getDate() {

        String date = "";

        byte[] alldata = new byte[TOTAL_SIZE];
        byte[] dateBytes = new byte[PROD_DATE_LENGTH];
        FileInputStream in = null;
        try {
            File file = new File(ROOTPATH + "secret" + File.separator + SECRET_NAME);
            in = new FileInputStream(file);
            int len = in.read(alldata);
            System.arraycopy(alldata, PROD_DATE_START, dateBytes, 0, dateBytes.length);
            date = new String(dateBytes, "gb2312");
            DLog.d(TAG, "for coverity" + String.valueOf(len));
        } catch (FileNotFoundException e) {
            DLog.e(TAG, "read bin file e1:" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            DLog.e(TAG, "read bin file e2:" + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {

            }
        }
        // Returned as the 8 decoded characters, with no parsing or checking.
        return date;
    }

    /**
     * Drops the last character, one recursive call per character, until the string ends with a
     * character found in typeEnd. For example, a value ending in "C" followed by two bytes outside
     * typeEnd loses only those two bytes, and a value with no such character gives "".
     */
    private static String divisionStr(String str) {
        if (str.isEmpty() || typeEnd.contains(str.substring(str.length() - 1, str.length()))) {
            return str;
        } else {
            return divisionStr(str.substring(0, str.length() - 1));
        }
    }
}
