/*
 * Uses orientation and accelerometer events first for a levelling step, then for tilt control. In
 * CALIBRATION each reading updates a CalibrationView. Holding within 3 degrees on both axes runs a
 * 3-second 0–100 animation; reaching 100 marks the presenter calibrated and moves it to
 * CONTROL_CONFIRM, while tilting away resets progress. In CONTROL, angles clamped to ±45 degrees
 * become 0–1024 axis codes sent to DronePresenter, centred unless mode is 1. bindView must run
 * before startListening, because events and the animator use the views and values it sets.
 */
package com.briritor.x9.presenter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.model.ControlMode;
import com.briritor.x9.state.ControlState;
import com.briritor.x9.ui.CalibrationView;

public class GravityCalibrationPresenter extends BasePresenter implements SensorEventListener {
    /**
     * Inclusive ±3 degrees on both axes: (3,-2) is level, (4,0) is not.
     */
    public boolean isLevel(int x,int y){
        return Math.abs(x)<=3 &&Math.abs(y)<=3;
    }


    /**
     * Selects the branch taken in dispatchControl.
     */
    private ControlState state = ControlState.IDLE;
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private Sensor accelerometerSensor;
    private DronePresenter sender;
    private float ratio;
    private float scale;
    private int maxAngle;
    private int mode;
    private float[] accelValues;
    private CalibrationView calibrationView;
    private ValueAnimator animator;
    private TextView statusText;
    private boolean calibrated;
    private final Context context;

    public ControlState getState() {
        return state;
    }

    public interface  CalibrationCallback{
         void onComplete();
    }

    public GravityCalibrationPresenter(Context context, CalibrationCallback callback) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        setupAnimator();
        this.context = context;
    }
    /**
     * Cancels any running animation and clears progress, the calibrated flag and the tip text.
     */
    public void resetCalibration(){
        if(animator!=null){
            animator.cancel();
        }
        calibrationView.setCurrentProgress(0);
        calibrationView.setAlreadyCali(false);
        calibrated=false;
        statusText.setText(context.getString(R.string.drone_gravity_tip));
    }
    public void setupAnimator(){
         animator=ValueAnimator.ofInt(0,100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value=(int)animation.getAnimatedValue();
                // 100 arrives only at the end of the 3-second run, so that is when calibration is
                // confirmed.
                if(value==100){
                    calibrated=true;
                    state = ControlState.CONTROL_CONFIRM;
                    statusText.setText(context.getString(R.string.drone_gravity_tip2));
                }else{
                    statusText.setText(context.getString(R.string.drone_gravitying));
                }
                calibrationView.setAlreadyCali(true);
                calibrationView.setCurrentProgress(value);

            }
        });
        animator.setDuration(3000);
    }

    public boolean isCalibrated(){
        return calibrated;
    }
    private boolean feedbackEnabled;

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type=event.sensor.getType();
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                accelValues = event.values;
                break;
            case Sensor.TYPE_ORIENTATION:
                // x is the negated values[1] and y is values[2], both truncated to whole degrees.
                // ratio converts them into view distances.
                int x=-(int)event.values[1],y=(int)event.values[2];
                dispatchControl(x*ratio,y*ratio,x,y);
                break;
        }
    }



    public void dispatchControl(float x,float y,int axisX,int axisY){
        switch (state){
            case CALIBRATION:
                if(feedbackEnabled){
                    calibrationView.updateReading(x,y,axisX,axisY);
                    if(isLevel(axisX,axisY)){
                      startAnimation();
                    }else{
                        resetCalibration();
                    }
                }
                break;
            // No output is sent here. Leaving level drops back to CALIBRATION.
            case CONTROL_CONFIRM:
                if(!isLevel(axisX,axisY)){
                    state = ControlState.CALIBRATION;
                }
                break;
            case CONTROL:
                if(feedbackEnabled){
                    calibrationView.updateReading(x,y,axisX,axisY);
                }
                // Clamps both axes to ±maxAngle degrees.
                if(Math.abs(axisX)>maxAngle){
                    axisX= x >0?maxAngle:-maxAngle;
                }
                if(Math.abs(axisY)>maxAngle){
                    axisY= axisY >0?maxAngle:-maxAngle;
                }
                // No control output is sent until the first accelerometer reading arrives.
                if(accelValues==null){
                    return;
                }

                // When the z acceleration is negative or NaN, axisX is replaced by y acceleration
                // clamped to ±4.5, truncated to int, then multiplied by 10. For example, 3.7 gives
                // 30 and 6 gives 40.
                if (!(accelValues[2] >= 0)) {
                    float accelAbs = accelValues[1];
                    axisX = (int) (Math.abs(accelAbs) > 4.5 ? (accelAbs > 0 ? 4.5f : -4.5f) : accelAbs) * 10;
                }
                     // Same mapping as the 45-degree range: 512 plus degrees times 512/45.
                     short xVal=(short)(512+axisX*scale);
                     short yVal=(short)(512+axisY*scale);
                     if(mode!=1){
                         xVal = 512;
                         yVal = 512;
                     }
                      sender.setAxis2(xVal,yVal);
                break;
        }
    }







    public void startListening(){
        statusText.setText(context.getString(R.string.drone_gravity_tip));
        sensorManager.registerListener(this,orientationSensor,SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this,accelerometerSensor,SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * stopListening runs before state becomes IDLE, because it skips unregistering when the state
     * is already IDLE.
     */
    public void exitControl() {
        stopListening();
        state = ControlState.IDLE;
        sender.setControlMode(ControlMode.ENTITY);
        feedbackEnabled=false;
        calibrated=false;
        resetCalibration();
    }

    public void startCalibration(boolean enable) {
        state = ControlState.CALIBRATION;
        feedbackEnabled = enable;
        startListening();
    }

    public void startControl(){
        state =  ControlState.CONTROL;
    }

    public void  setMode(int mode){
        this.mode=mode;
    }

    public void setSender(DronePresenter sender) {
        this.sender = sender;
    }

    public void  startAnimation(){
        // Ignores repeat calls while running, so each level reading does not restart progress.
        if(animator!=null&&animator.isRunning()){
            return;
        }
       animator.start(); 
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void stopListening() {
        if (state != ControlState.IDLE) {
            // Unregisters this listener from every sensor at once.
            sensorManager.unregisterListener(this);
        }

    }
    public void bindView(CalibrationView calibrationView,TextView statusText){
        this.calibrationView = calibrationView;
        this.statusText=statusText;
        // Converts degrees to view units over a 90-degree span.
        this.ratio=((calibrationView.getCenterIndex()-calibrationView.getMaxDistance()))/90.0f;
        maxAngle=45;
        scale=512.0f/maxAngle;
    }
}
