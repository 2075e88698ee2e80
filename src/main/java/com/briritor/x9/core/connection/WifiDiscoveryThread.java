/*
 * Polls the network on its own thread and opens a UDP session with the drone whenever the phone is
 * on the drone's Wi-Fi and no session is connected. Each attempt builds a new socket,
 * PacketDispatcher and UdpChannel and hands them to SessionManager. It sleeps 2000 ms while
 * connected on that Wi-Fi and 100 ms in every other case. stopThread() or an interrupt ends the
 * loop.
 */
package com.briritor.x9.core.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.RemoteEndpoint;
import com.briritor.kernel.udp.UdpChannel;
import com.briritor.kernel.wifi.WifiUtils;
import com.briritor.x9.core.DroneAddress;

import java.net.DatagramSocket;

public class WifiDiscoveryThread extends Thread {
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    private RemoteEndpoint target;
    private boolean stopped;
    private boolean busy;

    /**
     * The constructor starts the thread itself, so each new instance begins polling at once;
     * DroneConnector relies on this.
     */
    public WifiDiscoveryThread(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        target = new RemoteEndpoint();
        // The drone's endpoint the UDP channel talks to.
        target.setHost(DroneAddress.host);
        target.setPort(7088);
        this.start();
    }


    private boolean isWifiConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True only when the active network exists and is of Wi-Fi type.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The interrupt cuts a running sleep short, so the loop sees the flag without waiting out the
     * delay.
     */
    public void stopThread() {
        stopped = true;
        this.interrupt();
    }

    public boolean isMiDroneWifi() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // The SSID check is a substring match, so the quotes Android may place around the SSID do
        // not matter.
        return info != null && info.getSSID().contains("MiDrone");
    }

    @Override
    public void run() {
        while (!stopped) {
            boolean isWifi = this.isWifiConnected() && this.isMiDroneWifi();

            // Discovery opens a session only when none is connected and no earlier attempt on this
            // thread is still in progress.
            if (isWifi && !SessionManager.getInstance().isConnected() && !busy) {
                try {
                    busy = true;

                    String localAddress = WifiUtils.getLocalIpAddress(context);

                    DatagramSocket socket = new DatagramSocket();

                    PacketDispatcher packetDispatcher = new PacketDispatcher();
                    UdpChannel transport = new UdpChannel(socket, target, packetDispatcher);
                    transport.start();

                    // Each attempt gives SessionManager a new socket and channel, with the local
                    // IP read from the Wi-Fi interface.
                    SessionManager.getInstance().startSession(transport, localAddress);


                    busy = false;
                    // Loops again without sleeping, so the next pass sees the new session as
                    // connected and waits the longer interval.
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    busy = false;
                    // A failed attempt is retried on the next pass with no delay.
                    continue;
                }
            }
            // For example, connected on the drone's Wi-Fi gives 2000 ms; off that Wi-Fi, or on it
            // with no session, gives 100 ms.
            long sleepTime = isWifi && SessionManager.getInstance().isConnected() ? 2000 : 100;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // An interrupt ends the loop even when it arrives without stopThread.
                stopped = true;
                e.printStackTrace();
            }
        }
    }
}
