package com.briritor.gh2.presenter.camera;

import static org.junit.Assert.assertEquals;

import com.briritor.gh2.presenter.AttitudeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The angle a tracked panorama covers: pitch steps of 3 degrees or less count as none, a step the other way round wraps. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaAngleTest {

    private static AttitudeData point(int rawPitch, int rawYaw, int type) {
        AttitudeData point = new AttitudeData();
        point.setRawPitch(rawPitch);
        point.setRawYaw(rawYaw);
        point.setType((byte) type);
        return point;
    }

    @Test
    public void smallPitchStepsCountAsNoneAndReverseStepsWrapAround() {
        PanoramaPresenter presenter = new PanoramaPresenter(null, RuntimeEnvironment.getApplication());
        List<Double> reported = new ArrayList<>();
        presenter.setProgressListener((covered, share) -> {
            reported.add(covered);
            reported.add(share);
        });
        // Pitch 5.6, 8.4 and 39.4 degrees; yaw 0, 28.1 and 28.1 degrees; the last step turns the
        // other way (type 2).
        presenter.getItems().add(point(1024, 0, 0));
        presenter.getItems().add(point(1536, 5120, 0));
        presenter.getItems().add(point(7168, 5120, 2));
        presenter.onConnectionChanged(true);
        // 28.125 of yaw for the first step, 360 - 31 of pitch for the second.
        assertEquals(357.125 / 0.8, reported.get(0), 0.001);
        assertEquals(357.125 / 720, reported.get(1), 0.001);
    }
}
