/*
 * Static helpers that keep the app's settings and cached server data in one private preferences
 * file, build the SOAP bodies for the push-topic service, and format times, addresses and dialogs.
 * Most values go through pref. Message states, subscribed topics and the offline topic count are
 * keyed by the selected agency's token through agencyToken, so choosing another agency with
 * setSelectedAgency switches them to that agency's set. Stop alerts are stored as one JSON list:
 * setAlertToPref rewrites the whole list, and getAlertStopArrivalTimes fills alerts in from the
 * agency's server. Enterprise group lists go from getGroupListData through EnterpriseAsync to the
 * listener set with setEnterpriseGroupList.
 */
package com.syronix.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syronix.Interface.EnterpriseGroup;
import com.syronix.R;
import com.syronix.service.Agency;
import com.syronix.service.EnterPriseGroup;
import com.syronix.service.StopAlert;
import com.syronix.service.Topic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConstantData {

    public enum FragmentTagCaption {
        NotificationFrag, NotificationSettingFrag, ChangeAgencyFrag, EnterPriseSplashViewFrag, QuickRide, EMoney,
        ShowAlertFrag, ScheduleAlertFrag, EditScheduleAlertFrag, TourTheApp
    }

    public enum messageSatus {
        UNREAD, READ, DELETED
    }

    public static final String COMMON_FRAGMENT_TAG = "commonFragment";
    public static final String FRAGMENT_SCHEDUALALARM = "schedualAlarmFragment";
    public static final String NOTIFICATION_FRAGMENT_TAG = "fragment";

    public static final String ENTERPRISE_ID = "?enterpriseID=";
    public static final String RIDESYSTEMMAIN = "?ridesystemsmain";

    public static final String KEY_IS_FROM_NOTIFICATION = "isFromNotification";
    public static final String KEY_alaramIntentKey = "alaramIntentKey";
    public static final String KEY_alaramIntentKeyOfJSON = "alaramIntentKeyOfJSON";

    // StopAlert's field names, so that getStopAlertObj reads them straight into a StopAlert
    public static final String KEY_routeID = "RouteID";
    public static final String KEY_routeStopID = "RouteStopID";
    public static final String KEY_stopName = "StopName";
    public static final String KEY_routeName = "RouteName";
    public static final String Key_currentMiliSec = "currentMiliSec";
    public static final String Key_FireAtMilliSec = "fireatmilisecondofday";
    public static final String Key_isSchedual = "isSchedualAlert";
    public static final String Key_SchedualDays = "WeeklySchedualAlertDays";

    public static boolean isSnooze = false;
    public static CountDownTimer countDownTimer;
    public static String[] pickup_min;
    public static boolean isTesting = false;
    public static boolean isOldTaskBar = false;
    public static final String TASKBARVERSION = "2";

    /**
     * Locale.US keeps the AM/PM marker in English whatever the device language;
     * getDateFromJsonForNotification formats with this instance.
     */
    public static final SimpleDateFormat SelectTimeForStopAlert = new SimpleDateFormat("hh:mm a", Locale.US);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static final String getMapConfig = "/Services/JSONPRelay.svc/GetMapConfig";
    public static final String getTwitterURL = "/Services/JSONPRelay.svc/GetTwitterJSON";

    private static final String ADMIN_URL = "https://admin.transit-portal.example";
    private static final String PREF_NAME = "ShuttlePortalPref";
    private static final String SOAP_NS = "http://ServiceContracts.RideSystems.net/2009/06/";
    private static final String DATA_NS = "http://DataContracts.SmartSync.RideSystems.net/2009/06/";
    /**
     * displayRatingDialog offers the rating prompt from this launch count on.
     */
    private static final int LAUNCHES_BEFORE_RATING = 5;

    /**
     * Static, so it holds whichever listener was set last, and everything that listener
     * references, until it is replaced.
     */
    private static EnterpriseGroup enterpriseGroupListener;

    /**
     * Settings that are not agency-scoped share this one private file; agency-scoped data uses
     * separate files or token-suffixed keys.
     */
    private static SharedPreferences pref(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives an empty token when no agency is chosen, so the scoped keys and file names then end
     * right after their prefixes.
     */
    private static String agencyToken(Context ctx) {
        Agency agency = getSelectedAgency(ctx);
        return agency == null ? "" : agency.getToken();
    }

    // ---- chosen agency and agency list ----

    public static Agency getSelectedAgency(Context ctx) {
        // Null means no agency was ever chosen or it was cleared; otherwise a new Agency is filled
        // from the stored JSON on every call.
        String json = pref(ctx).getString("selectedAgency", null);
        if (json == null) {
            return null;
        }
        Agency agency = new Agency();
        agency.fromJson(json);
        return agency;
    }

    public static void setSelectedAgency(Context ctx, Agency agency) {
        pref(ctx).edit().putString("selectedAgency", agency.toJson()).apply();
    }

    public static void clearSelectedAgency(Context ctx) {
        pref(ctx).edit().remove("selectedAgency").apply();
    }

    /**
     * The "[]" default yields an empty list; the null check covers a stored "null", which Gson
     * writes for a null list.
     */
    public static ArrayList<Agency> GetOfflineAgency(Context ctx) {
        ArrayList<Agency> list = new Gson().fromJson(pref(ctx).getString("offlineAgency", "[]"),
                new TypeToken<ArrayList<Agency>>() {
                }.getType());
        return list == null ? new ArrayList<Agency>() : list;
    }

    public static void setOfflineAgency(Context ctx, ArrayList<Agency> agencies) {
        pref(ctx).edit().putString("offlineAgency", new Gson().toJson(agencies)).apply();
    }

    // ---- enterprise of this build ----

    public static String getEntrerpriseId(Context ctx) {
        // The enterprise id comes from this build's url string resource, not from the chosen
        // agency.
        return GetEnterPriseIDFromResParam(ctx.getString(R.string.url));
    }

    public static String GetEnterPriseIDFromResParam(String resParam) {
        return getResParam(resParam, "enterpriseID");
    }

    public static String GetClientIDFromResParam(String resParam) {
        return getResParam(resParam, "clientID");
    }

    private static String getResParam(String resParam, String name) {
        // Matches the name after ? or &, in any case, up to the next &; for "app?enterpriseID= 42
        // &clientID=7" the enterprise value is "42" after trimming. A missing name gives "".
        Matcher matcher = Pattern.compile("[?&]" + name + "=([^&]*)", Pattern.CASE_INSENSITIVE).matcher(resParam);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    /**
     * Writes a default status only when none is stored, so a status already saved with
     * AssignGroupStatusEnterPrise is not overwritten.
     */
    public static void InitializeEnterPrise(String enterpriseId, Context ctx) {
        if (GetGroupStatusEnterPrise(enterpriseId, ctx) == null) {
            pref(ctx).edit().putString("enterpriseStatus" + enterpriseId, new Gson().toJson(new EnterPriseGroup())).apply();
        }
    }

    public static void AssignGroupStatusEnterPrise(String enterpriseId, JSONObject status, Context ctx) {
        // Stores the server's JSON as it is; GetGroupStatusEnterPrise reads it back with Gson, so
        // its field names must match EnterPriseGroup's fields.
        pref(ctx).edit().putString("enterpriseStatus" + enterpriseId, status.toString()).apply();
    }

    public static EnterPriseGroup GetGroupStatusEnterPrise(String enterpriseId, Context ctx) {
        // Null when nothing is stored for that enterprise, because Gson returns null for a null
        // string.
        return new Gson().fromJson(pref(ctx).getString("enterpriseStatus" + enterpriseId, null), EnterPriseGroup.class);
    }

    public static boolean IsGroupForEnterPriseNeedShow(Context ctx) {
        EnterPriseGroup status = GetGroupStatusEnterPrise(getEntrerpriseId(ctx), ctx);
        // False both when no status is stored and when the stored status says not to show groups.
        return status != null && status.isShowGroups();
    }

    public static void AssignGroupListEnterPrise(String enterpriseId, JSONArray groups, Context ctx) {
        pref(ctx).edit().putString("enterpriseGroups" + enterpriseId, groups.toString()).apply();
    }

    public static ArrayList<EnterPriseGroup> GroupListForEnterPrise(String enterpriseId, Context ctx) {
        // Null, not an empty list, when no list was stored.
        return new Gson().fromJson(pref(ctx).getString("enterpriseGroups" + enterpriseId, null),
                new TypeToken<ArrayList<EnterPriseGroup>>() {
                }.getType());
    }

    public static void setEnterpriseGroupList(EnterpriseGroup listener) {
        enterpriseGroupListener = listener;
    }

    /**
     * Fetches this build's enterprise groups and forwards only array answers to the static
     * listener; object answers are dropped. A failed or unparsable request reaches the listener as
     * an empty array, because EnterpriseAsync then calls both callbacks.
     */
    public static void getGroupListData(Context ctx) {
        EnterpriseAsync enterpriseAsync = new EnterpriseAsync();
        // The callback is attached after execute. When this runs on the main thread, onPostExecute
        // is posted behind it, so the callback is in place before any result arrives.
        enterpriseAsync.execute(ADMIN_URL + "/api/Enterprises/GetEnterpriseGroups?enterpriseId=" + getEntrerpriseId(ctx));
        enterpriseAsync.setEnterpriseGroup(new EnterpriseGroup() {
            @Override
            public void onGetEnterpriseGroups(JSONObject jsonObject) {
            }

            @Override
            public void onGetEnterpriseGroupsList(JSONArray jsonArray) {
                if (enterpriseGroupListener != null) {
                    enterpriseGroupListener.onGetEnterpriseGroupsList(jsonArray);
                }
            }
        });
    }

    // ---- map configuration ----

    public static void setSiteTitle(Context ctx, String title) {
        pref(ctx).edit().putString("siteTitle", title).apply();
    }

    public static String getSiteTitle(Context ctx) {
        return pref(ctx).getString("siteTitle", "");
    }

    public static void setApiKey(Context ctx, String apiKey) {
        pref(ctx).edit().putString("apiKey", apiKey).apply();
    }

    public static String getApiKey(Context ctx) {
        return pref(ctx).getString("apiKey", "");
    }

    public static void setEnableFindMe(Context ctx, boolean enable) {
        pref(ctx).edit().putBoolean("enableFindMe", enable).apply();
    }

    public static boolean getEnableFindMe(Context ctx) {
        // Defaults to true, so Find Me and favorites stay on until set to false.
        return pref(ctx).getBoolean("enableFindMe", true);
    }

    public static void setEnableFavorites(Context ctx, boolean enable) {
        pref(ctx).edit().putBoolean("enableFavorites", enable).apply();
    }

    public static boolean getEnableFavorites(Context ctx) {
        return pref(ctx).getBoolean("enableFavorites", true);
    }

    public static String getopenTutorialScreen(Context ctx) {
        return pref(ctx).getString("openTutorialScreen", "0");
    }

    public static void setopenTutorialScreen(Context ctx, String value) {
        pref(ctx).edit().putString("openTutorialScreen", value).apply();
    }

    // ---- announcements and push topics ----

    public static void setUnreadNotification(Context ctx, boolean unread) {
        pref(ctx).edit().putBoolean("unreadNotification", unread).apply();
    }

    /**
     * States are stored in a separate file for each agency token. The guard compares state with
     * the enum's name, so only the exact text "UNREAD" is kept from overwriting; any other state
     * is always written.
     */
    public static void setNotificationState(Context ctx, String messageId, String state) {
        SharedPreferences states = ctx.getSharedPreferences("msgStat" + agencyToken(ctx), Context.MODE_PRIVATE);
        // a message that was read or deleted stays so when the list is fetched again
        if (state.equals("" + messageSatus.UNREAD) && states.contains(messageId)) {
            return;
        }
        states.edit().putString(messageId, state).apply();
    }

    public static String getNotificationState(Context ctx, String messageId) {
        // Empty when the message has no state yet under the current agency.
        return ctx.getSharedPreferences("msgStat" + agencyToken(ctx), Context.MODE_PRIVATE).getString(messageId, "");
    }

    private static SharedPreferences topicPref(Context ctx) {
        // Each agency token gets its own file whose keys are the subscribed topic names, so a
        // topic subscribed under one agency does not appear under another.
        return ctx.getSharedPreferences("subscribedTopics" + agencyToken(ctx), Context.MODE_PRIVATE);
    }

    public static HashMap<String, String> getAllSubscribeTopic(Context ctx) {
        HashMap<String, String> topics = new HashMap<>();
        for (Map.Entry<String, ?> entry : topicPref(ctx).getAll().entrySet()) {
            // The values repeat the names, because setScribeTopic stores each topic under its own
            // name.
            topics.put(entry.getKey(), entry.getValue().toString());
        }
        return topics;
    }

    public static void setScribeTopic(Context ctx, String topicName) {
        topicPref(ctx).edit().putString(topicName, topicName).apply();
    }

    public static void setUnsubscribeTopic(Context ctx, String topicName) {
        topicPref(ctx).edit().remove(topicName).apply();
    }

    public static boolean isScribeTopicOrNot(Context ctx, String topicName) {
        return topicPref(ctx).contains(topicName);
    }

    public static void setOfflineTopic(Context ctx, int count) {
        // The count is kept in the main file, under a key that ends in the agency token.
        pref(ctx).edit().putInt("offlineTopic" + agencyToken(ctx), count).apply();
    }

    public static int getOfflineTopic(Context ctx) {
        return pref(ctx).getInt("offlineTopic" + agencyToken(ctx), 0);
    }

    public static void setPushnotificationToken(Context ctx, String token) {
        pref(ctx).edit().putString("pushToken", token).apply();
    }

    public static String getNotificationToken(Context ctx) {
        return pref(ctx).getString("pushToken", "");
    }

    public static boolean validateTopicName(String topicName) {
        // Accepts 1 to 900 characters drawn from letters, digits and - _ . ~ %; null, empty text,
        // a space or any other sign fails.
        return topicName != null && topicName.matches("[a-zA-Z0-9\\-_.~%]{1,900}");
    }

    /**
     * Wraps body in a SOAP 1.1 envelope. The method element, in the service namespace, opens with
     * credentials that carry a fixed zero company id, a fixed zero employee id and the token, and
     * body follows inside the same element. Token and body are inserted as given.
     */
    private static String soapRequest(String method, String token, String body) {
        return "\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3"
                + ".org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + method + " xmlns=\"" + SOAP_NS + "\">"
                + "<credentials>"
                + "<CompanyID xmlns=\"" + DATA_NS + "\">0</CompanyID>"
                + "<EmployeeID xmlns=\"" + DATA_NS + "\">0</EmployeeID>"
                + "<Token xmlns=\"" + DATA_NS + "\">" + token + "</Token>"
                + "</credentials>" + body
                + "</" + method + ">"
                + "</soap:Body></soap:Envelope>";
    }

    public static String topicsRequest(String token) {
        return soapRequest("GetTopics", token, "");
    }

    public static String checkTopicStatusRequest(String topicId, Context ctx) {
        return soapRequest("GetTopic", agencyToken(ctx), "<topicId xmlns=\"" + SOAP_NS + "\">" + topicId + "</topicId>");
    }

    /**
     * Includes only topics whose full topic URL is subscribed, matching the names setScribeTopic
     * keeps, and writes each id as one int of a serialized array; with none subscribed the
     * topicIds element is sent empty.
     */
    public static String getRecentTopicMessagesRequest(String token, List<Topic> topics, Context ctx) {
        StringBuilder topicIds = new StringBuilder();
        for (Topic topic : topics) {
            if (isScribeTopicOrNot(ctx, topic.getFullTopicUrl())) {
                topicIds.append("<int xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">")
                        .append(topic.getTopicId()).append("</int>");
            }
        }
        return soapRequest("GetRecentTopicMessages", token, "<topicIds xmlns=\"" + SOAP_NS + "\">" + topicIds + "</topicIds>");
    }

    // ---- stop alerts ----

    public static List<StopAlert> getAlertFromPref(Context ctx) {
        // Same default and null handling as GetOfflineAgency.
        List<StopAlert> alerts = new Gson().fromJson(pref(ctx).getString("stopAlerts", "[]"),
                new TypeToken<ArrayList<StopAlert>>() {
                }.getType());
        return alerts == null ? new ArrayList<StopAlert>() : alerts;
    }

    /**
     * Rewrites the whole list each time; apply writes to disk in the background, but later reads
     * in this process already see the new value.
     */
    private static void saveAlerts(Context ctx, List<StopAlert> alerts) {
        pref(ctx).edit().putString("stopAlerts", new Gson().toJson(alerts)).apply();
    }

    /**
     * currentMiliSec identifies an alert. With isEdit, the last alert that has the same value is
     * replaced in place and keeps its position. Without isEdit, or when nothing matches, the alert
     * is appended, so adding can create a second entry with the same value.
     */
    public static void setAlertToPref(Context ctx, StopAlert alert, boolean isEdit) {
        List<StopAlert> alerts = getAlertFromPref(ctx);
        int index = -1;
        for (int i = 0; isEdit && i < alerts.size(); i++) {
            if (alerts.get(i).getCurrentMiliSec().equals(alert.getCurrentMiliSec())) {
                index = i;
            }
        }
        if (index < 0) {
            alerts.add(alert);
        } else {
            alerts.set(index, alert);
        }
        saveAlerts(ctx, alerts);
    }

    /**
     * The index counts into the list in the order getAlertFromPref returns it; an index out of
     * range changes nothing and writes nothing.
     */
    public static void removeAlertToPrefSchedule(Context ctx, int index) {
        List<StopAlert> alerts = getAlertFromPref(ctx);
        if (index >= 0 && index < alerts.size()) {
            alerts.remove(index);
            saveAlerts(ctx, alerts);
        }
    }

    public static StopAlert getStopAlertObj(String json) {
        return new Gson().fromJson(json, StopAlert.class);
    }

    // the same request code each time for one alert, so that a cancel matches its set
    public static int getNonScheduleNotificationID(String currentMiliSec) {
        // Keeps the last eight decimal digits and shifts them one place: 123456789012 gives
        // 56789012, then 567890120, which stays below the int maximum for any non-negative input.
        // Text that is not a number throws NumberFormatException.
        return (int) (Long.parseLong(currentMiliSec) % 100000000L) * 10;
    }

    public static int getScheduleNotificationID(String currentMiliSec, int weekday) {
        // Puts the weekday in the free last digit, so 567890120 with weekday 3 gives 567890123;
        // weekdays 0 to 9 stay inside one alert's block of ten ids.
        return getNonScheduleNotificationID(currentMiliSec) + weekday;
    }

    /**
     * Looks up the route name, stop name and color for an alert on the selected agency's server
     * and saves them into the stored copy. A selected agency is required, because its web address
     * is read without a check. The application context is used so that the pending callback holds
     * no activity.
     */
    public static void getAlertStopArrivalTimes(final StopAlert alert, Context ctx, final String routeId, final String stopId) {
        final Context appContext = ctx.getApplicationContext();
        // Only stopId is sent to the server; routeId picks the route out of the answer. The
        // address gets http and www added by GetUrlWithWWWAndHttp.
        String url = String.format("%s/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=%s&ApiKey=%s",
                GetUrlWithWWWAndHttp(getSelectedAgency(appContext).getWebAddress()), stopId, getApiKey(appContext));
        new AQuery(appContext).ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray routes, AjaxStatus status) {
                // Null when the request failed; the stored alert is left unchanged.
                if (routes == null) {
                    return;
                }
                try {
                    for (int i = 0; i < routes.length(); i++) {
                        JSONObject route = routes.getJSONObject(i);
                        // Ids are compared ignoring case, and so are the stop ids below.
                        if (!route.getString("RouteId").equalsIgnoreCase(routeId)) {
                            continue;
                        }
                        alert.setRouteName(route.getString("Description"));
                        alert.setColor(route.getString("Color"));
                        JSONArray stops = route.getJSONArray("Stops");
                        for (int j = 0; j < stops.length(); j++) {
                            if (stops.getJSONObject(j).getString("RouteStopId").equalsIgnoreCase(stopId)) {
                                // If several stops match, the last one's name is kept.
                                alert.setStopName(stops.getJSONObject(j).getString("Description"));
                            }
                        }
                        // Saved with isEdit true, so it replaces the stored alert with the same
                        // currentMiliSec, or is added if none exists; a second matching route
                        // saves again.
                        setAlertToPref(appContext, alert, true);
                    }
                } catch (Exception e) {
                    // A missing key or a wrong type ends the loop here; anything already saved for
                    // earlier routes stays saved.
                    Log.e("StopAlert", "arrival times: " + e);
                }
            }
        });
    }

    // ---- text helpers ----

    public static String getDateFromJsonForNotification(String jsonDate) {
        // Takes the first run of digits after "(", as in "(1234567890000)", with a minus sign
        // allowed; text without such a run gives "".
        Matcher matcher = Pattern.compile("\\((-?\\d+)").matcher(jsonDate);
        if (!matcher.find()) {
            return "";
        }
        // Shows only the time of day, as hh:mm a in the device's default time zone; digits beyond
        // the long range throw.
        return SelectTimeForStopAlert.format(new Date(Long.parseLong(matcher.group(1))));
    }

    public static String Removenullfromstring(String text) {
        return text == null || text.equalsIgnoreCase("null") ? "" : text;
    }

    /**
     * Parses with pattern, in zone when one is given and in the device zone otherwise, then
     * reformats as MMM dd, yyyy hh:mm a in the device zone; text that does not parse is returned
     * unchanged.
     */
    private static String localDateTime(String text, String pattern, TimeZone zone) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            if (zone != null) {
                parser.setTimeZone(zone);
            }
            return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(parser.parse(text));
        } catch (Exception e) {
            return text;
        }
    }

    public static String getNotificationTimeFromServer(String insertDateUtc) {
        // These server times carry no zone, so they are read as UTC and shown in local time.
        return localDateTime(insertDateUtc, "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC"));
    }

    public static String getNotificationTimeForAnnouncement(String createdAt) {
        // The pattern's Z reads the offset from the text itself, so no zone is set.
        return localDateTime(createdAt, "EEE MMM dd HH:mm:ss Z yyyy", null);
    }

    // ---- addresses ----

    public static String GetUrlWithOutWWWAddHttp(String url) {
        String address = url.trim();
        return address.matches("(?i)https?://.*") ? address : "http://" + address;
    }

    public static String GetUrlWithWWWAndHttp(String url) {
        String address = GetUrlWithOutWWWAddHttp(url);
        // Points right after the scheme's ://, which the call above guarantees is present.
        int hostStart = address.indexOf("://") + 3;
        if (address.regionMatches(true, hostStart, "www.", 0, 4)) {
            return address;
        }
        return address.substring(0, hostStart) + "www." + address.substring(hostStart);
    }

    public static boolean isValidUrl(String url) {
        // Both the platform's URL check and the web address pattern must pass.
        return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static String replaceUrl(String url) {
        if (url == null) {
            return "";
        }
        // Backslashes become slashes and spaces become %20; all other characters are left as they
        // are.
        String address = url.trim().replace("\\", "/").replace(" ", "%20");
        // The leading ~ of an app-relative path is dropped, so "~/img/a b.png" ends as the admin
        // site's address followed by "/img/a%20b.png".
        if (address.startsWith("~/")) {
            address = address.substring(1);
        }
        // Protocol-relative addresses get http:, and this check must come before the single-slash
        // case, which they would also match.
        if (address.startsWith("//")) {
            return "http:" + address;
        }
        if (address.startsWith("/")) {
            return ADMIN_URL + address;
        }
        return GetUrlWithOutWWWAddHttp(address);
    }

    public static void loadImageUsingGlide(Context ctx, String url, ImageView imageView) {
        // Glide loads in the background and sets the image when done; with an activity context the
        // request is tied to that activity's lifecycle.
        Glide.with(ctx).load(url).into(imageView);
    }

    // ---- screens and dialogs ----

    public static boolean isAppIsInBackground(Context ctx) {
        // Returns true unless some process of foreground importance lists this package; a null
        // process list also counts as background.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (pkg.equals(ctx.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void DisplayAlert(String title, String message, Context ctx) {
        // The OK button only dismisses the dialog; no result reaches the caller.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showMessageOKCancel(String message, Context ctx) {
        new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton("OK", null).setNegativeButton("Cancel", null).show();
    }

    public static void ShowForcefullyRequestPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage("This app needs the location, storage and phone permissions to work. Please allow them in the app's settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in the system settings, where the rider
                        // can grant the permissions by hand.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void HideKeyBoard(Activity activity) {
        // Does nothing when no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Counts every call as a launch and shows the prompt at most once: calls one to four only
     * count, and the fifth shows the prompt and marks it as asked. If the activity is finishing at
     * that point, nothing is marked and a later call tries again.
     */
    public static void displayRatingDialog(final Activity activity) {
        SharedPreferences pref = pref(activity);
        int launches = pref.getInt("launchCount", 0) + 1;
        pref.edit().putInt("launchCount", launches).apply();
        if (launches < LAUNCHES_BEFORE_RATING || pref.getBoolean("ratingAsked", false) || activity.isFinishing()) {
            return;
        }
        // Marked before the dialog is shown, so dismissing it or a failed store link does not
        // bring the prompt back.
        pref.edit().putBoolean("ratingAsked", true).apply();
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + activity.getString(R.string.app_name))
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Without an app that handles market: links, the
                            // ActivityNotFoundException is logged and nothing opens.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Log.e("Rating", e.toString());
                        }
                    }
                })
                .setNegativeButton("No, thanks", null)
                .show();
    }
}
