package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's AMapLocationClientOption, which no registry here serves:
 * how an AMapLocationClient asks for positions. The interval is the least time between two
 * positions; with onceLocation the first position ends the request. onceLocationLatest (wait for
 * the best of several positions in once mode) is kept but not acted on: the stand-in always takes
 * the first one.
 */
public class AMapLocationClientOption {

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;
    private boolean onceLocation;
    private boolean onceLocationLatest;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    long getInterval() {
        return interval;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    /** Which sources a client listens to: high accuracy, the only mode here, takes GPS and network. */
    public enum AMapLocationMode {
        /**
         * AMap's enum also has Battery_Saving and Device_Sensors; this stub offers only high
         * accuracy.
         */
        Hight_Accuracy
    }
}
