/*
 * Finds the app's launcher screen the way the system would and opens it fully, so a test reaches
 * the home screen without naming its class. The test then prints what that screen shows.
 */
package com.valbevan.narwalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (README: mvn -B test -Dtest=Start): Robolectric plays the phone and
 * opens the launch intent that the package manager gives for the app, then prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // If the app declares no launcher activity, this is null and the next line fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once if the launcher component is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity home = launch();
        // The casts assume the launcher is an AppCompatActivity that holds both walk buttons, as
        // GameActivity does.
        System.out.println(home.getClass().getName() + " opened: " + ((AppCompatActivity) home).getSupportActionBar().getTitle()
                + " | " + ((Button) home.findViewById(R.id.gps_walk)).getText()
                + " | " + ((Button) home.findViewById(R.id.step_walk)).getText());
    }
}
