/*
 * Exercises stop reminders from the map's Stop Reminder screen. It covers one-off reminders set in
 * minutes, weekly scheduled ones, and editing and deleting through the reminders list's swipe
 * menu. It also covers what happens when an alarm fires: a notification in the background, or the
 * times screen in the foreground with its refresh and snooze. Every test marks the tutorial as
 * seen, starts LandingActivity for agency 101 and reports a finished load of STOP_PAGE, which
 * opens SetAlertFrag. Results are read from the alerts saved in ConstantData, the Android alarm
 * service's shadow and the latest dialog. The bare AlarmManager in this package is the app's
 * receiver, distinct from the android.app.AlarmManager returned by alarms().
 */
package com.syronix.alaram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.AppTestCase;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.fragments.SetAlertFrag;
import com.syronix.service.StopAlert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class StopReminderTest extends AppTestCase {

    /**
     * The route and stop ids in the fragment part of the URL are the ones the saved alerts are
     * later expected to carry: "11" and "1101".
     */
    private static final String STOP_PAGE = "http://map.shuttle-portal.example/airport#routeID=11&routeStopID=1101";

    private static LandingActivity stopReminderScreen() throws Exception {
        return stopReminderScreen(stopReminderController());
    }

    private static ActivityController<LandingActivity> stopReminderController() throws Exception {
        // The tutorial flag is stored before the activity is created, so start-up already reads
        // it.
        ConstantData.setopenTutorialScreen(RuntimeEnvironment.getApplication(), "1");
        return landingControllerWithAgency("101");
    }

    private static LandingActivity stopReminderScreen(ActivityController<LandingActivity> controller) {
        LandingActivity landing = controller.get();
        // Reporting the finished load of the stop page is what opens SetAlertFrag; the wait lasts
        // until that fragment sits in framLay.
        shadowOf(landing.webView).getWebViewClient().onPageFinished(landing.webView, STOP_PAGE);
        waitFor("the Stop Reminder screen", () -> landing.getFragmentManager().findFragmentById(R.id.framLay) instanceof SetAlertFrag);
        assertEquals("Stop Reminder", landing.app_title.getText().toString());
        return landing;
    }

    private static android.app.AlarmManager alarms() {
        return (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static View row(ListView list, int position) {
        idleFor(100);
        // Idling first lets the list lay out its rows; children are indexed from the first visible
        // position, so a position that is not on screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static StopAlert savedAlert(int index) {
        // Throws when fewer than index + 1 alerts are saved.
        return ConstantData.getAlertFromPref(RuntimeEnvironment.getApplication()).get(index);
    }

    private static void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowTimePickerDialog.getLatestAlertDialog();
        // updateTime followed by the positive button is what delivers the chosen time to the
        // screen's listener.
        picker.updateTime(hour, minute);
        tap(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private static String at(long millis) {
        // Uses the app's own formatter so the expected text matches the dialog and list wording
        // exactly.
        return ConstantData.SelectTimeForStopAlert.format(millis);
    }

    private static View scheduleView(LandingActivity landing) {
        // Looked up by tag, so it also finds the fragment that is restored when the activity is
        // recreated.
        return landing.getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM).getView();
    }

    private static LandingActivity scheduleMondayAndWednesday() throws Exception {
        LandingActivity landing = stopReminderScreen();
        landing.findViewById(R.id.btnSchedualAlert).performClick();
        waitFor("the day and time screen", () -> landing.findViewById(R.id.day_list) != null);
        scheduleView(landing).findViewById(R.id.btnTimePicker).performClick();
        // Day rows 1 and 3 map to Monday and Wednesday, as the saved day list confirms, and the
        // time 7:45 becomes a 07:45 AM alarm.
        setTime(7, 45);
        ListView days = landing.findViewById(R.id.day_list);
        row(days, 1).findViewById(R.id.laybake).performClick();
        row(days, 3).findViewById(R.id.laybake).performClick();
        landing.findViewById(R.id.btn_done).performClick();
        // Route and stop names arrive after the save, so the wait lasts until the stop name is
        // filled in.
        waitFor("the route and stop names", () -> "Terminal 1".equals(savedAlert(0).getStopName()));
        return landing;
    }

    @Test
    public void reminderInMinutesSetsAnAlarmAndSavesTheAlert() throws Exception {
        LandingActivity landing = stopReminderScreen();
        ListView times = landing.findViewById(R.id.lvItem);
        // Row 1 of the duration list is the 10-minute choice that the assertion below measures.
        row(times, 1).findViewById(R.id.layBack).performClick();
        landing.findViewById(R.id.btnSet).performClick();

        StopAlert alert = savedAlert(0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // The alarm must fire 10 minutes after the time saved with the alert, within a tolerance
        // of one second.
        assertEquals(10 * 60000, alarm.getTriggerAtMs() - Long.parseLong(alert.getCurrentMiliSec()), 1000);
        // The pending intent targets this package's receiver, not a system component.
        assertEquals(AlarmManager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("You will be notified at " + at(alarm.getTriggerAtMs()), alertMessage());
        waitFor("the route and stop names", () -> "Terminal Loop".equals(savedAlert(0).getRouteName()) && "Terminal 1".equals(savedAlert(0).getStopName()));

        // Confirming the message closes the reminder screen: framLay is hidden and selectedFrag is
        // cleared.
        tap((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, landing.framLay.getVisibility());
        assertNull(landing.selectedFrag);
    }

    @Test
    public void reminderInACustomDuration() throws Exception {
        LandingActivity landing = stopReminderScreen();
        landing.findViewById(R.id.btnTimePicker).performClick();
        // The picker's hours and minutes are read as a duration, so 1:30 gives 90 minutes and is
        // shown back on the button as "1:30".
        setTime(1, 30);
        assertEquals("1:30", ((TextView) landing.findViewById(R.id.btnTimePicker)).getText().toString());
        landing.findViewById(R.id.btnSet).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(90 * 60000, alarm.getTriggerAtMs() - Long.parseLong(savedAlert(0).getCurrentMiliSec()), 1000);
    }

    @Test
    public void zeroDurationFromThePickerKeepsTheChosenListDuration() throws Exception {
        LandingActivity landing = stopReminderScreen();
        row(landing.findViewById(R.id.lvItem), 1).findViewById(R.id.layBack).performClick();
        landing.findViewById(R.id.btnTimePicker).performClick();
        // A zero duration from the picker is ignored, so the 10 minutes chosen from the list still
        // apply.
        setTime(0, 0);
        landing.findViewById(R.id.btnSet).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(10 * 60000, alarm.getTriggerAtMs() - Long.parseLong(savedAlert(0).getCurrentMiliSec()), 1000);
    }

    @Test
    public void scheduledReminderSetsAWeeklyAlarmPerDay() throws Exception {
        scheduleMondayAndWednesday();
        StopAlert alert = savedAlert(0);
        assertTrue(alert.isSchedualAlert());
        assertEquals(List.of(Calendar.MONDAY, Calendar.WEDNESDAY), alert.getWeeklySchedualAlertDays());
        assertEquals("11", alert.getRouteID());
        assertEquals("1101", alert.getRouteStopID());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
        // One repeating alarm is set for each chosen day, giving two here.
        assertEquals(2, scheduled.size());
        Calendar now = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(7 * 24 * 3600000L, alarm.getIntervalMs());
            Calendar fire = Calendar.getInstance();
            fire.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, fire.get(Calendar.HOUR_OF_DAY));
            assertEquals(45, fire.get(Calendar.MINUTE));
            // Each weekly alarm first fires after now and no more than a week ahead, at 07:45
            // local time on one of the chosen days.
            assertTrue(fire.after(now) && fire.getTimeInMillis() - now.getTimeInMillis() <= 7 * 24 * 3600000L);
            assertTrue(List.of(Calendar.MONDAY, Calendar.WEDNESDAY).contains(fire.get(Calendar.DAY_OF_WEEK)));
        }
        assertTrue(alertMessage().startsWith("You will be notified on Monday, Wednesday at 07:45 AM"));
    }

    @Test
    public void scheduledReminderNeedsADay() throws Exception {
        LandingActivity landing = stopReminderScreen();
        landing.findViewById(R.id.btnSchedualAlert).performClick();
        waitFor("the day and time screen", () -> landing.findViewById(R.id.btn_done) != null);
        landing.findViewById(R.id.btn_done).performClick();
        // Done with no day chosen only shows this message, and it leaves no alarm and no saved
        // alert behind.
        assertEquals("Please select at least a day for schedule reminder", alertMessage());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertTrue(ConstantData.getAlertFromPref(landing).isEmpty());
    }

    @Test
    public void scheduleScreenRecreatedByTheSystemKeepsItsStop() throws Exception {
        ActivityController<LandingActivity> controller = stopReminderController();
        LandingActivity landing = stopReminderScreen(controller);
        landing.findViewById(R.id.btnSchedualAlert).performClick();
        waitFor("the day and time screen", () -> landing.findViewById(R.id.day_list) != null);
        // recreate destroys and rebuilds the activity; the restored schedule fragment must still
        // know route 11 and stop 1101, so they have to survive in its saved state.
        LandingActivity recreated = controller.recreate().get();
        ListView days = scheduleView(recreated).findViewById(R.id.day_list);
        // The row is built from the adapter because the recreated list may not have laid out any
        // children yet.
        days.getAdapter().getView(1, null, days).findViewById(R.id.laybake).performClick();
        scheduleView(recreated).findViewById(R.id.btn_done).performClick();
        assertEquals("11", savedAlert(0).getRouteID());
        assertEquals("1101", savedAlert(0).getRouteStopID());
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }

    private static ListView remindersList(LandingActivity landing) {
        // Dismisses the save message, backs out of the reminder screen and opens the reminders
        // through the notification icon's handler directly.
        tap((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        landing.onBackPressed();
        landing.bottomMenuClick(landing.findViewById(R.id.imgNotification));
        waitFor("the reminders", () -> landing.findViewById(R.id.lvShowAlert) != null);
        return landing.findViewById(R.id.lvShowAlert);
    }

    private static void swipeOpen(ListView list, int position) {
        View row = row(list, position);
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts at x 300 and the middle of the row's height, moves 50 px further left
        // every 10 ms over ten moves, and lifts at -200, which is a fast 500 px left swipe that
        // opens the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, -200, y, 0));
    }

    private static void tapMenuItem(ListView list, int position, String title) {
        // The menu is taken to be the row's first child and must be visible after the swipe; its
        // items are TextViews matched by their exact text, and an AssertionError is thrown when no
        // item matches.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, position)).getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(title)) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void remindersListEditsAScheduledOneAndDeletesIt() throws Exception {
        LandingActivity landing = scheduleMondayAndWednesday();
        ListView list = remindersList(landing);
        // The header shows the count of saved reminders in brackets and drops the brackets once
        // the list is empty.
        assertEquals("Stop Reminders(1)", ((TextView) landing.findViewById(R.id.tvStopReminders)).getText().toString());
        View row = row(list, 0);
        assertEquals("Terminal Loop - Terminal 1", ((TextView) row.findViewById(R.id.tvShowTime)).getText().toString());
        assertEquals("at 07:45 AM", ((TextView) row.findViewById(R.id.tvRouteId)).getText().toString());
        // Selected days are drawn in white and unselected ones in black.
        assertEquals(landing.getColor(R.color.white), ((TextView) row.findViewById(R.id.btnMonday)).getCurrentTextColor());
        assertEquals(landing.getColor(R.color.black), ((TextView) row.findViewById(R.id.btnTuesday)).getCurrentTextColor());

        swipeOpen(list, 0);
        tapMenuItem(list, 0, "Edit");
        waitFor("the edit screen", () -> landing.findViewById(R.id.day_list) != null);
        ListView days = landing.findViewById(R.id.day_list);
        // The edit screen opens with Monday ticked and the saved time 07:45 AM, so it starts from
        // the stored alert.
        assertEquals(View.VISIBLE, row(days, 1).findViewById(R.id.cbTimeSelect).getVisibility());
        assertEquals("07:45 AM", ((TextView) scheduleView(landing).findViewById(R.id.btnTimePicker)).getText().toString());
        // Tapping row 1 unticks Monday and tapping row 2 ticks Tuesday, which leaves Tuesday and
        // Wednesday.
        row(days, 1).findViewById(R.id.laybake).performClick();
        row(days, 2).findViewById(R.id.laybake).performClick();
        landing.findViewById(R.id.btn_done).performClick();
        // Editing replaces the alert rather than adding one, and the old Monday alarm is
        // cancelled, so two alarms remain.
        assertEquals(1, ConstantData.getAlertFromPref(landing).size());
        assertEquals(List.of(Calendar.TUESDAY, Calendar.WEDNESDAY), savedAlert(0).getWeeklySchedualAlertDays());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Every alarm's intent carries the alert data under KEY_alaramIntentKey, and that data
            // includes the stop id.
            assertTrue(shadowOf(alarm.operation).getSavedIntent().getStringExtra(ConstantData.KEY_alaramIntentKey).contains("1101"));
        }

        tap((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        swipeOpen(list, 0);
        tapMenuItem(list, 0, "Delete");
        // Deleting removes the alert and cancels both of its weekly alarms.
        assertTrue(ConstantData.getAlertFromPref(landing).isEmpty());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertEquals("Stop Reminders", ((TextView) landing.findViewById(R.id.tvStopReminders)).getText().toString());
    }

    @Test
    public void editOfAOneOffReminderIsRefused() throws Exception {
        LandingActivity landing = stopReminderScreen();
        // Set with no duration chosen saves a one-off reminder, and the edit menu refuses such a
        // reminder.
        landing.findViewById(R.id.btnSet).performClick();
        ListView list = remindersList(landing);
        swipeOpen(list, 0);
        tapMenuItem(list, 0, "Edit");
        assertEquals(landing.getString(R.string.not_schedule_alert_message), alertMessage());
    }

    private static Intent firedAlarm() throws Exception {
        // Sets a one-off reminder and returns the intent its alarm would deliver, so a test can
        // fire it by hand.
        LandingActivity landing = stopReminderScreen();
        landing.findViewById(R.id.btnSet).performClick();
        PendingIntent operation = shadowOf(alarms()).getNextScheduledAlarm().operation;
        return shadowOf(operation).getSavedIntent();
    }

    @Test
    public void firedReminderInTheBackgroundPostsTheTimesThenShowsThem() throws Exception {
        Intent alarm = firedAlarm();
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the receiver find the app not in the foreground, so it posts
        // a notification instead of opening a screen.
        shadowOf(activityManager).setProcesses(Collections.emptyList());
        new AlarmManager().onReceive(RuntimeEnvironment.getApplication(), alarm);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Terminal 1", shadowOf(notification).getContentTitle().toString());
        String times = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // The big text starts with the stop name and then lists each route on its own line
        // followed by its times.
        assertTrue(times, times.startsWith("Reminder for Terminal 1\nTerminal Loop - "));
        assertTrue(times, times.contains("\nHotel Express - "));
        assertEquals("Dismiss", notification.actions[0].title.toString());
        // The Dismiss action's intent carries as notificationId the id under which this
        // notification was posted.
        assertEquals(notification, shadowOf(manager).getNotification(shadowOf(notification.actions[0].actionIntent).getSavedIntent().getIntExtra("notificationId", 0)));

        // Tapping the notification opens LandingActivity, which then starts StopStatusActivity
        // with the stop's data.
        notification.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, opened).setup().get();
        Intent status = startedActivity(StopStatusActivity.class);
        StopStatusActivity screen = Robolectric.buildActivity(StopStatusActivity.class, status).setup().get();
        assertEquals("Reminder for Terminal 1", ((TextView) screen.findViewById(R.id.tvReminderFor)).getText().toString());
        ListView routes = screen.findViewById(R.id.lvStops);
        // Three routes are listed, and the third has no times, so it shows the no-info text.
        assertEquals(3, routes.getAdapter().getCount());
        assertEquals("No info for stop", ((TextView) routes.getAdapter().getView(2, null, routes).findViewById(R.id.tvRouteTime)).getText().toString());
        // Once the one-off reminder has fired, it is removed from the saved alerts.
        assertTrue(ConstantData.getAlertFromPref(screen).isEmpty());

        // With no custom value entered, snooze schedules the default 5 minutes and saves the
        // reminder again, so it shows in the list with the snooze time.
        screen.findViewById(R.id.btnSnooze).performClick();
        long snooze = shadowOf(alarms()).peekNextScheduledAlarm().getTriggerAtMs();
        assertEquals(5 * 60000, snooze - System.currentTimeMillis(), 2000);
        ListView list = remindersList(landing);
        assertEquals("at " + at(snooze), ((TextView) row(list, 0).findViewById(R.id.tvRouteId)).getText().toString());
        swipeOpen(list, 0);
        tapMenuItem(list, 0, "Delete");
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedReminderInTheForegroundOpensTheTimesWhichRefreshAndSnooze() throws Exception {
        Intent alarm = firedAlarm();
        // A created activity counts as the app being in the foreground, so the receiver starts the
        // times screen directly.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        new AlarmManager().onReceive(RuntimeEnvironment.getApplication(), alarm);
        Intent[] status = new Intent[1];
        waitFor("the times screen", () -> (status[0] = startedActivity(StopStatusActivity.class)) != null);
        ActivityController<StopStatusActivity> statusScreen = Robolectric.buildActivity(StopStatusActivity.class, status[0]).setup();
        StopStatusActivity screen = statusScreen.get();
        ListView routes = screen.findViewById(R.id.lvStops);
        String firstTimes = ((TextView) routes.getAdapter().getView(0, null, routes).findViewById(R.id.tvRouteTime)).getText().toString();
        // Each route shows up to three upcoming times, formatted as hh:mm AM or PM and separated
        // by commas.
        assertTrue(firstTimes, firstTimes.matches("\\d\\d:\\d\\d [AP]M, \\d\\d:\\d\\d [AP]M, \\d\\d:\\d\\d [AP]M"));

        long asked = System.currentTimeMillis() + 2000;
        waitFor("the times asked at the start", () -> System.currentTimeMillis() > asked);
        // After the first request has had time to finish, the list is emptied; 15 s of idle time
        // must refill it with 3 routes, which shows a periodic refresh.
        screen.stopAlertsData = new java.util.ArrayList<>();
        idleFor(15000);
        waitFor("the times asked again after 15 s", () -> routes.getAdapter().getCount() == 3);

        // Opening the times screen removes the fired alert and leaves no alarm set.
        assertTrue(ConstantData.getAlertFromPref(screen).isEmpty());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        ((EditText) screen.findViewById(R.id.etCustomTimeForSnooze)).setText("12");
        // A custom 12 is used in place of the default 5 minutes, and the thank-you message shows
        // the new time.
        screen.findViewById(R.id.btnSnooze).performClick();
        ShadowAlarmManager.ScheduledAlarm snooze = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(12 * 60000, snooze.getTriggerAtMs() - System.currentTimeMillis(), 2000);
        assertTrue(alertMessage().startsWith("Thanks, you will be reminded about this Stop's arrival times at "));

        ((EditText) screen.findViewById(R.id.etCustomTimeForSnooze)).setText("99999999999");
        // A value too large to use falls back to 5 minutes, so one of the scheduled alarms must
        // fire about 5 minutes from now.
        screen.findViewById(R.id.btnSnooze).performClick();
        long now = System.currentTimeMillis();
        assertTrue(shadowOf(alarms()).getScheduledAlarms().stream().anyMatch(scheduled -> Math.abs(scheduled.getTriggerAtMs() - now - 5 * 60000) < 2000));

        // After the screen is destroyed, neither 15 s of idle time nor a real 1.5 s wait may
        // refill the emptied list, so the refresh has to stop together with the screen.
        screen.stopAlertsData = new java.util.ArrayList<>();
        statusScreen.pause().stop().destroy();
        idleFor(15000);
        Thread.sleep(1500);
        idleFor(100);
        assertTrue(screen.stopAlertsData.isEmpty());
    }
}
