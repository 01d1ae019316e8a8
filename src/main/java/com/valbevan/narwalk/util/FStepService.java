/*
 * Turns accelerometer readings into a running step count and pushes each new count to the
 * registered listeners. The sensor is subscribed in onCreate and released in onDestroy. A client
 * binds, gets this instance through LocalBinder and registers a listener. Every counted step then
 * calls onStep and then onStepDataUpdate, both with the same total.
 */
package com.valbevan.narwalk.util;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts steps from the accelerometer while it runs. AccelerometerWalk starts it and its fragment
 * binds to it and listens.
 */
public class FStepService extends Service implements SensorEventListener {

    /**
     * A step is one rise of the acceleration's magnitude (m/s², gravity included) above STEP_HIGH
     * after it fell back below STEP_LOW, at least MIN_STEP_NANOS after the step before.
     */
    static final float STEP_HIGH = 12f;
    static final float STEP_LOW = 10.5f;
    static final long MIN_STEP_NANOS = 250000000L;

    public interface StepCountListener {
        void onStepDataUpdate(int stepCount);

        void onStep(int count);
    }

    public class LocalBinder extends Binder {
        public FStepService getService() {
            return FStepService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<StepCountListener> listeners = new ArrayList<>();
    private SensorManager sensorManager;
    private int stepCount;
    /**
     * Starts as true, so the very first peak can count without an earlier dip.
     */
    private boolean fellBelow = true;
    /**
     * Starting at minus the gap lets a first peak stamped 0 pass the gap check, because 0 −
     * (−250000000) equals MIN_STEP_NANOS.
     */
    private long lastStepNanos = -MIN_STEP_NANOS;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(StepCountListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(StepCountListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // A phone at rest reads about 9.8 from gravity alone, which is below STEP_LOW, so standing
        // still arms the next step.
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude < STEP_LOW) {
            fellBelow = true;
        } else if (magnitude > STEP_HIGH && fellBelow) {
            fellBelow = false;
            // A peak that comes too soon still clears fellBelow and leaves lastStepNanos
            // unchanged. Example: peaks at 1.3 s, 1.4 s and 2.0 s, with dips between them, count
            // at 1.3 s and 2.0 s only.
            if (event.timestamp - lastStepNanos >= MIN_STEP_NANOS) {
                lastStepNanos = event.timestamp;
                stepCount++;
                for (StepCountListener listener : listeners) {
                    listener.onStep(stepCount);
                    listener.onStepDataUpdate(stepCount);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
