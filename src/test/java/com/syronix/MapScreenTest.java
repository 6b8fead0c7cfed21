/*
 * Drives LandingActivity under Robolectric, mostly with agency "101" already chosen, and checks
 * what the map screen does to the outside world. That covers the URL and script calls loaded into
 * the map WebView, intents started for calls, mail and links, permission requests and their
 * follow-up dialogs, the end-side drawer, back handling, the rating prompt and the WebView file
 * chooser. Each test acts through a view click, a WebView client callback or an activity callback
 * called directly. Results are read back from Robolectric shadows: the last loaded URL, the last
 * permission request, and the latest dialog or toast. The private helpers wrap the shadow lookups
 * that the tests repeat.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.syronix.common.ConstantData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MapScreenTest extends AppTestCase {

    /**
     * Builds the row view for the given position straight from the second drawer list's adapter
     * and clicks its backLay child, so the link's click handler runs whether or not the list has
     * been laid out; position must be below the adapter count, which is 5 here.
     */
    private static void tapLink(LandingActivity landing, int position) {
        landing.mDrawerList2.getAdapter().getView(position, null, landing.mDrawerList2).findViewById(R.id.backLay).performClick();
    }

    /**
     * The shadow keeps the last string handed to loadUrl, which is how the activity both loads
     * pages and runs javascript: calls, so this returns whichever of the two happened most
     * recently.
     */
    private static String lastScript(LandingActivity landing) {
        return shadowOf(landing.webView).getLastLoadedUrl();
    }

    // the host's drawing, which moves the drawer along its slide
    private static void drawFrames(LandingActivity landing) {
        // Sixty steps of 16 ms give about one second of animation time; each step advances the
        // clock and then lets the drawer layout move its slide, and without the computeScroll call
        // isDrawerOpen would not change between the click and the assertion.
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            landing.mDrawerLayout.computeScroll();
        }
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void mapScreenLoadsTheAgencyMapAndItsMenuLinks() throws Exception {
        LandingActivity landing = landingWithAgency("101");
        assertEquals("http://map.shuttle-portal.example/?clientID=101", landing.finalUrl);
        // Right after start-up the last load is the UI version script rather than the page URL, so
        // the script must be sent after the page URL is loaded.
        assertEquals("javascript:SetUIVersion('2')", lastScript(landing));
        assertEquals("Airport Shuttle Live Map", landing.app_title.getText().toString());
        assertEquals("key-airport-8f2", ConstantData.getApiKey(landing));
        assertEquals(5, landing.mDrawerList2.getAdapter().getCount());

        // The five links are tested in adapter order: 0 dials, 1 mails, 2 loads inside the map, 3
        // opens a browser and 4 is an invalid link that only shows a toast.
        tapLink(landing, 0);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(landing).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 4 must match the code the activity uses for the phone permission; the dial
        // intent is checked only after this simulated grant.
        landing.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Uri.parse("tel:8015550100"), startedIntent(Intent.ACTION_VIEW).getData());
        tapLink(landing, 1);
        assertEquals(Uri.parse("mailto:info@airport.shuttle-portal.example"), startedIntent(Intent.ACTION_SENDTO).getData());
        tapLink(landing, 2);
        // This link stays on the map host, so it is loaded in the WebView instead of starting an
        // intent.
        assertEquals("http://map.shuttle-portal.example/airport/service", lastScript(landing));
        tapLink(landing, 3);
        assertEquals(Uri.parse("http://www.slc-airport.example/"), startedIntent(Intent.ACTION_VIEW).getData());
        tapLink(landing, 4);
        assertEquals(landing.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapPageLinksLeavingTheSiteOpenOutside() throws Exception {
        LandingActivity landing = landingWithAgency("101");
        WebView map = landing.webView;
        // An anchor-type hit test makes the following calls look like taps on page links; the URL
        // itself is passed to shouldOverrideUrlLoading separately.
        shadowOf(map).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));
        shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "http://www.slc-airport.example/parking");
        assertEquals(Uri.parse("http://www.slc-airport.example/parking"), startedIntent(Intent.ACTION_VIEW).getData());
        // A link on the map's own host starts nothing and loads nothing, so the last load is still
        // the script from start-up.
        shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "http://map.shuttle-portal.example/?clientID=101&stop=1");
        assertEquals("javascript:SetUIVersion('2')", lastScript(landing));
        // A mailto link becomes ACTION_SEND, with the address moved into the EXTRA_EMAIL array and
        // the subject taken from the query string.
        shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "mailto:lost@airport.shuttle-portal.example?subject=Bag");
        Intent mail = startedIntent(Intent.ACTION_SEND);
        assertEquals("lost@airport.shuttle-portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bag", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void bottomBarDrawerLogosRefreshAndBack() throws Exception {
        LandingActivity landing = landingWithAgency("101");
        // Each row holds one icon id; the script at the same index in expected is the one its
        // click must load.
        int[][] scripts = {{R.id.imgNavigation}, {R.id.imgNavigationRoute}, {R.id.imgFavourite}, {R.id.imgSearch}};
        String[] expected = {"javascript:FindMe()", "javascript:ShowRoutesMenu()", "javascript:showFavorites()", "javascript:SearchStops()"};
        for (int i = 0; i < scripts.length; i++) {
            landing.findViewById(scripts[i][0]).performClick();
            assertEquals(expected[i], lastScript(landing));
        }
        // The same drawer icon toggles the end-side drawer: the first click opens it and the
        // second closes it, each checked after the slide has run.
        landing.findViewById(R.id.imgDrawer).performClick();
        drawFrames(landing);
        assertTrue(landing.mDrawerLayout.isDrawerOpen(Gravity.END));
        landing.findViewById(R.id.imgDrawer).performClick();
        drawFrames(landing);
        assertFalse(landing.mDrawerLayout.isDrawerOpen(Gravity.END));

        landing.findViewById(R.id.imgRideSystem).performClick();
        assertEquals(Uri.parse("http://shuttle-portal.example/"), startedIntent(Intent.ACTION_VIEW).getData());
        landing.findViewById(R.id.imgFacebook).performClick();
        assertEquals(Uri.parse(landing.getString(R.string.facebooklink)), startedIntent(Intent.ACTION_VIEW).getData());
        landing.findViewById(R.id.imgTwitter).performClick();
        assertEquals(Uri.parse("https://twitter.com/shuttleportal"), startedIntent(Intent.ACTION_VIEW).getData());

        // The first back press only shows the toast and keeps the activity; the second press, made
        // while that toast is still current, finishes it.
        landing.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(landing.isFinishing());
        landing.onBackPressed();
        assertTrue(landing.isFinishing());

        // A separate plain launch is used so that the refresh, which finishes the activity and
        // starts a new LandingActivity, is checked apart from the finished one above.
        LandingActivity other = Robolectric.buildActivity(LandingActivity.class).setup().get();
        other.findViewById(R.id.imgRefresh).performClick();
        assertTrue(other.isFinishing());
        assertTrue(startedActivity(LandingActivity.class) != null);
    }

    @Test
    public void leftIconFindsTheRiderAfterThePermissionAndARefusalExplainsIt() throws Exception {
        LandingActivity landing = landingWithAgency("101");
        landing.imgLeftMenu.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(landing).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // Request code 2 must match the activity's location request; a denial shows the
        // "Permission required" dialog, whose positive button opens this package's app-details
        // settings.
        landing.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("package:com.syronix"), startedIntent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getData());

        // With both location permissions granted at app level and a last known network fix set,
        // the next click asks for nothing and passes the fix's latitude and longitude to FindMe as
        // quoted strings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7899);
        here.setLongitude(-111.9791);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        landing.imgLeftMenu.performClick();
        assertEquals("javascript:FindMe('40.7899','-111.9791')", lastScript(landing));
        // No update listener may remain registered after the fix has been used.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationOffOffersTheSettings() {
        // Location and both providers are switched off before the activity is built, because the
        // check runs during start-up.
        shadowOf(locationManager()).setLocationEnabled(false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildActivity(LandingActivity.class).setup();
        // The dialog uses the app's own layout, so its title and buttons are found by id under
        // backLay rather than through the AlertDialog shadow.
        View dialog = latestDialog().findViewById(R.id.backLay);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gps_network_not_enabled), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btnOkay).performClick();
        assertTrue(startedIntent(Settings.ACTION_LOCATION_SOURCE_SETTINGS) != null);
    }

    @Test
    public void noNetworkSaysSoWithTryAgainAndExit() throws Exception {
        // An agency is stored before start so the screen goes past the chooser, and the active
        // network is removed so start-up finds no connection.
        ConstantData.setSelectedAgency(RuntimeEnvironment.getApplication(), client("101"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        View dialog = latestDialog().findViewById(R.id.backLay);
        assertEquals("Please check your Internet settings", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Try again", ((Button) dialog.findViewById(R.id.btnOkay)).getText().toString());
        // Cancel on the no-network dialog finishes the activity.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void ratingIsAskedOnceAfterAFewLaunches() {
        // Each pass is a new activity instance, yet only launch five may show the prompt, so the
        // launch count has to persist between instances and answering the prompt must stop it from
        // coming back on launch six.
        for (int launch = 1; launch <= 6; launch++) {
            // The shadow's dialog record is cleared so a prompt from an earlier launch is not read
            // as this launch's prompt.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(LandingActivity.class).setup();
            // The prompt is looked for only after 2 s of idle time, so it may be posted with a
            // delay.
            idleFor(2000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            boolean asked = dialog != null && "Rate Shuttle Portal".equals(String.valueOf(shadowOf(dialog).getTitle()));
            assertEquals("launch " + launch, launch == 5, asked);
            if (asked) {
                tap(dialog, DialogInterface.BUTTON_POSITIVE);
                assertEquals(Uri.parse("market://details?id=com.syronix"), startedIntent(Intent.ACTION_VIEW).getData());
            }
        }
    }

    @Test
    public void sendFeedbackAsksForStorageFirst() throws Exception {
        LandingActivity landing = landingWithAgency("101");
        tapSideMenu(landing, "Send Feedback");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(landing).getLastRequestedPermission().requestedPermissions[0]);
        // Without the storage grant the feedback script must not have been loaded; only the
        // permission request happens.
        assertFalse("javascript:SendFeedback()".equals(lastScript(landing)));
        // Once granted at app level, the second tap skips the request and runs the script.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapSideMenu(landing, "Send Feedback");
        assertEquals("javascript:SendFeedback()", lastScript(landing));
    }

    @Test
    public void fileChooserHandsThePickedFileOrNothingToThePage() throws Exception {
        LandingActivity landing = landingWithAgency("101");
        // A one-element array holds what the page callback receives, because the lambda cannot
        // assign a local variable.
        Uri[][] handed = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> handed[0] = value;
        shadowOf(landing.webView).getWebChromeClient().onShowFileChooser(landing.webView, callback, null);
        assertEquals("Take Photo, Choose from Library, Cancel", String.join(", ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // Item 1, "Choose from Library", starts an activity for result; the Uri returned in that
        // result is handed to the callback as the first element of an array.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(landing).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/7");
        shadowOf(landing).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, handed[0][0]);

        // The slot is filled first so that the null check shows Cancel actually called back with
        // null rather than never calling at all.
        handed[0] = new Uri[]{picked};
        shadowOf(landing.webView).getWebChromeClient().onShowFileChooser(landing.webView, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertNull(handed[0]);
    }
}
