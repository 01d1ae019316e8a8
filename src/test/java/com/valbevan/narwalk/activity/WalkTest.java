/*
 * Drives the GPS walk screen with simulated fixes. Each fixThenTick places the phone and then
 * moves the clock 3 s, so the screen's sampling runs once. walkSteps makes a straight walk of 28 m
 * steps, and rest taps the rest button and waits for the screen it starts. The tests cover
 * distance, timer, points and summary, the dropped jump, the offline case, how the server's answer
 * picks the next screen, and the shutdown on leaving.
 */
package com.valbevan.narwalk.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.android.volley.Request;
import com.valbevan.narwalk.Host;
import com.valbevan.narwalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkTest {

    // About 28 m apart, both coordinates changing, as Walk needs to measure a step.
    static final double LAT = 40.4093, LON = 49.8671, STEP = 0.0002;

    ActivityController<Walk> screen;
    Walk walk;

    void start(String mission) {
        Context app = RuntimeEnvironment.getApplication();
        screen = Host.open(Walk.class, new Intent(app, Walk.class).putExtra("mission_name", mission));
        walk = screen.get();
    }

    /** The phone is at lat, lon when the next 3-second sample is taken. */
    void fixThenTick(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix gets a wall-clock time and an elapsed-realtime stamp, as a real fix carries.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) walk.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.pass(3000);
    }

    /** The first fix only sets the start: its step from 0,0 is dropped as a jump. */
    void walkSteps(int steps) {
        // The loop runs steps + 1 times, so walkSteps(8) places 9 fixes with 8 steps between them.
        for (int i = 0; i <= steps; i++) {
            fixThenTick(LAT + i * STEP, LON + i * STEP);
        }
    }

    String text(int id) {
        return ((TextView) walk.findViewById(id)).getText().toString();
    }

    Intent rest() throws InterruptedException {
        walk.findViewById(R.id.rest_btn).performClick();
        Host.await(() -> shadowOf(walk).peekNextStartedActivity() != null);
        return shadowOf(walk).getNextStartedActivity();
    }

    @Test
    public void walkIsMeasuredPostedAndSummarised() throws Exception {
        Host.login("aysel-token", "az");
        start("Old town");
        assertEquals("Old town", text(R.id.mission_names));
        walkSteps(8);
        // 9 fixes at 3 s each make 27 s.
        assertEquals("00:00:27", text(R.id.textTimer));
        // 8 steps of about 0.028 km make about 0.223 km, which shows as 0.22.
        assertEquals("0.22", text(R.id.distanced_covered));
        assertEquals("2", text(R.id.nd_point));

        Intent result = rest();
        assertEquals(Achievement.class.getName(), result.getComponent().getClassName());
        assertEquals("default", result.getStringExtra("type"));
        assertEquals("0.22", result.getStringExtra("name"));
        // With language az the texts come in that language. description has a line break before
        // the distance, and description2 has none.
        assertEquals(walk.getString(R.string.description).replace("%", "0 saat 0 dəqiqəyə  \n0.22 km"),
                result.getStringExtra("description"));
        assertEquals(walk.getString(R.string.description2).replace("%", "0 saat 0 dəqiqəyə 0.22 km"),
                result.getStringExtra("description2"));
    }

    @Test
    public void jumpIsDroppedAndAShortWalkGoesHome() throws Exception {
        Host.login("aysel-token", null);
        start("");
        assertEquals(walk.getString(R.string.no_active_mission), text(R.id.mission_names));
        walkSteps(1);
        fixThenTick(LAT + 6 * STEP, LON + 6 * STEP);
        fixThenTick(LAT + 7 * STEP, LON + 7 * STEP);
        // Only two steps count, 0.028 km each, for about 0.056 km. The 5-step jump of about 0.14
        // km within 3 s is dropped.
        assertEquals("0.05", text(R.id.distanced_covered));
        // Zero points, and rest then goes home because the walk is too short.
        assertEquals("0", text(R.id.nd_point));

        assertEquals(GameActivity.class.getName(), rest().getComponent().getClassName());
    }

    @Test
    public void noConnectionKeepsTheWalk() {
        Host.login("aysel-token", null);
        start("");
        walkSteps(1);
        Host.online(false);
        walk.findViewById(R.id.rest_btn).performClick();
        assertEquals(walk.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The offline rest only shows a toast; no progress dialog is ever made.
        assertNull(walk.progressDialog);
    }

    Intent walkAndRest(String token, int steps) throws InterruptedException {
        Host.login(token, null);
        start("");
        walkSteps(steps);
        return rest();
    }

    @Test
    public void answerRoutesToBadgeRankOrHome() throws Exception {
        // 40 steps come to about 1.1 km, and this token's answer carries a badge.
        Intent badge = walkAndRest("aysel-token", 40);
        assertEquals("badge", badge.getStringExtra("type"));
        assertEquals("Kilometre", badge.getStringExtra("name"));
        assertEquals("https://api.stepgame.example/img/Kilometre.png", badge.getStringExtra("image"));

        // A different token's answer carries a rank after 8 steps.
        Intent rank = walkAndRest("chen-token", 8);
        assertEquals("rank", rank.getStringExtra("type"));
        assertEquals("Walker", rank.getStringExtra("name"));
        assertEquals("You have walked 10 km.", rank.getStringExtra("description"));

        // A token the server does not know also ends at home.
        assertEquals(GameActivity.class.getName(), walkAndRest("no-such-token", 8).getComponent().getClassName());

        // Kept after the first three walks, so only the last walk gets this cached rank with no
        // fields.
        Host.kept(Request.Method.POST, "https://api.stepgame.example/1.0/walk/send", "{\"rank\": {}}");
        assertEquals(GameActivity.class.getName(), walkAndRest("aysel-token", 8).getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenStopsItsClockAndSampling() {
        start("");
        screen.pause().stop().destroy();
        Host.pass(3000);
        // After destroy, the 3 s pass runs no sample and leaves nothing scheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
