/*
 * Covers the announcements screen of LandingActivity and push handling in MyGcmListenerService,
 * against stub servers for the SOAP sync service and the Firebase instance-ID service. Helpers
 * open the announcements through the bell, lay out a RecyclerView at a fixed width so its rows
 * exist, and read the unread badge. Others send SOAP calls straight to the stub to set topic
 * state, and read the topics the instance-ID service holds for this device's token. Tests follow
 * messages from UNREAD to READ and DELETED through taps, delete mode and a swipe. They also cover
 * the per-topic settings switches and the notifications posted for push messages.
 */
package com.syronix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syronix.AppTestCase;
import com.syronix.LandingActivity;
import com.syronix.MyGcmListenerService;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.Topic;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementsTest extends AppTestCase {

    /**
     * Topic that some tests pass with client 101 to landingWithAgency, so that the rider starts
     * subscribed to it.
     */
    private static final String ALERTS = "airport_service_alerts";

    private static NotificationFrag openAnnouncements(LandingActivity landing) {
        // Waits for the general list view to appear, then fetches the fragment by its tag.
        landing.bottomMenuClick(landing.findViewById(R.id.imgNotification));
        waitFor("the announcements", () -> landing.findViewById(R.id.lvGeneralNotification) != null);
        return (NotificationFrag) landing.getFragmentManager().findFragmentByTag(ConstantData.NOTIFICATION_FRAGMENT_TAG);
    }

    /**
     * A RecyclerView outside a shown window has no size and so no child rows. Measuring it 320
     * wide with unbounded height and laying it out creates the rows that are read below.
     */
    private static List<View> rows(LandingActivity landing, int listId) {
        RecyclerView list = landing.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String badge(LandingActivity landing) {
        // A hidden badge counts as no unread messages and reads as the empty string.
        return landing.tvTotalNotification.getVisibility() == View.VISIBLE ? landing.tvTotalNotification.getText().toString() : "";
    }

    /**
     * Posts a SOAP body straight to the stub sync service. The SOAPAction header is built from the
     * method name, and the airport token goes in the credentials element. Returns the raw response
     * text.
     */
    private static String soap(String method, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://ws.shuttle-portal.example/Services/SmartSyncService.svc").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("SOAPAction", "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/" + method);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("<" + method + "><credentials><Token>tok-airport</Token></credentials>" + body + "</" + method + ">").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject instanceIdTopics(Context context) throws Exception {
        // Asks the instance-ID info endpoint about this device's token, with details, using the
        // app's Firebase key string as authorisation. A reply without rel means no topics and
        // gives an empty object.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://iid.googleapis.com/iid/info/"
                + ConstantData.getNotificationToken(context) + "?details=true").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", context.getString(R.string.FIREBASE_AUTHKEY));
        try (InputStream in = connection.getInputStream()) {
            JSONObject info = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return info.has("rel") ? info.getJSONObject("rel").getJSONObject("topics") : new JSONObject();
        }
    }

    @Test
    public void announcementsListReadDeleteAndAgencyAnnouncements() throws Exception {
        // Client 101 subscribed to the alerts topic starts with two unread messages, and the bell
        // shows 2.
        LandingActivity landing = landingWithAgency("101", ALERTS);
        waitFor("the unread count on the bell", () -> badge(landing).equals("2"));
        openAnnouncements(landing);
        // Waits until the first row carries its topic title as well as until both rows exist.
        waitFor("the messages", () -> rows(landing, R.id.lvSubsribedNotification).size() == 2
                && text(rows(landing, R.id.lvSubsribedNotification).get(0), R.id.tvnTitle).equals("Service Alerts"));
        List<View> messages = rows(landing, R.id.lvSubsribedNotification);
        assertEquals("Economy parking stop is closed for snow removal.", text(messages.get(0), R.id.tvDeascription));
        assertEquals(ConstantData.getNotificationTimeFromServer("2026-12-10T07:30:00"), text(messages.get(0), R.id.tvTimeStamp));
        // Unread titles are drawn bold.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) messages.get(0).findViewById(R.id.tvnTitle)).getTypeface());
        waitFor("the agency announcements", () -> rows(landing, R.id.lvGeneralNotification).size() == 2);
        List<View> announcements = rows(landing, R.id.lvGeneralNotification);
        assertEquals(2, announcements.size());
        assertEquals("Terminal 2 pickup moves to door 5 this weekend.", text(announcements.get(0), R.id.tvDeascriptionOfGeneral));
        assertEquals(View.GONE, landing.findViewById(R.id.tvNoAnnouncement).getVisibility());

        // Tapping a row marks it read and its title returns to the normal typeface. The badge
        // drops to 1 once the screen is left through the right menu button.
        messages.get(0).findViewById(R.id.backLay).performClick();
        assertEquals(Typeface.DEFAULT, ((TextView) rows(landing, R.id.lvSubsribedNotification).get(0).findViewById(R.id.tvnTitle)).getTypeface());
        landing.imgRightMenu.performClick();
        assertEquals("1", badge(landing));
        idleFor(100);
        assertEquals("Airport Shuttle Live Map", landing.app_title.getText().toString());
        // Receivers registered now are counted, so the end of the test can show that reopening the
        // screen leaves no extra ones.
        int receivers = shadowOf(landing.getApplication()).getRegisteredReceivers().size();

        openAnnouncements(landing);
        // The first delete tap shows a checkbox on each row, and the second deletes the checked
        // rows. Here that is message 1001, which is stored as DELETED.
        landing.findViewById(R.id.imgDelete).performClick();
        CheckBox check = rows(landing, R.id.lvSubsribedNotification).get(1).findViewById(R.id.checkDelete);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        landing.findViewById(R.id.imgDelete).performClick();
        assertEquals(1, landing.topicMessageList.size());
        assertEquals("DELETED", ConstantData.getNotificationState(landing, "1001"));

        // A refresh from the server must not bring the deleted message back. The list stays at
        // one, and message 1002 keeps its READ state.
        landing.getRecentTopicMessages(false);
        waitFor("the refresh", () -> ConstantData.getNotificationState(landing, "1002").equals("READ") && landing.topicMessageList.size() == 1);
        // Idling three seconds lets any delayed work from the refresh finish before the remaining
        // message is checked.
        idleFor(3000);
        assertEquals("1002", landing.topicMessageList.get(0).getMessageid());
        // Back returns to the map title, and the receiver count matches the one taken before the
        // screen was reopened.
        landing.onBackPressed();
        idleFor(100);
        assertEquals("Airport Shuttle Live Map", landing.app_title.getText().toString());
        assertEquals(receivers, shadowOf(landing.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void swipeRemovesAMessage() throws Exception {
        LandingActivity landing = landingWithAgency("101", ALERTS);
        openAnnouncements(landing);
        // Also waits until requestsEnded holds, so that no request is still open when the list is
        // swiped.
        waitFor("the messages, with no refresh under way", () -> rows(landing, R.id.lvSubsribedNotification).size() == 2
                && landing.topicMessageList.size() == 2 && requestsEnded());
        RecyclerView list = landing.findViewById(R.id.lvSubsribedNotification);
        int[] removed = {0};
        // Totals the items the adapter reports removed, so the test can show that the swipe
        // removes exactly one.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });
        // A hand-made leftward drag across the first row's middle: down at x 300, ten moves of 28
        // pixels each 10 ms apart down to x 20, then up at x 20.
        long down = SystemClock.uptimeMillis();
        float y = list.getChildAt(0).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 28, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 20, y, 0));
        // Idles inside the condition, so the swipe's animation and the removal posted to the main
        // looper run between checks.
        waitFor("the swipe", () -> {
            idleFor(100);
            return landing.topicMessageList.size() == 1;
        });
        // Row 0 held message 1002, which is now DELETED, and the adapter reported exactly one
        // removal.
        assertEquals("DELETED", ConstantData.getNotificationState(landing, "1002"));
        assertEquals(1, removed[0]);
    }

    @Test
    public void agencyWithoutPushHidesThePushPartAndHasNoSettings() throws Exception {
        // Client 102 has no push. With no agency announcements the empty notice shows, the push
        // section is hidden, and settings only say that none exist.
        LandingActivity landing = landingWithAgency("102");
        openAnnouncements(landing);
        waitFor("the agency announcements", () -> landing.findViewById(R.id.tvNoAnnouncement).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, landing.findViewById(R.id.layPushnotification).getVisibility());
        landing.findViewById(R.id.imgSetting).performClick();
        assertEquals("There is no push notification setting available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsSwitchTopicsOnTheInstanceIdService() throws Exception {
        // Resets topic 3 to status 1 on the stub before the activity starts. The app is then
        // expected to create the topic, which the stub reports as status 2, and to subscribe the
        // device to airport_holiday.
        soap("SaveTopicsStatus", "<topicId>3</topicId><topicStatusId>1</topicStatusId>");
        LandingActivity landing = landingWithAgency("101");
        waitFor("the new topic created", () -> soap("GetTopic", "<topicId>3</topicId>").contains("TopicStatusId>2<")
                && instanceIdTopics(landing).has("airport_holiday"));
        // That subscription is then expected to go again, since the rider never chose the topic.
        waitFor("the rider's own subscriptions", () -> {
            idleFor(1000);
            return !instanceIdTopics(landing).has("airport_holiday");
        });
        // For a further sixty idle seconds the airport_holiday subscription must not return.
        for (int second = 0; second < 60; second++) {
            idleFor(1000);
            Thread.sleep(40);
            assertFalse(instanceIdTopics(landing).has("airport_holiday"));
        }

        openAnnouncements(landing);
        landing.findViewById(R.id.imgSetting).performClick();
        waitFor("the settings", () -> landing.findViewById(R.id.lvTopic) != null);
        // Back from settings returns to the Announcements title, and settings must open a second
        // time as well.
        landing.onBackPressed();
        idleFor(100);
        assertEquals("Announcements", landing.app_title.getText().toString());
        landing.findViewById(R.id.imgSetting).performClick();
        waitFor("the settings again", () -> landing.findViewById(R.id.lvTopic) != null);
        ListView topics = landing.findViewById(R.id.lvTopic);
        // Three topics are listed. The second has a name that validateTopicName rejects, so it is
        // labelled Invalid name and its switch is disabled.
        waitFor("the topics", () -> topics.getAdapter().getCount() == 3);
        View invalid = topics.getAdapter().getView(1, null, topics);
        assertEquals("Terminal Changes :Invalid name", text(invalid, R.id.tvTitle));
        assertFalse(invalid.findViewById(R.id.checkBoxOfOnOff).isEnabled());

        CompoundButton alerts = topics.getAdapter().getView(0, null, topics).findViewById(R.id.checkBoxOfOnOff);
        assertTrue(alerts.isEnabled());
        // Switching on records the subscription locally at once, before the instance-ID service
        // shows it.
        alerts.performClick();
        assertTrue(ConstantData.isScribeTopicOrNot(landing, ALERTS));
        waitFor("the subscription", () -> {
            idleFor(1000);
            return instanceIdTopics(landing).has(ALERTS);
        });
        idleFor(6000);
        waitFor("the switch on", () -> ((CompoundButton) topics.getAdapter().getView(0, null, topics).findViewById(R.id.checkBoxOfOnOff)).isChecked());
        // Reusing row 0's view for row 1 must not carry its switch state over to the alerts
        // subscription.
        topics.getAdapter().getView(1, topics.getAdapter().getView(0, null, topics), topics);
        assertTrue(ConstantData.isScribeTopicOrNot(landing, ALERTS));

        ((CompoundButton) topics.getAdapter().getView(0, null, topics).findViewById(R.id.checkBoxOfOnOff)).performClick();
        // Switching off removes the topic both from the service and from the local record.
        waitFor("the unsubscription", () -> {
            idleFor(1000);
            return !instanceIdTopics(landing).has(ALERTS);
        });
        assertFalse(ConstantData.isScribeTopicOrNot(landing, ALERTS));

        // With no active network, pressing the switch shows the Internet warning.
        ConnectivityManager connectivity = (ConnectivityManager) landing.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((CompoundButton) topics.getAdapter().getView(0, null, topics).findViewById(R.id.checkBoxOfOnOff)).performClick();
        assertEquals("Please check your Internet settings", text(latestDialog().findViewById(R.id.backLay), R.id.tvTitle));
    }

    @Test
    public void pushMessagePostsANotificationAndRefreshesTheBadge() throws Exception {
        LandingActivity landing = landingWithAgency("101", ALERTS);
        waitFor("the badge", () -> badge(landing).equals("2"));
        // Emptying topicMessageList and counting again clears the badge, so the later value 2 must
        // come after the push.
        landing.topicMessageList = new ArrayList<Topic>();
        landing.getUnreadNotification();
        assertEquals("", badge(landing));

        // A notification-style FCM intent. Its title and body become the posted notification,
        // which has a channel and opens LandingActivity.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Service Alerts").putExtra("gcm.notification.body", "Door 5 is open again.");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) landing.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Service Alerts", shadowOf(notification).getContentTitle().toString());
        assertEquals("Door 5 is open again.", shadowOf(notification).getContentText().toString());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(LandingActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service also sets unreadNotification in the app preferences, and the badge shows 2
        // again.
        assertTrue(landing.getSharedPreferences("ShuttlePortalPref", Context.MODE_PRIVATE).getBoolean("unreadNotification", false));
        waitFor("the badge again", () -> badge(landing).equals("2"));

        // A data-only intent with title and body extras is also posted, with its body as the text.
        manager.cancelAll();
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("title", "Data title").putExtra("body", "Data body"))
                .create().startCommand(0, 2);
        assertEquals("Data body", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void pushMessageForAgencyWithoutPushIsIgnored() throws Exception {
        // With client 102 selected, which has no push, a message posts nothing.
        ConstantData.setSelectedAgency(RuntimeEnvironment.getApplication(), client("102"));
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("gcm.notification.body", "Hi")).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
