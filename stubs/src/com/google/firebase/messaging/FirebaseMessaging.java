// Stand-in for Firebase messaging's topic calls: subscribing and unsubscribing change this token's
// topic relations on the instance-id service (iid.googleapis.com). Offline the calls fail quietly.
package com.google.firebase.messaging;

import android.app.Application;
import android.app.ActivityThread;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subscribing sends a POST and unsubscribing a DELETE, each run in turn on one background thread
 * with the FIREBASE_AUTHKEY string resource as the key, or an empty key if that resource is
 * absent; responses are only logged.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        relation("POST", topic);
    }

    public void unsubscribeFromTopic(String topic) {
        relation("DELETE", topic);
    }

    private void relation(final String method, final String topic) {
        final String token = FirebaseInstanceId.getInstance().getToken();
        Application app = ActivityThread.currentApplication();
        int keyId = app.getResources().getIdentifier("FIREBASE_AUTHKEY", "string", app.getPackageName());
        final String key = keyId == 0 ? "" : app.getString(keyId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            "https://iid.googleapis.com/iid/v1/" + token + "/rel/topics/" + topic).openConnection();
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Authorization", key);
                    Log.i("FirebaseMessaging", method + " topic " + topic + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.i("FirebaseMessaging", method + " topic " + topic + " failed: " + e);
                }
            }
        });
    }
}
