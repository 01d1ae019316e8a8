/*
 * Drives the step walk screen with fake accelerometer readings. Before each test, one FStepService
 * is created on a registered accelerometer and handed to the screen's bind, so the readings that
 * accelerate sends reach the screen through it. Sensor timestamps and the screen's clock move
 * separately: accelerate moves the first, and Host.pass moves the second.
 */
package com.valbevan.narwalk.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.Request;
import com.valbevan.narwalk.Host;
import com.valbevan.narwalk.R;
import com.valbevan.narwalk.util.FStepService;

import org.junit.Before;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerWalkTest {

    Application app = RuntimeEnvironment.getApplication();
    ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    FStepService service;
    /**
     * Timestamp of the readings in nanoseconds. It starts from 0 in each test, because JUnit makes
     * a new instance for every test.
     */
    long nanos;

    /** The system's part: the phone's accelerometer, and the step service it runs and binds. */
    @Before
    public void system() {
        // The sensor is added before the service exists, because the service's onCreate looks up
        // the default accelerometer to listen to.
        sensors.addSensor(accelerometer);
        service = Robolectric.buildService(FStepService.class).create().get();
        // Any bind from the screen now gets this service's binder, so the screen hears the same
        // instance the test feeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FStepService.class), service.onBind(null));
    }

    /** The acceleration's magnitude is m, millis after the previous reading. */
    void accelerate(float m, long millis) {
        nanos += millis * 1000000;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, m}).setTimestamp(nanos).build());
    }

    void steps(int count) {
        for (int i = 0; i < count; i++) {
            // Each step is a peak of 13 and then a dip to 9, 150 ms apart. Peaks therefore fall
            // 300 ms apart, beyond the 250 ms gap, so every one counts.
            accelerate(13f, 150);
            accelerate(9f, 150);
        }
    }

    @Test
    public void stepsShowAsKmAndPointsAndRestPostsThem() throws Exception {
        Host.login("aysel-token", null);
        AccelerometerWalk walk = Host.open(AccelerometerWalk.class,
                new Intent(app, AccelerometerWalk.class).putExtra("mission_name", "Seaside")).get();
        assertEquals("Seaside", ((TextView) walk.findViewById(R.id.mission_names)).getText().toString());
        steps(437);
        // Only this pass moves the screen's clock, so 437 steps' worth of readings still shows 15
        // seconds.
        Host.pass(15000);
        assertEquals("00:00:15", ((TextView) walk.findViewById(R.id.textTimer)).getText().toString());
        assertEquals("0.21", ((TextView) walk.findViewById(R.id.txt_steps_count)).getText().toString());
        assertEquals("2", ((TextView) walk.findViewById(R.id.nd_point)).getText().toString());

        walk.findViewById(R.id.rest_btn).performClick();
        assertEquals(FStepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Host.await(() -> shadowOf(walk).peekNextStartedActivity() != null);
        Intent result = shadowOf(walk).getNextStartedActivity();
        assertEquals(Achievement.class.getName(), result.getComponent().getClassName());
        assertEquals("default", result.getStringExtra("type"));
        assertEquals("0.21", result.getStringExtra("name"));
        // Under a minute reads as 0 hour 0 minutes. The expected text is the resource with its %
        // filled in.
        assertEquals(walk.getString(R.string.description2).replace("%", "0.21 km in 0 hour 0 minutes "),
                result.getStringExtra("description2"));
    }

    @Test
    public void answerLackingTheRankGoesHome() throws Exception {
        Host.login("aysel-token", null);
        // A cached answer whose badge is empty and which has no rank.
        Host.kept(Request.Method.POST, "https://walk-api.example/1.0/walk/send", "{\"badge\": {}}");
        AccelerometerWalk walk = Host.open(AccelerometerWalk.class, new Intent(app, AccelerometerWalk.class)).get();
        walk.findViewById(R.id.rest_btn).performClick();
        Host.await(() -> shadowOf(walk).peekNextStartedActivity() != null);
        assertEquals(GameActivity.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenStopsItsClockAndSampling() {
        Host.open(AccelerometerWalk.class, new Intent(app, AccelerometerWalk.class)).pause().stop().destroy();
        Host.pass(16000);
        // 16 s pass after destroy and nothing is left to run, so neither the clock nor the
        // sampling reposted itself.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void onlyAFullWaveFarEnoughFromTheLastStepIsAStep() {
        final List<String> heard = new ArrayList<>();
        service.registerListener(new FStepService.StepCountListener() {
            public void onStepDataUpdate(int stepCount) {
                heard.add("update " + stepCount);
            }

            public void onStep(int count) {
                heard.add("step " + count);
            }
        });
        accelerate(11.5f, 1000);
        accelerate(9f, 150);
        // 11.5 lies between the two thresholds and changes nothing. The dip to 9 arms the rule,
        // and 13 at 1.3 s is step 1.
        accelerate(13f, 150);
        assertEquals("[step 1, update 1]", heard.toString());

        accelerate(9f, 50);
        accelerate(13f, 50);
        accelerate(11f, 150);
        accelerate(13f, 150);
        // The peak at 1.4 s comes only 100 ms after step 1, so it is dropped but still disarms the
        // rule. 11 is not below 10.5, so the peak at 1.7 s finds nothing armed.
        assertEquals(2, heard.size());

        accelerate(9f, 150);
        accelerate(13f, 150);
        // A true dip, then a peak 700 ms after step 1, makes step 2.
        assertEquals("[step 1, update 1, step 2, update 2]", heard.toString());
    }
}
