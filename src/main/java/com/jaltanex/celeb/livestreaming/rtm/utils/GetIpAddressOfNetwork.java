/*
 * Tries the Wi-Fi service first, then enumerates network interfaces, and turns whichever address
 * it finds into dotted-decimal text; the Context is the only state.
 */
package com.jaltanex.celeb.livestreaming.rtm.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

/**
 * The device's own IPv4 address on its current network: the Wi-Fi address when connected to
 * Wi-Fi, else the first non-loopback interface address; empty when there is none.
 */
public class GetIpAddressOfNetwork {

    private final Context context;

    public GetIpAddressOfNetwork(Context context) {
        this.context = context;
    }

    public String getIpAddress() {
        // A null Context skips Wi-Fi and goes straight to the interface scan.
        WifiManager wifi = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 0 stands for no Wi-Fi address, whether the service, the connection info or the address
        // is missing.
        int wifiIp = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (wifiIp != 0) {
            // The int holds the first octet in its lowest byte, so 0x0100A8C0 gives 192.168.0.1.
            // Masking each shift with 0xff also drops sign extension when the last octet is 128 or
            // more.
            return String.format(Locale.ROOT, "%d.%d.%d.%d",
                    wifiIp & 0xff, wifiIp >> 8 & 0xff, wifiIp >> 16 & 0xff, wifiIp >> 24 & 0xff);
        }
        try {
            Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
            while (networks != null && networks.hasMoreElements()) {
                for (InetAddress address : Collections.list(networks.nextElement().getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped; the first match across interfaces,
                    // in enumeration order, is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure listing interfaces gives the same empty string as finding no address.
            return "";
        }
        return "";
    }
}
