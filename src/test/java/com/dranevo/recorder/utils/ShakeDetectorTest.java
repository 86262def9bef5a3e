package com.dranevo.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Job: shake detection (ShakeDetector) from the accelerometer's events. */
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private static final long MS = 1_000_000L; // sensor timestamps are in ns
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SensorManager sensors;
    private Sensor accelerometer;
    private int shakes;

    @Before
    public void startDetector() {
        // The detector is a process-wide singleton that keeps its first listener (survey F11).
        ReflectionHelpers.setStaticField(ShakeDetector.class, "instance", null);
        sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        assertTrue(ShakeDetector.getInstance().start(ctx, () -> shakes++));
    }

    @After
    public void stopDetector() {
        ShakeDetector.getInstance().stop();
    }

    /** One accelerometer sample every 50 ms from startMs on, of the given force (m/s², along x). */
    private void samples(long startMs, long endMs, float force) {
        for (long t = startMs; t <= endMs; t += 50) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(t * MS).setValues(new float[]{force, 0, 9.8f}).build());
        }
    }

    @Test
    public void aQuarterSecondOfStrongMotionFiresOnce() {
        samples(0, 300, 15f);
        assertEquals(1, shakes);
        samples(350, 550, 15f); // the window starts afresh after each shake
        assertEquals(2, shakes);
    }

    @Test
    public void weakOrTooBriefMotionDoesNotFire() {
        samples(0, 2000, 8f); // |a| = 12.6, under the 13 m/s² threshold
        samples(2050, 2250, 20f); // strong, but for only 0.2 s of the 0.5 s window
        samples(2300, 3000, 0f);
        assertEquals(0, shakes);
    }
}
