/*
 * Holds one agency's settings and moves them between three forms: a JSONObject read key by key in
 * ParseJSON, a Gson string written by toJson and read back by fromJson, and field-by-field copies
 * made by cloneAgency. ParseJSON turns missing keys into empty strings, 0 or false through the
 * three GetXValueForKey helpers. fromJson parses a whole new Agency and then overwrites this one
 * through cloneAgency. isQuickRideEnable decides whether the quick-ride link counts as usable,
 * from the stored URL or the ConstantData.isTesting flag.
 */
package com.syronix.service;

import android.util.Log;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syronix.common.ConstantData;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class Agency {

	/**
	 * Dumps all 23 fields on one line; string values sit inside single quotes, so a null string
	 * prints as 'null', while numbers and booleans print bare.
	 */
	@Override
	public String toString() {
		return "Agency{" +
				"ClientId='" + ClientId + '\'' +
				", Name='" + Name + '\'' +
				", HexColor='" + HexColor + '\'' +
				", WebAddress='" + WebAddress + '\'' +
				", TwitterTag='" + TwitterTag + '\'' +
				", ClientTypeId=" + ClientTypeId +
				", Latitude='" + Latitude + '\'' +
				", Longitude='" + Longitude + '\'' +
				", MapZoomLevel='" + MapZoomLevel + '\'' +
				", IsPasswordProtected='" + IsPasswordProtected + '\'' +
				", passwordValue='" + passwordValue + '\'' +
				", SessionDurationMinutes='" + SessionDurationMinutes + '\'' +
				", DaysToKeepLoggedIn='" + DaysToKeepLoggedIn + '\'' +
				", PassengerCounterPassword='" + PassengerCounterPassword + '\'' +
				", Token='" + Token + '\'' +
				", QuickRideUrl='" + QuickRideUrl + '\'' +
				", TakeATourUrl='" + TakeATourUrl + '\'' +
				", HasPushNotifications=" + HasPushNotifications +
				", enterprise=" + enterprise +
				", ApiKey='" + ApiKey + '\'' +
				", DistanceFromMe=" + DistanceFromMe +
				", RouteGroupId=" + RouteGroupId +
				", MobileUrl='" + MobileUrl + '\'' +
				'}';
	}

	public String getTakeATourUrl() {
		return TakeATourUrl;
	}

	public int getRouteGroupId() {
		return RouteGroupId;
	}

	public void setRouteGroupId(int routeGroupId) {
		RouteGroupId = routeGroupId;
	}

	/**
	 * Changed only through setDistanceFromMe; ParseJSON never reads it and cloneAgency does not
	 * copy it, so fromJson leaves this object's own value in place even though toJson writes it.
	 */
	private double DistanceFromMe = 0.0;


	public double getDistanceFromMe() {
		return DistanceFromMe;
	}

	public void setDistanceFromMe(double distanceFromMe) {
		DistanceFromMe = distanceFromMe;
	}

	public Agency() {
		super();
	}

	/**
	 * Reads 18 keys in a fixed order; ApiKey, enterprise, RouteGroupId, passwordValue and
	 * DistanceFromMe are not read and keep their field defaults. A null data object throws
	 * NullPointerException out of this method, since only JSONException is caught.
	 */
	public static Agency ParseJSON(JSONObject data) {

		Agency agency = new Agency();
		// A JSONException from a present key of the wrong type stops the remaining setters, and
		// the partly filled object is still returned. For example, a non-numeric ClientTypeId
		// leaves Latitude through MobileUrl at their defaults.
		try {

			agency.setClientId(GetStringValueForKey("ClientId", data));
			agency.setName(GetStringValueForKey("Name", data));
			agency.setHexColor(GetStringValueForKey("HexColor", data));
			agency.setWebAddress(GetStringValueForKey("WebAddress", data));
			agency.setTakeATourUrl(GetStringValueForKey("TakeATourUrl", data));
			agency.setQuickRideUrl(GetStringValueForKey("QuickRideUrl", data));
			agency.setTwitterTag(GetStringValueForKey("TwitterTag", data));
			// A missing ClientTypeId becomes 0 here, not the field's initial value of 1.
			agency.setClientTypeId(GetIntValueForKey("ClientTypeId", data));
			agency.setLatitude(GetStringValueForKey("Latitude", data));
			agency.setLongitude(GetStringValueForKey("Longitude", data));
			agency.setMapZoomLevel(GetStringValueForKey("MapZoomLevel", data));
			agency.setIsPasswordProtected(GetStringValueForKey("IsPasswordProtected", data));
			agency.setSessionDurationMinutes(GetStringValueForKey("SessionDurationMinutes", data));
			agency.setDaysToKeepLoggedIn(GetStringValueForKey("DaysToKeepLoggedIn", data));
			agency.setPassengerCounterPassword(GetStringValueForKey("PassengerCounterPassword", data));
			agency.setToken(GetStringValueForKey("Token", data));
			agency.setHasPushNotifications(GetBoolValueForKey(		"HasPushNotifications", data));
			agency.setMobileUrl(GetStringValueForKey("MobileUrl", data));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return agency;

	}

	/**
	 * An absent key yields an empty string, so ParseJSON's string setters never get null from a
	 * missing key.
	 */
	static String GetStringValueForKey(String key, JSONObject object) throws JSONException {
		String value = "";

		if (object.has(key)) {
			value = object.getString(key);
		}

		return value;
	}

	/**
	 * An absent key yields 0; a present value that getInt cannot read as an int throws
	 * JSONException back to ParseJSON.
	 */
	static int GetIntValueForKey(String key, JSONObject object) throws JSONException {
		int value = 0;
		if (object.has(key)) {
			value = object.getInt(key);
		}

		return value;
	}

	/**
	 * An absent key yields false; a present value that getBoolean rejects throws JSONException.
	 */
	static boolean GetBoolValueForKey(String key, JSONObject object) throws JSONException {
		boolean value=false;



		if (object.has(key)) {
			value = object.getBoolean(key);
		}



		return value;
	}

	/**
	 * The only string with no initial value, so a newly constructed Agency returns null for it
	 * until ParseJSON or setClientId runs.
	 */
	private String ClientId;
	private String Name = "";
	private String HexColor = "";
	private String WebAddress = "";
	private String TwitterTag = "";
	private int ClientTypeId = 1;
	/**
	 * Coordinates and zoom stay as text; Utils.sToD turns such text into a double, with 0.0 for
	 * empty or unparsable input.
	 */
	private String Latitude="";
	private String Longitude="";
	private String MapZoomLevel="";
	private String IsPasswordProtected="";
	/**
	 * Not read by ParseJSON; filled only through setPasswordValue, then carried along by
	 * cloneAgency and toJson.
	 */
	private String passwordValue="";
	private String SessionDurationMinutes="";
	private String DaysToKeepLoggedIn="";
	private String PassengerCounterPassword="";
	private String Token="";
	private String QuickRideUrl = "";

	public String getMobileUrl() {
		return MobileUrl;
	}

	public void setMobileUrl(String mobileUrl) {
		MobileUrl = mobileUrl;
	}

	private String TakeATourUrl = "";
	private boolean HasPushNotifications;
	/**
	 * enterprise, ApiKey and RouteGroupId are filled only by their setters or cloneAgency, never
	 * by ParseJSON.
	 */
	private boolean enterprise;
	private String ApiKey;
	private String MobileUrl = "";
	private int RouteGroupId=0;



	public String getQuickRideUrl() {
		return QuickRideUrl;
	}

	public void setQuickRideUrl(String quickRideUrl) {
		QuickRideUrl = quickRideUrl;
	}

	public String getPasswordValue() {
		return passwordValue;
	}

	public void setPasswordValue(String passwordValue) {
		this.passwordValue = passwordValue;
	}

	public boolean isEnterprise() {
		return enterprise;
	}

	public void setEnterprise(boolean enterprise) {
		this.enterprise = enterprise;
	}

	public boolean isHasPushNotifications() {
		return HasPushNotifications;
	}

	public void setHasPushNotifications(boolean hasPushNotifications) {
		HasPushNotifications = hasPushNotifications;
	}

	public int getClientTypeId() {
		return ClientTypeId;
	}

	public void setClientTypeId(int clientTypeId) {
		ClientTypeId = clientTypeId;
	}

	public String getApiKey() {
		return ApiKey;
	}

	public void setApiKey(String apiKey) {
		ApiKey = apiKey;
	}

	public String getClientId() {
		return ClientId;
	}

	public void setClientId(String ClientId) {
		this.ClientId = ClientId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getHexColor() {
		return HexColor;
	}

	public void setHexColor(String HexColor) {
		this.HexColor = HexColor;
	}

	public String getWebAddress() {
		return WebAddress;
	}

	public void setWebAddress(String WebAddress) {
		this.WebAddress = WebAddress;
	}

	public String getTwitterTag() {
		return TwitterTag;
	}

	public void setTwitterTag(String TwitterTag) {
		this.TwitterTag = TwitterTag;
	}




	public String getLatitude() {
		return Latitude;
	}



	public void setLatitude(String latitude) {
		Latitude = latitude;
	}



	public String getLongitude() {
		return Longitude;
	}



	public void setLongitude(String longitude) {
		Longitude = longitude;
	}



	public String getMapZoomLevel() {
		return MapZoomLevel;
	}



	public void setMapZoomLevel(String mapZoomLevel) {
		MapZoomLevel = mapZoomLevel;
	}



	public String getIsPasswordProtected() {
		return IsPasswordProtected;
	}



	public void setIsPasswordProtected(String isPasswordProtected) {
		IsPasswordProtected = isPasswordProtected;
	}



	public String getSessionDurationMinutes() {
		return SessionDurationMinutes;
	}



	public void setSessionDurationMinutes(String sessionDurationMinutes) {
		SessionDurationMinutes = sessionDurationMinutes;
	}



	public String getDaysToKeepLoggedIn() {
		return DaysToKeepLoggedIn;
	}



	public void setDaysToKeepLoggedIn(String daysToKeepLoggedIn) {
		DaysToKeepLoggedIn = daysToKeepLoggedIn;
	}



	public String getPassengerCounterPassword() {
		return PassengerCounterPassword;
	}



	public void setPassengerCounterPassword(String passengerCounterPassword) {
		PassengerCounterPassword = passengerCounterPassword;
	}



	public String getToken() {
		return Token;
	}



	public void setToken(String token) {
		Token = token;
	}



	public void setTakeATourUrl(String takeATourUrl) {
		TakeATourUrl = takeATourUrl;
	}

	/**
	 * Copies every field except DistanceFromMe from the given agency through its getters. A null
	 * argument throws NullPointerException at the first line, before any field changes.
	 */
	public void cloneAgency(Agency agency) {

		this.ClientId = agency.getClientId();
		this.Name = agency.getName();
		this.HexColor = agency.getHexColor();
		this.WebAddress = agency.getWebAddress();
		this.TwitterTag = agency.getTwitterTag();
		this.Latitude=agency.getLatitude();
		this.Longitude=agency.getLongitude();
		this.passwordValue=agency.getPasswordValue();
		this.MapZoomLevel=agency.getMapZoomLevel();
		this.IsPasswordProtected=agency.getIsPasswordProtected();
		this.SessionDurationMinutes=agency.getSessionDurationMinutes();
		this.DaysToKeepLoggedIn=agency.getDaysToKeepLoggedIn();
		this.PassengerCounterPassword=agency.getPassengerCounterPassword();
		this.Token=agency.getToken();
		this.QuickRideUrl=agency.getQuickRideUrl();
		this.TakeATourUrl=agency.getTakeATourUrl();
		this.HasPushNotifications=agency.isHasPushNotifications();
		this.ApiKey=agency.getApiKey();
		this.ClientTypeId=agency.getClientTypeId();
		this.enterprise=agency.isEnterprise();
		this.MobileUrl=agency.getMobileUrl();
		this.RouteGroupId=agency.getRouteGroupId();

	}

	/**
	 * True whenever ConstantData.isTesting is set, whatever the URL; otherwise only for a non-null
	 * QuickRideUrl that URLUtil.isValidUrl accepts. For example, the empty string that ParseJSON
	 * stores for a missing key fails isValidUrl, so the result is false outside testing.
	 */
	private boolean isQuickRideEnable() {
		if (this.getQuickRideUrl() != null || ConstantData.isTesting) {

			if (URLUtil.isValidUrl(this.getQuickRideUrl())
					|| ConstantData.isTesting) {

				return true;
			} else {

				return false;
			}
		} else {

			return false;

		}

	}
	/**
	 * A null agency yields false instead of throwing.
	 */
	public static boolean isQuickRideEnable(Agency obj) {
		if(obj != null){
			return obj.isQuickRideEnable();
		}
		return false;
	}

	/**
	 * Gson uses the Java field names (ClientId, Name, ...) as JSON keys, so renaming a field
	 * changes the stored format that fromJson reads back. Null fields such as an unset ApiKey are
	 * left out. Any failure is logged and an empty string returned.
	 */
	public String toJson() {
		String json = "";
		try {
			json = new Gson().toJson(this);
		} catch (Exception e) {

			Log.i("Agency", "" + e.toString());
		}
		return json;

	}

	/**
	 * If parsing throws, or empty or null input makes Gson return null so that cloneAgency throws,
	 * the error is only logged and this object stays as it was.
	 */
	public void fromJson(String jsonString) {
		Type type;
		try {
			type = new TypeToken<Agency>() {
			}.getType();
			Gson gson = new Gson();
			Agency agency = gson.fromJson(jsonString, type);
			cloneAgency(agency);

		} catch (Exception e) {

			Log.i("TOPIC", "" + e.toString());
		}

	}


}
