/*
 * getEthernetConfig and updateDevInfo use the same six properties, so a write is seen by the next
 * read; an unset dhcp reads as 0.
 */
package com.hikvision.dmb.network;

import android.os.SystemProperties;

import com.hikvision.dmb.EthernetConfig;

/**
 * Stand-in for the box's network service. The box's Ethernet settings live in these system
 * properties, which a run sets; updateDevInfo writes them back.
 */
public class InfonNetworkApi {
    public static final String ETH_DHCP = "sys.hik.eth.dhcp";
    public static final String ETH_IP = "sys.hik.eth.ip";
    public static final String ETH_MASK = "sys.hik.eth.mask";
    public static final String ETH_GATEWAY = "sys.hik.eth.gateway";
    public static final String ETH_DNS1 = "sys.hik.eth.dns1";
    public static final String ETH_DNS2 = "sys.hik.eth.dns2";

    public static EthernetConfig getEthernetConfig() {
        EthernetConfig config = new EthernetConfig();
        config.setDhcp(SystemProperties.getInt(ETH_DHCP, 0));
        config.setIpAddress(SystemProperties.get(ETH_IP));
        config.setSubnetMask(SystemProperties.get(ETH_MASK));
        config.setRouteAddress(SystemProperties.get(ETH_GATEWAY));
        config.setDns1Address(SystemProperties.get(ETH_DNS1));
        config.setDns2Address(SystemProperties.get(ETH_DNS2));
        return config;
    }

    public static void updateDevInfo(EthernetConfig config) {
        SystemProperties.set(ETH_DHCP, String.valueOf(config.dhcp));
        SystemProperties.set(ETH_IP, config.ipAddress);
        SystemProperties.set(ETH_MASK, config.subnetMask);
        SystemProperties.set(ETH_GATEWAY, config.routeAddress);
        SystemProperties.set(ETH_DNS1, config.dns1Address);
        SystemProperties.set(ETH_DNS2, config.dns2Address);
    }

    /**
     * The applied IP, "" while there is none.
     */
    public static String getOptimalIp() {
        return SystemProperties.get(ETH_IP);
    }
}
