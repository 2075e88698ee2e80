/*
 * Feeds accelerometer readings through Robolectric's sensor manager to a started screen and
 * records the booleans the screen passes to its presenter.
 */
package com.briritor.gh2.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.briritor.gh2.ui.setting.VersionsInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** Tilting the phone: only turns into upright portrait and back to landscape are reported. */
@RunWith(RobolectricTestRunner.class)
public class OrientationBucketsTest {

    @Test
    public void onlyTurnsToPortraitAndBackToLandscapeAreReported() {
        // The sensor is added before the screen is set up, so the events below reach the listener
        // the screen holds.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        BaseGHTwoActivity activity = Robolectric.buildActivity(VersionsInformationActivity.class).setup().get();
        List<Boolean> reported = new ArrayList<>();
        // Each report is appended, true for a turn into portrait and false for a turn back to
        // landscape.
        activity.setPresenter(reported::add);

        // Gravity along one of the phone's axes: 270 and 90 degrees (landscape), 0 (portrait),
        // and halfway between two buckets.
        float[] landscape270 = {9.8f, 0, 0};
        float[] portrait = {0, 9.8f, 0};
        float[] landscape90 = {-9.8f, 0, 0};
        float[] between = {6.9f, 6.9f, 0};
        // The trace runs: landscape, then portrait (true), then in between (nothing), then
        // portrait again (nothing new), then landscape at 90 (false), then landscape at 270
        // (landscape to landscape, nothing), then portrait (true).
        for (float[] gravity : new float[][]{landscape270, portrait, between, portrait, landscape90, landscape270, portrait}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
        }
        assertEquals(List.of(true, false, true), reported);
        // The last reading was portrait, bucket 0.
        assertEquals(0, activity.currentOrientation);
    }
}
