package com.syronix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.Gson;
import com.syronix.common.ConstantData;
import com.syronix.service.Agency;
import com.syronix.stubserver.ShuttlePortalStubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the app under Robolectric against the servers' stand-in, which it starts once. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        ShuttlePortalStubServer.startOnce();
    }

    /** True while none of the app's requests is under way. */
    public static boolean requestsEnded() {
        // Counts running and queued tasks of the shared AsyncTask pool; work on other threads is
        // not seen.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
    }

    /** Lets the app's requests still under way end within this test, so that none posts its answer into the next one's start. */
    @After
    public void letRequestsEnd() throws InterruptedException {
        // Waits up to 10 s, then lets the test end without failing.
        long end = System.currentTimeMillis() + 10000;
        while (!requestsEnded() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Lets the main looper and the app's background work run until done holds. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition done) {
        // Waits up to 20 s. Each round runs the main looper's pending messages, so request answers
        // posted there are handled. It then sleeps 40 ms so background threads can move on. An
        // exception from the condition fails at once with the given text.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (done.holds()) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(what, e);
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's timers run as if that much time had passed. */
    public static void idleFor(long millis) {
        // Moves the looper's clock forward, running delayed messages such as timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A client of the stand-in's admin API, as the agency list hands it to the app. */
    public static Agency client(String clientId) throws Exception {
        try (InputStream in = new URL("http://www.admin.shuttle-portal.example/api/Clients/getclient?ClientId=" + clientId).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Agency.class);
        }
    }

    /** The rider has chosen that client before (and subscribed to those topics); LandingActivity starts on its map and settles. */
    public static LandingActivity landingWithAgency(String clientId, String... topics) throws Exception {
        return landingControllerWithAgency(clientId, topics).get();
    }

    public static ActivityController<LandingActivity> landingControllerWithAgency(String clientId, String... topics) throws Exception {
        // Topic files are named after the chosen agency's token, so the agency must be stored
        // before the topics, and both before the activity starts.
        ConstantData.setSelectedAgency(RuntimeEnvironment.getApplication(), client(clientId));
        for (String topic : topics) {
            ConstantData.setScribeTopic(RuntimeEnvironment.getApplication(), topic);
        }
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        // A non-empty site title shows the map config has been fetched and stored.
        waitFor("the map config", () -> !ConstantData.getSiteTitle(controller.get()).isEmpty());
        return controller;
    }

    /** Taps a button of an alert dialog; its listener runs from the main looper. */
    public static void tap(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started with that action, passing over others. */
    public static Intent startedIntent(String action) {
        Intent intent;
        // Each call takes intents off the started queue, so those passed over are gone for later
        // calls. Null when none is left.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    /** The side menu entry of that name, as the rider taps it. */
    public static void tapSideMenu(LandingActivity landing, String name) {
        waitFor("the side menu entry " + name, () -> sideMenuRow(landing, name) != null);
        // The row is a fresh view from the adapter, not the one on screen.
        sideMenuRow(landing, name).findViewById(R.id.layBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.view.View sideMenuRow(LandingActivity landing, String name) {
        android.widget.ListAdapter menu = landing.mDrawerList.getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            // No view is given for reuse, so each call builds a new row.
            android.view.View row = menu.getView(i, null, landing.mDrawerList);
            if (((android.widget.TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity the app started of that class, passing over others (such as permission requests). */
    public static Intent startedActivity(Class<? extends Activity> activityClass) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(activityClass.getName())));
        return intent;
    }
}
