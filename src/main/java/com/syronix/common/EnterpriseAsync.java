/*
 * Runs one GET on a background thread and passes the answer to the EnterpriseGroup listener on the
 * main thread, choosing the callback by the answer's first character. The listener is read only in
 * onPostExecute, so setEnterpriseGroup may follow execute as long as it runs before the result is
 * delivered.
 */
package com.syronix.common;

import android.os.AsyncTask;
import android.util.Log;

import com.syronix.Interface.EnterpriseGroup;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GETs the admin API address given to execute and hands the JSON answer to the EnterpriseGroup listener.
 */
public class EnterpriseAsync extends AsyncTask<String, Void, String> {

    private EnterpriseGroup enterpriseGroup;

    public void setEnterpriseGroup(EnterpriseGroup enterpriseGroup) {
        this.enterpriseGroup = enterpriseGroup;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpClient client = new DefaultHttpClient();
            // Only the first address is used; a non-200 status, a missing entity or any exception
            // yields the empty string.
            HttpGet httpGet = new HttpGet(urls[0]);
            httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && response.getEntity() != null) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            Log.e("EnterpriseAsync", urls[0] + " " + e);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a listener the answer is dropped.
        if (enterpriseGroup == null) {
            return;
        }
        String json = result.trim();
        try {
            // A leading [ means a list and { means an object; anything else, including the empty
            // text from a failed request, and JSON that does not parse, falls through to the empty
            // callbacks below.
            if (json.startsWith("[")) {
                enterpriseGroup.onGetEnterpriseGroupsList(new JSONArray(json));
                return;
            } else if (json.startsWith("{")) {
                enterpriseGroup.onGetEnterpriseGroups(new JSONObject(json));
                return;
            }
        } catch (Exception e) {
            Log.e("EnterpriseAsync", "not JSON: " + e);
        }
        // the callers only move on from a callback
        enterpriseGroup.onGetEnterpriseGroups(new JSONObject());
        enterpriseGroup.onGetEnterpriseGroupsList(new JSONArray());
    }
}
