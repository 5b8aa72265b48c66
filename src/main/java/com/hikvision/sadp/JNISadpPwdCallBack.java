/*
 * Receives a password as a raw byte array, drops its zero bytes and passes the decoded UTF-8
 * string to the PwdCallBack given at construction; a null listener makes the call a no-op. Only
 * the listener-taking constructor is usable outside the class.
 */
package com.hikvision.sadp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class JNISadpPwdCallBack {

    private PwdCallBack pwdCallBack;

    private JNISadpPwdCallBack() {

    }

    public interface PwdCallBack {
        void callBack(String pwd);
    }

    public JNISadpPwdCallBack(PwdCallBack pwdCallBack) {
        this.pwdCallBack = pwdCallBack;
    }

    public void fSadpPwdDataCallBack(byte[] passWord) {
        if (pwdCallBack != null) {
            pwdCallBack.callBack(filter(passWord));
        }
    }

    // 去掉所有 0 字节后按 UTF-8 解码
    private String filter(byte[] bytes) {
        List<Byte> byteList = new ArrayList<>();
        // A buffer padded with zero bytes after the text decodes to just the text; a null array
        // throws NullPointerException here.
        for (Byte b : bytes) {
            if (b != 0) {

                byteList.add(b);
            }
        }
        bytes = new byte[byteList.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = byteList.get(i);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
