/*
 * Shows the notifications screen inside LandingActivity, with three lists. The first holds
 * subscribed topic messages that the activity owns. The second holds general announcements fetched
 * from the selected agency's web service. The third holds stop alerts loaded from preferences.
 * onCreateView binds the views, wires the settings and delete icons, sets up the activity's title
 * bar and menus, and fills the stop alert list. onActivityCreated registers a receiver for the
 * MAIN action that either resets the title or starts a delayed topic refresh, and onDestroyView
 * unregisters it. The message lists, adapters, delete-mode flag and selection live on
 * LandingActivity and are read and replaced from here, so every method casts getActivity() to
 * LandingActivity.
 */
package com.syronix.fragments;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syronix.ClickInterFAce;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.common.CustomScrollview;
import com.syronix.common.FullScreenListview;
import com.syronix.service.RouteNotification;
import com.syronix.service.StopAlert;
import com.syronix.service.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFrag extends Fragment {
	private ImageView imgSetting;
	private ImageView imgDelete;

	/**
	 * Shows the activity's topic messages through the activity's own adpterNotification, so this
	 * view and the activity always share one data set; initSwipe attaches swipe-to-delete to it.
	 */
	private RecyclerView lvSubsribedNotification;
	/**
	 * Outer scroll view whose scrolling is switched off while a stop alert row is being swiped and
	 * switched back on when the swipe ends.
	 */
	private CustomScrollview scrollViewNotifications;
	private SwipeMenuListView lvStopAlerts;
	private TextView tvNoStopAlerts;
	private TextView tvStopReminders;
	private StopAlertAdapter stopAlertAdapter;
	/**
	 * Snapshot of the stored stop alerts. StopAlertAdapter reads this field directly, so it must
	 * be reassigned from preferences before notifyDataSetChanged for the list to show changes.
	 */
	private List<StopAlert> stopAlertList;
	private BroadcastReceiver mReceiverForNotification;
	/**
	 * Time of the most recent non-title broadcast. Each delayed runnable compares against it, so
	 * only the last broadcast in a burst triggers a refresh.
	 */
	private long delayMS;
	public ClickInterFAce clickInterFAce;
	public LinearLayout layPushnotification;
	private TextView tvNoAnnouncement;
	private RecyclerView lvGeneralNotification;

	public NotificationFrag() {

	}

	public void setTabInterFace(ClickInterFAce clickInterFAce) {
		this.clickInterFAce = clickInterFAce;
	}

	/**
	 * The order matters: findID must bind the views before setUpAllEvents and
	 * setUpLandingActivityComponent use imgSetting and imgDelete. The receiver is built here but
	 * only registered later in onActivityCreated. Opening the screen also clears the
	 * unread-notification flag.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.notification_frag, container,
				false);
		findID(rootView);
		setUpAllEvents();
		setUpLandingActivityComponent();
		setUpBroadCastReceiver();
		ConstantData.setUnreadNotification(getActivity(), false);
		setUpStopAlertList();
		// The push-notification section is shown only when the selected agency reports push
		// support. The settings icon applies the same check before it opens settings.
		if(ConstantData.getSelectedAgency(getActivity()).isHasPushNotifications())
			layPushnotification.setVisibility(View.VISIBLE);
		else
			layPushnotification.setVisibility(View.GONE);

		return rootView;
	}

	/**
	 * Builds the receiver without registering it. A broadcast whose title extra equals the
	 * Notifications string only restores the title; any other broadcast updates delayMS and
	 * schedules a check two seconds later.
	 */
	private void setUpBroadCastReceiver() {
		mReceiverForNotification = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				try {
					if (intent.hasExtra(Utils.KEY_TITLE) && intent.getStringExtra(Utils.KEY_TITLE).equalsIgnoreCase(getString(R.string.Notifications))) {
						// The title is rewritten only while this screen is the activity's selected
						// fragment, so another screen's title is left alone.
						if (((LandingActivity) getActivity()).selectedFrag == ConstantData.FragmentTagCaption.NotificationFrag)
							((LandingActivity) getActivity()).app_title.setText(getString(R.string.Notifications));
					} else {
						delayMS = System.currentTimeMillis();
						// refresh topics only once no further broadcast arrived within 2 seconds
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									// Example: broadcasts arrive at 0 ms and 1500 ms. The first
									// runnable runs at 2000 ms, sees 500 ms elapsed and does
									// nothing. The second runs at 3500 ms, sees 2000 ms and
									// refreshes once.
									long delay = System.currentTimeMillis() - delayMS;
									if (delay >= 2000) {
										((LandingActivity) getActivity()).getTopicFromRideSystem(true);
									}
								} catch (Exception e) {
									Log.e("error-->>33", e.toString());
								}

							}
						}, 2000);
					}
				} catch (Exception e) {
					Log.e("error-->>34", e.toString());
				}
			}
		};

	}

	/**
	 * Sets up the activity's chrome for this screen and starts the data loads. The announcement
	 * fetch runs asynchronously and the topic refresh is always requested.
	 */
	private void setUpLandingActivityComponent() {

		manageDeleteIconVisibility();
		getTwitterJSON();
		((LandingActivity) getActivity()).app_title
				.setText(getString(R.string.Notifications));
		((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.VISIBLE);
		((LandingActivity) getActivity()).getTopicFromRideSystem(true);
		// Recent topic messages are requested only when the stored offline topic value is
		// non-zero.
		if (ConstantData.getOfflineTopic(getActivity()) != 0) {
			((LandingActivity) getActivity()).getRecentTopicMessages(true);
		}
		((LandingActivity) getActivity()).imgLeftMenu
				.setImageResource(R.mipmap.back_arrow);
		((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.GONE);
		((LandingActivity) getActivity()).imgLeftMenu
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToHome();
					}
				});
		((LandingActivity) getActivity()).setRightMenuClose(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToHome();
			}
		});

	}

	/**
	 * Reads the activity's current topicMessageList on every call, so the delete icon is hidden
	 * exactly when there are no topic messages to delete.
	 */
	public void manageDeleteIconVisibility() {
		if (((LandingActivity) getActivity()).topicMessageList.isEmpty()) {
			imgDelete.setVisibility(View.GONE);
		} else {
			imgDelete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads stop alerts from preferences and updates the header count. The adapter is created
	 * only when the list is non-empty, so stopAlertAdapter stays null if the screen opens with no
	 * alerts. The swipe menu and listeners are installed either way.
	 */
	public void setUpStopAlertList() {
		stopAlertList = ConstantData.getAlertFromPref(getActivity());
		setStopAlertCount();
		if (stopAlertList.isEmpty()) {
			tvNoStopAlerts.setVisibility(View.VISIBLE);
			lvStopAlerts.setVisibility(View.GONE);
		} else {
			tvNoStopAlerts.setVisibility(View.GONE);
			lvStopAlerts.setVisibility(View.VISIBLE);
			stopAlertAdapter = new StopAlertAdapter();
			lvStopAlerts.setAdapter(stopAlertAdapter);
			FullScreenListview.getListViewSize(lvStopAlerts);
		}
		// Every row gets the same two menu items in this order. Edit is added first and delete
		// second, which matches index 0 and index 1 in the click switch below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				// set item background
				openItem.setBackground(R.color.green);
				// set item width
				openItem.setWidth(350);
				// set item title
				openItem.setTitleColor(getResources().getColor(R.color.white));
				openItem.setTitle(getString(R.string.stopalert_Edit));
				openItem.setTitleSize(20);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(R.color.red);
				// set item width
				deleteItem.setWidth(350);
				// set item title
				deleteItem.setTitle(getString(R.string.stopalert_Delete));
				// set item title fontsize
				deleteItem.setTitleSize(20);
				// set item title font color
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		lvStopAlerts.setMenuCreator(creator);
		// Turning off the outer scroll view during a swipe keeps vertical scrolling from competing
		// with the horizontal row swipe.
		lvStopAlerts.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
				scrollViewNotifications.setScrollingEnabled(false);
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
				scrollViewNotifications.setScrollingEnabled(true);
			}
		});
		// listener item click event
		lvStopAlerts
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Index 0 is the edit item and index 1 is the delete item, in the order
						// the creator added them.
						switch (index) {
							case 0:
								// Only scheduled alerts can be edited. A one-off alert shows an
								// explanatory message instead.
								if (!stopAlertAdapter.getItem(position).isSchedualAlert()) {
									ConstantData.DisplayAlert(
											"Alert..!!!",
											getString(R.string.not_schedule_alert_message),
											getActivity());
								} else {
									setScheduleAlertFragment(stopAlertAdapter.getItem(position));
								}
								break;
							case 1:
								// delete

								if (!stopAlertAdapter.getItem(position)
										.isSchedualAlert()) {
									// A one-off alert has a single alarm whose request code comes
									// from its creation millis. A PendingIntent built with the
									// same receiver class and request code matches the registered
									// alarm, so AlarmManager.cancel removes it.
									AlarmManager manager = (AlarmManager) getActivity()
											.getSystemService(
													Context.ALARM_SERVICE);
									Intent alarmIntent = new Intent(
											getActivity(),
											com.syronix.alaram.AlarmManager.class);
									PendingIntent pendingIntent = PendingIntent
											.getBroadcast(
													getActivity(),
													ConstantData
															.getNonScheduleNotificationID(stopAlertAdapter
																	.getItem(position)
																	.getCurrentMiliSec()),
													alarmIntent, 0);
									if (manager != null) {
										manager.cancel(pendingIntent);
									}

								} else {
									// A scheduled alert has one alarm per selected weekday, each
									// keyed by the creation millis plus the day ID. Each one is
									// rebuilt and cancelled in turn.
									List<Integer> weeklyDayList = stopAlertAdapter
											.getItem(position)
											.getWeeklySchedualAlertDays();
									for (Integer weeklyDayID : weeklyDayList) {
										int notificationID = ConstantData
												.getScheduleNotificationID(
														stopAlertAdapter
																.getItem(
																		position)
																.getCurrentMiliSec(),
														weeklyDayID);
										AlarmManager manager = (AlarmManager) getActivity()
												.getSystemService(
														Context.ALARM_SERVICE);
										Intent alarmIntent = new Intent(
												getActivity(),
												com.syronix.alaram.AlarmManager.class);
										PendingIntent pendingIntent = PendingIntent
												.getBroadcast(
														getActivity(),
														notificationID,
														alarmIntent, 0);

										if (manager != null) {
											manager.cancel(pendingIntent);
										}

									}
								}

								// Removal is by list position, which relies on stopAlertList
								// having been loaded in the same order as the stored entries.
								ConstantData
										.removeAlertToPrefSchedule(
												getActivity(),
												position);
								// The field is reassigned before notifyDataSetChanged because the
								// adapter reads stopAlertList directly. Without this the deleted
								// row would still be drawn.
								stopAlertList = ConstantData
										.getAlertFromPref(getActivity());
										setStopAlertCount();
								if (stopAlertList.isEmpty()) {
									tvNoStopAlerts.setVisibility(View.VISIBLE);
									lvStopAlerts.setVisibility(View.GONE);
								} else {
									tvNoStopAlerts.setVisibility(View.GONE);
									lvStopAlerts.setVisibility(View.VISIBLE);
								}
								stopAlertAdapter.notifyDataSetChanged();

								break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});
	}

	/**
	 * With alerts present, the count is appended in parentheses. For example, three alerts give
	 * the stopreminder string followed by "(3)". With none, only the plain string is shown.
	 */
	private void setStopAlertCount() {
		if (stopAlertList.isEmpty()) {
			tvStopReminders.setText(getString(R.string.stopreminder));
		} else {
			tvStopReminders.setText(getString(R.string.stopreminder) + "("
					+ stopAlertList.size() + ")");
		}
	}

	/**
	 * Adapter over the outer stopAlertList with no copy of its own. The item ID is simply the row
	 * position.
	 */
	public class StopAlertAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return stopAlertList.size();
		}

		@Override
		public StopAlert getItem(int position) {
			return stopAlertList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a ViewHolder stored in the view's tag. Any exception while
		 * filling the text is logged, and the row background is still set afterwards.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adb_show_alert, parent,
						false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				String routeName = getItem(position).getRouteName();
				String stopName = getItem(position).getStopName();
				long mTime = (long) getItem(position).getFireatmilisecondofday();

				holder.tvRouteDetail.setText(routeName + " - " + stopName);
				// A text of exactly " - " means the route and stop names are both empty. The row
				// then falls back to a description built from the alert times.
				if (holder.tvRouteDetail.getText().toString()
						.equalsIgnoreCase(" - ")) {
					if (getItem(position).isSchedualAlert()) {
						holder.tvRouteDetail
								.setText("Schedule_Alert on "
										+ ConstantData.SelectTimeForStopAlert
												.format(mTime));
					} else {
						// The remaining time is the fire time minus the creation millis, in whole
						// minutes. For example, a difference of 1,800,000 ms shows "30 Min_Alert
						// on" followed by the fire date in dd MMM yy form.
						long timeMilisecond = mTime
								- Long.parseLong(getItem(position)
										.getCurrentMiliSec());
						String dateStr = new SimpleDateFormat("dd MMM yy",
								Locale.US).format(mTime);
						String remainingTime = ""
								+ TimeUnit.MILLISECONDS
										.toMinutes(timeMilisecond);
						holder.tvRouteDetail.setText(remainingTime
								+ " Min_Alert on " + dateStr);

					}

				}

				holder.tvStopTime.setText("at "
						+ ConstantData.SelectTimeForStopAlert.format(mTime));
				// All seven day labels are reset before highlighting, because a recycled row may
				// still show the previous alert's days.
				if (getItem(position).isSchedualAlert()) {
					holder.layDays.setVisibility(View.VISIBLE);
					for (int i = 1; i < 8; i++) {
						holder.btnArrayDay[i - 1]
								.setBackgroundResource(R.drawable.day_unselected_background);
						holder.btnArrayDay[i - 1].setTextColor(getResources()
								.getColor(R.color.black));
					}

					List<Integer> weeklyDayList = getItem(position)
							.getWeeklySchedualAlertDays();
					// A day ID d highlights label d-1, so 1 is Sunday and 7 is Saturday. IDs
					// outside 1..7 are ignored instead of indexing past the array.
					for (Integer weeklyDayID : weeklyDayList) {
						if (weeklyDayID >= 1 && weeklyDayID <= 7) {
							holder.btnArrayDay[weeklyDayID - 1]
									.setBackgroundResource(R.drawable.day_selected_background);
							holder.btnArrayDay[weeklyDayID - 1]
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				} else {
					holder.layDays.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				Log.e("error-->>41", e.toString());
			}

			// Even positions get the lightG background and odd positions white, giving alternating
			// stripes.
			if (position % 2 == 0) {
				holder.layBack
						.setBackgroundColor(getResources().getColor(R.color.lightG));
			} else {
				holder.layBack
						.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}

		/**
		 * Holds one row's views. btnArrayDay runs from Sunday at index 0 to Saturday at index 6,
		 * the mapping getView relies on.
		 */
		private class ViewHolder {
			private TextView tvRouteDetail;
			private TextView tvStopTime;
			private LinearLayout layBack, layDays;
			private TextView[] btnArrayDay;

			public ViewHolder(View view) {
				this.tvRouteDetail = view
						.findViewById(R.id.tvShowTime);
				this.tvStopTime = view.findViewById(R.id.tvRouteId);
				layBack = view.findViewById(R.id.layBack);
				layDays = view.findViewById(R.id.layDays);
				btnArrayDay = new TextView[7];
				btnArrayDay[0] = view.findViewById(R.id.btnSunDay);
				btnArrayDay[1] = view.findViewById(R.id.btnMonday);
				btnArrayDay[2] = view.findViewById(R.id.btnTuesday);
				btnArrayDay[3] = view
						.findViewById(R.id.btnWednessday);
				btnArrayDay[4] = view.findViewById(R.id.btnThusDay);
				btnArrayDay[5] = view.findViewById(R.id.btnFriday);
				btnArrayDay[6] = view
						.findViewById(R.id.btnSaturday);
			}
		}
	}

	/**
	 * Closes the right drawer, makes the frame container visible and marks the edit-schedule
	 * screen as selected. It then adds a SchedualAlarmView for the given alert over framLay with a
	 * fade transition. Any exception during the transaction is swallowed.
	 */
	private void setScheduleAlertFragment(StopAlert stopAlert) {
		((LandingActivity) getActivity()).mDrawerLayout
				.closeDrawer(Gravity.END);
		if (((LandingActivity) getActivity()).framLay.getVisibility() == View.GONE)
			((LandingActivity) getActivity()).framLay
					.setVisibility(View.VISIBLE);
		try {
			((LandingActivity) getActivity()).selectedFrag = ConstantData.FragmentTagCaption.EditScheduleAlertFrag;
			((LandingActivity) getActivity()).fragmentManager
					.beginTransaction()
					.add(R.id.framLay,
							new SchedualAlarmView((LandingActivity) getActivity(),
									stopAlert, true),
							ConstantData.FRAGMENT_SCHEDUALALARM)
					.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		} catch (Exception e) {

		}
	}

	/**
	 * Unregistering first keeps a reattached fragment from registering the same receiver twice. If
	 * the receiver was not registered yet, the exception is ignored.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			getActivity().unregisterReceiver(mReceiverForNotification);
		} catch (Exception e) {
		}
		try {
			getActivity().registerReceiver(
					mReceiverForNotification,
					new IntentFilter("android.intent.action.MAIN"));
		} catch (Exception e) {
			Log.e("error-->>32", e.toString());
		}
	}

	/**
	 * Binds the views. The subscribed list is given the activity's adapter, and initSwipe needs
	 * lvSubsribedNotification bound first. imgSetting and imgDelete must be bound before
	 * setUpAllEvents runs.
	 */
	void findID(View rootView) {
		scrollViewNotifications = rootView
				.findViewById(R.id.scrollViewNotifications);
		lvStopAlerts = rootView.findViewById(R.id.lvShowAlert);
		tvNoStopAlerts = rootView.findViewById(R.id.tvNoreminders);
		tvStopReminders = rootView.findViewById(R.id.tvStopReminders);
		lvSubsribedNotification = rootView
				.findViewById(R.id.lvSubsribedNotification);
		layPushnotification = rootView
				.findViewById(R.id.layPushnotification);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		lvSubsribedNotification.setLayoutManager(mLayoutManager);
		lvSubsribedNotification.setAdapter(((LandingActivity) getActivity()).adpterNotification);
		initSwipe();
		lvGeneralNotification=rootView.findViewById(R.id.lvGeneralNotification);
		tvNoAnnouncement=rootView.findViewById(R.id.tvNoAnnouncement);
		imgSetting = rootView.findViewById(R.id.imgSetting);
		imgDelete = rootView.findViewById(R.id.imgDelete);

	}

	/**
	 * Leaves this screen. It resets the activity's delete mode, selection, title and selected
	 * fragment, refreshes the unread count and hides the frame container. It then removes whatever
	 * fragment sits in framLay and restores the navigation icon and its listener.
	 */
	void goToHome() {
		((LandingActivity) getActivity()).isDeleteActive = false;
		((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<String, String>();
		((LandingActivity) getActivity()).setTitle();
		((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.VISIBLE);
		((LandingActivity) getActivity()).selectedFrag = null;
		((LandingActivity) getActivity()).getUnreadNotification();
		((LandingActivity) getActivity()).mDrawerLayout
				.closeDrawer(Gravity.END);
		((LandingActivity) getActivity()).framLay.setVisibility(View.GONE);
		((LandingActivity) getActivity()).initDrawer();
		// commit only schedules the removal, so the activity calls that follow still run while
		// this fragment is attached.
		getFragmentManager().beginTransaction()
				.remove(getFragmentManager().findFragmentById(R.id.framLay))
				.commit();
		((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
		((LandingActivity) getActivity()).imgLeftMenu
				.setOnClickListener(((LandingActivity) getActivity()).leftMenuOnclick);
		((LandingActivity) getActivity()).setRightMenuQuickRide(ConstantData.getSelectedAgency(
				getActivity()));

	}

	/**
	 * Unregisters the notification receiver. If it was never registered, the exception is ignored.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			getActivity().unregisterReceiver(mReceiverForNotification);
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches the agency's announcements on a background thread and shows them in the general
	 * notification list. The URL is built on the UI thread in onPreExecute, the GET runs in
	 * doInBackground, and parsing and view updates run in onPostExecute.
	 */
	private void getTwitterJSON() {
		class getTwitterJSONAsync extends AsyncTask<String, Void, String> {
			String urlstr;

			@Override
			protected void onPreExecute() {
				// With no selected agency, urlstr stays null and the request later fails inside
				// the try, returning an error string.
				if (ConstantData.getSelectedAgency(getActivity()) == null)
					return;
				// When the agency's client ID equals "73", the URL helper without "www" is used;
				// every other agency uses the helper that adds it.
				if (ConstantData.getSelectedAgency(getActivity())
						.getClientId().equalsIgnoreCase("73")) {
					urlstr = ConstantData.GetUrlWithOutWWWAddHttp(ConstantData
							.getSelectedAgency(getActivity()).getWebAddress()
							+ ConstantData.getTwitterURL);
				} else {
					urlstr = ConstantData.GetUrlWithWWWAndHttp(ConstantData
							.getSelectedAgency(getActivity()).getWebAddress()
							+ ConstantData.getTwitterURL);
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					int statusCode;
					HttpResponse httpResponse;
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet;
					// In testing mode, a fixed address replaces the agency URL.
					if (ConstantData.isTesting) {
						httpGet = new HttpGet(
								"http://www.transit-agency.example/Services/JSONPRelay.svc/GetTwitterJSON");
					} else {
						httpGet = new HttpGet(urlstr);
					}

					httpGet.setHeader(new BasicHeader("Content-Type",
							"application/json"));
					httpResponse = httpClient.execute(httpGet);
					Log.d("WebInvoke", "Saving: "
							+ httpResponse.getStatusLine().getStatusCode());
					// Any status other than 200 leaves content empty, and onPostExecute then
					// leaves the views untouched.
					statusCode = httpResponse.getStatusLine().getStatusCode();
					String content = "";
					switch (statusCode) {
					case HttpStatus.SC_OK:
						HttpEntity entity = httpResponse.getEntity();
						if (entity != null)
							content = EntityUtils.toString(entity);
						break;
					default:
						Log.e("error code",
								"" + httpResponse.getStatusLine().getStatusCode());
						break;
					}
					return content;
				} catch (Exception e) {
					// The error text is not valid JSON, so parsing in onPostExecute throws and the
					// failure is only logged.
					return "error:" + e.toString();
				}
			}

			@Override
			protected void onPostExecute(String result) {

				try {
					// An empty or null result changes nothing, so a failed fetch keeps whatever
					// list was shown before.
					if (result != null && !result.equalsIgnoreCase("")) {
						JSONArray responseArray = new JSONArray(result);

						((LandingActivity) getActivity()).generalNotificationList = new ArrayList<RouteNotification>();
						for (int i = 0; i < responseArray.length(); i++) {
							// Each element must carry "text" and "created_at". A missing key
							// throws, which skips the rest of the update.
							JSONObject jObjResponse = new JSONObject(
									responseArray.get(i).toString());
							RouteNotification topicMessage = new RouteNotification();
							topicMessage.setText(jObjResponse.getString("text"));
							topicMessage.setCreated_at(jObjResponse.getString("created_at"));
							((LandingActivity) getActivity()).generalNotificationList.add(topicMessage);
						}
						// The adapter is attached only when at least one announcement was parsed.
						if (!((LandingActivity) getActivity()).generalNotificationList
								.isEmpty()) {
							RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
							lvGeneralNotification.setLayoutManager(mLayoutManager);
							lvGeneralNotification.setAdapter(((LandingActivity) getActivity()).adpterGeneralNotification);
						}
						// An empty array shows the no-announcement text and hides the list;
						// otherwise the list is shown.
						if (responseArray.length() == 0) {
							tvNoAnnouncement.setVisibility(View.VISIBLE);
							lvGeneralNotification.setVisibility(View.GONE);
						} else {
							tvNoAnnouncement.setVisibility(View.GONE);
							lvGeneralNotification.setVisibility(View.VISIBLE);
						}
					}

				} catch (Exception e) {
					Log.e("Topic", "1-->>" + e.getMessage());

				}

			}

		}
		new getTwitterJSONAsync().execute("");

	}

	/**
	 * Enables left or right swipes on the subscribed list. The drag directions are 0 and onMove
	 * returns false, so rows can't be reordered.
	 */
	private void initSwipe() {
		// Callback for swipe to delete in the subscribed notification list.
		ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(
				0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
			@Override
			public boolean onMove(RecyclerView recyclerView,
					RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder,
					int swipeDir) {
				// The message ID is read before anything is removed, since the position refers to
				// the list as it was before the swipe.
				final int swipePosition = viewHolder.getAdapterPosition();
				String messageID = ((LandingActivity) getActivity()).topicMessageList
						.get(swipePosition).getMessageid();

				Log.v("msg-->>",
						((LandingActivity) getActivity()).topicMessageList
								.get(swipePosition).getMessage()
								+ "<<>>"
								+ ((LandingActivity) getActivity()).topicMessageList
										.get(swipePosition).getMessageid());
				// The message is first marked DELETED in stored state by its ID. The activity then
				// filters deleted messages out of its list, and the adapter drops the row at the
				// swiped position.
				ConstantData
						.setNotificationState(
								getActivity(),
								messageID,
								""
										+  ConstantData.messageSatus.DELETED);
				((LandingActivity) getActivity()).topicMessageList = ((LandingActivity) getActivity())
						.removeDeletedMsg(((LandingActivity) getActivity()).topicMessageList);
				((LandingActivity) getActivity()).adpterNotification
						.removeItem(swipePosition);
			}
		};

		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
		itemTouchHelper.attachToRecyclerView(lvSubsribedNotification);
	}

	/**
	 * Wires the two header icons. The settings icon opens the notification settings only for
	 * agencies with push support. The delete icon toggles a selection mode kept on the activity.
	 */
	private void setUpAllEvents() {
		imgSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before it switches to the settings screen, delete mode and the selection are
				// cleared, the right menu is hidden and the left menu is shown.
				if(ConstantData.getSelectedAgency(getActivity()).isHasPushNotifications()){
					((LandingActivity) getActivity()).isDeleteActive = false;
					((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<String, String>();
					((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
					((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.VISIBLE);

					((LandingActivity) getActivity()).getUnreadNotification();
					((LandingActivity) getActivity()).selectedFrag = ConstantData.FragmentTagCaption.NotificationSettingFrag;
					((LandingActivity) getActivity()).setFrag(new NotificationSettingFrag(),
							ConstantData.COMMON_FRAGMENT_TAG);
				}else{
					ConstantData.showMessageOKCancel(
							"There is no push notification setting available",
							getActivity());
				}

			}
		});

		imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap turns delete mode on and redraws the list so rows can be selected.
				// The second tap turns it off and marks every selected message as deleted.
				if (((LandingActivity) getActivity()).isDeleteActive) {
					((LandingActivity) getActivity()).isDeleteActive = false;
					// The selection is captured before the activity's map is replaced with an
					// empty one. Its keys are the message IDs passed to setNotificationState.
					HashMap<String, String> hashItem = ((LandingActivity) getActivity()).selectedDeleteItem;
					((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<String, String>();
					if (hashItem != null || hashItem.size() > 0) {
						// After each selected ID is marked DELETED, the activity filters its list
						// once and the adapter is refreshed.
						for (Map.Entry<String, String> entry : hashItem.entrySet()) {
							ConstantData
									.setNotificationState(
											getActivity(),
											entry.getKey(),
											""
													+  ConstantData.messageSatus.DELETED);

						}
						((LandingActivity) getActivity()).topicMessageList = ((LandingActivity) getActivity())
								.removeDeletedMsg(((LandingActivity) getActivity()).topicMessageList);
						((LandingActivity) getActivity()).adpterNotification
								.notifyDataSetChanged();
					}
				} else {
					((LandingActivity) getActivity()).isDeleteActive = true;
					((LandingActivity) getActivity()).adpterNotification
							.notifyDataSetChanged();
				}
			}
		});
	}
}
