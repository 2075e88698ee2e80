/*
 * Joins, looks up, enables and removes saved Wi-Fi networks through the platform WifiManager, and
 * reports the device IP address. The static fields networkId and connectedResult are shared by all
 * callers: connect and findNetworkId store the id they obtain, and removeNetworkBySsid resets it
 * to -1. connect picks how to build the configuration from the security type in a scan result's
 * capabilities string.
 */
package com.briritor.kernel.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class WifiUtils {

    /**
     * -1 means no id is known; addNetwork also returns -1 on failure, and connect stores that
     * value here.
     */
    public static int networkId = -1;

    public static ScanResult connectedResult = null;

    public static boolean connect(ScanResult sr, String password, Context context) {
        if(sr == null) {
            return false;
        }
        // Recorded before any step that can fail, so it keeps this scan result even when the
        // method returns false.
        connectedResult = sr;
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfig = new WifiConfiguration();

        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        String SSID = sr.SSID;
        // Example: capabilities such as [WPA2-PSK-CCMP][ESS] give PSK; a string with no match
        // gives OPEN.
        String Type = getSecurityType(sr.capabilities);

        if(Type.equalsIgnoreCase("OPEN")) {
            // The platform expects an ASCII SSID wrapped in double quotes.
            wifiConfig.SSID = "\"" + SSID + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(wifiConfig);
            if(networkId == -1) {
                return false;
            }

        } else if(Type.equalsIgnoreCase("WEP")) {
            wifiConfig.SSID = "\"" + SSID + "\"";
            wifiConfig.wepKeys[0] = "\"" + password + "\"";
            wifiConfig.wepTxKeyIndex = 0;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            networkId = wifiManager.addNetwork(wifiConfig);
            if(networkId == -1) {
                return false;
            }

        } else {

            // Both PSK and EAP reach this branch and are configured with the password as a WPA or
            // WPA2 pre-shared key using TKIP or CCMP.
            wifiConfig.SSID = "\"" + SSID + "\"";
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            networkId = wifiManager.addNetwork(wifiConfig);
            if(networkId == -1) {
                return false;
            }
        }

        // Passing true asks the platform to disable the other networks while enabling this one;
        // the platform's success flag is returned.
        return wifiManager.enableNetwork(networkId, true);
    }

    /**
     * Enables networkId only if it is among the saved configurations; -1, a null or empty list, or
     * no match each give false.
     */
    public static boolean enableConfiguredNetwork(WifiManager manager, int networkId) {
        if(networkId == -1) {
            return false;
        }

        List<WifiConfiguration> configurationList = manager.getConfiguredNetworks();
        if(configurationList == null || configurationList.size() <= 0) {
            return false;
        }

        for(int i=0; i<configurationList.size(); i++) {
            WifiConfiguration configuration = configurationList.get(i);
            if(configuration.networkId == networkId) {
                boolean res = manager.enableNetwork(networkId, true);
                // Saved after enabling; the value returned is the enable result, not the save
                // result.
                manager.saveConfiguration();
                return res;
            }
        }

        return false;
    }

    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, returns the first non-loopback address on any interface, which may be
        // IPv6 because the order follows the platform's enumeration; gives null if none is found
        // or the lookup throws.
        if(!wifiManager.isWifiEnabled()) {
            String ipv4;
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            ipv4 = inetAddress.getHostAddress();
                            return ipv4;
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return intToIp(wifiInfo.getIpAddress());
    }

    private static String getSecurityType(String capabilities) {
        String[] types = { "WEP", "PSK", "EAP" };
        // Checked from the end, so EAP wins over PSK, and PSK over WEP, when a capabilities string
        // names several.
        for (int i = types.length - 1; i >= 0; i--) {
            if (capabilities.contains(types[i]))
                return types[i];
        }
        return "OPEN";
    }

    private static String intToIp(int i) {
        return ( i & 0xFF)  + "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                ( i >> 24 & 0xFF) ;
    }

    /**
     * Returns the id of the first saved configuration whose SSID matches and stores it in
     * networkId; a null list, a null scan result or no match gives -1 and leaves networkId
     * untouched.
     */
    public static int findNetworkId(ScanResult scanResult, Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wm.getConfiguredNetworks();
        if(configurations != null && scanResult != null) {
            for(int i=0; i<configurations.size(); i++) {
                WifiConfiguration configuration = configurations.get(i);
                if(ssidEquals(configuration.SSID, scanResult.SSID)) {
                    networkId = configuration.networkId;
                    return networkId;
                }
            }
        }

        return -1;
    }

    public static boolean ssidEquals(String ssid1, String ssid2) {
        if(ssid1 != null && ssid2 != null) {
            // A leading quote strips the first and last characters, so a quoted Home matches Home
            // or home, since case is ignored; a null on either side gives false.
            String source = ssid1.startsWith("\"") ? ssid1.substring(1, ssid1.length() - 1) : ssid1;
            String destination = ssid2.startsWith("\"") ? ssid2.substring(1, ssid2.length() - 1) : ssid2;
            return source.equalsIgnoreCase(destination);
        }

        return false;
    }

    public static void removeNetworkBySsid(Context context, String ssid) {
        if(context != null && ssid != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration configuration : configuredNetworks) {
                    // Only the first matching configuration is removed before the list is saved.
                    if (ssidEquals(configuration.SSID, ssid)) {
                        wifiManager.removeNetwork(configuration.networkId);
                        wifiManager.saveConfiguration();
                        break;
                    }
                }

            }

            // Reset whenever context and ssid are non-null, even if nothing matched.
            networkId = -1;
        }
    }
}
