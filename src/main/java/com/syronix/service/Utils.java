/*
 * Static helpers: namespace stripping and child-text lookup for dom4j XML (the lookup serves
 * Topic.fromDOM), a connectivity check, lenient text-to-double parsing, and the great-circle
 * distance between two points given in degrees.
 */
package com.syronix.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.dom4j.Element;
import org.dom4j.Node;

public class Utils {


	public static String KEY_TITLE = "titleScreen";
	public static String KEY_NOTIFICATION_MSG = "notification";
	public static String KEY_NOTIFICATION_TITLE = "title";

	/**
	 * Removes xmlns declarations, then prefixes on opening and closing tags. For example, <s:Body
	 * xmlns:s="u"></s:Body> becomes <Body ></Body>. The closing tags need their own pass because
	 * '/' is not a word character.
	 */
	public static String cleanNamespaces(String xml) {
		return xml.replaceAll("xmlns(:\\w+)?=\\\"[^\"]*\\\"", "").replaceAll("<\\w+:", "<").replaceAll("</\\w+:", "</");
	}

	/**
	 * The name is evaluated as an XPath from the element, so a bare name picks the first matching
	 * child; the result is its trimmed text, or "" when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	public static String getElementStringValue(Element element, String attributeName) {

		Node selectedNode = element.selectSingleNode(attributeName);

		if (selectedNode != null) {

			return selectedNode.getText().trim();

		} else {
			return "";
		}
	}
	
	public static boolean isInternetConnected (Context ctx){
		ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check if wifi or mobile network is available or not. If any of them is
        // available or connected then it will return true, otherwise false;
        boolean isDataCONNECTED = false;
	        try {
				// getNetworkInfo returns null for a network type the device lacks, which throws
				// here and sends control to the catch block even if the other network is up.
				if (connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				        .getState() == NetworkInfo.State.CONNECTED
				        || connectivityMgr.getNetworkInfo(
				                ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				    // if connected with internet
					isDataCONNECTED =true;
				    System.out.println("connection 1");
				} else {
					isDataCONNECTED =false;
				}
	        } catch (Exception e) {
				e.printStackTrace();
				// fall back to the active network when the per-type lookup fails
				 ConnectivityManager cm =
	                        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	                 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	                 boolean isConnected = activeNetwork != null &&
	                                       activeNetwork.isConnectedOrConnecting();
					if (isConnected) {
						isDataCONNECTED  = true;
					}
	        }

	return isDataCONNECTED ;
	}

	/**
	 * Any parse failure, null and empty input included, yields 0.0.
	 */
	public static double  sToD(String string){
		double stringToDouble;
		try {
			stringToDouble = Double.parseDouble(string);
		} catch (Exception e) {
			stringToDouble = 0.0;
		}
		return stringToDouble;
	}

	/**
	 * Spherical law of cosines: the arc in degrees times 60 gives nautical miles, and times 1.1515
	 * gives statute miles. For example, two equator points one degree of longitude apart give 1°
	 * and so about 69.09.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can push the cosine just past 1 for identical points, where acos would give
		// NaN; the clamp yields 0 instead.
		dist = Math.acos(Math.max(-1, Math.min(1, dist)));
		dist = rad2deg(dist);
		dist = dist * 60.0 * 1.1515;

		return dist;
	}

	public static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	public static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}


}
