/*
 * Checks the app's start sequence. SplashScreen fetches the enterprise settings and then starts
 * LandingActivity, keeping or clearing a stored agency according to whether that enterprise shows
 * groups. LandingActivity for agency 101 then binds its title, bottom bar, version text and two
 * drawer lists. State set through ConstantData before the splash runs is read back through the
 * same context afterwards to see what the splash kept or replaced. handedOnSplash is the shared
 * path for the splash tests.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syronix.common.ConstantData;
import com.syronix.stubserver.ShuttlePortalStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    private static SplashScreen handedOnSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits until the splash has both queued its next activity and started finishing;
        // getNextStartedActivity then takes that intent off the queue, so later lookups do not see
        // it again.
        waitFor("hand-off to LandingActivity", () -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        return splash;
    }

    @Test
    public void splashAsksEnterpriseThenHandsOnToLanding() {
        SplashScreen splash = handedOnSplash();
        // After the hand-off, the record for enterprise "12" holds the name from the fetched
        // response, and its show-groups flag is set.
        assertEquals("Salt Lake Shuttles", ConstantData.GetGroupStatusEnterPrise("12", splash).getName());
        assertTrue(ConstantData.IsGroupForEnterPriseNeedShow(splash));
        // The server's recorded request list must include the enterprise call, which shows the
        // splash really asked for it.
        assertTrue(ShuttlePortalStubServer.requests.contains("https://admin.transit-host.example/api/enterprises/getenterprise"));
    }

    @Test
    public void splashWithChosenAgencyHandsOnWithoutAsking() throws Exception {
        // Built without setup, the activity only serves as a Context for storing state before the
        // splash under test runs.
        SplashScreen context = Robolectric.buildActivity(SplashScreen.class).get();
        // Because the stored record says no groups and an agency is already chosen, both the
        // record's name and the agency must come through the splash unchanged.
        ConstantData.AssignGroupStatusEnterPrise("12", new JSONObject("{\"Name\":\"Kept\",\"ShowGroups\":false}"), context);
        ConstantData.setSelectedAgency(context, client("102"));
        handedOnSplash();
        assertEquals("Kept", ConstantData.GetGroupStatusEnterPrise("12", context).getName());
        assertEquals("102", ConstantData.getSelectedAgency(context).getClientId());
    }

    @Test
    public void enterpriseWithGroupsForgetsTheChosenAgencyAtStart() throws Exception {
        SplashScreen context = Robolectric.buildActivity(SplashScreen.class).get();
        // A record that shows groups makes the splash clear the chosen agency; the record itself
        // is then replaced with the fetched name.
        ConstantData.AssignGroupStatusEnterPrise("12", new JSONObject("{\"ShowGroups\":true}"), context);
        ConstantData.setSelectedAgency(context, client("101"));
        handedOnSplash();
        assertNull(ConstantData.getSelectedAgency(context));
        assertEquals("Salt Lake Shuttles", ConstantData.GetGroupStatusEnterPrise("12", context).getName());
    }

    @Test
    public void landingBindsTitleBottomBarAndDrawerLists() throws Exception {
        LandingActivity landing = landingWithAgency("101");
        assertEquals("Airport Shuttle Live Map", landing.app_title.getText().toString());
        // All six bottom-bar icons must be visible for this agency.
        for (int id : new int[]{R.id.imgNavigation, R.id.imgFavourite, R.id.imgSearch, R.id.imgNotification, R.id.imgRefresh, R.id.imgDrawer}) {
            assertEquals(View.VISIBLE, landing.findViewById(id).getVisibility());
        }
        assertEquals("Version 1.3", ((android.widget.TextView) landing.findViewById(R.id.tvVersion)).getText().toString());
        // The side menu fills in later than the link list, so its count of 5 is waited for, while
        // the links list is checked at once.
        waitFor("the side menu", () -> landing.mDrawerList.getAdapter().getCount() == 5);
        assertEquals(5, landing.mDrawerList2.getAdapter().getCount());
        assertNotNull(landing.tvTotalNotification);
    }
}
