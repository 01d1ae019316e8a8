/*
 * Test helpers that stand in for the device around a screen. login writes the preferences a screen
 * reads, and online sets the state of the networks. open and pass drive the main looper and the
 * clock in steps. kept plants a cached server answer, and await waits for work done off the main
 * thread.
 */
package com.valbevan.narwalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts around the screens: the stored login, the passing time, and the wait for the
 * game server's answer.
 */
public final class Host {

    /** The stored login: the token of a user of stubs/GameServer.java, and the language. */
    public static void login(String token, String language) {
        // The device is marked online first, so a screen opened after login sees a network.
        online(true);
        // commit writes at once, before any screen opens. A null language removes that key, since
        // putString with null acts as a remove.
        RuntimeEnvironment.getApplication().getSharedPreferences("mydata", 0).edit()
                .putString("token", token).putString("language", language).commit();
    }

    /** The phone's Wi-Fi and mobile networks, named as a device names them (Robolectric's have no name). */
    public static void online(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            // Every network the manager lists gets the same state, so passing false leaves the
            // device with no connection at all.
            shadowOf(info).setConnectionStatus(connected);
        }
    }

    /** Creates and resumes a screen without idling the main looper, which a stopwatch keeps busy. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().postResume();
        // Runs the tasks posted during the lifecycle calls, without moving the clock.
        pass(0);
        return controller;
    }

    /** Moves the clock on and runs what is then due; the stopwatch reposts itself, so a bounded run. */
    public static void pass(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        // One call runs at most 100 tasks; anything beyond that waits for the next call.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** An answer that Volley keeps under "method:url" (a Request.Method): the screen gets it in place of the server's. */
    public static void kept(int method, String url, String json) {
        DiskBasedCache cache = new DiskBasedCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley"));
        cache.initialize();
        Cache.Entry entry = new Cache.Entry();
        entry.data = json.getBytes(StandardCharsets.UTF_8);
        // With both lifetimes set to Long.MAX_VALUE, the entry is never expired or due for
        // refresh, so Volley answers from it.
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.responseHeaders = Collections.emptyMap();
        cache.put(method + ":" + url, entry);
    }

    /** Runs the main looper, in real time, until done (the server's answer has come in). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in 20 s", System.currentTimeMillis() < deadline);
            // Each round moves the looper clock on by 10 ms, so timers on the screen keep running
            // while the test waits. The real sleep gives background threads time to post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
