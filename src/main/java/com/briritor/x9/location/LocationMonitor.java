/*
 * Watches the phone's position with the AMap location client and sets AircraftState's sub-mode
 * from the distance to one fixed reference point. start() asks for a high-accuracy fix every 2000
 * ms. Each fix sets sub-mode 1 within 6000 m of the point and 0 beyond it, and a null fix also
 * gives 0. stop() must come after start(), because it uses the client that start() creates.
 */
package com.briritor.x9.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.briritor.x9.state.AircraftState;

/**
 *  基于高德地图的位置监控
 */
public class LocationMonitor implements AMapLocationListener {

    private Context context;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption clientOption = null;

    /**
     * Fixed reference point, latitude then longitude, measured against on every fix.
     */
    private LatLng center = new LatLng(39.90124274066,116.391499042511);

    /**
     * Holds the distance in metres from the latest fix; it is only written here.
     */
    private float lastDistance ;

    public LocationMonitor(Context context){
        this.context = context;
    }

    public void start(){

        // Each call makes a new client, so calling start() twice without stop() leaves the first
        // client running.
        locationClient = new AMapLocationClient(context);
        clientOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        clientOption.setInterval(2000);

        // Continuous updates: both one-shot modes are off, so fixes keep arriving until stop().
        clientOption.setOnceLocation(false);
        clientOption.setOnceLocationLatest(false);

        //设置定位参数
        locationClient.setLocationOption(clientOption);
        // 启动定位
        locationClient.startLocation();
    }
    public void stop(){
        // The listener is detached and the client stopped and destroyed; stop() must follow a
        // start(), or locationClient is still null and this throws.
        locationClient.unRegisterLocationListener(this);
        locationClient.stopLocation();
        locationClient.onDestroy();
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {

            Double geoLat = amapLocation.getLatitude();
            Double geoLng = amapLocation.getLongitude();


            // 与参考点的距离超过6000米时切换为0，否则为1
            lastDistance = AMapUtils.calculateLineDistance(new LatLng(geoLat,geoLng),center);
            // The limit is strict: 6000.5 m sets 0, while exactly 6000 m sets 1.
            if(lastDistance > 6000){
                AircraftState.getInstance().setSubMode(0);

            }else{
                AircraftState.getInstance().setSubMode(1);
            }

        }else{
            AircraftState.getInstance().setSubMode(0);
        }
    }
}
