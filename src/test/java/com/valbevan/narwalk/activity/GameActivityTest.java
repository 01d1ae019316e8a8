/*
 * Checks that the launcher resolves to GameActivity with the game title, and that each walk button
 * starts its own walk screen with an empty mission name.
 */
package com.valbevan.narwalk.activity;

import android.app.Activity;
import android.content.Intent;

import com.valbevan.narwalk.R;
import com.valbevan.narwalk.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void launcherOpensHomeWhoseButtonsStartTheWalks() throws Exception {
        Activity home = Start.launch();
        assertEquals(GameActivity.class, home.getClass());
        assertEquals(home.getString(R.string.game), ((GameActivity) home).getSupportActionBar().getTitle());

        home.findViewById(R.id.gps_walk).performClick();
        // Reading the started intent also removes it, so after the next click the intent read is
        // that click's own.
        Intent walk = shadowOf(home).getNextStartedActivity();
        assertEquals(Walk.class.getName(), walk.getComponent().getClassName());
        // The walk screens receive an empty string, not a missing extra.
        assertEquals("", walk.getStringExtra("mission_name"));

        home.findViewById(R.id.step_walk).performClick();
        Intent steps = shadowOf(home).getNextStartedActivity();
        assertEquals(AccelerometerWalk.class.getName(), steps.getComponent().getClassName());
        assertEquals("", steps.getStringExtra("mission_name"));
    }
}
