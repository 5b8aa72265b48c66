/*
 * Plain field holder, filled by InfonNetworkApi.getEthernetConfig and read back by updateDevInfo.
 */
package com.hikvision.dmb;

/**
 * Stand-in for the SDK's Ethernet settings. dhcp is 0 for automatic, 1 for manual.
 */
public class EthernetConfig {
    public int dhcp;
    public String ipAddress;
    public String subnetMask;
    public String routeAddress;
    public String dns1Address;
    public String dns2Address;

    public void setDhcp(int dhcp) {
        this.dhcp = dhcp;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public void setRouteAddress(String routeAddress) {
        this.routeAddress = routeAddress;
    }

    public void setDns1Address(String dns1Address) {
        this.dns1Address = dns1Address;
    }

    public void setDns2Address(String dns2Address) {
        this.dns2Address = dns2Address;
    }
}
