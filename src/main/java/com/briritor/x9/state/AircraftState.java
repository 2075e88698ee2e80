/*
 * Holds the aircraft's mode, sub-mode and state in one process-wide instance, which message
 * parsers update and screens query. Mode checks compare against constants in ConnectionConstants.
 * The take-off check either reads state and sub-mode directly or asks FlightErrorMonitor for
 * current errors, depending on RunMode.
 */
package com.briritor.x9.state;

import android.content.Context;

import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.errors.ErrorEntity;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.message.ConnectionConstants;

import java.util.List;

/**
 * 飞机状态综合描述
 */
 
public class AircraftState {

    public static AircraftState instance;
    private int mode;
    private int subMode;
    private int state;

    /**
     * Creates the instance lazily on the first call; later calls return that same object.
     */
    public static AircraftState getInstance() {
        if (instance == null) {
            synchronized (AircraftState.class) {
                instance = new AircraftState();
            }
        }

        return instance;
    }

    public int getMode() {
        return mode;
    }

    public int getSubMode() {
        return subMode;
    }



    public  boolean isSpecialMode(){
       return  mode==ConnectionConstants.firstSpecialMode||mode==ConnectionConstants.secondSpecialMode;
    }

    /**
     * 用于判断飞机可否启动起桨
     */
    public boolean isAllReady(Context context){

        boolean  allReady=true;
         // At level 1056 or above, outside factory mode, readiness means state 1 with sub-mode 0,
         // and the error list is not consulted.
         if(RunMode.getLevel()>=1056 && !RunMode.isFactory()){
           return state==1&&subMode==0;
         }
        // Otherwise, every non-null error must allow flight, and an empty or null list means
        // ready. The flag passed to getErrors tells whether mode equals firstBasicMode.
        List<ErrorEntity> list=FlightErrorMonitor.getInstance(context).getErrors(context,mode==ConnectionConstants.firstBasicMode);
        if(list==null|| list.size()==0){
            return  allReady;
        }
        for(ErrorEntity entity:list){
            if(entity!=null){
                allReady&=entity.isAllowFly();
            }
        }
        return  allReady;
    }

    public boolean isNotBasicMode() {
        return mode!=ConnectionConstants.firstBasicMode && mode!=ConnectionConstants.secondBasicMode && mode!=ConnectionConstants.thirdBasicMode;
    }

    /** Whether the link to the drone is up (its handshake has finished); the context is not used. */
    public boolean isConnected(Context context) {
        return HandshakeContext.isHandshakeFinished();
    }

    /** Whether the drone hovers, ready for the next command after a take-off. */
    public boolean isReady() {
        return mode == ConnectionConstants.MODE_HOVER;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    public void setState(int state) {
        this.state = state;
    }

}
