/*
 * Shows a stop-arrival reminder screen opened by an alarm. It reads the routes JSON and the
 * alarm's own JSON from the launching intent, removes and cancels the matching non-scheduled
 * alert, and fills a list with each route's arrival times. A countdown timer stored in
 * ConstantData refetches arrival times from the agency's web service every 15 seconds, as does
 * onResume; each fetch replaces the list data and refreshes the adapter. The snooze button stores
 * a new alert in preferences, sets a broadcast alarm some minutes ahead, then shows a dialog whose
 * OK button cancels the timer and finishes the activity.
 */
package com.syronix.alaram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.StopAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopStatusActivity extends Activity {

	/**
	 * Rows read by the adapter; first built in displayDialogOfStops, then replaced with a new list
	 * by each fetch callback.
	 */
	List<StopAlert> stopAlertsData;
	/**
	 * routeId and stopId identify the alarm's route and stop and feed snooze and fetch; strData
	 * holds the routes JSON array text from the intent.
	 */
	String routeId = "", stopId = "", strData = "";
	private String routeName = "";
	private String stopName = "";
	/**
	 * The alarm that opened this screen; its currentMiliSec value is matched against stored alerts
	 * and gives the alarm's request code.
	 */
	private JSONObject jsonObjWhichISetToAlaram;
	/**
	 * Created in onCreate before any fetch can finish, since the fetch callback calls
	 * notifyDataSetChanged on it.
	 */
	AdpStopAlertDatas adpStopAlertDatas;

	public StopStatusActivity() {
		super();
		// Initialised here so getCount returns 0 rather than failing before any data is parsed.
		stopAlertsData = new ArrayList<StopAlert>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stop_status);
		adpStopAlertDatas = new AdpStopAlertDatas();
		// The timer starts before the intent is read; its first fetch comes 15 seconds later, by
		// which time stopId has been set.
		set15SecTimer();
		Intent fromIntent = getIntent();
		if (fromIntent != null) {
			strData = fromIntent
					.getStringExtra(ConstantData.KEY_alaramIntentKey);
			String strObjWhichAlaram = fromIntent
					.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON);
			Log.d("strObjWhichAlaram ", strObjWhichAlaram);
			// This stopId may be overwritten by the value inside the alarm JSON in
			// displayDialogOfStops.
			stopId = fromIntent.getStringExtra(ConstantData.KEY_routeStopID);

			// Only strData is null-checked; invalid JSON in either extra lands in the catch, which
			// shows a dialog that finishes the activity.
			if (strData != null) {
				try {
					jsonObjWhichISetToAlaram = new JSONObject(
							strObjWhichAlaram);
					displayDialogOfStops(new JSONArray(strData));
				} catch (Exception e) {
					displayAlertWithFinish("There is no value for jsonObj");
				}
			}
		}
	}

	/**
	 * Runs three passes over the data: clears the fired alert from storage, finds the route and
	 * stop names for snooze, then builds one list row per route.
	 */
	private void displayDialogOfStops(JSONArray routesJson) {

		// If the alarm JSON lacks either key, the exception is ignored and routeId and stopId keep
		// their earlier values.
		try {
			routeId = jsonObjWhichISetToAlaram
					.getString(ConstantData.KEY_routeID);
			stopId = jsonObjWhichISetToAlaram
					.getString(ConstantData.KEY_routeStopID);
		} catch (Exception e) {
		}

		// Preferences are reread on each pass, so the loop bound shrinks after an entry is
		// removed.
		for (int i = 0; i < ConstantData.getAlertFromPref(this).size(); i++) {
			try {
				if (ConstantData.getAlertFromPref(this).get(i)
						.getCurrentMiliSec().equalsIgnoreCase(
								jsonObjWhichISetToAlaram
										.getString(ConstantData.Key_currentMiliSec))) {
					// Alerts carrying the isSchedual key stay stored and armed; only one-shot
					// alerts are removed and cancelled.
					if (!jsonObjWhichISetToAlaram
							.has(ConstantData.Key_isSchedual)) {

						ConstantData.removeAlertToPrefSchedule(this, i);

						android.app.AlarmManager am = (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent(this,
								com.syronix.alaram.AlarmManager.class);
						// The request code is derived from currentMiliSec just as setSnoozeData
						// derives it, so this PendingIntent matches the one the alarm was set with
						// and cancel takes effect.
						PendingIntent sender = PendingIntent
								.getBroadcast(
										this,
										ConstantData
												.getNonScheduleNotificationID(jsonObjWhichISetToAlaram
														.getString(ConstantData.Key_currentMiliSec)),
										intent, 0);
						if (am != null)
							am.cancel(sender);
					}
				}
			} catch (Exception e) {
				Log.e("error-->>41", e.toString());
			}
		}

		// Finds the first route whose RouteId matches, then the stop in it, to capture the names
		// that setSnoozeData later stores.
		if (routesJson.length() > 0) {

			for (int i = 0; i < routesJson.length(); i++) {
				JSONObject json = null;
				try {
					json = routesJson.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// A null json from a failed getJSONObject throws here and is caught, skipping
					// that entry.
					if (json.getString("RouteId").equalsIgnoreCase(routeId)) {
						routeName = json.getString("Description");
						JSONArray arrStopData = json.getJSONArray("Stops");
						for (int j = 0; j < arrStopData.length(); j++) {
							JSONObject jobj = arrStopData.getJSONObject(j);
							if (jobj.getString("RouteStopId")
									.equalsIgnoreCase(stopId)) {
								stopName = jobj.getString("Description");
								break;
							}
						}
						break;
					}
				} catch (Exception e) {

				}
			}
		}

		ListView lv = findViewById(R.id.lvStops);
		TextView tvTitle = findViewById(R.id.tvReminderFor);
		ImageView imgClose = findViewById(R.id.imgClose);
		TextView tvNotData = findViewById(R.id.tvNotData);
		Button btnSnooze = findViewById(R.id.btnSnooze);
		final EditText etCustomTimeForSnooze = findViewById(R.id.etCustomTimeForSnooze);

		btnSnooze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snooze 5 mins unless a custom time is entered.
				if (!etCustomTimeForSnooze.getText().toString()
						.equalsIgnoreCase("")) {
					try {
						// Input such as "abc" throws NumberFormatException and falls back to 5
						// minutes.
						setSnoozeData(Integer.parseInt(etCustomTimeForSnooze
								.getText().toString()));
					} catch (NumberFormatException e) {
						setSnoozeData(5);
					}
				} else {
					setSnoozeData(5);
				}
			}
		});
		String strHead = "";
		try {
			if (routesJson.length() > 0) {
				for (int j = 0; j < routesJson.length(); j++) {
					StopAlert model = new StopAlert();
					JSONObject json = routesJson.getJSONObject(j);
					model.setColor(json.getString("Color"));
					model.setRouteName(json.getString("Description"));
					if (json.getJSONArray("Stops").length() > 0) {
						JSONArray arrStopData = json.getJSONArray("Stops");
						// Shadows the field; it collects times across all stops of one route, and
						// setRouteTime after each stop leaves the model with every time of every
						// stop joined by ", ".
						String strData = "";
						for (int i = 0; i < arrStopData.length(); i++) {
							JSONArray arrTime = arrStopData.getJSONObject(i)
									.getJSONArray("Times");
							// The header comes only from the first route's first stop; it is
							// reassigned for each stop of that route with the same value.
							if (j == 0) {
								strHead = "Reminder for "
										+ json.getJSONArray("Stops")
												.getJSONObject(0)
												.getString("Description");
							}
							for (int k = 0; k < arrTime.length(); k++) {
								JSONObject jobj = arrTime.getJSONObject(k);
								// Text wins when present; otherwise the formatted Time is used, so
								// entries with Text "" and "Due" give "<formatted time>, Due".
								String Text = ConstantData
										.Removenullfromstring(jobj
												.getString("Text"));
								if (Text.length() > 0) {
									strData = strData
											+ (strData.length() > 0 ? ", " : "")
											+ Text;
								} else {
									strData = strData
											+ (strData.length() > 0 ? ", " : "")
											+ ConstantData
													.getDateFromJsonForNotification(jobj
															.getString("Time"));
								}
							}
							model.setRouteTime(strData);
						}
					}
					// Any parse error ends the loop, and rows added before it stay in the list.
					stopAlertsData.add(model);
				}
			}
		} catch (Exception e) {
			// keep the rows parsed so far
		}
		if (strHead.equalsIgnoreCase("")) {
			tvTitle.setText("Reminder for stop");
		} else {
			tvTitle.setText(strHead);
		}

		lv.setAdapter(adpStopAlertDatas);

		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		// Visibility is set from this first parse only; later fetch callbacks do not change it.
		if (stopAlertsData.isEmpty()) {
			tvNotData.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		} else {
			tvNotData.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, so OK is the way out;
	 * dialog.cancel() fires the cancel listener, so finishActivity runs from there and again right
	 * after it.
	 */
	public void displayAlertWithFinish(String strMessage) {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Alert....!!!");
		b.setMessage(strMessage);
		b.setCancelable(false);
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finishActivity();
			}
		});

		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finishActivity();
			}
		});

		AlertDialog alertDialog = b.create();
		alertDialog.show();
	}

	private void finishActivity() {
		// Cancelling the shared timer stops the 15-second refetch chain, which would otherwise
		// keep restarting itself.
		ConstantData.countDownTimer.cancel();
		finish();
	}

	/**
	 * Keeps the current row's views in fields; findId rebinds them on every getView, so fillData
	 * always writes into the row being returned.
	 */
	private class AdpStopAlertDatas extends BaseAdapter {

		private TextView tvRouteTitle, tvRouteTime;
		private LinearLayout layBack;
		private ImageView imgStopAlert;

		@Override
		public int getCount() {
			return stopAlertsData.size();
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowview;
			// A recycled row is reused instead of being inflated again.
			if (convertView == null) {
				rowview = inflater.inflate(R.layout.adp_of_stopalert, parent,
						false);
			} else {
				rowview = convertView;
			}
			findId(rowview);
			fillData(position);
			return rowview;
		}

		private void fillData(int position) {

			tvRouteTitle.setText(stopAlertsData.get(position).getRouteName());
			if (stopAlertsData.get(position).getRouteTime()
					.equalsIgnoreCase("")) {

				tvRouteTime.setText("No info for stop");
			} else {
				tvRouteTime.setText(stopAlertsData.get(position).getRouteTime());
			}

			// Color.parseColor throws IllegalArgumentException when the route's Color string is
			// not a colour it recognises.
			imgStopAlert.setColorFilter(Color.parseColor(stopAlertsData.get(
					position).getColor()));

			// Even positions are white and odd ones light grey, giving striped rows.
			if (position % 2 == 0) {
				layBack.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				layBack.setBackgroundColor(Color.parseColor("#f2f2f2"));
			}
		}

		private void findId(View rowview) {
			tvRouteTitle = rowview.findViewById(R.id.tvRouteTitle);
			layBack = rowview.findViewById(R.id.layBack);
			tvRouteTime = rowview.findViewById(R.id.tvRouteTime);
			imgStopAlert = rowview.findViewById(R.id.imgStopAlert);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	// minutes
	private void setSnoozeData(int minutes) {

		Intent intent;

		// Minutes to milliseconds, e.g. 5 gives 5 * 60 * 1000 = 300000.
		int milli = minutes * 60 * 1000;
		try {
			JSONObject objForAlaram = new JSONObject();
			objForAlaram.put(ConstantData.KEY_routeID, routeId);
			objForAlaram.put(ConstantData.KEY_routeStopID, stopId);
			objForAlaram.put(ConstantData.KEY_stopName, stopName);
			objForAlaram.put(ConstantData.KEY_routeName, routeName);
			// The creation time identifies the new alert; displayDialogOfStops matches on it and
			// derives the same request code from it when this alarm fires.
			objForAlaram.put(ConstantData.Key_currentMiliSec,
					System.currentTimeMillis() + "");
			objForAlaram.put(ConstantData.Key_FireAtMilliSec, System.currentTimeMillis() + milli);

			ConstantData.setAlertToPref(this,
					ConstantData.getStopAlertObj(objForAlaram.toString()),
					false);
			intent = new Intent(this, AlarmManager.class);
			intent.putExtra(ConstantData.KEY_alaramIntentKey,
					objForAlaram.toString());
			int id = ConstantData.getNonScheduleNotificationID(objForAlaram.getString(ConstantData.Key_currentMiliSec));
			PendingIntent sender = PendingIntent.getBroadcast(
					getApplicationContext(), id, intent, 0);
			android.app.AlarmManager am = (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires on wall-clock time and wakes the device if it is asleep.
			am.set(android.app.AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + milli, sender);
			Calendar c = Calendar.getInstance();
			// Calendar is lenient by default, so a minute past 59 rolls over, e.g. 10:58 plus 5
			// gives 11:03.
			c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + minutes);
			String tempSnoozeTime = ConstantData.SelectTimeForStopAlert.format(c
					.getTime());
			displayAlertWithFinish("Thanks, you will be reminded about this Stop's arrival times at "
					+ tempSnoozeTime);

		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches each time the screen comes to the front, on top of the timer's refetches.
		getAlertStopArrivalTimes(StopStatusActivity.this, stopId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer chain if the activity is destroyed without finishActivity.
		ConstantData.countDownTimer.cancel();
	}

	/**
	 * Builds the request URL from the selected agency's web address, the stop id and the API key,
	 * and fetches it asynchronously as a JSON array with AQuery.
	 */
	public void getAlertStopArrivalTimes(final Context c,
			String routeStopIds) {

		String arrivalTimesUrl = String
				.format("%s/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=%s&ApiKey=%s",
						ConstantData.GetUrlWithWWWAndHttp(ConstantData
								.getSelectedAgency(c).getWebAddress()),
						routeStopIds, ConstantData.getApiKey(c));
		AQuery aQuery = new AQuery(c);
		aQuery.ajax(arrivalTimesUrl, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray json, AjaxStatus status) {
				super.callback(url, json, status);
				if (json != null) {
					try {
						// The list is replaced before parsing; if parsing fails midway, the rows
						// parsed so far are still shown after notifyDataSetChanged.
						stopAlertsData = new ArrayList<StopAlert>();
						try {
							if (json.length() > 0) {

								for (int i = 0; i < json.length(); i++) {
									StopAlert model = new StopAlert();
									JSONObject jsonTemp = json.getJSONObject(i);
									model.setColor(jsonTemp.getString("Color"));
									model.setRouteName(jsonTemp
											.getString("Description"));
									if (jsonTemp.getJSONArray("Stops").length() > 0) {
										JSONArray arrStopData = jsonTemp
												.getJSONArray("Stops");
										String strData = "";
										for (int j = 0; j < arrStopData
												.length(); j++) {

											JSONArray arrTime = arrStopData
													.getJSONObject(j)
													.getJSONArray("Times");

											if (i == 0) {
												jsonTemp.getJSONArray("Stops")
														.getJSONObject(0)
														.getString(
																"Description");
											}
											for (int k = 0; k < arrTime
													.length(); k++) {
												JSONObject jobj = arrTime
														.getJSONObject(k);

												String Text = ConstantData
														.Removenullfromstring(jobj
																.getString("Text"));
												if (Text.length() > 0) {
													strData = strData
															+ (strData.length() > 0 ? ", "
																	: "") + Text;
												} else {
													strData = strData
															+ (strData.length() > 0 ? ", "
																	: "")
															+ ConstantData
																	.getDateFromJsonForNotification(jobj
																			.getString("Time"));
												}
											}
											model.setRouteTime(strData);
										}
									}
									stopAlertsData.add(model);
								}
							}
						} catch (Exception e) {
							Log.e("error-->>42", e.toString());
						}

						adpStopAlertDatas.notifyDataSetChanged();

					} catch (Exception e) {
						Log.e("background condition", "exception");
					}
				} else {
					// With no response the current rows are left unchanged.
					Log.e("success", "error");
				}
			}
		});
	}

	/**
	 * Each timer lasts 15000 ms with 1000 ms ticks; onFinish fetches and starts a new timer,
	 * replacing ConstantData.countDownTimer so that a later cancel stops the newest one.
	 */
	private void set15SecTimer() {
		// Countdown Timer, 15 sec interval

		ConstantData.countDownTimer = new CountDownTimer(15000, 1000) {

			public void onTick(long millisUntilFinished) {
				Log.e("seconds remaining: ", "" + millisUntilFinished / 1000);
			}

			public void onFinish() {
				getAlertStopArrivalTimes(StopStatusActivity.this, stopId);
				set15SecTimer();
			}
		}.start();
	}
}
