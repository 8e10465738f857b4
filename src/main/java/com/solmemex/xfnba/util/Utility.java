/*
 * Stateless device and display helpers: a timestamp shifted by whole months, a label for a numeric
 * pay type, the device's IPv4 address and a connectivity check. The network methods query system
 * services afresh on each call.
 */
package com.solmemex.xfnba.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class Utility {

    public static String getLastDate(int months) {
        // Negative months move back in time, and a day of the month past the end of the target
        // month is clamped to that month's last day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime());
    }

    public static String getPayType(int payType) {
        // Only 401 (the Alipay name) and 403 (the WeChat name) have labels; any other code gives
        // an empty string.
        if (payType == 401) {
            return "支付宝";
        } else if (payType == 403) {
            return "微信";
        }
        return "";
    }

    public static String getIPAddress(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The Wi-Fi address arrives as an int with the first octet in the lowest byte, so
            // 0x04030201 prints as 1.2.3.4. A value of 0 means no address yet, and the code falls
            // through to the interface scan.
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, which
            // covers mobile data or a Wi-Fi lookup that gave nothing. A SocketException is logged,
            // and the method then returns an empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            TagUtil.TagError(e.toString());
        }
        return "";
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
