/*
 * Runs the app's main map screen: a WebView that loads an agency-specific map page, framed by a
 * custom action bar, a bottom button bar, an end-side drawer menu and a frame layout that stacks
 * overlay fragments. onCreate first works out whether the build serves one client or a group of
 * clients. Background AsyncTasks then fetch the agency list, the map configuration and client
 * features over HTTP, and their onPostExecute callbacks pick the saved agency, rebuild the menu
 * and reload the page. Push topics are reconciled from three sources: the topic list returned by a
 * SOAP service, the device's server-side subscriptions held in topicMap, and the user's choices
 * kept through ConstantData. selectedFrag records which overlay is open and onBackPressed branches
 * on it, so every path here that shows a fragment sets it before calling setFrag.
 */
package com.syronix;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;
import com.readystatesoftware.viewbadger.BadgeView;
import com.syronix.alaram.StopStatusActivity;
import com.syronix.common.ConstantData;
import com.syronix.common.SideMenuData;
import com.syronix.fragments.ChangeAgencyFrag;
import com.syronix.fragments.EMoneyFrag;
import com.syronix.fragments.EnterPriseSplashViewFragment;
import com.syronix.fragments.NotificationFrag;
import com.syronix.fragments.QuickRideFrag;
import com.syronix.fragments.SetAlertFrag;
import com.syronix.fragments.TakeTourFrag;
import com.syronix.gps.GPSTracker;
import com.syronix.service.Agency;
import com.syronix.service.Config;
import com.syronix.service.RouteNotification;
import com.syronix.service.Topic;
import com.syronix.service.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;

public class LandingActivity extends Activity {

    /**
     * Location permissions that onCreate checks on Android M and later; any not yet granted are
     * requested together under REQUEST_CODE_FOR_ACCESS_FINE_LOCATION.
     */
    public static String[] locationStatePermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Request codes that onRequestPermissionsResult switches on; REQUEST_CODE_FOR_STORAGE has no
     * case there, so a storage answer falls to the default branch and never opens the
     * forced-permission dialog.
     */
    final int REQUEST_CODE_FOR_READ_PHONE_STATE = 1;
    final int REQUEST_CODE_FOR_ACCESS_FINE_LOCATION = 2;
    final int REQUEST_CODE_FOR_STORAGE = 3;
    final int REQUEST_CODE_FOR_PHONECALL = 4;
    /**
     * Static, so it keeps the last value set by onCreate. It is true when the url resource names
     * an enterprise or equals ConstantData.RIDESYSTEMMAIN, and it decides the client-list
     * endpoint, the agency picker and the extra agency-change menu entry.
     */
    public static boolean isEnterprises = false;
    /**
     * Replaced by a new list on every successful topic fetch from the SOAP service rather than
     * edited in place, so adapters only see the new list after a later notifyDataSetChanged.
     */
    public List<Topic> topicList = new ArrayList<Topic>();
    /**
     * Recent messages with those stored as DELETED filtered out, sorted by insert date string in
     * descending order; adpterNotification and the unread badge both read it by position.
     */
    public List<Topic> topicMessageList = new ArrayList<Topic>();
    /**
     * Filled by GetClientList and saved offline through ConstantData.setOfflineAgency; each fetch
     * replaces it rather than merging.
     */
    public ArrayList<Agency> agencyList = new ArrayList<>();

    /**
     * In enterprise mode this is set to the same list object as agencyList after sorting, so
     * changes made through either field are seen through both.
     */
    public ArrayList<Agency> filterAgencyList = new ArrayList<>();
    public FrameLayout framLay = null;
    public List<RouteNotification> generalNotificationList = new ArrayList<RouteNotification>();
    public DrawerArrowDrawable drawerArrow;
    /**
     * Message ids ticked for deletion, stored with the id as both key and value; a row shows
     * checked when the value is non-empty, and a missing key reads as unchecked.
     */
    public HashMap<String, String> selectedDeleteItem = new HashMap<>();
    public boolean isDeleteActive = false;
    public boolean isChangeAgency;
    /**
     * Maps topic id to topic description. It is filled each time a notification row view is
     * created, and only for topics the user has chosen locally; rows whose topic is absent keep
     * the default title.
     */
    public HashMap<String, String> topicTitleMap = new HashMap<>();
    public ImageView imgLeftMenu, imgRightMenu;
    public TextView app_title;
    public RelativeLayout LayoutHeadetr;
    public Tracker mTracker;
    public AdpterNotification adpterNotification;
    public AdpterGeneralNotification adpterGeneralNotification;
    public AdapterRouteTopic adpterRouteTopic;
    /**
     * Pending subscription differences from checkTopicSubscription, keyed by full topic URL, with
     * "1" meaning subscribe and "0" unsubscribe; recomputed by checkSubScribeTopic and on every
     * topic row bind.
     */
    public HashMap<String, String> changesTopicDic;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    public ListView mDrawerList2;
    public WebView webView;
    public String finalUrl;
    /**
     * Passed to popBackStack with POP_BACK_STACK_INCLUSIVE at the start of onCreate.
     */
    int BACK_STACK_ROOT_TAG = 555;
    public BadgeView tvTotalNotification = null;
    public ConstantData.FragmentTagCaption selectedFrag;
    public FragmentManager fragmentManager;
    String baseUrl;
    String appWebViewUrlPreFix;
    /**
     * The single no-internet dialog; onNoInternet returns early while it is showing, and an
     * "isNet" broadcast with any value other than "false" dismisses it.
     */
    Dialog dialogInterNet = null;
    /**
     * Drawer menu entries built by sideMenuInt and later edited by the QuickRide and Emoney
     * updates; AdpOfSideMenu reads them by position.
     */
    List<SideMenuData> sideMenuValue = new ArrayList<>();
    /**
     * Links from the map configuration's MenuLinks array, shown by AdpterSideMenuLink in the
     * second drawer list.
     */
    List<SideMenuData> sidemenuLinks = new ArrayList<>();
    boolean doubleBackToExitPressedOnce = false;
    AdpterSideMenuLink adpterSideMenuLink;
    /**
     * Fragment most recently shown in framLay by the opener methods; GetClientList's callback
     * inspects it to refresh an open picker, and clearFragment resets it along with selectedFrag.
     */
    Fragment fragments = null;
    /**
     * Upload callbacks from the WebView's file chooser: mFilePathCallback comes from
     * onShowFileChooser and mUploadMessage from the openFileChooser overloads. onActivityResult
     * answers whichever is non-null, checking mFilePathCallback first.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Read from a string resource and sent as the Authorization header on every instance ID
     * request in createTopic, getFirebaseSubscribeTopic and getLiveTopicsStatus.
     */
    private String fcmServerKey;
    private LinearLayout layBottom;
    private RelativeLayout relLayRouteNavigation;
    private ImageView imgNavigation, imgFavourite;
    private Context context;
    /**
     * Provider state read in onCreate and again on each left-icon tap; checkGps shows its dialog
     * only when both are false.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    /**
     * Collects the location permissions found not granted in onCreate, which are then requested as
     * one array.
     */
    ArrayList<String> stringArrayListForFineLocation = new ArrayList<>();
    private ActionBarDrawerToggle drawerToggle;
    private AdpOfSideMenu adpOfSideMenu;
    /**
     * Receiver for Intent.ACTION_MAIN broadcasts, created and registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * JSON object whose keys are the topic names the instance ID service reports for this device's
     * token. It is null until the first response and replaced as a whole by
     * getFirebaseSubscribeTopic and getLiveTopicsStatus.
     */
    private JSONObject topicMap;
    /**
     * Set once a non-empty push token has been read; after that setupForFirebaseNotification skips
     * the token lookup and goes straight to fetching topics and messages.
     */
    private boolean completeFireBaseSetup;
    private ActionBar mActionBar;
    /**
     * Either ConstantData.RIDESYSTEMMAIN, an enterprise id or a client id parsed from the url
     * resource in onCreate; GetClientList uses it to choose its endpoint and to find the matching
     * agency.
     */
    private String clinentIdOrEnterPriseID;
    /**
     * Holds the tel: URI from a tapped menu link so the CALL_PHONE permission callback can open it
     * once the user grants access.
     */
    private String phonecalluri;
    /**
     * Receiver for broadcasts with action "testing", which it hands to onStopAlertNotification;
     * unregistered in onDestroy.
     */
    private BroadcastReceiver stopAlertReceiver;
    /**
     * True while the repeating reconcile loop in checkSubScribeTopic is active; it keeps a second
     * loop from starting and is cleared when no differences remain.
     */
    private boolean subscribeTimerStatus;
    /**
     * The password prompt; popupPasswordAlert returns early while it is showing, so repeated calls
     * from onResume and onBackPressed do not stack prompts.
     */
    private AlertDialog alertDialog;

