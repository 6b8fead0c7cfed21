/*
 * Plain data holder for one stop alert: route, stop, display text and scheduling details, each
 * with a getter and a setter and no logic of its own. Nothing is validated or given an initial
 * value, so the strings and the list start null, the flag starts false and the double starts at
 * 0.0.
 */
package com.syronix.service;

import java.util.List;

public class StopAlert {
	
	
	private String ClientID;
	private String RouteID;
	private String RouteStopID;
	/**
	 * Kept as a String, while fireatmilisecondofday below is a double; neither is converted here.
	 */
	private String currentMiliSec;
	private String RouteName;
	private String RouteTime;
	private String Color;
	private String StopName;
	/**
	 * The setter stores the caller's list itself and the getter hands back that same list, so a
	 * change made through either reference shows in this alert.
	 */
	private List<Integer> WeeklySchedualAlertDays;
	private boolean isSchedualAlert;
	private double fireatmilisecondofday;
	

	



	public double getFireatmilisecondofday() {
		return fireatmilisecondofday;
	}

	public void setFireatmilisecondofday(double fireatmilisecondofday) {
		this.fireatmilisecondofday = fireatmilisecondofday;
	}

	
	
	public boolean isSchedualAlert() {
		return isSchedualAlert;
	}

	public void setSchedualAlert(boolean isSchedualAlert) {
		this.isSchedualAlert = isSchedualAlert;
	}

	public List<Integer> getWeeklySchedualAlertDays() {
		return WeeklySchedualAlertDays;
	}

	public void setWeeklySchedualAlertDays(List<Integer> weeklySchedualAlertDays) {
		WeeklySchedualAlertDays = weeklySchedualAlertDays;
	}

	public String getClientID() {
		return ClientID;
	}

	public void setClientID(String clientID) {
		this.ClientID = clientID;
	}

	public String getRouteID() {
		return RouteID;
	}

	public void setRouteID(String routeID) {
		RouteID = routeID;
	}

	public String getRouteStopID() {
		return RouteStopID;
	}

	public void setRouteStopID(String routeStopID) {
		RouteStopID = routeStopID;
	}

	public String getCurrentMiliSec() {
		return currentMiliSec;
	}

	public void setCurrentMiliSec(String currentMiliSec) {
		this.currentMiliSec = currentMiliSec;
	}

	public String getRouteName() {
		return RouteName;
	}

	public void setRouteName(String routeName) {
		RouteName = routeName;
	}

	public String getRouteTime() {
		return RouteTime;
	}

	public void setRouteTime(String routeTime) {
		RouteTime = routeTime;
	}

	public String getColor() {
		return Color;
	}

	public void setColor(String color) {
		Color = color;
	}

	public String getStopName() {
		return StopName;
	}

	public void setStopName(String stopName) {
		this.StopName = stopName;
	}
	
	

}
