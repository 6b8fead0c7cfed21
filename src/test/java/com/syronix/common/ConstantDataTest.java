/*
 * Exercises the static helpers of ConstantData under Robolectric: stop alerts kept in shared
 * preferences, alarm request codes, per-agency message read states, URL rewriting, date formatting
 * in the default time zone, topic-name and resource-parameter parsing, and how EnterpriseAsync
 * hands on a reply that is not JSON. Each test writes through one ConstantData call and reads back
 * through another, all on the application context held by the test instance. The alert test
 * expects the stored list to be empty when it begins.
 */
package com.syronix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.syronix.AppTestCase;
import com.syronix.Interface.EnterpriseGroup;
import com.syronix.service.Agency;
import com.syronix.service.StopAlert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ConstantDataTest extends AppTestCase {

    /**
     * Robolectric application context used by every call below, so preferences written in one step
     * are visible to the next within the same test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a StopAlert from JSON through ConstantData.getStopAlertObj. Only the creation key
     * currentMiliSec and the stop name vary. Route, stop id, the schedule flag and the weekly days
     * 2 and 4 are fixed, so the assertions can check that they survive the round trip through
     * preferences.
     */
    private static StopAlert alert(String currentMiliSec, String stopName) {
        return ConstantData.getStopAlertObj("{\"RouteID\":\"11\",\"RouteStopID\":\"1101\",\"StopName\":\"" + stopName
                + "\",\"currentMiliSec\":\"" + currentMiliSec + "\",\"isSchedualAlert\":true,\"WeeklySchedualAlertDays\":[2,4]}");
    }

    @Test
    public void alertsAreAppendedEditedByTheirTimeAndRemoved() {
        assertTrue(ConstantData.getAlertFromPref(context).isEmpty());
        // Passing false appends, so after this call and the next the list holds Terminal 1 and
        // then Airport Hotels.
        ConstantData.setAlertToPref(context, alert("1000", "Terminal 1"), false);
        ConstantData.setAlertToPref(context, alert("2000", "Airport Hotels"), false);
        // Passing true with the same currentMiliSec as the first alert replaces that entry in
        // place, so the list keeps two alerts and the edited one stays at index 0.
        ConstantData.setAlertToPref(context, alert("1000", "Economy Parking"), true);

        List<StopAlert> alerts = ConstantData.getAlertFromPref(context);
        assertEquals(2, alerts.size());
        assertEquals("Economy Parking", alerts.get(0).getStopName());
        assertEquals("1101", alerts.get(0).getRouteStopID());
        assertTrue(alerts.get(0).isSchedualAlert());
        assertEquals(List.of(2, 4), alerts.get(0).getWeeklySchedualAlertDays());

        // Removing index 0 drops the edited Economy Parking entry, which leaves Airport Hotels
        // alone at index 0.
        ConstantData.removeAlertToPrefSchedule(context, 0);
        assertEquals("Airport Hotels", ConstantData.getAlertFromPref(context).get(0).getStopName());
        assertEquals(1, ConstantData.getAlertFromPref(context).size());
    }

    @Test
    public void requestCodesRepeatForOneAlertAndDifferByWeekday() {
        String created = "1765400000123";
        // The non-schedule code depends only on the creation string: the same string gives the
        // same code, and a string differing in its last digit gives a different one.
        assertEquals(ConstantData.getNonScheduleNotificationID(created), ConstantData.getNonScheduleNotificationID(created));
        assertNotEquals(ConstantData.getNonScheduleNotificationID(created), ConstantData.getNonScheduleNotificationID("1765400000124"));
        // The schedule code also takes the weekday, so one alert set for days 2 and 3 gets two
        // distinct codes.
        assertEquals(ConstantData.getScheduleNotificationID(created, 3), ConstantData.getScheduleNotificationID(created, 3));
        assertNotEquals(ConstantData.getScheduleNotificationID(created, 2), ConstantData.getScheduleNotificationID(created, 3));
    }

    @Test
    public void unreadNeverOverwritesReadOrDeletedAndIsKeptPerAgencyToken() {
        Agency agency = new Agency();
        agency.setToken("tok-airport");
        // Read states are kept per selected agency token, so an agency with a token is selected
        // before any state is written.
        ConstantData.setSelectedAgency(context, agency);
        ConstantData.setNotificationState(context, "1", "" + ConstantData.messageSatus.UNREAD);
        ConstantData.setNotificationState(context, "2", "" + ConstantData.messageSatus.READ);
        ConstantData.setNotificationState(context, "3", "" + ConstantData.messageSatus.DELETED);
        // Writing UNREAD again to each id takes effect only where no state exists. Ids 2 and 3
        // keep READ and DELETED, and id 1 stays UNREAD.
        for (String id : new String[]{"1", "2", "3"}) {
            ConstantData.setNotificationState(context, id, "" + ConstantData.messageSatus.UNREAD);
        }
        assertEquals("UNREAD", ConstantData.getNotificationState(context, "1"));
        assertEquals("READ", ConstantData.getNotificationState(context, "2"));
        assertEquals("DELETED", ConstantData.getNotificationState(context, "3"));
        // An id that was never written yields the empty string, not null.
        assertEquals("", ConstantData.getNotificationState(context, "4"));
        // where LandingActivity.getUnreadNotification reads the states
        assertEquals("READ", context.getSharedPreferences("msgStattok-airport", Context.MODE_PRIVATE).getString("2", null));
    }

    @Test
    public void urlHelpers() {
        // The http scheme and www are each added only when missing, so a URL that already carries
        // https and www comes back unchanged.
        assertEquals("http://www.airport.example/x", ConstantData.GetUrlWithWWWAndHttp("airport.example/x"));
        assertEquals("https://www.airport.example", ConstantData.GetUrlWithWWWAndHttp("https://www.airport.example"));
        // Only the scheme is added here, and the check for an existing scheme ignores case, so the
        // upper-case prefix is left as it is.
        assertEquals("http://airport.example", ConstantData.GetUrlWithOutWWWAddHttp("airport.example"));
        assertEquals("HTTP://airport.example", ConstantData.GetUrlWithOutWWWAddHttp("HTTP://airport.example"));
        // isValidUrl accepts a URL with host, path and query, and rejects plain words that contain
        // spaces.
        assertTrue(ConstantData.isValidUrl("http://map.shuttle-portal.example/airport?x=1"));
        assertFalse(ConstantData.isValidUrl("lost and found"));
        // A leading ~/ becomes the admin portal's https host and spaces are percent-encoded. A
        // leading // or a missing scheme gets http: instead.
        assertEquals("https://admin.transit-portal.example/Content/Groups/air%20port.png", ConstantData.replaceUrl("~/Content/Groups/air port.png"));
        assertEquals("http://cdn.example/a.png", ConstantData.replaceUrl("//cdn.example/a.png"));
        assertEquals("http://cdn.example/a.png", ConstantData.replaceUrl("cdn.example/a.png"));
    }

    @Test
    public void dateHelpersGiveLocalTime() {
        // The machine's zone is saved first. Both the JVM default and ConstantData's shared
        // SelectTimeForStopAlert formatter are then set to one fixed zone, so the expected strings
        // do not depend on where the test runs.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
        ConstantData.SelectTimeForStopAlert.setTimeZone(TimeZone.getDefault());
        try {
            localTimes();
        } finally {
            TimeZone.setDefault(zone);
            ConstantData.SelectTimeForStopAlert.setTimeZone(zone);
        }
    }

    private void localTimes() {
        // A /Date(...)/ string yields only the local time of day, and text not in that form yields
        // the empty string.
        assertEquals("03:13 PM", ConstantData.getDateFromJsonForNotification("/Date(1700000000000-0700)/"));
        assertEquals("", ConstantData.getDateFromJsonForNotification("soon"));
        // Server timestamps carry no offset and are read as UTC, then shown in local time. In the
        // chosen zone 14:30 becomes 07:30 AM.
        assertEquals("Dec 10, 2026 07:30 AM", ConstantData.getNotificationTimeFromServer("2026-12-10T14:30:00"));
        // Announcement times come in the Date.toString layout with an explicit offset. They are
        // shown in the same month, day, year and time format after conversion.
        assertEquals("Dec 09, 2026 11:20 AM", ConstantData.getNotificationTimeForAnnouncement("Wed Dec 09 18:20:00 +0000 2026"));
        // Input that cannot be parsed is returned unchanged rather than emptied.
        assertEquals("not a date", ConstantData.getNotificationTimeFromServer("not a date"));
        // Both the literal text null and a null reference map to the empty string, and any other
        // text passes through.
        assertEquals("", ConstantData.Removenullfromstring("null"));
        assertEquals("", ConstantData.Removenullfromstring(null));
        assertEquals("5 min", ConstantData.Removenullfromstring("5 min"));
    }

    @Test
    public void topicNamesAndResourceParameters() {
        // Topic names accept letters, digits and the characters _ - . ~ %. A / or #, an empty
        // name, and a name of 901 characters are all rejected.
        assertTrue(ConstantData.validateTopicName("airport_service-alerts.2~%"));
        assertFalse(ConstantData.validateTopicName("airport/terminal#changes"));
        assertFalse(ConstantData.validateTopicName(""));
        assertFalse(ConstantData.validateTopicName("a".repeat(901)));
        // Values are taken from a query-style string by key. The client id is found under its
        // lower-case key here, and a missing key gives the empty string.
        assertEquals("12", ConstantData.GetEnterPriseIDFromResParam("?enterpriseID=12"));
        assertEquals("7", ConstantData.GetClientIDFromResParam("?theme=x&clientid=7"));
        assertEquals("", ConstantData.GetClientIDFromResParam("?enterpriseID=12"));
        // getEntrerpriseId reads the same enterprise id, 12, through the context.
        assertEquals("12", ConstantData.getEntrerpriseId(context));
    }

    @Test
    public void enterpriseAsyncHandsOnAnAnswerThatIsNotJsonAsEmpty() {
        final List<Object> handed = new ArrayList<>();
        // The listener is attached only after execute is called, and the test expects both
        // callbacks to reach it anyway.
        EnterpriseAsync task = new EnterpriseAsync();
        task.execute("http://admin.transit-host.example/Services/no-such-call.png");
        task.setEnterpriseGroup(new EnterpriseGroup() {
            @Override
            public void onGetEnterpriseGroups(JSONObject jsonObject) {
                handed.add(jsonObject);
            }

            @Override
            public void onGetEnterpriseGroupsList(JSONArray jsonArray) {
                handed.add(jsonArray);
            }
        });
        // A reply that is not JSON is handed on as an empty JSONObject and an empty JSONArray, one
        // callback each.
        waitFor("the hand-off", () -> handed.size() == 2);
        assertEquals(0, ((JSONObject) handed.get(0)).length());
        assertEquals(0, ((JSONArray) handed.get(1)).length());
    }
}