    private static final String ACTION_BAR_TAG = "Action";
    /**
     * Storage permissions that checkStoragePermission requires before the feedback menu entry may
     * run.
     */
    private static final String[] storageStatePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int SELECT_FILE = 2777;
    private static final int REQUEST_CAMERA = 2666;
    /**
     * One-shot switch so the first topic-status response after start triggers a single extra fetch
     * of recent messages.
     */
    private boolean isCounterGet = true;
    /**
     * URL last loaded by doLoad; a request for the same URL, compared ignoring case, is skipped
     * without reloading.
     */
    private String currentMapURL = "";
    /**
     * Set in onPause and consumed in onResume, so the page's EnsureMobileAppIsAlive script runs
     * once after each return to the foreground but not on first start.
     */
    private boolean needToCallJSCall;
    /**
     * Set once attachKeyboardListeners has added the listener, so it is added only once and
     * onDestroy knows whether to remove it.
     */
    private boolean keyboardListenersAttached = false;
    /**
     * The drawer layout, used as the reference view whose height is compared with the root view to
     * detect the keyboard.
     */
    private ViewGroup rootLayout;
    /**
     * True while the tour is shown, making showFullScreenWebview ignore layout changes so they
     * cannot bring the action bar back over the tour.
     */
    private boolean ignorekeyboardLayoutListener = false;
    /**
     * Global layout listener attached to the drawer layout by attachKeyboardListeners. It infers
     * keyboard visibility from height differences, toggles full-screen mode, and broadcasts
     * KeyboardWillShow or KeyboardWillHide through LocalBroadcastManager.
     */
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Height covered by the soft keyboard (plus status bar) when it is shown
            int usableHeightOfScreen = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            // The top of the content view is used as the status bar height; a difference no larger
            // than this means no keyboard is covering the layout.
            int statusBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LandingActivity.this);
            // Above Android P only the tour fragment decides full-screen mode and no keyboard
            // broadcasts are sent; the height comparison below runs only on P and earlier.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                showFullScreenWebview(fragments instanceof TakeTourFrag);
            } else {
                // Example: a 2000 px root view, a 1940 px layout and a 60 px status bar give a
                // difference of 60, not above 60, so the keyboard counts as hidden; a 1200 px
                // layout gives 800 and broadcasts KeyboardHeight 740.
                if (usableHeightOfScreen<= statusBarHeight) {
                    showFullScreenWebview(false);
                    localBroadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
                }
                else {
                    showFullScreenWebview(true);
                    Intent intent = new Intent("KeyboardWillShow");
                    intent.putExtra("KeyboardHeight", (usableHeightOfScreen-statusBarHeight));
                    localBroadcastManager.sendBroadcast(intent);
                }
            }
        }
    };


    /**
     * Builds a device label for analytics messages. A model that already starts with the
     * manufacturer is returned alone, otherwise the two are joined with a dash: manufacturer "ABC"
     * with model "ABC 5" gives "ABC 5", and with model "Z1" gives "ABC-Z1".
     */
    private static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                return manufacturer + "-" + model;
            }
        } catch (Exception e) {
            return "Model number not retried";
        }
    }

    /**
     * Order matters here: views are bound and the tracker set before anything can report an error,
     * the enterprise or client mode is resolved before GetClientList and sideMenuInt read it, and
     * the receivers are registered only after the adapters they notify exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // SetExceptionTracker and the AsyncTasks all send through mTracker, so it must be assigned
        // before any of them can run.
        MyApplicationClass application = (MyApplicationClass) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableExceptionReporting(true);
        mTracker.setScreenName("ShuttlePortal Mapscreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        fcmServerKey = getString(R.string.FIREBASE_AUTHKEY);
        appWebViewUrlPreFix = getApplicationContext().getResources().getString(R.string.url);

        mActionBar = getActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(false);
        // The custom action bar layout supplies the title and the left and right icons, which must
        // be bound before setTitle and setColorOfActionbar write to them.
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        app_title = mCustomView.findViewById(R.id.app_title);
        imgLeftMenu = mCustomView.findViewById(R.id.imgLeftMenu);
        imgRightMenu = mCustomView.findViewById(R.id.imgRightMenu);
        LayoutHeadetr = mCustomView.findViewById(R.id.LayoutHeadetr);
        // findID binds the activity's own views, including webView and framLay, which the WebView
        // setup below and later lifecycle methods use.
        findID();
        setVersion();
        setTitle();
        mActionBar.setCustomView(mCustomView);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        // On Android M and later, missing location permissions are requested once at start; the
        // answer arrives in onRequestPermissionsResult, which asks the page to run FindMe for
        // granted entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (String permission : locationStatePermissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        stringArrayListForFineLocation.add(permission);
                    }
                }
                requestPermissions(stringArrayListForFineLocation.toArray(new String[stringArrayListForFineLocation.size()]),
                        REQUEST_CODE_FOR_ACCESS_FINE_LOCATION);
            } catch (Exception e) {
                SetExceptionTracker("error-->>21", "", e);
            }
        }

        // The CookieSyncManager instance must exist before onPageFinished, onPause and onResume
        // call CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        baseUrl = getString(R.string.base_url);
        context = this;

        // Example: with base URL "B" and a url resource of "?clientID=5" the starting URL is
        // "B?clientID=5"; when the resource equals ConstantData.RIDESYSTEMMAIN the base URL is
        // used alone.
        if (appWebViewUrlPreFix.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
            finalUrl = baseUrl;
        } else {
            finalUrl = baseUrl + appWebViewUrlPreFix;
        }
        // A previously saved agency overrides the resource-based URL with that agency's own map
        // address through setFinalURL.
        Agency agency = ConstantData.getSelectedAgency(context);
        if (agency != null) {
            setFinalURL(agency);
        }
        setColorOfActionbar();
        Log.v("finalUrl", finalUrl);
        // JavaScript must stay enabled because the activity drives the page through javascript:
        // URLs such as FindMe, ShowRoutesMenu and SetUIVersion; the cache mode makes every load
        // fetch fresh content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are allowed for this WebView on Lollipop and later, where the
            // setting exists per view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // An exception here leaves both provider flags false, which makes checkGps show the
        // location-settings dialog.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        checkGps();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                selectImage();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);
            }

            // None of the three openFileChooser overloads overrides a WebChromeClient method; the
            // one- and three-argument forms both delegate here, where mUploadMessage is stored and
            // the same photo-or-library dialog as selectImage is shown.
            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivity.this);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {
                            cameraIntent();

                        } else if (items[item].equals("Choose from Library")) {
                            galleryIntent();
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                            // Answering null releases the page's pending file input when Cancel is
                            // chosen; dismissing the dialog otherwise reaches onCancel below and
                            // does the same.
                            mUploadMessage.onReceiveValue(null);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mUploadMessage.onReceiveValue(null);

                    }
                });
                builder.show();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Logs every page console message. A message containing "Unexpected token" from a
                // source whose id contains "SSO.saml2", both compared ignoring case, triggers
                // clearCookies, which wipes cookies and WebView state and then calls doLoad.
                Log.i("onConsoleMessage-->>", "m=" + consoleMessage.message() + "    lno=" + consoleMessage.lineNumber() + "   sid : " + consoleMessage.sourceId());
                try {
                    if (consoleMessage.message().toUpperCase().contains("Unexpected token".toUpperCase()) &&
                            consoleMessage.sourceId().toUpperCase().contains("SSO.saml2".toUpperCase())) {
                        clearCookies(LandingActivity.this);
                    }
                } catch (Exception e) {
                    Log.e("onConsoleMessage", "-->> reload  and error : " + e.getMessage());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.v("wredirect", "====>" + url);

                if (url.startsWith("mailto:")) {
                    // MailTo.parse splits the recipient and subject out of the mailto URL; the
                    // body is left empty and the send intent is limited to message/rfc822
                    // handlers.
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    i.setType("message/rfc822");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(LandingActivity.this, "No email client setup", Toast.LENGTH_LONG).show();
                    }
                } else if (view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE && !appWebViewUrlPreFix.equalsIgnoreCase("?enterpriseID=9")) {
                    // Links tapped by the user that leave the map site open outside the app
                    if (!url.startsWith(getString(R.string.base_url)) && !url.equalsIgnoreCase("")) {
                        // Only URLs accepted by ConstantData.isValidUrl are handed to ACTION_VIEW;
                        // others just show the url_invalid toast.
                        if (ConstantData.isValidUrl(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else {
                            Toast.makeText(LandingActivity.this, getString(R.string.url_invalid), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                CookieSyncManager.getInstance().sync();
                Log.i("finished", url);
                try {
                    // The fragment is turned into a query so getQueryParameter can read it:
                    // "B#routeID=4&routeStopID=9" becomes "B?routeID=4&routeStopID=9". The alert
                    // screen opens only when both ids are present and no overlay is recorded in
                    // selectedFrag.
                    Uri mainUri = Uri.parse(url.replace("#", "?"));
                    String routeid = mainUri.getQueryParameter("routeID");
                    String routestopid = mainUri.getQueryParameter("routeStopID");
                    if (routeid != null && routestopid != null && selectedFrag == null) {
                        SetAlertFrag setAlertFrag = new SetAlertFrag();
                        setAlertFrag.notificationRouteID = routeid;
                        setAlertFrag.notificationRouteStopID = routestopid;
                        selectedFrag = ConstantData.FragmentTagCaption.ShowAlertFrag;
                        // setFrag adds the alert screen with a back stack entry, which
                        // onBackPressed later pops through removeFrag.
                        setFrag(setAlertFrag, ConstantData.COMMON_FRAGMENT_TAG);
                    }
                } catch (Exception e) {
                    Log.e("url error-->>43", e.toString());
                }

                // After 100 ms the tour is shown once, when an agency is saved and the stored
                // tutorial flag is "0"; the flag is set to "1" before LoadTakeTour, so later page
                // loads skip it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isAgencySelected = ConstantData.getSelectedAgency(context) != null;
                        String isTourScreen = ConstantData.getopenTutorialScreen(context);
                        if (isAgencySelected && isTourScreen.equalsIgnoreCase("0") && !((Activity) context).isFinishing()) {
                            ConstantData.setopenTutorialScreen(context, "1");
                            LoadTakeTour();
                        }
                    }
                }, 100);


                // Holds the raw zone offset in minutes despite its name: -36000000 ms divided by
                // 60000 gives -600.
                int minuteToSec = TimeZone.getDefault().getRawOffset() / (1000 * 60);
                // Because && binds tighter than ||, the script runs for a short zone name of "HST"
                // on Lollipop or later, or for "GMT-10:00" on any version; other zones never
                // receive setTimezoneOffset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).equalsIgnoreCase("HST") || TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).equalsIgnoreCase("GMT-10:00")) {
                    webView.loadUrl("javascript:setTimezoneOffset('" + minuteToSec + "')");
                }
            }

        });


        try {

            // Cleared so the next setupForFirebaseNotification call reads the push token again.
            completeFireBaseSetup = false;
            adpterRouteTopic = new AdapterRouteTopic();
            adpterNotification = new AdpterNotification();
            // This local shadows the field but is read from the same resource, so both hold the
            // same text.
            String appWebViewUrlPreFix = getApplicationContext().getResources().getString(R.string.url);

            // The mode follows the url resource: text containing ConstantData.ENTERPRISE_ID or
            // equal to RIDESYSTEMMAIN means enterprise mode, anything else is a single client
            // whose id is parsed from the resource.
            if (appWebViewUrlPreFix.contains(ConstantData.ENTERPRISE_ID) || appWebViewUrlPreFix.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
                if (appWebViewUrlPreFix.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
                    clinentIdOrEnterPriseID = ConstantData.RIDESYSTEMMAIN;
                } else {
                    clinentIdOrEnterPriseID = ConstantData.GetEnterPriseIDFromResParam(appWebViewUrlPreFix);
                }
                isEnterprises = true;
                // Without a saved agency the enterprise build must let the user pick one, so
                // isChangeAgency is set; with one, the title and URL are refreshed from it.
                if (agency == null) {
                    isChangeAgency = true;
                } else {
                    isChangeAgency = false;
                    setTitle();
                    setFinalURL(agency);
                }
            } else {
                isEnterprises = false;
                clinentIdOrEnterPriseID = ConstantData.GetClientIDFromResParam(appWebViewUrlPreFix);

            }
        } catch (Exception e) {
            SetExceptionTracker("Topic", "2-->>", e);
        }

        // The client list is fetched asynchronously; its callback selects the agency and may
        // reload the page, replacing the URL that doLoad loads a few steps below.
        GetClientList(agency, false);
        // sideMenuInt reads isEnterprises, so it must run after the mode block above; the menu
        // adapter is attached to the drawer list right after.
        sideMenuInt();
        initDrawer();
        adpterSideMenuLink = new AdpterSideMenuLink();
        adpOfSideMenu = new AdpOfSideMenu();
        mDrawerList.setAdapter(adpOfSideMenu);
        subscribeTimerStatus = false;
        changesTopicDic = new HashMap<>();
        doLoad(finalUrl);
        setNotificationList();

        // Any previously registered receivers are unregistered before new ones are created;
        // failures, such as a receiver never registered, are ignored.
        try {
            unregisterReceiver(mReceiver);
            unregisterReceiver(stopAlertReceiver);
        } catch (Exception e) {
        }
        // setTitle itself broadcasts Intent.ACTION_MAIN, so besides push and connectivity
        // broadcasts, every setTitle call also lands here and refreshes the notification adapter.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setNotificationList();
                try {

                    String title = intent.getStringExtra(Utils.KEY_NOTIFICATION_TITLE);
                    // A title equal to the Notifications string triggers a fresh fetch of recent
                    // messages; otherwise an "isNet" extra of "false" shows the no-internet
                    // dialog, and any other value dismisses it and calls doLoad with finalUrl.
                    if (title != null && title.equalsIgnoreCase(getString(R.string.Notifications))) {
                        getRecentTopicMessages(false);
                    } else {
                        if (intent.getStringExtra("isNet") != null) {
                            Log.v("call-->>", "call");
                            if (intent.getStringExtra("isNet").equalsIgnoreCase("false"))
                                onNoInternet();
                            else {
                                if (dialogInterNet != null)
                                    dialogInterNet.dismiss();
                                doLoad(finalUrl);
                            }
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("error-->>22", "", e);
                }

            }
        };
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.MAIN"));

        // In enterprise mode with a saved agency, map configuration and client features are
        // fetched now; single-client builds wait until GetClientList has found and saved their
        // agency.
        if (isEnterprises) {
            if (agency != null) {
                getMapConfig();
                getClientFeatures(agency);
            }
        }

        adpterGeneralNotification = new AdpterGeneralNotification();
        // The left action-bar icon acts as find-me: it closes the drawer, rechecks location
        // providers, and on Android M and later sends the current coordinates to the page's FindMe
        // only when coarse location is granted, requesting it otherwise.
        leftMenuOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(Gravity.END))
                    mDrawerLayout.closeDrawer(Gravity.END);

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                try {
                    gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                    gps_enabled = false;
                    network_enabled = false;
                }

                if (gps_enabled || network_enabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_CODE_FOR_ACCESS_FINE_LOCATION);
                            } else {
                                // A GPSTracker is created per tap, read once for latitude and
                                // longitude, and stopped.
                                GPSTracker tracker = new GPSTracker(LandingActivity.this);
                                webView.loadUrl("javascript:FindMe('" + tracker.getLatitude() + "','" + tracker.getLongitude() + "')");
                                tracker.stopUsingGPS();
                            }
                        } catch (Exception e) {
                            SetExceptionTracker("error-->>23", e.toString(), e);
                        }
                    } else {
                        // Before Android M the page is asked to locate the user itself, with no
                        // coordinates passed.
                        webView.loadUrl("javascript:FindMe()");
                    }
                } else {
                    // With both providers off the tap only offers the location settings dialog.
                    checkGps();
                }
            }
        };
        imgLeftMenu.setOnClickListener(leftMenuOnclick);
        // Requests storage permissions at start if missing; the return value is ignored here, and
        // the feedback menu checks again when tapped.
        checkStoragePermission();
        // Broadcasts with action "testing" reach onStopAlertNotification, the same handler used
        // for the launch intent below.
        stopAlertReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onStopAlertNotification(intent);
            }
        };
        registerReceiver(stopAlertReceiver, new IntentFilter("testing"));

        Intent intent = getIntent();
        // Returning here also skips the delayed rating dialog, the needToCallJSCall reset and the
        // keyboard listener attachment that follow.
        if (intent == null) {
            return;
        }
        onStopAlertNotification(intent);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstantData.displayRatingDialog(LandingActivity.this);
            }
        }, 2000);
        needToCallJSCall = false;

        // Keyboard tracking is attached only when ConstantData.isOldTaskBar is false; otherwise
        // nothing in this class switches the bars to full screen.
        if (!ConstantData.isOldTaskBar) {
            attachKeyboardListeners();
        }

    }


    /**
     * Fills both version labels and shows one of them depending on whether the logo is displayed.
     * If the package lookup fails, the resource flags are never read and all three stay true, so
     * the logo and both icons appear.
     */
    private void setVersion() {
        boolean showRideLogo = true;
        boolean showFacebook = true;
        boolean showTwitter = true;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.tvVersion)).setText(String.format("Version %s", packageInfo.versionName));
            ((TextView) findViewById(R.id.tvVersion1)).setText(String.format("Version %s", packageInfo.versionName));
            showRideLogo = getResources().getBoolean(R.bool.SHOW_RIDE_LOGO);
            showFacebook = getResources().getBoolean(R.bool.SHOW_FACEBOOK_LOGO);
            showTwitter =  getResources().getBoolean(R.bool.SHOW_TWITTER_LOGO);
        } catch (PackageManager.NameNotFoundException e) {
        }
        findViewById(R.id.imgRideSystem).setVisibility(showRideLogo ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvVersion).setVisibility(showRideLogo ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvVersion1).setVisibility(showRideLogo ? View.GONE : View.VISIBLE);
        findViewById(R.id.imgFacebook).setVisibility(showFacebook ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.imgTwitter).setVisibility(showTwitter ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds finalUrl from the agency. Example with client id 12: mobile URL "M" gives
     * "M?clientID=12", "M?x=1" gives "M?x=1&clientID=12", a URL already containing "clientID=" in
     * any case is used as is, and an empty one leaves base_url plus "?clientID=12".
     */
    public void setFinalURL(Agency agency) {

        finalUrl = getString(R.string.base_url) + "?clientID=" + agency.getClientId();

        // For the "?enterpriseID=9" build the mobile URL is always used with a "?clientId="
        // suffix, without checking for an existing query string.
        if (appWebViewUrlPreFix.equalsIgnoreCase("?enterpriseID=9")) {
            finalUrl = agency.getMobileUrl() + "?clientId=" + agency.getClientId();
        } else {

            String webAddress = agency.getMobileUrl();

            if (webAddress.length() > 0) {
                if (!webAddress.toUpperCase().contains("clientID=".toUpperCase())) {
                    if (webAddress.contains("?"))
                        finalUrl = webAddress + "&clientID=" + agency.getClientId();
                    else
                        finalUrl = webAddress + "?clientID=" + agency.getClientId();
                } else
                    finalUrl = webAddress;
            }


        }

        Log.i("Final Url", "====>" + finalUrl);
    }

    /**
     * Returns true only when storage access is already granted or the device is below Android M;
     * otherwise it requests the missing permissions and returns false, so a caller such as the
     * feedback menu does nothing on that tap.
     */
    boolean checkStoragePermission() {
        ArrayList<String> permissionList = new ArrayList<String>();
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (String permission : storageStatePermissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permission);
                    }
                }

                if (permissionList.isEmpty()) {
                    isGranted = true;
                } else {
                    requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                            REQUEST_CODE_FOR_STORAGE);
                }
            } catch (Exception e) {
                Log.e("error-->>44", e.toString());
            }
        } else {
            isGranted = true;
        }
        return isGranted;

    }

    /**
     * Fetches the agency list for the current mode, stores it offline, re-selects the saved agency
     * with its password carried over, and reloads the map with the saved agency. selectedAgency is
     * the agency saved when the call started, and isCallFromChangeAgency suppresses push setup in
     * enterprise mode.
     */
    public void GetClientList(final Agency selectedAgency, final boolean isCallFromChangeAgency) {


        class getEnterprisesAsync extends AsyncTask<String, Void, String> {
            String urlstr;

            @Override
            protected void onPreExecute() {
                // Endpoint choice: an enterprise id fetches that enterprise's clients, a single
                // client id fetches only that client, and RIDESYSTEMMAIN fetches all clients.
                if (!clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) && isEnterprises)
                    urlstr = "https://www.admin.shuttle-portal.example/api/Enterprises/GetEnterpriseClients?enterpriseId=" + clinentIdOrEnterPriseID;
                else if (!clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) && !isEnterprises)
                    urlstr = "https://www.admin.shuttle-portal.example/api/Clients/getclient?ClientId=" + clinentIdOrEnterPriseID;
                else
                    urlstr = "https://www.admin.shuttle-portal.example/api/Clients/getclients";
            }


            @Override
            protected String doInBackground(String... uri) {
                HttpResponse responseGET;
                String response = "";
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));
                    responseGET = client.execute(httpGet);
                    // A non-200 status leaves the response empty and reports the status code to
                    // analytics as a non-fatal exception.
                    if (responseGET.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resEntity = responseGET.getEntity();
                        if (resEntity != null) {
                            response = EntityUtils.toString(resEntity);
                        }
                    } else {
                        mTracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription("get client status code:" + responseGET.getStatusLine().getStatusCode())
                                .setFatal(false)
                                .build());
                    }
                } catch (Exception e) {
                    // On a network exception the result becomes text starting with "error:" and
                    // analytics receives the exception description with the device label.
                    response = "error:" + e.toString();
                    mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(LandingActivity.this, null)
                                            .getDescription(Thread.currentThread().getName() + getDeviceName() + "- get client ex", e))
                            .setFatal(false)
                            .build());
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {

                try {
                    ArrayList<Agency> list = null;

                    // Main and enterprise modes expect a JSON array of agencies; single-client
                    // mode expects one agency object, which is wrapped into a one-element list.
                    if (clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) || isEnterprises) {
                        Type agencyListType = new TypeToken<List<Agency>>() {
                        }.getType();
                        list = new Gson().fromJson(result, agencyListType);

                    } else {
                        list = new ArrayList<>();
                        Type agencyType = new TypeToken<Agency>() {
                        }.getType();
                        Agency a = new Gson().fromJson(result, agencyType);
                        list.add(a);
                    }

                    // A null parse result, as Gson returns for an empty body, becomes an empty
                    // list so the count and loops below still work.
                    if (list == null) {
                        list = new ArrayList<>();
                    } else {

                        // In RIDESYSTEMMAIN mode only agencies whose ClientTypeId is 1 are kept.
                        if (clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
                            ArrayList<Agency> filterNonRideSystemSyncAgency = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                Agency data = list.get(i);
                                if (data.getClientTypeId() == 1)
                                    filterNonRideSystemSyncAgency.add(data);
                            }
                            list = filterNonRideSystemSyncAgency;
                        }
                    }

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Listofagency")
                            .setAction(getDeviceName() + " count=" + list.size())
                            .build());

                    agencyList = list;
                    ConstantData.setOfflineAgency(LandingActivity.this, agencyList);

                    // Single-client mode: the agency whose id matches the configured client id is
                    // marked non-enterprise, given the saved password when it is the same client,
                    // saved, and then drives map config, features and push setup. The password
                    // prompt appears only when no agency was saved before.
                    if (!isEnterprises) {
                        for (Agency agency : agencyList) {
                            if (agency.getClientId().equalsIgnoreCase(clinentIdOrEnterPriseID)) {
                                agency.setEnterprise(false);
                                if (selectedAgency != null && selectedAgency.getPasswordValue() != null
                                        && agency.getClientId().equalsIgnoreCase(selectedAgency.getClientId())) {
                                    agency.setPasswordValue(selectedAgency.getPasswordValue());
                                }

                                ConstantData.setSelectedAgency(LandingActivity.this, agency);
                                if (selectedAgency == null) {
                                    popupPasswordAlert(ConstantData.getSelectedAgency(LandingActivity.this));
                                }
                                Log.d("Topic", "client token received");
                                getMapConfig();
                                getClientFeatures(agency);

                                if (agency.isHasPushNotifications())
                                    setupForFirebaseNotification();
                                break;
                            }
                        }
                    } else {
                        // Enterprise mode: the saved agency is refreshed from the list entry
                        // matching both token and client id. When a password was saved it is
                        // copied over, and when groups are shown the saved mobile URL and route
                        // group replace the list's values.
                        if (agencyList.size() > 0) {
                            if (selectedAgency != null) {
                                for (int i = 0; i < agencyList.size(); i++) {
                                    Agency agency = agencyList.get(i);
                                    if (agency.getToken().equalsIgnoreCase(selectedAgency.getToken())
                                            && agency.getClientId().equalsIgnoreCase(selectedAgency.getClientId())) {
                                        if (selectedAgency.getPasswordValue() != null) {
                                            if (agency.getClientId().equalsIgnoreCase(selectedAgency.getClientId()))
                                                agency.setPasswordValue(selectedAgency.getPasswordValue());
                                            if (ConstantData.IsGroupForEnterPriseNeedShow(LandingActivity.this)) {
                                                agency.setMobileUrl(selectedAgency.getMobileUrl());
                                                agency.setRouteGroupId(selectedAgency.getRouteGroupId());
                                            }
                                        }
                                        ConstantData.setSelectedAgency(LandingActivity.this, agency);
                                        if (!isCallFromChangeAgency)
                                            setupForFirebaseNotification();
                                        break;
                                    }
                                }
                            }
                        }

                        // Sorts by name with String.compareTo, which is case-sensitive, so "Zeta"
                        // sorts before "alpha".
                        Collections.sort(agencyList, new Comparator<Agency>() {
                            @Override
                            public int compare(Agency agency1, Agency agency2) {
                                return agency1.getName().compareTo(agency2.getName());
                            }
                        });
                        filterAgencyList = agencyList;

                        // With no saved agency the picker opens and this callback returns before
                        // any page load; an already open picker is refreshed, or an enterprise
                        // splash screen has its loading popup dismissed.
                        if (selectedAgency == null) {
                            openAgencyOrGroup();

                            if (fragments != null) {
                                if (fragments instanceof ChangeAgencyFrag) {
                                    ChangeAgencyFrag changeAgencyFrag = (ChangeAgencyFrag) fragments;
                                    Log.v("refresh 3", "notifyadapter");
                                    changeAgencyFrag.refreshListview();

                                } else if (fragments instanceof EnterPriseSplashViewFragment) {
                                    EnterPriseSplashViewFragment enterPriseSplash = (EnterPriseSplashViewFragment) fragments;
                                    Log.v("refresh 36", "notifyadapter");
                                    enterPriseSplash.dismissLoadingPopup();
                                }
                            }

                            return;
                        }
                    }

                    // Reads the saved agency back, possibly just refreshed above, reloads the map
                    // with its URL and updates the QuickRide menu entry; doLoad skips the load
                    // when the URL is unchanged.
                    Agency saveAgency = ConstantData.getSelectedAgency(context);
                    if (saveAgency != null) {
                        setFinalURL(saveAgency);
                        doLoad(finalUrl);
                        addQuickRideInSideMenuIfNeeded(saveAgency);
                    }
                } catch (Exception e) {
                    SetExceptionTracker("Topic", "1-->>", e);
                }
            }

        }
        new getEnterprisesAsync().execute("");
    }

    /**
     * Logs locally and sends a non-fatal exception hit whose description combines the thread name
     * and device label with the exception; mTracker must already be set.
     */
    public void SetExceptionTracker(String exceptionfor, String str, Exception e) {
        Log.i(exceptionfor, str + e.toString());
        mTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(
                        new StandardExceptionParser(this, null)
                                .getDescription(Thread.currentThread().getName() + getDeviceName(), e))
                .setFatal(false)
                .build());
    }

    /**
     * Validates a typed password with a GET request and accepts it when the response text contains
     * "true" anywhere; the agency is then saved with the password. Any other response, including
     * the empty string left by a failure, reopens the prompt.
     */
    public void checkPassword(final String passwordText, final Agency clientAgency) {
        class CheckPassword extends AsyncTask<String, Void, String> {

            /**
             * The password is URL-encoded so characters such as "&" or "#" stay inside the
             * password parameter.
             */
            private final String urlstr = "https://www.admin.shuttle-portal.example/api/Clients/ValidateClientPassword?clientId=" + clientAgency.getClientId() + "&password=" + Uri.encode(passwordText) + "&callback=xyz";
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // The progress dialog cannot be cancelled, so it stays up until onPostExecute
                // dismisses it.
                progressDialog = ProgressDialog.show(LandingActivity.this, "Validate",
                        "Please wait while verification.", false, false);
            }

            @Override
            protected String doInBackground(String... uri) {
                HttpResponse responseGET;
                String response = "";
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));
                    responseGET = client.execute(httpGet);
                    if (responseGET.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resEntity = responseGET.getEntity();
                        if (resEntity != null) {
                            response = EntityUtils.toString(resEntity);
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("ShuttlePortal", "Password Error: ", e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                if (result.contains("true")) {
                    clientAgency.setPasswordValue(passwordText);
                    ConstantData.setSelectedAgency(LandingActivity.this, clientAgency);
                } else {
                    popupPasswordAlert(clientAgency);
                }
            }
        }
        new CheckPassword().execute("");
    }

    /**
     * Flushes cookies and marks that the page should be pinged when the activity resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
        needToCallJSCall = true;
    }

    /**
     * Each receiver is unregistered in its own try so a failure on one does not skip the other;
     * the layout listener is removed only if it was attached.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(stopAlertReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();

        if (this.keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * On each return: without a saved agency the picker opens, otherwise recent messages are
     * refetched and the password prompt shown if still needed; the title is reset only while the
     * overlay frame is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Agency agency1 = ConstantData.getSelectedAgency(context);
        if (agency1 == null) {
            openAgencyOrGroup();
        }
        if (agency1 != null) {
            getRecentTopicMessages(false);
            popupPasswordAlert(agency1);
        }
        if (framLay.getVisibility() == View.GONE)
            setTitle();
        CookieSyncManager.getInstance().stopSync();
        // The page receives EnsureMobileAppIsAlive once per pause-and-resume cycle, guarded by
        // needToCallJSCall.
        if (webView != null && needToCallJSCall) {
            needToCallJSCall = false;
            webView.loadUrl("javascript:EnsureMobileAppIsAlive()");
            Log.d("JSTEST", "call here");
        }
        setRightMenuQuickRide(agency1);
    }

    /**
     * Shows the non-cancelable password prompt only for an agency marked protected ("1" or "true",
     * ignoring case) whose stored password is the empty string. Login sits on the negative button,
     * and enterprise builds add a positive button that opens the agency picker instead.
     */
    public void popupPasswordAlert(final Agency agency1) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        if (agency1 == null) {
            return;
        }
        if (agency1.getIsPasswordProtected().equalsIgnoreCase("1") || agency1.getIsPasswordProtected().equalsIgnoreCase("true")) {
            if (agency1.getPasswordValue().equalsIgnoreCase("")) {

                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.searchprompt, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
                if (isEnterprises) {
                    alertDialogBuilder.setPositiveButton(getString(R.string.Changetransitagency), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openAgencyOrGroup();
                            alertDialog.dismiss();
                        }
                    });
                }
                alertDialogBuilder.setCancelable(false)
                        .setNegativeButton("Login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String editTextValue = userInput.getText().toString();
                                // A non-empty entry is checked on the server; an empty one shows
                                // an error dialog whose Retry reopens this prompt.
                                if (editTextValue.length() > 0) {
                                    checkPassword(editTextValue, agency1);
                                } else {
                                    Log.d(editTextValue, "string is empty");
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setTitle("Error");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage("Please enter your password.");
                                    alertDialog.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            popupPasswordAlert(agency1);
                                        }
                                    });
                                    AlertDialog alertDialog1 = alertDialog.create();
                                    alertDialog1.show();
                                }
                            }
                        });
                alertDialog = alertDialogBuilder.create();
                // When shown, both buttons get weight 1 and full width so they split the dialog's
                // button row evenly.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) nbutton.getLayoutParams();
                        positiveButtonLL.weight = 1;
                        positiveButtonLL.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) pbutton.getLayoutParams();
                        negativeButtonLL.weight = 1;
                        negativeButtonLL.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        nbutton.setLayoutParams(positiveButtonLL);
                        pbutton.setLayoutParams(negativeButtonLL);
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Turns the right icon into a fixed-size close button with the given click action;
     * setRightMenuQuickRide later restores wrap-content size.
     */
    public void setRightMenuClose(View.OnClickListener onClickListener) {
        imgRightMenu.setVisibility(View.VISIBLE);
        imgRightMenu.setImageResource(R.mipmap.close);
        imgRightMenu.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) imgRightMenu.getLayoutParams();
        localLayoutParams.width = (int) getResources().getDimension(R.dimen._20sdp);
        localLayoutParams.height = (int) getResources().getDimension(R.dimen._20sdp);
        imgRightMenu.setLayoutParams(localLayoutParams);
    }

    /**
     * Resets the right icon to wrap-content size and hides it, then shows it as the QuickRide
     * shortcut only when Agency.isQuickRideEnable accepts the agency.
     */
    public void setRightMenuQuickRide(Agency agency) {
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) imgRightMenu.getLayoutParams();
        localLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        localLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        imgRightMenu.setLayoutParams(localLayoutParams);
        imgRightMenu.setVisibility(View.GONE);
        if (Agency.isQuickRideEnable(agency)) {
            imgRightMenu.setVisibility(View.VISIBLE);
            imgRightMenu.setImageResource(R.mipmap.navquickbar);
            imgRightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuickRide();
                }
            });
        }
    }

    /**
     * Every back press first re-shows the password prompt if the saved agency still lacks a
     * password, then unwinds the overlay recorded in selectedFrag; with none recorded, backPress
     * applies the double-press exit rule.
     */
    @Override
    public void onBackPressed() {

        popupPasswordAlert(ConstantData.getSelectedAgency(LandingActivity.this));
        if (selectedFrag == null) {
            backPress();
        } else if (selectedFrag == ConstantData.FragmentTagCaption.NotificationFrag) {
            imgLeftMenu.setVisibility(View.VISIBLE);
            getUnreadNotification();
            mDrawerLayout.closeDrawer(Gravity.END);
            framLay.setVisibility(View.GONE);
            initDrawer();
            setTitle();
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.framLay))
                    .commit();
            imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
            imgLeftMenu.setOnClickListener(leftMenuOnclick);
            clearFragment();
            setRightMenuQuickRide(ConstantData.getSelectedAgency(LandingActivity.this));
        } else if (selectedFrag == ConstantData.FragmentTagCaption.ChangeAgencyFrag ||
                selectedFrag == ConstantData.FragmentTagCaption.QuickRide ||
                selectedFrag == ConstantData.FragmentTagCaption.EnterPriseSplashViewFrag ||
                selectedFrag == ConstantData.FragmentTagCaption.EMoney) {
            // The agency picker cannot be closed until an agency is saved; the drawer closes and a
            // toast asks for a choice.
            if (ConstantData.getSelectedAgency(context) == null && selectedFrag ==
                    ConstantData.FragmentTagCaption.ChangeAgencyFrag) {
                mDrawerLayout.closeDrawer(Gravity.END);
                Toast.makeText(LandingActivity.this, "Please select agency first", Toast.LENGTH_LONG).show();
                return;
            }
            setRightMenuQuickRide(ConstantData.getSelectedAgency(LandingActivity.this));
            mDrawerLayout.closeDrawer(Gravity.END);
            initDrawer();
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.framLay))
                    .commit();
            setTitle();
            imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
            imgLeftMenu.setOnClickListener(leftMenuOnclick);
            clearFragment();
        } else if (selectedFrag == ConstantData.FragmentTagCaption.NotificationSettingFrag) {
            setTitle();
            selectedFrag = ConstantData.FragmentTagCaption.NotificationFrag;
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.framLay))
                    .commit();
            getUnreadNotification();
            initDrawer();
            imgLeftMenu.setVisibility(View.GONE);
            imgRightMenu.setVisibility(View.VISIBLE);
            fragments = null;
            selectedFrag = ConstantData.FragmentTagCaption.NotificationFrag;

            Fragment notificaionScreen = getFragmentManager().findFragmentByTag(ConstantData.NOTIFICATION_FRAGMENT_TAG);
            if (notificaionScreen instanceof NotificationFrag) {
                NotificationFrag frag = (NotificationFrag) notificaionScreen;
                frag.manageDeleteIconVisibility();
            }


        } else if (selectedFrag == ConstantData.FragmentTagCaption.ShowAlertFrag) {
            setTitle();
            setRightMenuQuickRide(ConstantData.getSelectedAgency(LandingActivity.this));
            imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
            imgLeftMenu.setOnClickListener(leftMenuOnclick);
            imgLeftMenu.setVisibility(View.VISIBLE);
            framLay.setVisibility(View.GONE);
            removeFrag();
        } else if (selectedFrag == ConstantData.FragmentTagCaption.ScheduleAlertFrag) {
            selectedFrag = ConstantData.FragmentTagCaption.ShowAlertFrag;
            Fragment fragment = getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM);
            if (fragment != null)
                getFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commit();

        } else if (selectedFrag == ConstantData.FragmentTagCaption.TourTheApp) {
            mActionBar.show();

            Log.d(ACTION_BAR_TAG, "5--------Show");

            ignorekeyboardLayoutListener = false;
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay))
                    .commit();
            selectedFrag = null;
        } else if (selectedFrag == ConstantData.FragmentTagCaption.EditScheduleAlertFrag) {
            Fragment fragment = getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM);
            if (fragment != null)
                getFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commit();


            Fragment fragmentNotification = getFragmentManager().findFragmentByTag("fragment");
            if (fragmentNotification instanceof NotificationFrag)
                ((NotificationFrag) getFragmentManager().findFragmentByTag("fragment")).setUpStopAlertList();

            selectedFrag = ConstantData.FragmentTagCaption.NotificationFrag;

        } else {
            // Any other recorded overlay falls back to the double-press exit rule.
            backPress();
        }

    }

    /**
     * Opens a picker only in enterprise mode: the group splash screen when ConstantData says
     * groups should be shown, otherwise the agency list; single-client builds do nothing here.
     */
    private void openAgencyOrGroup() {
        if (isEnterprises) {
            if (ConstantData.IsGroupForEnterPriseNeedShow(LandingActivity.this)) {
                fragments = new EnterPriseSplashViewFragment();
                selectedFrag = ConstantData.FragmentTagCaption.EnterPriseSplashViewFrag;

            } else {
                fragments = new ChangeAgencyFrag();
                selectedFrag = ConstantData.FragmentTagCaption.ChangeAgencyFrag;
            }
            setFrag(fragments, ConstantData.COMMON_FRAGMENT_TAG);
        }
    }

    private void openQuickRide() {
        fragments = new QuickRideFrag();
        selectedFrag = ConstantData.FragmentTagCaption.QuickRide;
        setFrag(fragments, ConstantData.COMMON_FRAGMENT_TAG);
    }

    /**
     * Pops the top back stack entry if there is one and clears selectedFrag; fragments keeps its
     * reference.
     */
    private void removeFrag() {
        selectedFrag = null;
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
    }

    /**
     * The first press shows a toast and arms the flag for 4 seconds; a second press within that
     * time lets the activity finish through the default back handling.
     */
    private void backPress() {
        if (!doubleBackToExitPressedOnce) {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 4000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads a URL only when online and when it differs, ignoring case, from currentMapURL, sending
     * SetUIVersion with ConstantData.TASKBARVERSION in the same call. Offline it shows the
     * no-internet dialog and leaves currentMapURL unchanged, so a later call with the same URL
     * still loads.
     */
    public void doLoad(String url) {
        if (Utils.isInternetConnected(LandingActivity.this)) {
            Log.i("finalUrl", "req url==>" + url);
            if (!currentMapURL.equalsIgnoreCase(url)) {
                currentMapURL = url;
                webView.clearHistory();
                Log.i("finalUrl", "\nmapUrl==>" + currentMapURL);
                webView.loadUrl(url);
                webView.loadUrl("javascript:SetUIVersion('" + ConstantData.TASKBARVERSION + "')");
            }
        } else {
            onNoInternet();
        }
    }

    /**
     * At most one no-internet dialog is shown; "Try again" restarts this activity from scratch,
     * "Exit" finishes it, and the dialog cannot be dismissed any other way.
     */
    void onNoInternet() {
        if (dialogInterNet != null && dialogInterNet.isShowing())
            return;
        dialogInterNet = new Dialog(LandingActivity.this);
        dialogInterNet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInterNet.setCanceledOnTouchOutside(false);
        dialogInterNet.setCancelable(false);
        dialogInterNet.setContentView(R.layout.alert_dialog);
        Button btnCancel = dialogInterNet.findViewById(R.id.btnCancel);
        TextView tvTitle = dialogInterNet.findViewById(R.id.tvTitle);
        Button btnOkay = dialogInterNet.findViewById(R.id.btnOkay);
        LinearLayout backLay = dialogInterNet.findViewById(R.id.backLay);
        // The dialog panel is the screen width minus 80 px, for example 1000 px on a 1080 px
        // display.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = backLay.getLayoutParams();
        layoutParams.width = screenWidth - 80;
        backLay.setLayoutParams(layoutParams);
        tvTitle.setText("Please check your Internet settings");
        btnOkay.setText("Try again");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LandingActivity.this, LandingActivity.class));
                finish();
            }
        });
        btnCancel.setText("Exit");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dialogInterNet.show();
    }

    /**
     * Subscribes this device's token to a topic through the instance ID REST endpoint. Only an
     * exact "{}" body counts as success; the topic is then also subscribed through
     * FirebaseMessaging, marked status "2" locally and on the server, and the server's
     * subscription list refetched 3 seconds later.
     */
    private void createTopic(final String topicName, final String topicId) {
        class CreateTopic extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... uri) {
                HttpResponse responseGET;
                String response = "";
                try {
                    HttpClient client = new DefaultHttpClient();

                    // The URL embeds the stored push token and the topic name; topic names are
                    // full topic URLs whose spaces were already replaced with underscores.
                    String URL = "https://iid.googleapis.com/iid/v1/" + ConstantData.getNotificationToken(LandingActivity.this) + "/rel/topics/" + topicName;

                    HttpPost postRequest = new HttpPost(URL);
                    postRequest.setHeader("Authorization", fcmServerKey);
                    postRequest.setHeader("Content-Type", "application/json");
                    responseGET = client.execute(postRequest);
                    Log.d("WebInvoke", "Saving: " + responseGET.getStatusLine().getStatusCode());
                    if (responseGET.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resEntity = responseGET.getEntity();
                        if (resEntity != null) {
                            response = EntityUtils.toString(resEntity);
                        }
                    }
                } catch (Exception e) {
                    // Failures return text starting with "error:", which never equals "{}", so
                    // onPostExecute does nothing for them.
                    response = "error:" + e.toString();
                    SetExceptionTracker("error:", "SSL crtificate1", e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result.equalsIgnoreCase("{}")) {
                    subscribTopic(topicName);
                    Log.d("Topic", "topic created==" + topicName);
                    checkTopicStatus(topicId, "2");
                    for (Topic topic : topicList)
                        if (topic.getTopicId().equalsIgnoreCase(topicId))
                            topic.setTopicStatusId("2");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getFirebaseSubscribeTopic(1);
                        }
                    }, 3000);
                }
            }
        }
        new CreateTopic().execute("");
    }

    /**
     * Posts a SOAP envelope to the endpoint from Config; the first argument is used only as the
     * SOAPAction header, never as the URL. The whole response is returned as text, and on an I/O
     * failure the exception message is returned instead, which may be null.
     */
    public String doSOAPRequest(String uri, String request) {
        URL url = null;
        URLConnection connection = null;
        InputStream in = null;
        OutputStreamWriter wr = null;
        StringWriter sw = null;
        BufferedReader rd = null;

        try {
            url = new URL(Config.getInstance().getWebServiceUrl());
            connection = url.openConnection();
            connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");

            connection.setRequestProperty("SOAPAction", uri.trim());

            connection.setDoOutput(true);

            wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(request);
            wr.flush();

            in = connection.getInputStream();
            sw = new StringWriter();
            rd = null;
            try {
                char[] buffer = new char[1024];
                // The body is read in 1024-character chunks and decoded as UTF-8 whatever charset
                // the response declares.
                rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                for (int i; (i = rd.read(buffer)) != -1; ) {
                    sw.write(buffer, 0, i);
                }
                in.close();
                rd.close();
                return sw.toString();
            } catch (MalformedURLException e) {
                SetExceptionTracker("WS response error", "MalformedURLException: ", e);
                return e.getMessage();
            } catch (IOException e) {
                SetExceptionTracker("WS response error", "IOException: ", e);
                return e.getMessage();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (rd != null) {
                        rd.close();
                    }
                    if (sw != null) {
                        sw.close();
                    }
                } catch (IOException e) {
                    SetExceptionTracker("WS response error", "IOException 2: ", e);
                    return e.getMessage();
                }
            }
        } catch (MalformedURLException e) {
            SetExceptionTracker("WS response error", "MalformedURLException: ", e);
            return e.getMessage();
        } catch (IOException e) {
            SetExceptionTracker("WS response error", "IOException: ", e);
            return e.getMessage();
        } finally {

            try {

                if (in != null) {
                    in.close();
                }
                if (rd != null) {
                    rd.close();
                }
                if (sw != null) {
                    sw.close();
                }
            } catch (IOException e) {
                SetExceptionTracker("WS response error", "IOException 2: ", e);
                return e.getMessage();
            }
        }
    }

    /**
     * Maps a method name to its SOAPAction, returning null for unknown names. Keys must match
     * exactly, including the trailing space in "GetRecentTopicMessages ", which
     * getRecentTopicMessages passes in the same form.
     */
    private String getSoapUrlByMethod(String methodName) {
        String soapAction = null;
        if ("GetNotificationTypes".equals(methodName))
            soapAction = "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/GetNotificationTypes";
        else if ("Get".equals(methodName))
            soapAction = "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/SaveNotificationUser";
        else if ("SaveNotificationUserNotificationType".equals(methodName))
            soapAction = "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/SaveNotificationUserNotificationType";
        else if ("GetTopics".equals(methodName))
            soapAction = "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/GetTopics";
        else if ("GetTopic".equals(methodName))
            soapAction = "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/GetTopic";
        else if ("SaveTopicsStatus".equals(methodName))
            soapAction = "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/SaveTopicsStatus";
        else if ("GetRecentTopicMessages ".equals(methodName))
            soapAction = "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/GetRecentTopicMessages";

        return soapAction;
    }

    /**
     * Builds the SaveTopicsStatus envelope with zero company and employee ids and the saved
     * agency's token; it requires a saved agency, because the token is read from it while the
     * string is built.
     */
    private String requestSaveTopicsStatus(String topicId, String TopicsStatus) {
        return "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3" +
                ".org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" +
                "<SaveTopicsStatus xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\">" +
                "<credentials>" +
                "<CompanyID xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">0</CompanyID>" +
                "<EmployeeID xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">0</EmployeeID>" +
                "<Token xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">" + ConstantData.getSelectedAgency(LandingActivity.this).
                getToken() + "</Token>" +
                "</credentials>" +
                "<topicId xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\">" + topicId + "</topicId>" +
                "<topicStatusId xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\">" + TopicsStatus + "</topicStatusId>" +
                "</SaveTopicsStatus>" +
                "</soap:Body></soap:Envelope>";
    }

    /**
     * Subscribes through FirebaseMessaging and refreshes the topic rows; exceptions are only
     * reported.
     */
    void subscribTopic(String topicName) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
            Log.v("Topic", "needToSubscribe-->>3   " + topicName);
            adpterRouteTopic.notifyDataSetChanged();
        } catch (Exception e) {
            SetExceptionTracker("Topic", "Er subscribe ", e);
        }
    }

    void unsubscribTopic(String topicName) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
            Log.d("Topic", "unsubscribe Topic Done==" + topicName);
        } catch (Exception e) {
            SetExceptionTracker("Topic", "Er unsubscribe ", e);
        }
    }

    /**
     * Push setup for the saved agency. The first time, the token is read and stored: a non-empty
     * token completes setup and fetches topics and messages, an empty one restarts the activity
     * unless ConstantData.isTesting, and a null one shows a dialog that ends the process. Later
     * calls only refetch, and agencies without push get a stored topic count of 0.
     */
    public void setupForFirebaseNotification() {
        Agency agency = ConstantData.getSelectedAgency(LandingActivity.this);
        if (agency != null) {
            if (agency.isHasPushNotifications()) {
                try {
                    if (completeFireBaseSetup) {
                        getTopicFromRideSystem(false);
                        getRecentTopicMessages(false);

                    } else {
                        String token = FirebaseInstanceId.getInstance().getToken();
                        Log.i("token-->>", "Refreshed token received");
                        ConstantData.setPushnotificationToken(LandingActivity.this, token);


                        if (token != null) {
                            if (token.length() > 0) {
                                Log.d("Topic", "=====token available");
                                completeFireBaseSetup = true;
                                getTopicFromRideSystem(false);
                                getRecentTopicMessages(false);
                            } else {
                                Log.v("FromCall", "fail=====" + token);
                                if (ConstantData.isTesting)
                                    return;
                                // The restarted activity starts with completeFireBaseSetup false,
                                // so it reads the token again.
                                startActivity(new Intent(this, LandingActivity.class));
                                finish();
                            }
                        } else {
                            Log.d("Firebase Missing", "Closing because of Google Play services");
                            new AlertDialog.Builder(context)
                                    .setTitle("Google Play Services")
                                    .setMessage("Google Play services are missing, but are required to use this app.")
                                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ((Activity) context).finish();
                                            System.exit(1);
                                        }
                                    })
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("Topic", "Error ", e);
                }
            } else {
                ConstantData.setOfflineTopic(this, 0);
            }
        }
    }

    /**
     * Wipes all cookies with the calls suited to the API level, clears the WebView's cache, form
     * data, history and SSL choices, then calls doLoad, which reloads only if finalUrl differs
     * from currentMapURL.
     */
    @SuppressWarnings("deprecation")
    private void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            Log.d("ContentValues", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

        } else {

            Log.d("ContentValues", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();
        webView.clearAnimation();
        webView.clearDisappearingChildren();
        webView.clearMatches();
        webView.clearFocus();
        doLoad(finalUrl);

    }

    /**
     * Reconciles subscriptions after reading the device's server-side topics into topicMap: topics
     * found on the server are marked status "3", server topics the user has not chosen are
     * unsubscribed, status "1" topics are created, and chosen topics missing on the server are
     * subscribed, with a recheck scheduled when any subscribe was posted. fromCall is only logged.
     */
    public void getFirebaseSubscribeTopic(final int fromCall) {
        Log.i("Topic", "FromCall=====" + fromCall);
        class GetSubscribeTopicAsync extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... uri) {
                HttpResponse responseGET;
                String response = "";
                try {
                    SchemeRegistry registry = new SchemeRegistry();
                    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                    registry.register(new Scheme("https", socketFactory, 443));
                    BasicHttpParams params = new BasicHttpParams();
                    SingleClientConnManager manager = new SingleClientConnManager(params, registry);
                    HttpClient client = new DefaultHttpClient(manager, params);

                    // The info endpoint with details=true lists the token's relations; the topics
                    // object under "rel" becomes topicMap, and a missing level or a parse failure
                    // leaves an empty object.
                    String URL = "https://iid.googleapis.com/iid/info/" + ConstantData.getNotificationToken
                            (LandingActivity.this) + "?details=true";
                    HttpPost postRequest = new HttpPost(URL);
                    postRequest.setHeader("Authorization", fcmServerKey);
                    postRequest.setHeader("Content-Type", "application/json");

                    responseGET = client.execute(postRequest);
                    if (responseGET.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resEntity = responseGET.getEntity();
                        if (resEntity != null) {
                            response = EntityUtils.toString(resEntity);
                        }
                    }
                } catch (Exception e) {
                    response = "error:" + e.toString();
                    SetExceptionTracker("error:", "SSL crtificate2", e);
                }
                Log.i("response:--", "response-->>" + response);
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject mainData = new JSONObject(result);
                    if (mainData.has("rel")) {
                        JSONObject relObject = mainData.getJSONObject("rel");
                        if (relObject.has("topics")) {
                            topicMap = relObject.getJSONObject("topics");
                        } else {

                            topicMap = new JSONObject();
                        }
                    } else {
                        topicMap = new JSONObject();
                    }
                    adpterRouteTopic.notifyDataSetChanged();
                } catch (Exception e) {
                    topicMap = new JSONObject();
                    SetExceptionTracker("Topic", "k=========>", e);
                }
                try {
                    Iterator<String> keys = topicMap.keys();
                    Log.i("Topic", "b=========>" + topicMap.length());

                    // The first response after start also triggers one fetch of recent messages,
                    // provided an agency is saved.
                    if (isCounterGet && ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                        isCounterGet = false;
                        getRecentTopicMessages(false);
                    }

                    // Topics subscribed on the server but not locally are unsubscribed, staggered 100 ms apart
                    int x = 1;
                    // Unsubscribes are spaced 100 ms apart, the first at 100 ms and the second at
                    // 200 ms, counting only topics actually unsubscribed.
                    while (keys.hasNext()) {
                        final String topicName = keys.next();
                        try {
                            // A server topic matching a local one by full URL, ignoring case, is
                            // reported to the SOAP service as status "3" unless it already has
                            // that status.
                            for (int i = 0; i < topicList.size(); i++) {
                                if (topicList.get(i).getFullTopicUrl().equalsIgnoreCase(topicName)) {
                                    if (!topicList.get(i).getTopicStatusId().equalsIgnoreCase("3")) {
                                        checkTopicStatus(topicList.get(i).getTopicId(), "3");
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            SetExceptionTracker("Topic", "", ex);
                        }
                        if (!ConstantData.isScribeTopicOrNot(LandingActivity.this, topicName)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    unsubscribTopic(topicName);
                                }
                            }, (x * 100));
                            x++;
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("Topic", "", e);
                }

                // timer ends as the delay of the last posted subscribe plus 100 ms. Example:
                // subscribes needed at list positions 0 and 3 post at 0 ms and 300 ms, timer
                // becomes 400, and the recheck runs at 3400 ms.
                long timer = 0;
                try {
                    for (int i = 0; i < topicList.size(); i++) {
                        // Status "1" topics go through createTopic instead of the subscribe path,
                        // and become status "2" only after the server answers "{}".
                        if (topicList.get(i).getTopicStatusId().equalsIgnoreCase("1")) {
                            createTopic(topicList.get(i).getFullTopicUrl(), topicList.get(i).getTopicId());
                        } else {

                            if (ConstantData.isScribeTopicOrNot(LandingActivity.this, topicList.get(i).getFullTopicUrl())) {
                                if (!topicMap.has(topicList.get(i).getFullTopicUrl())) {
                                    final String fturl = topicList.get(i).getFullTopicUrl();
                                    Log.v("needToSubscribe-->>2", fturl);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            subscribTopic(fturl);
                                        }
                                    }, (i * 100));
                                    Log.v("pos-->>", "" + i);
                                    timer = ((i + 1) * 100);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    SetExceptionTracker("Topic", "", ex);
                }

                if (timer > 0) {
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getFirebaseSubscribeTopic(3);
                            }
                        }, timer + 3000);
                    } catch (Exception e) {
                    }
                }
                adpterRouteTopic.notifyDataSetChanged();

            }
        }
        new GetSubscribeTopicAsync().execute("");
    }

    /**
     * Fetches the topic's record with GetTopic and only logs whether the returned status differs;
     * ChangeTopicStatus is then called with the requested status in every case, even when the
     * fetch returned null.
     */
    public void checkTopicStatus(final String topicID, final String status) {

        class checkTopicStatusAsync extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                return doSOAPRequest(getSoapUrlByMethod("GetTopic"),
                        ConstantData.checkTopicStatusRequest(topicID, LandingActivity.this));
            }


            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        // Namespaces are stripped and self-closing tags carrying i:nil attributes
                        // normalised before the text checks below.
                        String resxml = Utils.cleanNamespaces(result);
                        resxml = resxml.replace("n i:nil=\"true\"/>", "n/>");
                        resxml = resxml.replace("n i:nil=\"false\"/>", "n/>");

                        if (resxml.contains("TopicStatusId>")) {
                            if (!resxml.contains("TopicStatusId>" + status)) {
                                Log.d("Topic", "check Topic id==" + topicID + "=== status" + status);
                            }
                        }
                        Log.i("Quetion", resxml);

                    } catch (Exception e) {
                        SetExceptionTracker("RideWCF", "WS result xml error", e);
                    }
                }
                ChangeTopicStatus(topicID, status);
            }
        }
        new checkTopicStatusAsync().execute("");
    }

    /**
     * Saves a topic status through SaveTopicsStatus; the outcome is only logged, by looking for
     * "Success>true" in the cleaned response.
     */
    public void ChangeTopicStatus(final String topicID, final String status) {

        class checkTopicStatusAsync extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... urls) {
                return doSOAPRequest(getSoapUrlByMethod("SaveTopicsStatus"),
                        requestSaveTopicsStatus(topicID, status));
            }


            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {

                        String resxml = Utils.cleanNamespaces(result);
                        resxml = resxml.replace("n i:nil=\"true\"/>", "n/>");
                        resxml = resxml.replace("n i:nil=\"false\"/>", "n/>");
                        if (resxml.contains("Success>true")) {
                            Log.d("Topic", "Change Topics Status Done==" + topicID + "=>" + status);
                        } else {
                            Log.d("Topic", "Change Topics Status Not Done==" + topicID + "=>" + status);
                        }
                    } catch (Exception e) {
                        SetExceptionTracker("RideWCF", "WS result xml error", e);
                    }
                }
            }
        }
        new checkTopicStatusAsync().execute("");

    }

    /**
     * Fetches the saved agency's topics from the SOAP service, rebuilds topicList, stores its size
     * offline and starts the Firebase reconciliation. It does nothing without a saved agency, and
     * the token is captured when called, not when the task runs.
     */
    public void getTopicFromRideSystem(final boolean isGetItemRecent) {

        if (ConstantData.getSelectedAgency(LandingActivity.this) == null)
            return;

        final String token = ConstantData.getSelectedAgency(LandingActivity.this).getToken();


        class GetALLTopicsOFRideAsync extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                return doSOAPRequest(getSoapUrlByMethod("GetTopics"),
                        ConstantData.topicsRequest(token));
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        String resxml = Utils.cleanNamespaces(result);
                        resxml = resxml.replace("n i:nil=\"true\"/>", "n/>");
                        resxml = resxml.replace("n i:nil=\"false\"/>", "n/>");
                        SAXReader reader = new SAXReader();
                        Document document = reader.read(new StringReader(resxml));
                        List<Element> topics = document.selectNodes("//Topic");
                        topicList = new ArrayList<>();
                        for (Element elem : topics) {
                            Topic t = Topic.fromDOM(elem);
                            // Spaces become underscores before validation, so "Route A" is checked
                            // and subscribed as "Route_A"; names that
                            // ConstantData.validateTopicName rejects stay listed with the message
                            // "Invalid name" and a disabled switch.
                            t.setFullTopicUrl(t.getFullTopicUrl().replace(" ", "_"));
                            t.setValideTopicName(ConstantData.validateTopicName(t.getFullTopicUrl()));
                            if (!t.isValideTopicName()) {
                                t.setTopicMessage("Invalid name");
                            }
                            topicList.add(t);
                        }
                        // The recent-messages fetch is chained only on request and is started
                        // before the subscription reconcile.
                        if (isGetItemRecent)
                            getRecentTopicMessages(false);
                        ConstantData.setOfflineTopic(LandingActivity.this, topicList.size());
                        getFirebaseSubscribeTopic(5);
                    } catch (Exception e) {
                        SetExceptionTracker("Topic", "WS result xml error-->>1 ", e);
                    }
                }
            }
        }
        new GetALLTopicsOFRideAsync().execute("");
    }

    /**
     * Requests recent messages for the current topicList and rebuilds topicMessageList. It expects
     * a saved agency, whose token is read before the task starts, and shows a progress dialog only
     * when showProgress is true.
     */
    public void getRecentTopicMessages(boolean showProgress) {
        final ProgressDialog progressDialog = new ProgressDialog(LandingActivity.this);
        progressDialog.setTitle("Loading... ");
        progressDialog.setMessage("notifications...");

        if (showProgress)
            progressDialog.show();
        final String token = ConstantData.getSelectedAgency(LandingActivity.this).getToken();

        class GetRecentTopicMessagesAsync extends AsyncTask<String, String, String> {
            List<Topic> MessageList = new ArrayList<>();

            @Override
            protected String doInBackground(String... params) {
                // The method key carries a trailing space to match its entry in
                // getSoapUrlByMethod.
                return doSOAPRequest(getSoapUrlByMethod("GetRecentTopicMessages "),
                        ConstantData.getRecentTopicMessagesRequest(token, topicList, LandingActivity.this));
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected void onPostExecute(String result) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // A null response, or one the XML reader rejects, leaves MessageList empty; the
                // empty list still replaces topicMessageList below and the badge is hidden.
                if (result != null) {
                    try {
                        String resxml = Utils.cleanNamespaces(result);

                        resxml = resxml.replace("n i:nil=\"true\"/>", "n/>");
                        resxml = resxml.replace("n i:nil=\"false\"/>", "n/>");

                        SAXReader reader = new SAXReader();
                        Document document = reader.read(new StringReader(resxml));
                        List<Element> topics = document.selectNodes("//TopicMessage");

                        for (Element elem : topics) {
                            Topic t = Topic.fromDOM(elem);
                            t.setFullTopicUrl(t.getFullTopicUrl().replace(" ", "_"));
                            MessageList.add(t);

                        }

                    } catch (Exception e) {
                        SetExceptionTracker("Topic", "WS result xml error-->>2 ", e);
                    }
                }

                // Newest messages first
                Collections.sort(MessageList, new Comparator<Topic>() {
                    public int compare(Topic one, Topic other) {
                        // Compares insert dates as strings with the arguments swapped, which gives
                        // descending order.
                        return other.getInsertdateutc().compareTo(one.getInsertdateutc());
                    }
                });

                for (int i = 0; i < MessageList.size(); i++) {
                    ConstantData.setNotificationState(LandingActivity.this, MessageList.get(i).getMessageid(), "" + ConstantData.messageSatus.UNREAD);
                }
                // Messages stored as DELETED are dropped before the list is published and the
                // badge recounted.
                topicMessageList = removeDeletedMsg(MessageList);
                getUnreadNotification();
                adpterNotification.notifyDataSetChanged();
                // An open notification screen re-evaluates whether its delete icon should show for
                // the new list.
                Fragment notificaionScreen = getFragmentManager().findFragmentByTag(ConstantData.NOTIFICATION_FRAGMENT_TAG);
                if (notificaionScreen != null && notificaionScreen instanceof NotificationFrag) {
                    NotificationFrag frag = (NotificationFrag) notificaionScreen;
                    frag.manageDeleteIconVisibility();
                }

            }
        }
        new GetRecentTopicMessagesAsync().execute("");
    }

    /**
     * A one-button notice used by the topic switches when offline; unlike onNoInternet it can be
     * dismissed and leaves the page as it is.
     */
    void internetWarningDialog() {
        final Dialog dialog = new Dialog(LandingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnOkay = dialog.findViewById(R.id.btnOkay);
        LinearLayout backLay = dialog.findViewById(R.id.backLay);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = backLay.getLayoutParams();
        layoutParams.width = screenWidth - 80;
        backLay.setLayoutParams(layoutParams);
        tvTitle.setText("Please check your Internet settings");
        btnOkay.setText("Ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        btnCancel.setVisibility(View.GONE);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Refetches the device's server-side topics into topicMap and re-runs the subscription
     * comparison without starting a new loop; the reconcile loop calls it after posting each batch
     * of changes.
     */
    private void getLiveTopicsStatus() {
        class GetSubscribeTopicAsync extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... uri) {
                HttpResponse responseGET;
                String response = "";
                try {
                    SchemeRegistry registry = new SchemeRegistry();
                    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                    registry.register(new Scheme("https", socketFactory, 443));
                    BasicHttpParams params = new BasicHttpParams();
                    SingleClientConnManager mgr = new SingleClientConnManager(params, registry);
                    HttpClient client = new DefaultHttpClient(mgr, params);
                    String URL = "https://iid.googleapis.com/iid/info/" + ConstantData.getNotificationToken(LandingActivity.this) + "?details=true";
                    HttpPost postRequest = new HttpPost(URL);
                    postRequest.setHeader("Authorization", fcmServerKey);
                    postRequest.setHeader("Content-Type", "application/json");
                    responseGET = client.execute(postRequest);
                    if (responseGET.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resEntity = responseGET.getEntity();
                        if (resEntity != null) {
                            response = EntityUtils.toString(resEntity);
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("error:", "SSL cetificate3", e);
                    SetExceptionTracker("Topic", "1-->>" + e.getMessage(), e);
                }
                Log.i("response:--2", "response-->>" + response);
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // An empty or unparsable body throws before topicMap is touched, so the
                    // previous topicMap is kept, whereas getFirebaseSubscribeTopic resets it to an
                    // empty object.
                    JSONObject mainData = new JSONObject(result);
                    if(result != null) {
                        if (mainData.has("rel")) {
                            JSONObject relObject = mainData.getJSONObject("rel");
                            if (relObject.has("topics")) {
                                topicMap = relObject.getJSONObject("topics");
                            } else {

                                topicMap = new JSONObject();
                            }
                        } else {
                            topicMap = new JSONObject();
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("Topic", "Sw 12 ==>", e);
                }
                // While subscribeTimerStatus is set, this call only recomputes changesTopicDic, or
                // ends the loop when nothing differs.
                checkSubScribeTopic(false);
                adpterRouteTopic.notifyDataSetChanged();

            }
        }
        new GetSubscribeTopicAsync().execute("");

    }

    // Topics whose local and server subscription differ: "1" = subscribe, "0" = unsubscribe
    private HashMap<String, String> checkTopicSubscription() {
        // Example: stored choices {A, B}, server topics {B, C} and topicList [A, B] give {A: "1",
        // C: "0"}. A server topic not chosen locally is marked for removal even if it is no longer
        // in topicList, and no "1" entries are produced while topicMap is null.
        HashMap<String, String> topicChanges = new HashMap<>();
        HashMap<String, String> tMap = ConstantData.getAllSubscribeTopic(LandingActivity.this);

        for (int x = 0; x < topicList.size(); x++) {
            if (tMap.containsKey(topicList.get(x).getFullTopicUrl())) {

                if (topicMap != null) {
                    if (!topicMap.has(topicList.get(x).getFullTopicUrl())) {
                        topicChanges.put(topicList.get(x).getFullTopicUrl(), "1");
                    }
                } else {
                    Log.i("Topic", "TopicMap null=");
                }
            }
        }
        if (topicMap != null) {
            Iterator<String> keys = topicMap.keys();
            while (keys.hasNext()) {
                String topicName = keys.next();
                if (!tMap.containsKey(topicName)) {
                    topicChanges.put(topicName, "0");
                }
            }
        }
        return topicChanges;
    }

    /**
     * Drives the reconcile loop. A call with false while no loop runs sets subscribeTimerStatus
     * and recurses with true; each true call reposts itself after 5 seconds, posts the pending
     * subscribe and unsubscribe calls, then getLiveTopicsStatus. Once nothing differs the flag is
     * cleared, the loop ends because nothing is reposted, and topics are refetched.
     */
    private void checkSubScribeTopic(boolean isUseLoop) {
        // Repeats every 5 s until the server's subscriptions match the local ones
        changesTopicDic = checkTopicSubscription();
        if (changesTopicDic.size() > 0) {
            if (!subscribeTimerStatus || isUseLoop) {
                Log.i("Topic", "sw start ==============" + changesTopicDic.size());
                if (isUseLoop) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkSubScribeTopic(true);
                        }
                    }, 5000);
                }
                if (!subscribeTimerStatus) {
                    subscribeTimerStatus = true;
                    checkSubScribeTopic(true);
                }
            }

            if (isUseLoop) {
                int index = 0;
                // 4 / size is integer division: one to four changes give 4, 2, 1 or 1, all capped
                // at 0.5, so calls post at 0, 0, 1 and 1 ms; five or more give 0, so every call
                // and the status refresh post with no delay.
                double delayStep = 4 / changesTopicDic.size();
                if (delayStep > .5)
                    delayStep = .5;
                for (Map.Entry<String, String> entry : changesTopicDic.entrySet()) {
                    final String topicName = entry.getKey();
                    final boolean isSubScribe = entry.getValue().equalsIgnoreCase("1");
                    Log.i("Topic", "sw 3 ==============" + topicName + "=>" + (isSubScribe ? "true" : "false"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isSubScribe) {
                                Log.i("Topic", "sw 4 ==============" + topicName);
                                subscribTopic(topicName);
                            } else {
                                Log.i("Topic", "sw 5 ==============" + topicName);
                                unsubscribTopic(topicName);
                            }
                        }
                    }, (long) (index * delayStep));
                    index++;

                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Topic", "sw 6 ==============");

                        getLiveTopicsStatus();
                    }
                }, (long) (index * delayStep));
            }
        } else {
            Log.i("Topic", "timer stop...!");
            subscribeTimerStatus = false;
            adpterRouteTopic.notifyDataSetChanged();
            // After convergence the topics are refetched when the build is single-client or an
            // agency is saved, which starts getFirebaseSubscribeTopic again.
            if (!isEnterprises || ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                getTopicFromRideSystem(false);
            }
        }
        adpterRouteTopic.notifyDataSetChanged();
    }

    /**
     * Exceptions raised while notifying the adapter are ignored.
     */
    public void setNotificationList() {
        try {
            adpterNotification.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Inserts the QuickRide entry at position 2, which exists because sideMenuInt adds at least
     * the feedback and tour entries during onCreate, before any client-list callback can run. When
     * QuickRide is disabled, and ConstantData.isTesting is off, the first entry with that name is
     * removed instead.
     */
    void addQuickRideInSideMenuIfNeeded(Agency agency1) {
        if (Agency.isQuickRideEnable(agency1) || ConstantData.isTesting) {
            SideMenuData sideMenuData = new SideMenuData();
            sideMenuData.setName(getString(R.string.QuickRide));
            sideMenuData.setIcon(R.mipmap.ic_quick_ride);

            sideMenuValue.add(2, sideMenuData);

        } else {
            removeFromSideMenuwithName(getString(R.string.QuickRide));
        }
        adpOfSideMenu.notifyDataSetChanged();

    }

    /**
     * Removes only the first entry whose name matches, ignoring case.
     */
    private void removeFromSideMenuwithName(String sideMenutext) {

        for (int i = 0; i < sideMenuValue.size(); i++) {
            if (sideMenuValue.get(i).getName().equalsIgnoreCase(sideMenutext)) {
                sideMenuValue.remove(i);
                break;
            }
        }
    }

    /**
     * Entries are told apart in AdpOfSideMenu only by their displayed names, and the order here
     * sets the menu order: Notifications unless the old task bar is used, then feedback, tour, and
     * the agency change entry in enterprise mode.
     */
    void sideMenuInt() {
        if (!ConstantData.isOldTaskBar) {
            SideMenuData sideMenuData = new SideMenuData();
            sideMenuData.setName(getString(R.string.Notifications));
            sideMenuData.setIcon(R.mipmap.notification_setting_icon);
            sideMenuValue.add(sideMenuData);
        }

        SideMenuData feedbackMenuData = new SideMenuData();
        feedbackMenuData.setName(getString(R.string.Sendfeedback));
        feedbackMenuData.setIcon(R.mipmap.send_feedback);
        sideMenuValue.add(feedbackMenuData);

        SideMenuData tourMenuData = new SideMenuData();
        tourMenuData.setName(getString(R.string.Tourtheapp));
        tourMenuData.setIcon(R.mipmap.ic_mobile);
        sideMenuValue.add(tourMenuData);
        if (isEnterprises) {
            SideMenuData sideMenuData = new SideMenuData();
            sideMenuData.setName(getString(R.string.Changetransitagency));
            sideMenuData.setIcon(R.mipmap.change_agency);
            sideMenuValue.add(sideMenuData);
        }
    }

    /**
     * Binds layout views and computes the badge once; it must run before the WebView is configured
     * in onCreate.
     */
    void findID() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(Gravity.END);
        mDrawerList = findViewById(R.id.navdrawer);
        mDrawerList2 = findViewById(R.id.navdrawer2);
        webView = findViewById(R.id.web_view);
        imgNavigation = findViewById(R.id.imgNavigation);
        imgFavourite = findViewById(R.id.imgFavourite);
        framLay = findViewById(R.id.framLay);
        layBottom = findViewById(R.id.layBottom);
        relLayRouteNavigation = findViewById(R.id.relLayRouteNavigation);

        tvTotalNotification = findViewById(R.id.tvTotalNotification);
        getUnreadNotification();
    }

    /**
     * Handles bottom bar and drawer footer clicks by view id: most buttons call a function in the
     * page, the notification button opens the list only when an agency is saved, and refresh
     * restarts the activity.
     */
    public void bottomMenuClick(View view) {

        if (view.getId() == R.id.imgNavigation) {
            webView.loadUrl("javascript:FindMe()");

        } else if (view.getId() == R.id.imgNavigationRoute) {
            webView.loadUrl("javascript:ShowRoutesMenu()");

        } else if (view.getId() == R.id.imgNotification) {
            if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                fragments = new NotificationFrag();
                ((NotificationFrag) fragments).setTabInterFace(new ClickInterFAce() {
                    @Override
                    public void tabClick(int position) {

                        // Ticking a message through the fragment's interface marks it for
                        // deletion, with the message id stored as both key and value.
                        selectedDeleteItem.put(topicMessageList.get(position).getMessageid(), topicMessageList.get(position).getMessageid());
                        adpterNotification.notifyDataSetChanged();

                    }
                });

                selectedFrag = ConstantData.FragmentTagCaption.NotificationFrag;
                setFrag(fragments, ConstantData.NOTIFICATION_FRAGMENT_TAG);
            }
        } else if (view.getId() == R.id.imgRefresh) {
            Log.v("refresh map", "click");
            startActivity(new Intent(LandingActivity.this, LandingActivity.class));
            finish();
        } else if (view.getId() == R.id.layFavourite || view.getId() == R.id.imgFavourite) {
            webView.loadUrl("javascript:showFavorites()");

        } else if ((view.getId() == R.id.imgDrawer)) {
            // One button closes whichever drawer is open, and opens the end drawer when both are
            // closed.
            if (mDrawerLayout.isDrawerOpen(Gravity.END))
                mDrawerLayout.closeDrawer(Gravity.END);
            else if (mDrawerLayout.isDrawerOpen(Gravity.START))
                mDrawerLayout.closeDrawer(Gravity.START);
            else
                mDrawerLayout.openDrawer(Gravity.END);
        } else if ((view.getId() == R.id.imgRideSystem)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shuttle-portal.example/")));

        } else if ((view.getId() == R.id.imgFacebook)) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.facebooklink))));
        } else if ((view.getId() == R.id.imgTwitter)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/shuttleportal")));

        } else if ((view.getId() == R.id.imgSearch)) {
            webView.loadUrl("javascript:SearchStops()");
        }

    }

    /**
     * Adds the fragment on top of framLay, shows the frame if hidden and records a back stack
     * entry named "fragment"; earlier overlays are not replaced, and failures such as committing
     * after state was saved are only reported.
     */
    public void setFrag(Fragment frag, String tag) {
        mDrawerLayout.closeDrawer(Gravity.END);
        if (framLay.getVisibility() == View.GONE)
            framLay.setVisibility(View.VISIBLE);
        try {
            getFragmentManager().beginTransaction()
                    .addToBackStack("fragment")
                    .add(R.id.framLay, frag, tag)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } catch (Exception e) {
            SetExceptionTracker("Error-->>27", "3-", e);
        }
    }

    /**
     * Recreates the drawer toggle each time and locks the drawer closed, so it opens only through
     * the drawer button handled in bottomMenuClick, not by swiping.
     */
    public void initDrawer() {
        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 0, 0) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                isDrawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                isDrawerOpen = true;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Slide offsets are not passed to the toggle's own handling; open and closed are
                // tracked with hysteresis, crossing 0.55 opening and 0.45 closing, so an offset of
                // 0.5 changes nothing.
                if (slideOffset > 0.55 && !isDrawerOpen) {
                    onDrawerOpened(drawerView);
                    isDrawerOpen = true;
                } else if (slideOffset < 0.45 && isDrawerOpen) {
                    onDrawerClosed(drawerView);
                    isDrawerOpen = false;
                }
            }
        };

        mDrawerLayout.setDrawerListener(drawerToggle);

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Drawer state used by the slide hysteresis in initDrawer.
     */
    boolean isDrawerOpen;

    /**
     * Fetches the saved agency's map configuration and applies its site title, menu links and API
     * key; any failure in parsing disables favourites and find-me. It expects a saved agency,
     * which both of its callers ensure first.
     */
    private void getMapConfig() {
        class GetMapConfig extends AsyncTask<String, Void, String> {
            String urlstr;

            @Override
            protected void onPreExecute() {

                String webaddress = ConstantData.getSelectedAgency(LandingActivity.this).getWebAddress();
                // One client id and one host get their URL built without the "www" prefix; all
                // others go through ConstantData.GetUrlWithWWWAndHttp.
                if (ConstantData.getSelectedAgency(LandingActivity.this).getClientId().equalsIgnoreCase("73") || webaddress.contains("transloc.com")) {
                    urlstr = ConstantData.GetUrlWithOutWWWAddHttp(webaddress + ConstantData.getMapConfig);
                } else {
                    urlstr = ConstantData.GetUrlWithWWWAndHttp(webaddress + ConstantData.getMapConfig);
                }

            }

            @Override
            protected String doInBackground(String... uri) {
                HttpResponse responseGET;
                String response = "";
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));
                    responseGET = client.execute(httpGet);
                    Log.d("WebInvoke", "MapConfigue: " + responseGET.getStatusLine().getStatusCode());
                    if (responseGET.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resEntity = responseGET.getEntity();
                        if (resEntity != null) {
                            response = EntityUtils.toString(resEntity);
                        }
                    } else if (responseGET.getStatusLine().getStatusCode() == 308) {
                        // Follow a permanent redirect once
                        if (responseGET.containsHeader("Location")) {
                            // Only the first Location header is followed, and only once; a further
                            // redirect or a non-200 answer leaves the response empty.
                            Header locationHeader = responseGET.getFirstHeader("Location");
                            HttpGet redirectGet = new HttpGet(locationHeader.getValue());
                            HttpResponse redirectResponse = client.execute(redirectGet);
                            if (redirectResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                HttpEntity resEntity = redirectResponse.getEntity();
                                if (resEntity != null) {
                                    response = EntityUtils.toString(resEntity);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("error:" + e.toString(), "", e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    ConstantData.setSiteTitle(LandingActivity.this, mainObj.getString("SiteTitle"));
                    JSONArray menuArr = mainObj.getJSONArray("MenuLinks");
                    String pkgName = getApplicationContext().getPackageName();
                    if (menuArr != null) {
                        sidemenuLinks = new ArrayList<>();
                        for (int i = 0; i < menuArr.length(); i++) {
                            try {
                                JSONObject obj = menuArr.getJSONObject(i);
                                // For two specific package names, links whose
                                // Is_Displayed_On_Mobile is false are left out of the menu; other
                                // builds show every link.
                                if ((pkgName.equalsIgnoreCase("com.ridesystems.alexionrides") || pkgName.equalsIgnoreCase("com.ad.android.ridesystems.ridetraq")) && obj.has("Is_Displayed_On_Mobile")) {
                                    Boolean isCorrectUrl = obj.getBoolean("Is_Displayed_On_Mobile");
                                    if (!isCorrectUrl) {
                                        continue;
                                    }
                                }
                                SideMenuData sideMenuData = new SideMenuData();
                                sideMenuData.setContent(obj.getString("Content"));
                                sideMenuData.setUrl(obj.getString("Url"));
                                if (obj.has("AppTarget"))
                                    sideMenuData.setAppTarget(obj.getString("AppTarget"));
                                else
                                    sideMenuData.setAppTarget("");
                                sidemenuLinks.add(sideMenuData);
                            } catch (Exception ex) {
                                // A malformed entry resets the list but the loop continues, so
                                // entries after it are kept and those before it are lost.
                                sidemenuLinks = new ArrayList<>();
                            }
                        }
                    }
                    // The links adapter is set again so the second drawer list rebinds from the
                    // new sidemenuLinks.
                    mDrawerList2.setAdapter(adpterSideMenuLink);
                    // SiteTitle and ApiKey are both required: a missing SiteTitle stops
                    // everything, while a missing ApiKey leaves the title and links applied but
                    // still lands in the catch that disables favourites and find-me.
                    ConstantData.setApiKey(LandingActivity.this, mainObj.getString("ApiKey"));
                    setTitle();
                } catch (Exception e) {
                    ConstantData.setEnableFavorites(LandingActivity.this, false);
                    ConstantData.setEnableFindMe(LandingActivity.this, false);
                }
            }
        }
        new GetMapConfig().execute("");
    }

    /**
     * Reads the client's features; the feature with FeatureID 19 supplies, through its first
     * setting value, the URL behind the Emoney menu entry. Without it any existing Emoney entry is
     * removed, and when found a new entry is appended on each call.
     */
    private void getClientFeatures(final Agency agency) {
        class GetClientFeature extends AsyncTask<String, Void, String> {
            String urlstr;

            @Override
            protected void onPreExecute() {
                urlstr = "https://www.admin.shuttle-portal.example/api/Clients/getclientfeatures?ClientId=" +
                        agency.getClientId();
            }

            @Override
            protected String doInBackground(String... uri) {
                HttpResponse responseGET;
                String response = "";
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));
                    responseGET = client.execute(httpGet);
                    Log.d("WebInvoke", "Feature : " + responseGET.getStatusLine().getStatusCode());
                    if (responseGET.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resEntity = responseGET.getEntity();
                        if (resEntity != null) {
                            response = EntityUtils.toString(resEntity);
                        }
                    }

                } catch (Exception e) {
                    SetExceptionTracker("error:" + e.toString(), "", e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // An empty or non-array body throws here and is only reported, leaving the
                    // menu unchanged.
                    JSONArray allMainObject = new JSONArray(result);
                    SideMenuData eMoneyMenuData = null;
                    for (int i = 0; i < allMainObject.length(); i++) {
                        int featureID = allMainObject.getJSONObject(i).getInt("FeatureID");
                        if (featureID == 19) {
                            JSONArray settings = allMainObject.getJSONObject(i).getJSONArray("Settings");
                            if (settings.length() > 0) {
                                String url = settings.getJSONObject(0).getString("SettingValue");
                                eMoneyMenuData = new SideMenuData();
                                eMoneyMenuData.setName(getString(R.string.Emoney));
                                eMoneyMenuData.setIcon(R.mipmap.ic_emoney);
                                eMoneyMenuData.setUrl(url);
                            }
                        }
                    }
                    if (eMoneyMenuData == null)
                        removeFromSideMenuwithName(getString(R.string.Emoney));
                    else
                        sideMenuValue.add(eMoneyMenuData);

                    adpOfSideMenu.notifyDataSetChanged();
                } catch (Exception e) {
                    SetExceptionTracker("error:" + e.toString(), "", e);
                }
            }
        }
        new GetClientFeature().execute("");
    }

    /**
     * Each bottom button is both disabled and greyed with a colour filter, or enabled and drawn in
     * black, following the stored feature flags.
     */
    void setBottomButtonEnableOrNot() {
        if (!ConstantData.getEnableFindMe(this)) {
            imgNavigation.setEnabled(false);
            imgNavigation.setColorFilter(Color.parseColor("#8E8E8E"));
        } else {
            imgNavigation.setEnabled(true);
            imgNavigation.setColorFilter(Color.parseColor("#000000"));
        }
        if (!ConstantData.getEnableFavorites(this)) {
            imgFavourite.setColorFilter(Color.parseColor("#8E8E8E"));
            imgFavourite.setEnabled(false);
        } else {
            imgFavourite.setEnabled(true);
            imgFavourite.setColorFilter(Color.parseColor("#000000"));
        }
    }

    /**
     * Shows the stored site title, or the app name when none is stored, then broadcasts
     * Intent.ACTION_MAIN with an "Announcements" title, which mReceiver also receives.
     */
    public void setTitle() {
        try {
            if (ConstantData.getSiteTitle(LandingActivity.this).equalsIgnoreCase("")) {
                app_title.setText(getResources().getString(R.string.app_name));
            } else {
                app_title.setText(ConstantData.getSiteTitle(LandingActivity.this));
            }

            Log.v("title-->>", "title-->>" + app_title.getText().toString());
            Intent mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.putExtra(Utils.KEY_TITLE, "Announcements");
            sendBroadcast(mIntent);
        } catch (Exception e) {
            SetExceptionTracker("title-->>", "title-->>" + getResources().getString(R.string.app_name), e);
            app_title.setText(getResources().getString(R.string.app_name));
        }
    }

    public void setColorOfActionbar() {
        LayoutHeadetr.setBackgroundColor(getResources().getColor(R.color.actionbar_background));
        imgLeftMenu.setColorFilter(getResources().getColor(R.color.white));
        imgLeftMenu.setColorFilter(getResources().getColor(R.color.white));
        app_title.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Find-me click action for the left icon, assigned in onCreate and restored whenever an
     * overlay closes.
     */
    public View.OnClickListener leftMenuOnclick;

    /**
     * Handles permission answers: a denied phone-state permission or denied coarse location opens
     * ConstantData's forced permission dialog, and a granted CALL_PHONE opens the stored phone
     * URI.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        boolean isDenied = false;
        switch (requestCode) {
            case REQUEST_CODE_FOR_READ_PHONE_STATE:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (int i = 0, len = permissions.length; i < len; i++) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                isDenied = true;
                            }
                        }
                    }

                } catch (Exception e) {
                    SetExceptionTracker("error-->>24", e.getMessage(), e);
                }

                break;

            case REQUEST_CODE_FOR_ACCESS_FINE_LOCATION:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (int i = 0, len = permissions.length; i < len; i++) {
                            // Every entry other than a denied coarse permission calls FindMe, so
                            // two granted permissions call it twice and a denied fine permission
                            // with coarse granted still calls it.
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED
                                    && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                                isDenied = true;
                            } else {
                                webView.loadUrl("javascript:FindMe()");
                            }
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("error-->>25", e.getMessage(), e);
                }

                break;

            case REQUEST_CODE_FOR_PHONECALL:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (int i = 0, len = permissions.length; i < len; i++) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                if (permissions[i].equalsIgnoreCase(Manifest.permission.CALL_PHONE)) {
                                    // After the grant the stored tel: URI is opened with
                                    // ACTION_VIEW, while the already-granted path in the links
                                    // adapter uses ACTION_CALL.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phonecalluri));
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    SetExceptionTracker("error-->>37", e.getMessage(), e);
                }
                break;

            default:
                break;
        }
        if (isDenied) {
            ConstantData.ShowForcefullyRequestPermissionDialog(LandingActivity.this);
        }
    }

    /**
     * Offers the location settings only when both providers were found off; the flags come from
     * the most recent check, not a fresh one.
     */
    void checkGps() {
        if (!gps_enabled && !network_enabled) {
            final Dialog dialog = new Dialog(LandingActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_dialog);
            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            Button btnOkay = dialog.findViewById(R.id.btnOkay);
            LinearLayout backLay = dialog.findViewById(R.id.backLay);
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = backLay.getLayoutParams();
            layoutParams.width = screenWidth - 80;
            backLay.setLayoutParams(layoutParams);
            tvTitle.setText(getApplicationContext().getResources().getString(R.string.gps_network_not_enabled));
            btnOkay.setText(context.getResources().getString(R.string
                    .open_location_settings));
            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            btnCancel.setText(context.getResources().getString(R.string.Cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Forgets the current overlay; callers must remove the fragment itself.
     */
    public void clearFragment() {
        fragments = null;
        selectedFrag = null;
    }

    /**
     * The unread count is the message count minus messages whose state in the "msgStat" plus token
     * preferences is READ or DELETED; for example 5 messages with 2 read show "3". A count of
     * zero, or no saved agency, hides the badge.
     */
    public void getUnreadNotification() {
        int unreadCount = 0;
        if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {
            if (topicMessageList.size() > 0)
                unreadCount = topicMessageList.size();
            SharedPreferences sharedPreference = getSharedPreferences("msgStat" + ConstantData.getSelectedAgency(LandingActivity.this).getToken()
                    , MODE_PRIVATE);
            Map<String, ?> allEntries = sharedPreference.getAll();
            HashMap<String, String> tMap = new HashMap<>();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                tMap.put(entry.getKey(), entry.getValue().toString());
            }
            for (int i = 0; i < topicMessageList.size(); i++) {
                if (tMap.containsKey(topicMessageList.get(i).getMessageid())) {
                    if (tMap.get(topicMessageList.get(i).getMessageid()).equalsIgnoreCase("" + ConstantData.messageSatus.READ) || tMap.get(topicMessageList.get(i).getMessageid()).equalsIgnoreCase("" + ConstantData.messageSatus.DELETED))
                        unreadCount--;
                }
            }
        }

        if (unreadCount > 0) {
            tvTotalNotification.setVisibility(View.VISIBLE);
            tvTotalNotification.setText(unreadCount + "");
        } else {
            tvTotalNotification.setText("");
            tvTotalNotification.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps messages whose stored state is not DELETED, in their original order; an exception
     * stops the filter and returns what was kept so far.
     */
    public List<Topic> removeDeletedMsg(List<Topic> MessageList) {
        List<Topic> topicMessageList = new ArrayList<>();

        try {
            for (int i = 0; i < MessageList.size(); i++) {
                if (!ConstantData.getNotificationState(this, MessageList.get(i).getMessageid()).equalsIgnoreCase("" + ConstantData.messageSatus.DELETED))
                    topicMessageList.add(MessageList.get(i));
            }
        } catch (Exception e) {
            SetExceptionTracker("error-->>26", e.toString(), e);
        }
        return topicMessageList;
    }

    /**
     * Adapter for the notification list; with no messages it reports one row and binds it as an
     * empty placeholder with its views hidden.
     */
    public class AdpterNotification extends RecyclerView.Adapter<AdpterNotification.ViewHolder> {
        public void removeItem(int position) {
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new row rebuilds the topic title map from topics the user has chosen, so titles
            // follow the topicList current when rows are created.
            View itemView = View.inflate(parent.getContext(), R.layout.adp_of_notification, null);
            ViewHolder viewHolder = new ViewHolder(itemView);
            HashMap<String, String> tMap = ConstantData.getAllSubscribeTopic(LandingActivity.this);
            for (int i = 0; i < topicList.size(); i++) {
                if (tMap.containsKey(topicList.get(i).getFullTopicUrl())) {
                    topicTitleMap.put(topicList.get(i).getTopicId(), topicList.get(i).getDescription());
                }
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            if (topicMessageList.size() > 0) {

                holder.backLay.setVisibility(View.VISIBLE);
                holder.nTitle.setVisibility(View.VISIBLE);
                holder.nTimeStamp.setVisibility(View.VISIBLE);

                // The title defaults to a fixed label and is replaced by the topic description
                // when the topic is in topicTitleMap.
                holder.nTitle.setText("ShuttlePortal");
                if (topicTitleMap.containsKey(topicMessageList.get(position).getTopicId())) {
                    holder.nTitle.setText(topicTitleMap.get(topicMessageList.get(position).getTopicId()));
                }
                holder.nDescription.setText(topicMessageList.get(position).getMessage());
                holder.nTimeStamp.setText(ConstantData.getNotificationTimeFromServer(topicMessageList.get(position).getInsertdateutc()));
                if (isDeleteActive) {
                    holder.checkDelete.setVisibility(View.VISIBLE);
                } else
                    holder.checkDelete.setVisibility(View.GONE);


                // An id missing from selectedDeleteItem yields null and throws, which the catch
                // turns into an unchecked box.
                try {
                    if (!selectedDeleteItem.get(topicMessageList.get(position).getMessageid())
                            .equalsIgnoreCase(""))
                        holder.checkDelete.setChecked(true);
                    else
                        holder.checkDelete.setChecked(false);
                } catch (Exception e) {
                    holder.checkDelete.setChecked(false);
                }
                holder.checkDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.checkDelete.isChecked()) {
                            holder.checkDelete.setChecked(true);
                            selectedDeleteItem.put(topicMessageList.get(position).getMessageid(), topicMessageList.get(position).getMessageid());

                        } else {
                            holder.checkDelete.setChecked(false);
                            selectedDeleteItem.remove(topicMessageList.get(position).getMessageid());
                        }
                    }
                });

                // Tapping a row stores it as READ and rebinds, switching its text from bold to
                // normal.
                holder.backLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConstantData.setNotificationState(LandingActivity.this, topicMessageList.get(position).getMessageid(), "" + ConstantData.messageSatus.READ);
                        adpterNotification.notifyDataSetChanged();
                    }
                });
                if (ConstantData.getNotificationState(LandingActivity.this, topicMessageList.get(position).getMessageid()).equalsIgnoreCase("" + ConstantData.messageSatus.READ)) {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.nTitle.setTypeface(Typeface.DEFAULT);
                    holder.nDescription.setTypeface(Typeface.DEFAULT);
                } else {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.nTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.nDescription.setTypeface(Typeface.DEFAULT_BOLD);
                }

            } else {
                holder.backLay.setVisibility(View.GONE);
                holder.nTitle.setVisibility(View.GONE);
                holder.nTimeStamp.setVisibility(View.GONE);
                holder.card_view.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // At least one row is reported so the placeholder row can hide the card when the list
            // is empty.
            return topicMessageList.size() > 0 ? topicMessageList.size() : 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle, nTitle, nDescription, nTimeStamp;
            private CompoundButton checkBoxOfOnOff;
            private LinearLayout backLay;
            private CardView card_view;
            private CheckBox checkDelete;

            ViewHolder(View view) {
                super(view);
                tvTitle = view.findViewById(R.id.tvTitle);
                checkBoxOfOnOff = view.findViewById(R.id.checkBoxOfOnOff);
                nTitle = view.findViewById(R.id.tvnTitle);
                nDescription = view.findViewById(R.id.tvDeascription);
                nTimeStamp = view.findViewById(R.id.tvTimeStamp);
                backLay = view.findViewById(R.id.backLay);
                card_view = view.findViewById(R.id.card_view);
                checkDelete = view.findViewById(R.id.checkDelete);
            }
        }
    }

    /**
     * Adapter for general announcements, binding each one's formatted creation time and text; it
     * reports one row when the list is empty.
     */
    public class AdpterGeneralNotification extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.adp_of_general_notification, null);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            String time = ConstantData.getNotificationTimeForAnnouncement(generalNotificationList.get(position).getCreated_at());
            holder.tvTime.setText(time);
            String desText = generalNotificationList.get(position).getText();
            holder.tvDeascriptionOfGeneral.setText(desText);
        }

        @Override
        public int getItemCount() {
            return generalNotificationList.size() > 0 ? generalNotificationList.size() : 1;
        }
    }

    /**
     * Adapter for the topic switches; each row shows the server subscription from topicMap unless
     * a pending local change overrides it, and invalid topic names appear greyed and disabled.
     */
    public class AdapterRouteTopic extends BaseAdapter {

        @Override
        public int getCount() {
            return topicList.size() > 0 ? topicList.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater)
                    getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = mInflater.inflate(R.layout.adp_of_topic, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.progressBarAdpOfTopic.setVisibility(View.GONE);
            if (topicList.size() > 0) {
                holder.checkBoxOfOnOff.setVisibility(View.VISIBLE);
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(topicList.get(position).getDescription());
                boolean isNeedToBeChecked = false;
                try {
                    // topicMap is null until the first status response; the exception this raises
                    // is caught and the switch starts unchecked.
                    isNeedToBeChecked = topicMap.has(topicList.get(position).getFullTopicUrl());
                } catch (Exception e) {

                }
                // a recycled row still holds the listener of the topic it showed before
                holder.checkBoxOfOnOff.setOnCheckedChangeListener(null);
                holder.checkBoxOfOnOff.setEnabled(false);
                // Pending changes are recomputed for every row bound, and a pending "1" or "0"
                // shows the user's intended state instead of the server's.
                changesTopicDic = checkTopicSubscription();
                if (changesTopicDic != null) {
                    if (changesTopicDic.containsKey(topicList.get(position).getFullTopicUrl())) {
                        isNeedToBeChecked = changesTopicDic.get(topicList.get(position).getFullTopicUrl()).equalsIgnoreCase("1");
                        holder.checkBoxOfOnOff.setChecked(isNeedToBeChecked);
                        holder.progressBarAdpOfTopic.setVisibility(View.GONE);
                        holder.checkBoxOfOnOff.setEnabled(true);
                    } else {
                        holder.progressBarAdpOfTopic.setVisibility(View.GONE);
                        holder.checkBoxOfOnOff.setEnabled(true);
                    }
                } else {
                    holder.checkBoxOfOnOff.setEnabled(true);
                }
                // An invalid name overrides everything above, showing the stored message after the
                // description and forcing the switch off.
                if (!topicList.get(position).isValideTopicName()) {
                    holder.tvTitle.setText(topicList.get(position).getDescription() + " :" + topicList.get(position).getTopicMessage());
                    holder.tvTitle.setTextColor(Color.parseColor("#696969"));
                    holder.checkBoxOfOnOff.setEnabled(false);
                    isNeedToBeChecked = false;
                } else {
                    holder.tvTitle.setTextColor(Color.parseColor("#000000"));
                }
                holder.checkBoxOfOnOff.setChecked(isNeedToBeChecked);
                // The click and checked-change listeners run the same steps: store the choice,
                // start reconciliation unless the topic already has a pending change, or show the
                // offline notice.
                holder.checkBoxOfOnOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isInternetConnected(LandingActivity.this)) {
                            if (holder.checkBoxOfOnOff.isChecked())
                                ConstantData.setScribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            else
                                ConstantData.setUnsubscribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());

                            if (!changesTopicDic.containsKey(topicList.get(position).getFullTopicUrl())) {
                                Log.v("Topic", "sw1=====" + topicList.get(position).getFullTopicUrl() + "-----" + (holder.checkBoxOfOnOff.isChecked() ? "true" : "false"));
                                checkSubScribeTopic(false);
                            }
                        } else {
                            internetWarningDialog();
                        }
                        adpterRouteTopic.notifyDataSetChanged();
                    }
                });

                holder.checkBoxOfOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (Utils.isInternetConnected(LandingActivity.this)) {
                            if (holder.checkBoxOfOnOff.isChecked())
                                ConstantData.setScribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            else
                                ConstantData.setUnsubscribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            if (!changesTopicDic.containsKey(topicList.get(position).getFullTopicUrl())) {
                                Log.v("Topic", "sw1=====" + topicList.get(position).getFullTopicUrl() + "-----" + (holder.checkBoxOfOnOff.isChecked() ? "true" : "false"));
                                checkSubScribeTopic(false);
                            }
                        } else {

                            internetWarningDialog();
                        }
                        adpterRouteTopic.notifyDataSetChanged();
                    }
                });
            } else {
                holder.checkBoxOfOnOff.setVisibility(View.GONE);
                holder.tvTitle.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Adapter for the configuration's menu links; content is rendered from HTML, and taps dial
     * tel: links, compose mailto: links, or open valid URLs in the WebView when AppTarget is
     * "self" and in another app otherwise.
     */
    public class AdpterSideMenuLink extends BaseAdapter {

        @Override
        public int getCount() {
            return sidemenuLinks.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater)
                    getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = mInflater.inflate(R.layout.adp_of_side_menu_link, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Spanned content = Html.fromHtml(sidemenuLinks.get(position).getContent());
            final String url = sidemenuLinks.get(position).getUrl();
            final String appTarget = sidemenuLinks.get(position).getAppTarget();
            holder.tvContent.setText(content);
            holder.backLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Phone links need CALL_PHONE on Android M and later; the URI is kept in
                        // phonecalluri so onRequestPermissionsResult can open it after the grant.
                        if (url.startsWith("tel:")) {
                            phonecalluri = url;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(LandingActivity.this, Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                String[] PERMISSIONS_STORAGE = {
                                        Manifest.permission.CALL_PHONE
                                };
                                requestPermissions(PERMISSIONS_STORAGE, REQUEST_CODE_FOR_PHONECALL);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(phonecalluri));
                                startActivity(intent);
                            }

                        } else if (url.startsWith("mailto:")) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        } else if (ConstantData.isValidUrl(url.trim())) {
                            if (appTarget.equals("self")) {
                                webView.loadUrl(url.trim());
                                mDrawerLayout.closeDrawer(Gravity.END);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(LandingActivity.this, getString(R.string.url_invalid), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.i("URI Er", e.toString());
                    }
                }
            });
            return view;
        }
    }

    /**
     * Adapter for the drawer's main menu; clicks are dispatched by comparing the entry's name with
     * string resources, so entries are told apart only by their names.
     */
    public class AdpOfSideMenu extends BaseAdapter {

        @Override
        public int getCount() {
            return sideMenuValue.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolderForSideMenu holder;
            LayoutInflater mInflater = (LayoutInflater)
                    getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = mInflater.inflate(R.layout.adp_of_side_menu, viewGroup, false);
                holder = new ViewHolderForSideMenu(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderForSideMenu) view.getTag();
            }

            holder.tv_title.setText(sideMenuValue.get(position).getName());
            holder.imageView.setImageResource(sideMenuValue.get(position).getIcon());

            holder.layBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Tourtheapp))) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                        selectedFrag = ConstantData.FragmentTagCaption.TourTheApp;
                        LoadTakeTour();

                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Changetransitagency))) {
                        openAgencyOrGroup();
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.QuickRide))) {
                        openQuickRide();
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Sendfeedback))) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                        // Feedback runs only when storage permission is already granted; otherwise
                        // the permission is requested and the user must tap again.
                        if (checkStoragePermission())
                            webView.loadUrl("javascript:SendFeedback()");
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Notifications))) {
                        if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                            fragments = new NotificationFrag();
                            ((NotificationFrag) fragments).setTabInterFace(new ClickInterFAce() {
                                @Override
                                public void tabClick(int position) {
                                    selectedDeleteItem.put(topicMessageList.get(position).getMessageid(), topicMessageList.get(position).getMessageid());
                                    adpterNotification.notifyDataSetChanged();

                                }
                            });
                            selectedFrag = ConstantData.FragmentTagCaption.NotificationFrag;
                            setFrag(fragments, ConstantData.NOTIFICATION_FRAGMENT_TAG);
                        }

                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Emoney))) {
                        // The Emoney entry carries the URL found by getClientFeatures, which the
                        // fragment receives before it is shown.
                        EMoneyFrag eMoneyFrag = new EMoneyFrag();
                        eMoneyFrag.setBusPassURL(sideMenuValue.get(position).getUrl());
                        fragments = eMoneyFrag;
                        selectedFrag = ConstantData.FragmentTagCaption.EMoney;
                        setFrag(fragments, ConstantData.COMMON_FRAGMENT_TAG);

                    }
                }
            });
            return view;
        }


    }

    /**
     * Holder shared by the general-notification, topic and menu-link adapters; views missing from
     * a given layout stay null and are not read by that adapter.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDeascriptionOfGeneral, tvTime, tvContent;
        private CompoundButton checkBoxOfOnOff;
        private LinearLayout backLay;
        private ProgressBar progressBarAdpOfTopic;

        ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            checkBoxOfOnOff = view.findViewById(R.id.checkBoxOfOnOff);
            backLay = view.findViewById(R.id.backLay);
            tvDeascriptionOfGeneral = view.findViewById(R.id.tvDeascriptionOfGeneral);
            tvTime = view.findViewById(R.id.tvTime);
            tvContent = view.findViewById(R.id.tvContent);
            progressBarAdpOfTopic = view.findViewById(R.id.progressBarAdpOfTopic);
        }
    }

    private class ViewHolderForSideMenu {
        private TextView tv_title;
        private ImageView imageView;
        LinearLayout layBack;

        ViewHolderForSideMenu(View view) {
            tv_title = view.findViewById(R.id.tvTitle);
            imageView = view.findViewById(R.id.imageView);
            layBack = view.findViewById(R.id.layBack);
        }
    }

    /**
     * Scans the intent extras and, when the alarm key is present and ConstantData.isSnooze is set,
     * forwards the alarm value and its JSON to StopStatusActivity; every extra is logged either
     * way.
     */
    private void onStopAlertNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> ks = extras.keySet();
            Iterator<String> iterator = ks.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equalsIgnoreCase(ConstantData.KEY_alaramIntentKey) && ConstantData.isSnooze) {
                    try {
                        String alaramIntentKeyValue = intent.getStringExtra(ConstantData.KEY_alaramIntentKey);
                        String alaramIntentKeyOfJSON = intent.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON);
                        startActivity(new Intent(LandingActivity.this, StopStatusActivity.class)
                                .putExtra(ConstantData.KEY_alaramIntentKey, alaramIntentKeyValue)
                                .putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, alaramIntentKeyOfJSON));
                    } catch (Exception e) {
                        Log.e("jsonError-->>45", e.toString());
                    }
                }
                Log.i("keys-->>", "[" + key + "=" + extras.get(key) + "]");
            }
            Log.i("intent", "Dumping Intent end");
        }
    }

    /**
     * Answers the pending WebView file request: a cancelled picker sends null, a library pick
     * sends the chosen URI, and a camera shot saves the returned bitmap and sends its image store
     * URI. mFilePathCallback is served before mUploadMessage, and each is cleared after a
     * successful answer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);

            }

        } else {
            if (requestCode == SELECT_FILE) {
                // A library result without an intent sends a null URI, wrapped in an array for
                // mFilePathCallback.
                Uri result = intent == null ? null : intent.getData();
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(new Uri[]{result});
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }

            } else if (requestCode == REQUEST_CAMERA) {
                // The camera intent sets no output URI, so the result carries only a bitmap in the
                // "data" extra, which getImageUri inserts into the image store.
                Uri result = intent == null ? null : getImageUri(this, (Bitmap) intent.getExtras().get("data"));
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(new Uri[]{result});
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }

        }
    }

    /**
     * Inserts the bitmap into the shared images collection under the title "Title" and parses the
     * string that MediaStore returns into a URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * The photo-source dialog for onShowFileChooser; Cancel and dismissal both answer
     * mFilePathCallback with null so the page's file input is released.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    cameraIntent();

                } else if (items[item].equals("Choose from Library")) {
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                    mFilePathCallback.onReceiveValue(null);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mFilePathCallback.onReceiveValue(null);

            }
        });
        builder.show();
    }

    /**
     * Starts the camera app for a photo, answered under REQUEST_CAMERA; if it cannot start, only a
     * toast is shown.
     */
    private void cameraIntent() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        } catch(Exception e) {
            Toast.makeText(this, "Camera not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the user pick any image through a chooser; the result arrives under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);

    }

    /**
     * Hides the action bar and adds the tour, then sets ignorekeyboardLayoutListener so layout
     * changes cannot show the bar again until back closes the tour.
     */
    private void LoadTakeTour() {
        selectedFrag = ConstantData.FragmentTagCaption.TourTheApp;
        mActionBar.hide();
        Log.d(ACTION_BAR_TAG, "1--------Hide");
        setFrag(new TakeTourFrag(), ConstantData.COMMON_FRAGMENT_TAG);
        ignorekeyboardLayoutListener = true;
    }

    /**
     * Hides or restores the action bar, bottom bar and route navigation together, and does nothing
     * while the tour has suspended it.
     */
    private void showFullScreenWebview(boolean isFullScreen) {
        if (ignorekeyboardLayoutListener) {
            return;
        }
        if (isFullScreen) {
            mActionBar.hide();
            Log.d(ACTION_BAR_TAG, "2--------Hide");
            layBottom.setVisibility(View.GONE);
            relLayRouteNavigation.setVisibility(View.GONE);
        } else {
            mActionBar.show();
            Log.d(ACTION_BAR_TAG, "3--------Show");
            layBottom.setVisibility(View.VISIBLE);
            relLayRouteNavigation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the keyboard listener to the drawer layout at most once; onDestroy removes it only
     * when keyboardListenersAttached is set.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }
        rootLayout = findViewById(R.id.drawer_layout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

}
