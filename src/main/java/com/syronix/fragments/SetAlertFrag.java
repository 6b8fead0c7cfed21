/*
 * Builds a stop-reminder screen where the user picks a delay, either from a fixed list of minute
 * choices or from a 24-hour time picker read as hours and minutes, then schedules a one-shot
 * wake-up alarm that broadcasts the alert as JSON. The picker button's text and selected_position
 * together hold the single active choice. Non-empty "H:M" text with selected_position at -1 means
 * the picker wins, while a list tap clears the text and records the row. setAlaram reads that
 * state, saves the alert through ConstantData, arms the system alarm and shows a confirmation
 * whose OK returns to the previous screen.
 */
package com.syronix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.alaram.AlarmManager;
import com.syronix.common.ConstantData;
import com.syronix.common.ConstantData.FragmentTagCaption;
import com.syronix.service.StopAlert;

import java.util.Calendar;

import org.json.JSONObject;

public class SetAlertFrag extends Fragment {

	/**
	 * Route and stop identifiers written into every alert this screen creates; they stay empty
	 * unless set on the instance before a button is pressed.
	 */
	public String notificationRouteID = "";
	public String notificationRouteStopID = "";

	private ImageView imgTimeTrue;
	private TimeDurationArrayAdapter timeDurationArrayAdapter;
	/**
	 * Labels paired by index with timeArrayValue, so both arrays must keep the same length and
	 * order; for example row 2 shows "15 Min" and schedules 15 minutes.
	 */
	private String[] timeArray = { "5 Min", "10 Min", "15 Min", "20 Min",
			"30 Min", "45 Min", "60 Min" };
	private Integer[] timeArrayValue = { 5, 10, 15, 20, 30, 45, 60 };
	/**
	 * Index of the chosen list row, or -1 when the time picker value is in force; it also decides
	 * which row shows its check box.
	 */
	private int selected_position = 0;

