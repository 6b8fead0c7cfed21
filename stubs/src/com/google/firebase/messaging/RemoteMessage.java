// Stand-in for Firebase's RemoteMessage, built from the Bundle the push service delivers:
// "gcm.notification.title" and "gcm.notification.body" make the notification part, every other key is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Notification getNotification() {
        if (!bundle.containsKey(NOTIFICATION_PREFIX + "title") && !bundle.containsKey(NOTIFICATION_PREFIX + "body")) {
            return null;
        }
        return new Notification(bundle.getString(NOTIFICATION_PREFIX + "title"), bundle.getString(NOTIFICATION_PREFIX + "body"));
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // This stub leaves out only gcm.notification keys, while the library's getData also
            // drops reserved keys such as from and collapse_key.
            if (!key.startsWith(NOTIFICATION_PREFIX)) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
