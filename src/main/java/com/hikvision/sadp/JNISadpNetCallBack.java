/*
 * Turns network data that arrives as raw byte arrays into strings for the NetCallBack supplied at
 * construction. fSadpNetDataCallBack decodes the address, mask and gateway buffers with filter and
 * forwards them with the dhcp value and port unchanged. With a null listener the call does
 * nothing. The private no-argument constructor leaves the listener-taking one as the only way to
 * build an instance outside this class.
 */
package com.hikvision.sadp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class JNISadpNetCallBack {

    private NetCallBack netCallBack;

    private JNISadpNetCallBack() {

    }

    public interface NetCallBack {
        void callBack(int dhcp, String ipAddress, String subnetMask, String gateway, int port);
    }

    public JNISadpNetCallBack(NetCallBack netCallBack) {
        this.netCallBack = netCallBack;
    }

    public void fSadpNetDataCallBack(int dhcp, byte[] ipAddress, byte[] subnetMask, byte[] gateway, int port) {
        if (netCallBack != null) {
            netCallBack.callBack(dhcp, filter(ipAddress), filter(subnetMask), filter(gateway), port);
        }
    }

    // 去掉所有 0 字节后按 UTF-8 解码
    private String filter(byte[] bytes) {
        List<Byte> byteList = new ArrayList<>();
        // Zero bytes are dropped wherever they sit, not only at the end; the character '0' is 0x30
        // and survives. A null array throws NullPointerException in this loop.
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
            // Every Java platform must support UTF-8, so the empty-string fallback is not reached
            // in practice.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