	private ListView lvItem;
	private Button btnSet, btnSchedualAlert;
	private Button btnTimePicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.set_alert_fragment,
				container, false);
		// Rebuilds the shared two-digit minute labels "00" to "60", 61 entries, each time the view
		// is created.
		ConstantData.pickup_min = new String[61];
		String fillzero;
		for (int i = 0; i <= 60; i++) {
			if (i < 10) {
				fillzero = "0" + i;
			} else {
				fillzero = String.valueOf(i);
			}
			ConstantData.pickup_min[i] = fillzero;
		}
		((LandingActivity) getActivity()).app_title.setText("Stop Reminder");
		((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.GONE);
		((LandingActivity) getActivity())
				.setRightMenuClose(new OnClickListener() {

					@Override
					public void onClick(View v) {
						goToHome();
					}
				});

		findID(rootView);
		// Starts with a one-minute custom delay already active, matching the visible tick and the
		// selected_position of -1 set further down.
		btnTimePicker.setText("0:1");
		btnTimePicker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {
								// A 0:00 choice is ignored, so the previous selection stays; any
								// other value becomes the active "H:M" text and clears the list's
								// check box.
								if (selectedMinute > 0 || selectedHour > 0) {
									btnTimePicker.setText(selectedHour + ":"
											+ selectedMinute);
									imgTimeTrue.setVisibility(View.VISIBLE);
									selected_position = -1;
									timeDurationArrayAdapter
											.notifyDataSetChanged();

								}
							}
						}, 0, 1, true);// Yes 24 hour time
				mTimePicker
						.setTitle("Please select duration(H:M) after you have reminder");
				mTimePicker.setButton(AlertDialog.BUTTON_NEGATIVE, "",
						mTimePicker);
				mTimePicker.setCancelable(true);
				mTimePicker.setButton(AlertDialog.BUTTON_POSITIVE, "SET",
						mTimePicker);
				mTimePicker.show();
			}
		});
		timeDurationArrayAdapter = new TimeDurationArrayAdapter();
		lvItem.setAdapter(timeDurationArrayAdapter);

		if (ConstantData.isSnooze) {
			ConstantData.isSnooze = false;
		}

		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAlaram();
			}
		});

		btnSchedualAlert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setFragMent();
			}
		});

		// Together these make the picker's default "0:1" the active choice when the screen opens,
		// so pressing Set at once schedules a one-minute alert.
		imgTimeTrue.setVisibility(View.VISIBLE);

		selected_position = -1;

		return rootView;
	}

	/**
	 * Opens the schedule view for the current route and stop on top of this screen, with empty
	 * stop and route names; the shared frame is made visible first if hidden, and the activity's
	 * selectedFrag is updated before the transaction commits.
	 */
	private void setFragMent() {
		StopAlert stopAlertObj = new StopAlert();
		stopAlertObj.setRouteID(notificationRouteID);
		stopAlertObj.setRouteStopID(notificationRouteStopID);
		stopAlertObj.setStopName("");
		stopAlertObj.setRouteName("");
		((LandingActivity) getActivity()).mDrawerLayout
				.closeDrawer(Gravity.END);
		if(((LandingActivity)getActivity()).framLay.getVisibility()==View.GONE){
		((LandingActivity)getActivity()).framLay.setVisibility(View.VISIBLE);
		} 
		try {
			((LandingActivity) getActivity()).selectedFrag = FragmentTagCaption.ScheduleAlertFrag;
			((LandingActivity) getActivity()).fragmentManager
					.beginTransaction()
					.add(R.id.framLay,
							new SchedualAlarmView((LandingActivity) getActivity(), stopAlertObj,
									false),
							ConstantData.FRAGMENT_SCHEDUALALARM)
					.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Turns the active choice into a delay in milliseconds, then stores and schedules the alert.
	 * alarmTime stays -1 when the picker text cannot be split or parsed, and then only a log line
	 * is written and no alert is set.
	 */
	void setAlaram() {
		String select_minute = btnTimePicker.getText().toString();
		// Proceeds when either the picker text is present or a list row is chosen; with both
		// cleared the user is asked to set a time.
		if (!btnTimePicker.getText().toString().equalsIgnoreCase("")
				|| selected_position != -1) {
			long alarmTime = -1;
			String selected_hour = "";
			if (btnTimePicker.getText().toString().equalsIgnoreCase("")) {
				// Empty picker text means a list row is active; row 0 gives 5 minutes, that is 5 *
				// 60 * 1000 = 300000 ms.
				select_minute = "" + timeArrayValue[selected_position];
				alarmTime = timeArrayValue[selected_position] * 60L * 1000L;
			} else {
				try {
					String[] splitVal = select_minute.split(":");
					selected_hour = splitVal[0];
					select_minute = splitVal[1];

					// For "1:30" this gives 30 * 60000 + 1 * 3600000 = 5400000 ms; the L suffixes
					// keep the arithmetic in long.
					alarmTime = Integer.parseInt(select_minute) * 60L * 1000L
							+ Integer.parseInt(selected_hour) * 60L * 60L
							* 1000L;
				} catch (Exception e) {
					Log.e("convertData-->>", e.toString());
				}

			}

			if (alarmTime != -1) {
				try {

					JSONObject stopAlertJson = new JSONObject();
					stopAlertJson.put(ConstantData.KEY_routeID, notificationRouteID);
					stopAlertJson.put(ConstantData.KEY_routeStopID, notificationRouteStopID);
					stopAlertJson.put(ConstantData.KEY_stopName, "");
					stopAlertJson.put(ConstantData.KEY_routeName, "");
					// The creation time string is stored with the alert, and the PendingIntent
					// request code is derived from it below.
					stopAlertJson.put(ConstantData.Key_currentMiliSec, System.currentTimeMillis() + "");
					stopAlertJson.put(ConstantData.Key_FireAtMilliSec,	System.currentTimeMillis() + alarmTime);

					StopAlert stopAlertObj = ConstantData.getStopAlertObj(stopAlertJson.toString());
					ConstantData.setAlertToPref(getActivity(), stopAlertObj, false);

					// The broadcast carries the same JSON that was saved to preferences, including
					// route, stop and fire time.
					Intent intent = new Intent(getActivity(), AlarmManager.class);
					intent.putExtra(ConstantData.KEY_alaramIntentKey,stopAlertJson.toString());
					int NotificationID = ConstantData.getNonScheduleNotificationID(stopAlertJson.getString(ConstantData.Key_currentMiliSec));

					PendingIntent pIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), NotificationID, intent, 0);

					android.app.AlarmManager alarm = (android.app.AlarmManager) getActivity().getSystemService(Activity.ALARM_SERVICE);

					// RTC_WAKEUP uses wall-clock time and wakes the device when the delay elapses.
					alarm.set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmTime, pIntent);
					// The displayed time is built separately by adding the chosen minutes and
					// hours to the current calendar fields. Calendar is lenient by default, so
					// 14:50 plus 15 minutes rolls over to 15:05. For a list choice selected_hour
					// stays empty and only minutes are added.
					Calendar ca = Calendar.getInstance();
					ca.set(Calendar.MINUTE,	ca.get(Calendar.MINUTE) + Integer.parseInt(select_minute));
					if (!selected_hour.equalsIgnoreCase("")) {
						ca.set(Calendar.HOUR_OF_DAY, ca.get(Calendar.HOUR_OF_DAY)+ Integer.parseInt(selected_hour));
					}
					displayAlertWithFinish("You will be notified at "+ ConstantData.SelectTimeForStopAlert.format(ca.getTime()));
					ConstantData.getAlertStopArrivalTimes(stopAlertObj,getActivity(), notificationRouteID,notificationRouteStopID);

				} catch (Exception e) {
					Log.e("exception", e.toString());
				}
			} else {
				Log.e("convertData-->>", "please selecte proper alert value");
			}

		} else {
			ConstantData.DisplayAlert("", "Please set a reminder time",
					getActivity());
		}
	}

	/**
	 * Restores the activity title and marks the alert list as the selected fragment before popping
	 * this screen with the back action.
	 */
	void goToHome() {
		((LandingActivity) getActivity()).setTitle();
		((LandingActivity) getActivity()).selectedFrag = FragmentTagCaption.ShowAlertFrag;
		getActivity().onBackPressed();
	}

	void findID(View v) {
		lvItem = v.findViewById(R.id.lvItem);
		btnSet = v.findViewById(R.id.btnSet);
		btnSchedualAlert = v.findViewById(R.id.btnSchedualAlert);
		imgTimeTrue = v.findViewById(R.id.imgTimeTrue);
		btnTimePicker = v.findViewById(R.id.btnTimePicker);
	}

	public void displayAlertWithFinish(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Reminder Set");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						goToHome();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Lists the fixed durations; only the row at selected_position shows its check box, and
	 * tapping a row makes the list the active choice.
	 */
	public class TimeDurationArrayAdapter extends BaseAdapter {

		public TimeDurationArrayAdapter() {
		}

		@Override
		public int getCount() {
			return timeArray.length;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			ViewHolder viewHolder = null;
			// Inflates a row only when none is recycled, caching its views in a ViewHolder tag so
			// reused rows skip the lookups.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.timer_adb, parent,
						false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (position != selected_position) {
				viewHolder.cbTimeSelect.setVisibility(View.GONE);
			} else {
				viewHolder.cbTimeSelect.setVisibility(View.VISIBLE);
			}

			viewHolder.tvTimeDuration.setText(timeArray[position]);
			// The listener is set on every bind so a recycled row reports its current position,
			// not the one it was first built for.
			viewHolder.layBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selected_position = position;
					imgTimeTrue.setVisibility(View.GONE);
					// Clearing the picker text is what tells setAlaram to use the list value
					// instead.
					btnTimePicker.setText("");
					timeDurationArrayAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private LinearLayout layBack;
			private CheckBox cbTimeSelect;
			private TextView tvTimeDuration;

			public ViewHolder(View convertView) {

				cbTimeSelect = convertView
						.findViewById(R.id.cbTimeSelect);
				tvTimeDuration = convertView
						.findViewById(R.id.tvTimeDuration);
				layBack = convertView.findViewById(R.id.layBack);
			}
		}
	}
}
