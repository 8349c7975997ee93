package com.soltatec.utils;

import com.soltatec.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class SysUtils {

    /**
     * The first address of this device that is not a loopback one, IPv4 or IPv6; "" when there is
     * none.
     */
    public static String ip(boolean ipv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr.isLoopbackAddress() || (addr instanceof Inet4Address) != ipv4) continue;
                    final String host = addr.getHostAddress();
                    final int zone = host.indexOf('%');
                    return zone < 0 ? host : host.substring(0, zone);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The hardware address of the first interface that has one, as "AA:BB:CC:DD:EE:FF"; null when
     * none does.
     */
    public static String getAnyMacAddr() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                final StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Android apps run on a Chromebook through ARC, which the package manager reports.
     */
    public static boolean isChromeOS() {
        return App.getAppContext().getPackageManager().hasSystemFeature("org.chromium.arc")
                || App.getAppContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }
}
