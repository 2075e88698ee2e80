/*
 * Singleton that owns at most one WifiDiscoveryThread. start() creates it only when none exists,
 * and the thread starts itself in its constructor; stop() stops it and clears the field, so a
 * later start() makes a new one.
 */
package com.briritor.x9.core.connection;

import android.content.Context;

public class DroneConnector {
    private static DroneConnector instance = new DroneConnector();
    public static DroneConnector getInstance(){
        if(instance == null){
            instance = new DroneConnector();
        }
        return instance;
    }



    private WifiDiscoveryThread discoveryThread = null;
    public void start(Context context){
        if(discoveryThread == null){
            discoveryThread = new WifiDiscoveryThread(context);
        }
    }
    public void stop(){
        if(discoveryThread!=null){
            discoveryThread.stopThread();
            discoveryThread = null;
        }
    }


}
