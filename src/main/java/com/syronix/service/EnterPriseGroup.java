/*
 * Plain data holder for an enterprise route group: eight private fields, each with a getter and a
 * setter, and no other logic. It implements Serializable, so default Java serialization writes all
 * eight fields, each a String, int or boolean.
 */
package com.syronix.service;

import java.io.Serializable;

public class EnterPriseGroup  implements Serializable {
	


	public String getRouteGroup() {
		return RouteGroup;
	}
	public void setRouteGroup(String routeGroup) {
		RouteGroup = routeGroup;
	}
	public String getRouteGroupIconURL() {
		return RouteGroupIconURL;
	}
	public void setRouteGroupIconURL(String routeGroupIconURL) {
		RouteGroupIconURL = routeGroupIconURL;
	}
	public int getClientId() {
		return ClientId;
	}
	public void setClientId(int clientId) {
		ClientId = clientId;
	}
	public String getMobileURL() {
		return MobileURL;
	}
	public void setMobileURL(String mobileURL) {
		MobileURL = mobileURL;
	}
	public String getEnterpriseImageURL() {
		return EnterpriseImageURL;
	}
	public void setEnterpriseImageURL(String enterpriseImageURL) {
		EnterpriseImageURL = enterpriseImageURL;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public boolean isShowGroups() {
		return ShowGroups;
	}
	public void setShowGroups(boolean showGroups) {
		ShowGroups = showGroups;
	}
	public int getRouteGroupId() {
		return RouteGroupId;
	}
	public void setRouteGroupId(int routeGroupId) {
		RouteGroupId = routeGroupId;
	}
	private String RouteGroup;
	private String RouteGroupIconURL;
	/**
	 * An int here, whereas Agency keeps its ClientId as a String, so values passed between the two
	 * need converting.
	 */
	private int ClientId;
	private String MobileURL;
	private String EnterpriseImageURL;
	private String Name;
	private boolean ShowGroups;
	private int RouteGroupId;
	
	
	
	

}
