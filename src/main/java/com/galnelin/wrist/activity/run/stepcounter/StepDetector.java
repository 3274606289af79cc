package com.galnelin.wrist.activity.run.stepcounter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts steps from accelerometer samples: a step is a rise of the acceleration's magnitude above
 * HIGH after it fell below LOW, at least MIN_INTERVAL_NS after the last step.
 */
public class StepDetector implements SensorEventListener {

    /** The steps counted since it was last set to 0. */
    public static int CURRENT_SETP = 0;

    static final float HIGH = 11.5f;
    static final float LOW = 9.0f;
    static final long MIN_INTERVAL_NS = 250_000_000L;

    private boolean armed = true;
    private long lastStepNs = Long.MIN_VALUE / 2;

    public StepDetector(Context context) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (magnitude < LOW) {
            armed = true;
        } else if (magnitude > HIGH && armed) {
            armed = false;
            if (event.timestamp - lastStepNs >= MIN_INTERVAL_NS) {
                lastStepNs = event.timestamp;
                CURRENT_SETP++;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
