package com.torbelio.wifi.ws.util;

import com.solvifen.alaya.fileutil.FileUtils;
import com.torbelio.library.media2.NetworkUtils;
import com.torbelio.record.RecordApp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * What the Wi-Fi transfer server needs of the phone: a network, mounted external storage, and the
 * address a browser on the same network reaches it at.
 */
public class CommonUtil {

    private static CommonUtil instance;

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized CommonUtil getSingleton() {
        if (instance == null) {
            instance = new CommonUtil();
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(RecordApp.getContext());
    }

    public boolean isExternalStorageMounted() {
        return FileUtils.isSdCardMounted();
    }

    /**
     * The first private-network IPv4 address of an interface that is up, or null when there is
     * none (no Wi-Fi or LAN).
     */
    public String getLocalIpAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback and down interfaces cannot be reached from another device.
                if (!face.isUp() || face.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // Site-local covers 10/8, 172.16/12 and 192.168/16. The first match, in
                    // interface order, wins.
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failed interface query is treated as having no address.
            return null;
        }
        return null;
    }
}
