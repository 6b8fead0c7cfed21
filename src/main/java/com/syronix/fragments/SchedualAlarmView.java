/*
 * A fragment screen where the user picks weekdays and a time of day for a repeating stop reminder,
 * then one weekly alarm broadcast is registered per chosen day. Its state comes either from the
 * three-argument constructor or, on system recreation, from the fragment arguments read in
 * onCreateView. dayList backs DayAdapter, and the shared calendar field holds the chosen hour and
 * minute that forday reads for every day it schedules. On Done it builds a JSON alert, cancels the
 * old alarms when editing, schedules the new ones, saves the alert, shows a confirmation that
 * leads back, and then calls getAlertStopArrivalTimes.
 */
package com.syronix.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.alaram.AlarmManager;
import com.syronix.common.ConstantData;
import com.syronix.common.DayObject;
import com.syronix.service.StopAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedualAlarmView extends Fragment {
	private ListView lvday;
	/**
	 * Holds seven entries in Sunday-to-Saturday order once onCreateView runs, so a DayAdapter
	 * position is also an index here.
	 */
	private List<DayObject> dayList = new ArrayList<DayObject>();
	private boolean isEdit = false;
	private Button btnTimePicker;
	private StopAlert schedualAlarm;
	private LandingActivity landingActivity;
	/**
	 * Today's date with the chosen hour and minute; seconds and milliseconds keep whatever
	 * Calendar.getInstance() returned, because setCalendar never clears them.
	 */
	Calendar calendar;
	public String notificationRouteID = "";
	public String notificationRouteStopID = "";
	/**
	 * Row labels for TimeDurationArrayAdapter; selected_position is the index of the row whose
	 * checkbox is shown, and -1 means no row shows it.
	 */
	private String[] timeArray = { "5 Min", "10 Min", "15 Min", "20 Min",
			"30 Min", "45 Min", "60 Min" };
	/**
	 * Rebuilt on each Done tap and filled with Calendar weekday constants, for example SUNDAY is 1
	 * and SATURDAY is 7.
	 */
	private JSONArray days = new JSONArray();
	private int selected_position = 0;
	private TimeDurationArrayAdapter timeDurationArrayAdapter;

	public SchedualAlarmView() {

	}

	/**
	 * Copies the route and stop IDs out of the alert and sets a starting calendar of 00:00 today,
	 * which onCreateView later replaces.
	 */
	public SchedualAlarmView(LandingActivity landingActivity,
			StopAlert schedualAlarm, boolean isEdit) {
		this.schedualAlarm = schedualAlarm;
		this.notificationRouteID = schedualAlarm.getRouteID();
		this.notificationRouteStopID = schedualAlarm.getRouteStopID();
		this.landingActivity = landingActivity;
		this.isEdit = isEdit;
		setCalendar(0, 0);
		// kept for the empty constructor, through which the system recreates this screen
		Bundle arguments = new Bundle();
		arguments.putString(ConstantData.KEY_alaramIntentKey, new Gson().toJson(schedualAlarm));
		arguments.putBoolean("isEdit", isEdit);
		setArguments(arguments);

	}

	/**
	 * Formats a millisecond duration as hours:minutes, taking the minutes as total minutes minus
	 * the whole hours: 5,400,000 ms gives 1 hour and 90 - 60 = 30 minutes, so "01:30". Hours do
	 * not wrap at a day, so 90,000,000 ms gives "25:00".
	 */
	public static String getTime(long millis) {
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(millis),
				TimeUnit.MILLISECONDS.toMinutes(millis)
						- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
								.toHours(millis)));
	}

	/**
	 * Replaces the calendar with a fresh instance for the current moment rather than changing the
	 * old one, so the date always resets to today.
	 */
	public void setCalendar(int hour, int minute)
	{
		calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.day_dialogbox, container, false);
		// A null activity means the empty constructor was used, so the alert, the IDs and the edit
		// flag are read back from the arguments bundle written by the other constructor.
		if (landingActivity == null) {
			landingActivity = (LandingActivity) getActivity();
			schedualAlarm = ConstantData.getStopAlertObj(getArguments().getString(ConstantData.KEY_alaramIntentKey));
			notificationRouteID = schedualAlarm.getRouteID();
			notificationRouteStopID = schedualAlarm.getRouteStopID();
			isEdit = getArguments().getBoolean("isEdit");
		}

		((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.VISIBLE);
		findID(v);

		DayAdapter dayAdapter = new DayAdapter();
		lvday.setAdapter(dayAdapter);
		// A new alert starts at the current hour and minute, taken through the deprecated Date
		// getters.
		btnTimePicker.setText(ConstantData.SelectTimeForStopAlert
				.format(Calendar.getInstance().getTime()));
		setCalendar(Calendar.getInstance().getTime().getHours(),
				Calendar.getInstance().getTime().getMinutes());
		// Cleared before refilling so that a recreated view does not get fourteen rows.
		dayList.clear();
		dayList.add(new DayObject("Sunday", false));
		dayList.add(new DayObject("Monday", false));
		dayList.add(new DayObject("Tuesday", false));
		dayList.add(new DayObject("Wednesday", false));
		dayList.add(new DayObject("Thursday", false));
		dayList.add(new DayObject("Friday", false));
		dayList.add(new DayObject("Saturday", false));
		// Stored days are Calendar numbers as strings, 1 for Sunday through 7 for Saturday; each
		// name that matches one is replaced with a checked entry. For example, stored [2, 6]
		// checks Monday and Friday.
		if (isEdit) {
			for (int i = 0; i < dayList.size(); i++) {
				for (int j = 0; j < schedualAlarm.getWeeklySchedualAlertDays()
						.size(); j++) {
					String d = schedualAlarm.getWeeklySchedualAlertDays().get(j).toString();
					if(d.equalsIgnoreCase("1"))
						d="Sunday";
					else if(d.equalsIgnoreCase("2"))
						d="Monday";       
					else if(d.equalsIgnoreCase("3"))
						d="Tuesday";       
					else if(d.equalsIgnoreCase("4"))
						d="Wednesday";     
					else if(d.equalsIgnoreCase("5"))
						d="Thursday";      
					else if(d.equalsIgnoreCase("6"))
						d="Friday";       
					else if(d.equalsIgnoreCase("7"))
						d="Saturday";
					if (dayList.get(i).getDay().equalsIgnoreCase(d)) {
						DayObject dayObject = null;
						// Rebuilds the entry with the same name as its index i, now marked
						// checked.
						if (i == 0) {
							dayObject = new DayObject("Sunday", true);
						} else if (i == 1) {
							dayObject = new DayObject("Monday", true);
						} else if (i == 2) {
							dayObject = new DayObject("Tuesday", true);
						} else if (i == 3) {
							dayObject = new DayObject("Wednesday", true);
						} else if (i == 4) {
							dayObject = new DayObject("Thursday", true);
						} else if (i == 5) {
							dayObject = new DayObject("Friday", true);
						} else if (i == 6) {
							dayObject = new DayObject("Saturday", true);
						}
						dayList.set(i, dayObject);
						break;
					}
				}
			}
			// Restores the saved time by formatting it and parsing the label back; the parse
			// expects hour:minute, a space, then AM or PM. For example, "07:45 PM" gives 7 + 12 =
			// 19 and minute 45.
			long fireAtMillis = (long) schedualAlarm.getFireatmilisecondofday();
			btnTimePicker.setText(ConstantData.SelectTimeForStopAlert
					.format(fireAtMillis));
			String[] tm = btnTimePicker.getText().toString().split(" ");
			String[] tm2 = tm[0].split(":");
			
			// 12-hour clock text back to 24-hour: 12 AM is 0, 12 PM is 12
			int hour=Integer.parseInt(tm2[0]) % 12;
			if(tm[1].equalsIgnoreCase("PM"))
			{
				hour=hour+12;
			}
			setCalendar(hour,Integer.parseInt(tm2[1]));
			
		}

		((LandingActivity) getActivity())
		.setRightMenuClose(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBack();
			}
		});

		btnTimePicker.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Opens in 24-hour mode at the calendar's current hour and minute. On set, the
				// calendar is rebuilt for today with the new time, the label is reformatted, and
				// the duration selection is cleared.
				TimePickerDialog mTimePicker = new TimePickerDialog(
						getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {
								btnTimePicker.setText(selectedHour + ":"
										+ selectedMinute);
								// These sets are overwritten at once by setCalendar below, which
								// makes a new calendar.
								calendar.set(Calendar.MINUTE, selectedMinute);
								calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
								try {
									setCalendar(selectedHour,selectedMinute);
									btnTimePicker
											.setText(ConstantData.SelectTimeForStopAlert
													.format(calendar
															.getTime()));
									// timeDurationArrayAdapter is created further down, but it
									// already exists by the time a user can pick a time.
									selected_position = -1;
									timeDurationArrayAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									Log.e("Error-->>38", e.toString());
								}
							}
						}, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
				mTimePicker.setTitle("Please select time");
				// The negative button gets an empty label, so only SET is shown as text.
				mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "",
						mTimePicker);
				mTimePicker.setCancelable(true);
				mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, "SET",
						mTimePicker);
				mTimePicker.show();

			}
		});

		timeDurationArrayAdapter = new TimeDurationArrayAdapter();
		Button btn = v.findViewById(R.id.btn_done);
		
		if (isEdit) {
			btn.setText("Edit Alarm");
		}

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Schedules only when the time label is non-empty; otherwise it asks for a time.
				if (!btnTimePicker.getText().toString().equalsIgnoreCase("")) {

					// At least one day must be checked, or the user is told to pick one and
					// nothing is scheduled.
					boolean checkflag = false;
					for (int i = 0; i < dayList.size(); i++) {
						DayObject dayObject = dayList.get(i);
						if (dayObject.isCheck()) {
							checkflag = true;
							break;
						}
					}
					if (!checkflag) {
						ConstantData
								.DisplayAlert(
										"",
										"Please select at least a day for schedule reminder",
										landingActivity);
						return;
					}


					try {
						days = new JSONArray();
						JSONObject obj = new JSONObject();
						obj.put(ConstantData.KEY_routeID, notificationRouteID);
						obj.put(ConstantData.KEY_routeStopID, notificationRouteStopID);
						obj.put(ConstantData.KEY_stopName, "");
						obj.put(ConstantData.KEY_routeName, "");
						// In edit mode the old creation stamp is reused, so
						// getScheduleNotificationID gives the same IDs as before for each day; a
						// new alert is stamped with the current time.
						obj.put(ConstantData.Key_currentMiliSec,isEdit ? schedualAlarm.getCurrentMiliSec() + "": System.currentTimeMillis() + "");
						obj.put(ConstantData.Key_FireAtMilliSec, calendar.getTimeInMillis());
						obj.put(ConstantData.Key_isSchedual, true);
						// Cancels the alarm of every previously saved day, using the old stamp and
						// day, so days unchecked in this edit stop firing. The cancel matches only
						// because the intent and the request code are built the same way as in
						// forday.
						if (isEdit)
							for (Integer oldDay : schedualAlarm.getWeeklySchedualAlertDays())
								((android.app.AlarmManager) landingActivity.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(landingActivity,
										ConstantData.getScheduleNotificationID(schedualAlarm.getCurrentMiliSec(), oldDay), new Intent(landingActivity, AlarmManager.class), 0));
						// Walks checked days in Sunday-to-Saturday order. Each call to forday puts
						// obj.toString() into its alarm intent before Key_SchedualDays is added at
						// the end.
						for (DayObject obj1 : dayList) {
							if (obj1.isCheck()) {
								if (obj1.getDay().equalsIgnoreCase("Sunday")) {
									days.put(Calendar.SUNDAY);
									forday(Calendar.SUNDAY, obj);
								} else if (obj1.getDay().equalsIgnoreCase(
										"Monday")) {
									days.put(Calendar.MONDAY);
									forday(Calendar.MONDAY, obj);
								} else if (obj1.getDay().equalsIgnoreCase(
										"Tuesday")) {
									days.put(Calendar.TUESDAY);
									forday(Calendar.TUESDAY, obj);
								} else if (obj1.getDay().equalsIgnoreCase(
										"Wednesday")) {
									days.put(Calendar.WEDNESDAY);
									forday(Calendar.WEDNESDAY, obj);
								} else if (obj1.getDay().equalsIgnoreCase(
										"Thursday")) {
									days.put(Calendar.THURSDAY);
									forday(Calendar.THURSDAY, obj);
								} else if (obj1.getDay()
										.equalsIgnoreCase("Friday")) {
									days.put(Calendar.FRIDAY);
									forday(Calendar.FRIDAY, obj);
								} else if (obj1.getDay().equalsIgnoreCase(
										"Saturday")) {
									days.put(Calendar.SATURDAY);
									forday(Calendar.SATURDAY, obj);
								}
							}
						}
						obj.put(ConstantData.Key_SchedualDays, days);
						// The JSON is turned into a StopAlert and saved with the edit flag passed
						// through.
						StopAlert stopAlertObj = ConstantData.getStopAlertObj(obj.toString());
						
						ConstantData.setAlertToPref(landingActivity, stopAlertObj,isEdit);
						
						// Checked day names joined with ", " in list order, for example "Monday,
						// Friday".
						String datelist = "";
						for (DayObject obj1 : dayList) {
							if (obj1.isCheck()) {
								if (datelist.equalsIgnoreCase(""))
									datelist = obj1.getDay();
								else
									datelist += ", " + obj1.getDay();
							}
						}
						displayAlertWithFinish("You will be notified on "
								+ datelist
								+ " at "
								+ ConstantData.SelectTimeForStopAlert
										.format(calendar.getTime()));
		
						ConstantData.getAlertStopArrivalTimes(stopAlertObj, getActivity(), notificationRouteID, notificationRouteStopID);
		
					} catch (Exception e) {
						// Failures while building the JSON or scheduling are only logged; alarms
						// already set earlier in the loop stay registered and no message is shown.
						Log.e("exception", e.toString());
					}				
				} else {
					ConstantData.DisplayAlert("",
							"Please set a reminder time", landingActivity);
				}
			}
		});

		return v;
	}

	private void gotoBack() {
		landingActivity.onBackPressed();
	}

	private void findID(View v) {
		lvday = v.findViewById(R.id.day_list);
		btnTimePicker = v.findViewById(R.id.btnTimePicker);
	}

	/**
	 * Builds one row per dayList entry and inflates a new row on every call without reusing
	 * convertView; getItem returns the position itself.
	 */
	public class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dayList.size();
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
			LayoutInflater inflater = (LayoutInflater) landingActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.daycheck, null, false);

			LinearLayout laybake = view.findViewById(R.id.laybake);
			TextView textday = view.findViewById(R.id.textday);
			textday.setText(dayList.get(position).getDay());

			final CheckBox cb = view.findViewById(R.id.cbTimeSelect);
			// The checkbox is shown only for checked days, so an unchecked day can be checked only
			// by tapping the row.
			if (dayList.get(position).isCheck())
				cb.setVisibility(View.VISIBLE);
			else
				cb.setVisibility(View.GONE);

			laybake.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Toggles the flag on the same object in place; set() stores that same object
					// again, and notifyDataSetChanged redraws the checkbox visibility.
					DayObject obj = dayList.get(position);
					if (obj.isCheck())
						obj.setCheck(false);
					else
						obj.setCheck(true);

					dayList.set(position, obj);

					notifyDataSetChanged();

				}
			});

			cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DayObject obj = dayList.get(position);
					if (obj.isCheck())
						obj.setCheck(false);
					else
						obj.setCheck(true);

					dayList.set(position, obj);

					notifyDataSetChanged();

				}
			});

			return view;
		}
	}

	/**
	 * Registers one weekly repeating alarm for a Calendar weekday constant at the chosen time. It
	 * works on a clone so the shared calendar keeps today's date for the other days.
	 */
	public void forday(int day, JSONObject jsonObject) {
		long currenttime=System.currentTimeMillis();
		
		Calendar calendar_tmp=(Calendar)calendar.clone();
		
		// first firing on the given weekday, pushed to next week if already past
		calendar_tmp.set(Calendar.DAY_OF_WEEK, day);
		// Setting DAY_OF_WEEK moves to that weekday within the calendar's current week. For
		// example, at 08:00 on a Wednesday at 10:00, Monday of the same week is already past, so 7
		// days are added and the alarm goes to next Monday.
		if(calendar_tmp.getTimeInMillis()<=currenttime)
			calendar_tmp.add(Calendar.DATE, 7);

		Intent alarm = new Intent(landingActivity, AlarmManager.class);
		alarm.putExtra(ConstantData.KEY_alaramIntentKey, jsonObject.toString());
		
		// Stays 0 if reading the stamp or building the ID throws, since the exception is
		// swallowed.
		int notificationID=0;
		try{notificationID = ConstantData.getScheduleNotificationID(jsonObject.getString(ConstantData.Key_currentMiliSec), day);
		Log.e("NotificationId-->>",notificationID+""); }catch(Exception e){}
		
		// When editing, cancels the old alarm for this day before setting the new one; this
		// repeats the cancel done in the Done handler for days that stay checked.
		if (isEdit) {
			android.app.AlarmManager am = (android.app.AlarmManager) landingActivity
					.getSystemService(Context.ALARM_SERVICE);
			Intent alarm2 = new Intent(landingActivity, AlarmManager.class);
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
					landingActivity, ConstantData
							.getScheduleNotificationID(
									schedualAlarm.getCurrentMiliSec(),
									day),
					alarm2, 0);
			if (am != null)
				am.cancel(pendingIntent2);
		}

		// The request code comes from the stamp and the day, so each weekday gets its own pending
		// intent; FLAG_UPDATE_CURRENT swaps in the new JSON extra if one with that code already
		// exists.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(landingActivity.getApplicationContext(),
				notificationID, alarm, PendingIntent.FLAG_UPDATE_CURRENT);

		android.app.AlarmManager am = (android.app.AlarmManager) landingActivity
				.getSystemService(Context.ALARM_SERVICE);
		
		Log.e("date-->>", ConstantData.dateFormat.format(calendar_tmp.getTime()));
		// Wall-clock alarm that wakes the device, first at calendar_tmp and then every 7 days.
		am.setRepeating(android.app.AlarmManager.RTC_WAKEUP, calendar_tmp.getTimeInMillis(),
				android.app.AlarmManager.INTERVAL_DAY * 7, pendingIntent);
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out and it always goes back.
	 */
	public void displayAlertWithFinish(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(landingActivity);
		alertDialog.setTitle("Reminder Set");
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						gotoBack();
					}
				});
		
		alertDialog.show();
	}

	 /**
	  * Shows timeArray as rows, with the checkbox visible only on selected_position; it reuses
	  * convertView through a ViewHolder stored as the view's tag.
	  */
	 public class TimeDurationArrayAdapter extends BaseAdapter {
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
				LayoutInflater inflater = (LayoutInflater) landingActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.timer_adb, parent,
							false);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				if (position == selected_position)
					viewHolder.cbTimeSelect.setVisibility(View.VISIBLE);
				else
					viewHolder.cbTimeSelect.setVisibility(View.GONE);
				viewHolder.tvTimeDuration.setText(timeArray[position]);

				return convertView;
			}

			/**
			 * Caches the row's views so a reused convertView skips findViewById.
			 */
			private class ViewHolder {
				private TextView tvTimeDuration;
				private CheckBox cbTimeSelect;
				private LinearLayout layBack;

				public ViewHolder(View view) {
					cbTimeSelect = view
							.findViewById(R.id.cbTimeSelect);
					tvTimeDuration = view.findViewById(R.id.tvTimeDuration);
					layBack = view.findViewById(R.id.layBack);
				}
			}
		}
}
