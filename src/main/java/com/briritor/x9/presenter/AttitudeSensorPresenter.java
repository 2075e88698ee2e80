/*
 * Turns phone tilt into two joystick axis codes for a DronePresenter. Every accelerometer or
 * magnetometer event rebuilds a rotation matrix from the latest readings of both sensors. In mode
 * 1 that matrix is compared with a reference captured by setMode(1), and the resulting roll and
 * pitch are clamped to ±45 degrees and mapped onto 0–1024 around 512. Any other mode sends the
 * centred pair 512,512. setSender must be called before start, because each event ends with
 * sender.setAxis2.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.briritor.x9.state.ControlState;

public class AttitudeSensorPresenter implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor accelerometerSensor;
    private final Sensor magneticSensor;
    private ControlState state = ControlState.IDLE;

    float[] rotationMatrix = new float[9];
    float[] referenceMatrix = new float[9];
    float[] orientationAngles = new float[3];
    float[] accelValues = new float[3];
    float[] magneticValues = new float[3];
    private DronePresenter sender;
    private final int maxAngle;
    private final float  scale;
    private int mode;


    public AttitudeSensorPresenter(Context context){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        maxAngle = 45;
        // Maps maxAngle degrees onto 512 counts, about 11.38 per degree, so ±45 degrees reaches 0
        // or 1024.
        scale= (float) 512/45;
    }


    /**
     * Takes two row-major 3x3 arrays as produced by getRotationMatrix and multiplies the transpose
     * of R0 by r. The product is the rotation relative to the reference, from which roll, pitch
     * and yaw are written to angles[0..2] in radians.
     */
    void computeOrientation(float[] R0, float[] r, float[] angles) {
    int i, j, k;
    float[][] R0_matrix = new float[3][3];
    float[][] R_matrix = new float[3][3];
    float[][] Result = new float[3][3];
    for (i = 0; i < 3; i++) {
        for (j = 0; j < 3; j++) {
            // R0 is transposed while it is copied ([j][i]), and r is copied as it is.
            R0_matrix[j][i]  =  R0[i*3+j];
            R_matrix[i][j]   =  r[i*3+j];
        }
    }
    for (i = 0; i < 3; i++) {
        for (j = 0; j < 3; j++) {
            Result[i][j] = 0;
            for (k = 0; k < 3; k++)
                Result[i][j] += R0_matrix[i][k]*R_matrix[k][j];
        }
    }
    float sin_roll, cos_roll, sin_pitch, cos_pitch, sin_yaw, cos_yaw;
    sin_pitch = -Result[2][0];
    // The root is never negative, so pitch from atan stays within ±π/2.
    cos_pitch = (float)Math.sqrt(1 - sin_pitch*sin_pitch);
    sin_roll = Result[2][1];
    cos_roll = Result[2][2] ;
    angles[0] = safeAtan2(sin_roll, cos_roll);
    // At exactly vertical the division would be by zero, so pitch is set straight to ±π/2 by the
    // sign of sin_pitch.
    if (Math.abs(cos_pitch) == 0)
    {
        if (sin_pitch > 0)
            angles[1] =  1.570795f;
        else
            angles[1] = -1.570795f;
    }
    else
        angles[1] = (float)Math.atan(sin_pitch / cos_pitch);
    sin_yaw = Result[1][0] ;
    cos_yaw = Result[0][0] ;
    angles[2] = safeAtan2(sin_yaw, cos_yaw);
}

    /**
     * Quadrant-aware arctangent built on atan(y/x). With x<0 the result is shifted by ±π: y=1,
     * x=-1 gives -0.785+3.14159≈2.356. With x==0 it returns ±π/2, and y=0 counts as negative
     * there, giving -π/2.
     */
    float safeAtan2(float y, float x)
{
    float angle;
    if (x > 0)
        angle = 1*(float)Math.atan((float)y/x);
    else if (x < 0)
    {
        if (y > 0)
            angle = (1*3.14159f) + (1*(float)Math.atan((float)y/x));
        else
            angle = (-1*3.14159f) + (1*(float)Math.atan((float)y/x));
    }
    else if (y > 0)
        angle = 1.570795f;
    else
        angle = -1.570795f;
    return angle;
}

    public  boolean isIdle(){
       return state == ControlState.IDLE;
    }

    public void setMode(int mode){
        this.mode=mode;
        // Snapshots the latest rotation matrix as the zero reference, so the current holding
        // position reads as level. The clone keeps it from following later updates.
        if(mode==1){
            referenceMatrix=rotationMatrix.clone();
        }
    }


    public void setSender(final DronePresenter sender) {
        this.sender = sender;
    }
    public void start() {
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        state =  ControlState.CONTROL;
    }

    public void stop() {
        // Stops listening only after start, so a repeated stop does nothing.
        if (state != ControlState.IDLE) {

            sensorManager.unregisterListener(this,accelerometerSensor);
            sensorManager.unregisterListener(this,magneticSensor);
            state = ControlState.IDLE;
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            magneticValues=event.values;


        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            accelValues = event.values;

       SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues);
        // Centred codes, which are sent unchanged when mode is not 1.
        short xCode=512,yCode=512;
        if(mode==1){
            computeOrientation(referenceMatrix, rotationMatrix, orientationAngles);
            int rollAngle= (int) Math.toDegrees(orientationAngles[0]);
            // Pitch sign is flipped before mapping.
            int pitchAngle= (int) -Math.toDegrees(orientationAngles[1]);
            int yawAngle= (int) Math.toDegrees(orientationAngles[2]);
            // Clamps roll to ±45 degrees, so codes stay within 0..1024.
            if(Math.abs(rollAngle)>= maxAngle){
                rollAngle=rollAngle>0? maxAngle : -maxAngle;
            }
            if(Math.abs(pitchAngle)>= maxAngle){
                pitchAngle=pitchAngle>0? maxAngle :
                        pitchAngle<0? -maxAngle: pitchAngle;
            }
             // Example: roll 20 gives 512+20*11.38≈739.6, which the short cast truncates to 739.
             xCode=(short)(512+rollAngle*scale);
             yCode=(short)(512+pitchAngle*scale);
            Log.i("istep","  "+(int)xCode+"  "+(int)yCode+" "+rollAngle+" "+pitchAngle);
        }
        sender.setAxis2(xCode, yCode);
      }




    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
