/*
 * Robolectric tests for the full-screen web pages that LandingActivity shows in its framLay
 * container: the app tour, Quick Ride and E-Money. Robolectric loads no real pages, so each test
 * calls the WebView client's callbacks itself through the shadow. It then checks which fragment is
 * attached, which URL was loaded, and the title or action bar. The helper screen treats a fragment
 * that is not added as absent, so assertNull means the web screen has closed. The helper webView
 * waits until the fragment's view exists before looking up the WebView in it.
 */
package com.syronix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.syronix.AppTestCase;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WebScreensTest extends AppTestCase {

    /**
     * Gives null for a fragment that the manager still finds but that is no longer added, so a
     * closed screen reads as null even before the manager forgets it.
     */
    private static Fragment screen(LandingActivity landing) {
        Fragment fragment = landing.getFragmentManager().findFragmentById(R.id.framLay);
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private static WebView webView(LandingActivity landing, int id) {
        // Waits because a click only queues the fragment transaction, and the view exists only
        // once the fragment has been created.
        waitFor("the web screen", () -> screen(landing) != null && screen(landing).getView() != null);
        return screen(landing).getView().findViewById(id);
    }

    /**
     * Runs the fragment's own page-finished handling, as if the WebView had finished loading the
     * URL.
     */
    private static void pageFinished(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    @Test
    public void tourOpensOnceOnTheFirstChoiceAndFromTheSideMenu() throws Exception {
        LandingActivity landing = landingWithAgency("101");
        // Finishing the landing page's final URL is what brings up the tour on this first run; the
        // following asserts show it with the action bar hidden.
        pageFinished(landing.webView, landing.finalUrl);
        idleFor(100);
        assertTrue(screen(landing) instanceof TakeTourFrag);
        assertFalse(landing.getActionBar().isShowing());
        WebView tour = webView(landing, R.id.webViewTakeTour);
        assertEquals("http://tour.shuttle-portal.example/airport/", shadowOf(tour).getLastLoadedUrl());
        // Once any page past the first has finished loading, the skip button is expected to be
        // visible.
        pageFinished(tour, "http://tour.shuttle-portal.example/airport/page2");
        assertEquals(View.VISIBLE, screen(landing).getView().findViewById(R.id.btnSkip).getVisibility());
        screen(landing).getView().findViewById(R.id.btnSkip).performClick();
        idleFor(100);
        assertNull(screen(landing));
        assertTrue(landing.getActionBar().isShowing());

        // Finishing the landing page a second time must not reopen the tour: it opens once.
        pageFinished(landing.webView, landing.finalUrl);
        idleFor(100);
        assertNull(screen(landing));

        tapSideMenu(landing, "Tour the App");
        // A URL carrying isLastPage=1 is what makes the Let's Ride button appear.
        pageFinished(webView(landing, R.id.webViewTakeTour), "http://tour.shuttle-portal.example/airport/end?isLastPage=1");
        View letsRide = screen(landing).getView().findViewById(R.id.btnLetsRide);
        assertEquals(View.VISIBLE, letsRide.getVisibility());
        letsRide.performClick();
        idleFor(100);
        assertNull(screen(landing));
    }

    private static WebView openQuickRide(LandingActivity landing) {
        landing.imgRightMenu.performClick();
        WebView quickRide = webView(landing, R.id.webViewTakeTour);
        assertTrue(screen(landing) instanceof QuickRideFrag);
        return quickRide;
    }

    private static void closeQuickRide(LandingActivity landing) {
        landing.imgLeftMenu.performClick();
        idleFor(100);
        assertNull(screen(landing));
    }

    @Test
    public void quickRideKeepsARunningTripAndForgetsAnEndedOne() throws Exception {
        // Saved through the application context so the flag is in place before the activity is
        // created.
        ConstantData.setopenTutorialScreen(landingContext(), "1");
        ActivityController<LandingActivity> controller = landingControllerWithAgency("101");
        LandingActivity landing = controller.get();
        tapSideMenu(landing, "Quick Ride");
        WebView quickRide = webView(landing, R.id.webViewTakeTour);
        assertEquals("http://quickride.shuttle-portal.example/", shadowOf(quickRide).getLastLoadedUrl());
        String trip = "http://quickride.shuttle-portal.example/trip?tripId=T-100";
        // Passing a trip URL through the client is how the screen learns of the running trip;
        // reopening must load that same URL again.
        shadowOf(quickRide).getWebViewClient().shouldOverrideUrlLoading(quickRide, trip);
        closeQuickRide(landing);

        WebView again = openQuickRide(landing);
        waitFor("the running trip", () -> trip.equals(shadowOf(again).getLastLoadedUrl()));

        // The test expects this second trip to count as ended: on the next opening the saved
        // preferences are emptied and the plain start address loads.
        shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, "http://quickride.shuttle-portal.example/trip?tripId=T-200");
        closeQuickRide(landing);
        openQuickRide(landing);
        waitFor("the ended trip forgotten", () -> landing.getSharedPreferences("savedquickRidePrefname", 0).getAll().isEmpty());
        WebView fresh = webView(landing, R.id.webViewTakeTour);
        assertEquals("http://quickride.shuttle-portal.example/", shadowOf(fresh).getLastLoadedUrl());

        shadowOf(fresh).getWebViewClient().shouldOverrideUrlLoading(fresh, trip);
        closeQuickRide(landing);
        // Reopens Quick Ride with trip T-100 saved and then tears the activity down; the sleep and
        // idle give the work it started time to run before the test ends.
        landing.imgRightMenu.performClick();
        landing.getFragmentManager().executePendingTransactions();
        controller.pause().stop().destroy();
        Thread.sleep(1000);
        idleFor(100);
    }

    @Test
    public void eMoneyOpensTheBusPassAndBackReturnsToTheMap() throws Exception {
        LandingActivity landing = landingWithAgency("102");
        tapSideMenu(landing, "E-Money");
        WebView eMoney = webView(landing, R.id.webViewEMoney);
        // The bus pass address carries the agency's client id, 102 here.
        assertEquals("http://buspass.transit-agency.example/pass?clientId=102", shadowOf(eMoney).getLastLoadedUrl());
        assertEquals("E-Money", landing.app_title.getText().toString());
        landing.imgLeftMenu.performClick();
        idleFor(100);
        assertNull(screen(landing));
        // Going back restores the agency name as the title, replacing "E-Money".
        assertEquals("Downtown Circulator", landing.app_title.getText().toString());
    }

    private static android.content.Context landingContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
