/*
 * Feeds StepDetector 5 s of synthetic accelerometer samples at 50 Hz and checks its static step
 * counter.
 */
package com.galnelin.wrist.activity.run.stepcounter;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {

    @Test
    public void aWalkOfTwoStepsASecondCountsEachStepOnce() {
        // The counter is static and shared, so it is zeroed before counting.
        StepDetector.CURRENT_SETP = 0;
        StepDetector detector = new StepDetector(RuntimeEnvironment.getApplication());
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // 5 s at 50 Hz: the magnitude swings 8..13 m/s² twice a second, with a jitter around the
        // peak that must not count as another step.
        for (int i = 0; i < 250; i++) {
            double phase = (i % 25) / 25.0;
            // At sample 7 of each cycle, z drops from about 13.0 to 12.45 and then rises to 12.76
            // at sample 8, a second small peak right after the real one.
            float z = (float) (10.5 + 2.5 * Math.sin(2 * Math.PI * phase)) + (i % 25 == 7 ? -0.5f : 0f);
            detector.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setTimestamp(i * 20_000_000L)
                    .setValues(new float[]{0f, 0f, z})
                    .build());
        }
        // 250 samples at 25 per cycle make 10 cycles, one step each.
        assertEquals(10, StepDetector.CURRENT_SETP);
    }
}
