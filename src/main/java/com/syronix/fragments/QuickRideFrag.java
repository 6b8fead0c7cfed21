/*
 * Shows the selected agency's quick-ride web page in an embedded WebView and tries to resume a
 * ride the user started earlier. On creation it reads a saved URL with a tripId from private
 * preferences, keyed by the agency token. It then asks the server for that trip's progress on a
 * background task, and either clears the saved URL when the status is in StatusSet or loads the
 * saved URL over the start page. Navigation goes through myWebClient, which saves any URL carrying
 * a tripId so the next visit can resume it.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.Agency;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickRideFrag extends Fragment {
	private WebView webViewQuickRide;
	private ProgressBar progressBar1;
	private Agency selAgency;
	private static String PREF_QuickRide = "savedquickRidePrefname";
	/**
	 * Static and reassigned in onCreateView to the agency token plus this suffix, so each agency
	 * keeps its own saved URL in the one preferences file; the static helpers use whatever value
	 * was set last.
	 */
	private static String PREF_QuickRideId = "quickRidePrefnameId";

	// Trip status ids after which a saved ride is no longer resumed
	@SuppressWarnings("serial")
	private final ArrayList<String> StatusSet = new ArrayList<String>() {
		{
			// Matched as strings against TripStatusId; JSONObject.getString turns a numeric 30 in
			// the JSON into "30", so both forms match.
			add("30");
			add("32");
			add("91");
			add("92");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.take_tour_frag, container, false);

		findId(rootView);
		
		selAgency = ConstantData.getSelectedAgency(getActivity());

		// Must run before getQuickRideId, or the read would use the previous agency's key.
		PREF_QuickRideId = selAgency.getToken() + "quickRidePrefnameId";

		String quickRideId = getQuickRideId(getActivity());
		// An empty string means nothing is saved or reading the preferences failed.
		if (quickRideId.length() > 0) {
			// Uri.getQueryParameter gives null when the saved URL has no tripId parameter, so the
			// check below guards both null and empty.
			String tripId= getUrlParameterTripId(quickRideId);

			if(tripId!=null && tripId.length()>0)
				getTripStatusForTripId(tripId);
		}

		String quickRideUrl = selAgency.getQuickRideUrl();

		if(!quickRideUrl.startsWith("http"))
			quickRideUrl = quickRideUrl.replace("www.","https://");

		loadWebView(quickRideUrl);

		// Replaces the client set in findId, so navigation and the progress bar are handled by
		// myWebClient.
		webViewQuickRide.setWebViewClient(new myWebClient());

		((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
		((LandingActivity) getActivity()).imgLeftMenu
				.setImageResource(R.mipmap.back_arrow);

		((LandingActivity) getActivity()).setColorOfActionbar();
		((LandingActivity) getActivity()).app_title
				.setText(getString(R.string.QuickRide));

		((LandingActivity) getActivity()).imgLeftMenu
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});

		return rootView;
	}

	private void loadWebView(final String quickRideUrl) {

		// WebView calls must be on the UI thread; runOnUiThread runs the load at once when already
		// there, as from onCreateView and onPostExecute.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webViewQuickRide.loadUrl(quickRideUrl);
			}
		});

	}

	/**
	 * Saves the full URL, not only the tripId, so a resume can load it directly; apply writes the
	 * change in the background.
	 */
	private static void setQuickRideId(Context context, String quickRideId) {
		SharedPreferences settings = context.getSharedPreferences(
				PREF_QuickRide, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_QuickRideId, quickRideId);
		editor.apply();
	}

	private static void clearQuickRideId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREF_QuickRide, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PREF_QuickRideId);
		editor.apply();
	}

	private static String getQuickRideId(Context context) {

		try {
			// Get saved quick ride URL from preference
			SharedPreferences preference = context.getSharedPreferences(PREF_QuickRide,
					Context.MODE_PRIVATE);

			return preference.getString(PREF_QuickRideId, "");

		} catch (Exception e) {
			// Returning an empty string lets callers test length without a null check.
			return "";
		}
	}

	private void findId(View rootView) {
		progressBar1 = rootView.findViewById(R.id.progressBar1);
		webViewQuickRide = rootView
				.findViewById(R.id.webViewTakeTour);

		webViewQuickRide.getSettings().setJavaScriptEnabled(true);
		webViewQuickRide.getSettings().setDomStorageEnabled(true);
		webViewQuickRide.getSettings().setUseWideViewPort(true);
		webViewQuickRide.getSettings().setLoadWithOverviewMode(true);
		webViewQuickRide.clearHistory();

		webViewQuickRide.getSettings().setPluginState(WebSettings.PluginState.ON);
		webViewQuickRide.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webViewQuickRide.getSettings().setGeolocationEnabled(true);
		webViewQuickRide.getSettings().setPluginState(WebSettings.PluginState.ON);

		webViewQuickRide.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
														   GeolocationPermissions.Callback callback) {
				// Grants location only to the agency's quick-ride host; retain is false, so later
				// requests ask again.
				callback.invoke(origin, isQuickRideOrigin(origin), false);
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.i("onConsoleMessage-->>",
						"m=" + cm.message() + "    lno=" + cm.lineNumber()
								+ "   sid : " + cm.sourceId());
				return super.onConsoleMessage(cm);
			}

		});

		webViewQuickRide.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("wredirect", "====>" + url);
				// Returning true means the WebView does not load the URL itself.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Flushes cookies from the page to storage once it has loaded.
				CookieSyncManager.getInstance().sync();
				Log.i("finished", url);

			}
		});

	}

	public class myWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.length() > 0) {
				Log.i("NextURL", "----" + url);
				// Any URL with a tripId overwrites the saved one, so the most recent trip page is
				// what gets resumed.
				if (url.contains("tripId="))
					setQuickRideId(getActivity(), url);
			}
			// Loading here and returning true keeps every link inside this WebView.
			view.loadUrl(url);

			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hidden after the first finished page and never shown again.
			progressBar1.setVisibility(View.GONE);

		}
	}

	private String getUrlParameterTripId(String qrideUrl) {
		return Uri.parse(qrideUrl).getQueryParameter("tripId");
	}

	private boolean isQuickRideOrigin(String origin) {
		if (selAgency == null || origin == null)
			return false;
		String quickRideUrl = selAgency.getQuickRideUrl();
		if (quickRideUrl == null)
			return false;
		if (!quickRideUrl.startsWith("http"))
			quickRideUrl = quickRideUrl.replace("www.", "https://");
		String host = Uri.parse(quickRideUrl).getHost();
		String originHost = Uri.parse(origin).getHost();
		if (host == null || host.length() == 0 || originHost == null)
			return false;
		host = host.toLowerCase();
		originHost = originHost.toLowerCase();
		return originHost.equals(host) || originHost.endsWith("." + host);
	}

	// Check whether previous Ride id is expired or not
	// if expired, Clear it
	private void getTripStatusForTripId(final String tripId) {
		// The application context is taken now so the preference calls in onPostExecute work even
		// after the fragment is detached.
		final Context context = getActivity().getApplicationContext();
		class QuickRideStatus extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... intent) {

				String result = "";
				try {

					HttpClient httpclient = new DefaultHttpClient();

					// Prepare a request object
					String quickRideUrl = selAgency.getQuickRideUrl();
					if (!quickRideUrl.startsWith("http"))
						quickRideUrl = quickRideUrl.replace("www.", "https://");
					String tripProgressUrl = quickRideUrl
							+ "Api/Trips/GetTripProgress?tripId=" + tripId
							+ "&_=" + System.currentTimeMillis();

					HttpGet httpget = new HttpGet(tripProgressUrl);

					httpget.setHeader("Content-Type", "application/json");

					// Execute the request
					HttpResponse response = httpclient.execute(httpget);

					// Get the response
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity httpEntity = response.getEntity();
						if (httpEntity != null) {
							result = EntityUtils.toString(httpEntity);
						}
					}
				} catch (Exception e) {
					// The "error" prefix lets onPostExecute tell failures from JSON. A non-200
					// reply leaves the result empty, and parsing that throws JSONException, which
					// is only logged.
					result = "error:" + e.toString();
				}
				return result;

			}

			@Override
			protected void onPostExecute(String result) {

				if (result != null) {
					if (result.startsWith("error"))
						Log.e("QuickRide", result);
					else
						try {
							JSONObject tripStatusDetails = new JSONObject(
									result);

							String TripStatusId = tripStatusDetails
									.getString("TripStatusId");

							// Any status in the set drops the saved URL, so the start page loaded
							// in onCreateView stays. Otherwise the saved URL is reloaded, but only
							// while the fragment is still attached, since loadWebView needs
							// getActivity.
							if (StatusSet.contains(TripStatusId))
								clearQuickRideId(context);
							else if (getActivity() != null) {
								String quickRideUrl = getQuickRideId(context);

								loadWebView(quickRideUrl);
							}

						} catch (JSONException e) {
							Log.e("QuickRide", e.getMessage());
						}
				}
			}

		}

		QuickRideStatus tripStatus = new QuickRideStatus();
		// The argument is ignored by doInBackground.
		tripStatus.execute("");

	}
}
