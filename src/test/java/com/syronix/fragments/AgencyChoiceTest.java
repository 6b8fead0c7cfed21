/*
 * Drives LandingActivity through its first-run agency choice under Robolectric, against a stub
 * portal server. The enterprise status stored through ConstantData.AssignGroupStatusEnterPrise
 * decides whether the route-group screen or the agency list appears. Helpers build the activity,
 * wait until three agencies are stored offline, read views from the newest fragment in
 * R.id.framLay, and build the LandingActivity that the chooser starts, so each choice is checked
 * by the map URL that the next activity loads. Other tests cover the stored list used when the
 * live list is empty, location updates that start and stop with the chooser, and the password
 * prompt for a protected client.
 */
package com.syronix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syronix.AppTestCase;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.Agency;
import com.syronix.service.Utils;
import com.syronix.stubserver.ShuttlePortalStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AgencyChoiceTest extends AppTestCase {

    /**
     * The status for enterprise 12 is stored before the activity is built, because ShowGroups
     * decides the first screen. The helper returns only once three agencies are stored, so later
     * assertions do not race the agency request.
     */
    private static LandingActivity landingWithEnterpriseStatus(boolean showGroups) throws Exception {
        ConstantData.AssignGroupStatusEnterPrise("12", new JSONObject("{\"Name\":\"Salt Lake Shuttles\",\"ShowGroups\":" + showGroups + "}"),
                RuntimeEnvironment.getApplication());
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        waitFor("the agency list", () -> ConstantData.GetOfflineAgency(landing).size() == 3);
        return landing;
    }

    /**
     * Turns the intent that the landing screen started into a new activity, where finalUrl and the
     * WebView can be checked.
     */
    private static LandingActivity follow(LandingActivity landing) {
        Intent next = startedActivity(LandingActivity.class);
        return Robolectric.buildActivity(LandingActivity.class, next).setup().get();
    }

    /**
     * Builds each adapter row on demand and reads its tvTitle, so the names reflect the adapter's
     * current filtered contents rather than the rows laid out on screen.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString());
        }
        return names;
    }

    /** The view of that id on the screen the rider sees, the newest of the chooser screens. */
    private static <T extends android.view.View> T shown(LandingActivity landing, int id) {
        return landing.getFragmentManager().findFragmentById(R.id.framLay).getView().findViewById(id);
    }

    /**
     * Compares the title text shown in the latest dialog.
     */
    private static void assertWarning(String text) {
        assertEquals(text, ((TextView) latestDialog().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void routeGroupChoiceLoadsThatGroupsMap() throws Exception {
        LandingActivity landing = landingWithEnterpriseStatus(true);
        // With ShowGroups true the group screen opens, and the app title comes from the Name in
        // the stored status.
        assertTrue(landing.getFragmentManager().findFragmentById(R.id.framLay) instanceof EnterPriseSplashViewFragment);
        assertEquals("Salt Lake Shuttles", landing.app_title.getText().toString());
        waitFor("the route groups", () -> ((RecyclerView) shown(landing, R.id.rv_enterprise_list)).getChildCount() == 2);
        RecyclerView groups = shown(landing, R.id.rv_enterprise_list);
        // The request for the enterprise's clients is checked in the stub's request log, apart
        // from the group rows themselves.
        waitFor("the enterprise's agencies asked over TLS", () -> ShuttlePortalStubServer.requests.contains(
                "https://admin.transit-portal.example/api/enterprises/getenterpriseclients"));
        assertEquals("University Campus", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_round_group_name)).getText().toString());

        // Opening the side menu before a group is picked shows a warning.
        landing.imgLeftMenu.performClick();
        assertWarning("Please select group first");

        // Choosing the first group selects client 101 with route group 1. The next activity loads
        // that client's map URL, and the last URL loaded into its WebView is the SetUIVersion
        // script call.
        groups.getChildAt(0).findViewById(R.id.layAgency).performClick();
        Agency chosen = ConstantData.getSelectedAgency(landing);
        assertEquals("101", chosen.getClientId());
        assertEquals(1, chosen.getRouteGroupId());
        LandingActivity map = follow(landing);
        assertEquals("http://map.shuttle-portal.example/airport?clientID=101", map.finalUrl);
        assertEquals("javascript:SetUIVersion('2')", shadowOf(map.webView).getLastLoadedUrl());
    }

    private static LocationManager riderNearCampus() {
        // Grants both location permissions and sets a GPS fix near the campus agency, timestamped
        // now, so the agency list has a position to sort by distance.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location nearCampus = new Location(LocationManager.GPS_PROVIDER);
        nearCampus.setLatitude(40.7650);
        nearCampus.setLongitude(-111.8430);
        nearCampus.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearCampus);
        return locationManager;
    }

    @Test
    public void agenciesAnsweringAfterTheGroupScreenClosedAreStillKept() throws Exception {
        ConstantData.AssignGroupStatusEnterPrise("12", new JSONObject("{\"ShowGroups\":true}"), RuntimeEnvironment.getApplication());
        // The activity runs its whole lifecycle up to destroy before the agency request answers.
        // The test expects the answer to be stored anyway, and the sleep and idle afterwards let
        // any late callback run while the test is still going.
        Robolectric.buildActivity(LandingActivity.class).create().start().resume().pause().stop().destroy();
        waitFor("the agency list stored", () -> ConstantData.GetOfflineAgency(RuntimeEnvironment.getApplication()).size() == 3);
        Thread.sleep(1000);
        idleFor(100);
    }

    @Test
    public void agencyChoiceSortsByDistanceFiltersAndLoadsTheMap() throws Exception {
        riderNearCampus();

        // With ShowGroups false the groups are skipped and ChangeAgencyFrag opens directly.
        LandingActivity landing = landingWithEnterpriseStatus(false);
        assertTrue(landing.getFragmentManager().findFragmentById(R.id.framLay) instanceof ChangeAgencyFrag);
        ListView list = shown(landing, R.id.lvChangeAgency);
        // The list is ordered nearest first from the fake fix, so the test waits until the campus
        // agency leads.
        waitFor("the sorted list", () -> list.getAdapter().getCount() == 3 && names(list).get(0).equals("University Campus Loop"));
        assertEquals(List.of("University Campus Loop", "Downtown Circulator", "Airport Shuttle"), names(list));

        landing.imgLeftMenu.performClick();
        assertWarning("Please select agency first");

        EditText search = shown(landing, R.id.agencyEditText);
        // The search filters rows by part of their name: town leaves Downtown Circulator, and Air
        // leaves Airport Shuttle.
        search.setText("town");
        assertEquals(List.of("Downtown Circulator"), names(list));
        // The filter icon clears the search box, and with it the full sorted list returns.
        shown(landing, R.id.imgAgencyFilter).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(List.of("University Campus Loop", "Downtown Circulator", "Airport Shuttle"), names(list));
        search.setText("Air");
        assertEquals(List.of("Airport Shuttle"), names(list));
        search.setText("");

        // Position 1 of the sorted list is Downtown Circulator, client 102, whose map URL has no
        // path before the query.
        list.performItemClick(null, 1, 1);
        assertEquals("102", ConstantData.getSelectedAgency(landing).getClientId());
        assertEquals("http://map.shuttle-portal.example/?clientID=102", follow(landing).finalUrl);
    }

    @Test
    public void storedAgenciesAreListedAndSearchedWhenTheListDidNotLoad() throws Exception {
        LocationManager locationManager = riderNearCampus();
        // Starts on client 102 so the list loads in the background. Emptying agencyList then makes
        // the side-menu chooser fall back to the three stored agencies.
        LandingActivity landing = landingWithAgency("102");
        waitFor("the agency list stored", () -> ConstantData.GetOfflineAgency(landing).size() == 3);
        landing.agencyList = new ArrayList<>();
        tapSideMenu(landing, "Change Transit Agency");
        ListView list = landing.findViewById(R.id.lvChangeAgency);
        assertEquals(3, list.getAdapter().getCount());
        // The chooser asks for location updates while it is open.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        ((EditText) landing.findViewById(R.id.agencyEditText)).setText("campus");
        assertEquals(List.of("University Campus Loop"), names(list));

        // Leaving through the menu button removes that listener once the main looper has run.
        landing.imgLeftMenu.performClick();
        idleFor(100);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void distanceToTheSamePointIsZero() {
        // Identical coordinates give a distance of zero.
        assertEquals(0, Utils.distance(40.0032, -111.8, 40.0032, -111.8), 1e-9);
    }

    @Test
    public void passwordIsAskedUntilRightThenKept() throws Exception {
        // Client 103 is stored as the selected agency before start, so the activity asks for its
        // password at once.
        ConstantData.AssignGroupStatusEnterPrise("12", new JSONObject("{\"ShowGroups\":false}"), RuntimeEnvironment.getApplication());
        ConstantData.setSelectedAgency(RuntimeEnvironment.getApplication(), client("103"));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());

        // The negative button submits the password. With the field empty, a message dialog appears
        // instead of a check.
        tap(prompt, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog empty = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter your password.", shadowOf(empty).getMessage().toString());
        // Dismissing the message brings the password prompt back as a new dialog.
        tap(empty, DialogInterface.BUTTON_NEGATIVE);

        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) retry.findViewById(R.id.editTextDialogUserInput)).setText("campus2025");
        // A wrong password is checked against the stub, and the prompt returns as a new dialog
        // while no password is stored.
        tap(retry, DialogInterface.BUTTON_NEGATIVE);
        waitFor("the check of a wrong password", () -> ShadowAlertDialog.getLatestAlertDialog() != retry
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput) != null);
        assertEquals("", ConstantData.getSelectedAgency(landing).getPasswordValue());

        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) again.findViewById(R.id.editTextDialogUserInput)).setText("campus2026");
        // The right password is validated through the client-password call and then kept on the
        // selected agency.
        tap(again, DialogInterface.BUTTON_NEGATIVE);
        waitFor("the password kept", () -> "campus2026".equals(ConstantData.getSelectedAgency(landing).getPasswordValue()));
        assertTrue(ShuttlePortalStubServer.requests.contains("https://www.admin.shuttle-portal.example/api/clients/validateclientpassword"));

        // After the dialogs are reset, a fresh start with the stored password must show no
        // password prompt. Either no dialog at all or one without the input field passes.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(LandingActivity.class).setup();
        Dialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(next == null || next.findViewById(R.id.editTextDialogUserInput) == null);
    }
}
