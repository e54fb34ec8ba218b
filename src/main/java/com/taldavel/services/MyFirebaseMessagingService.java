/*
 * Turns incoming push messages into stored, displayed notifications. Each message's values are
 * copied into instance fields. Only a data-only message with all six keys non-empty reaches
 * callNotification, which inserts a database row and passes the record to NotificationImage for
 * image posts or to MyNotificationHandler otherwise. A message that carries a notification block
 * only fills title, body and image, and is neither stored nor shown here.
 */
package com.taldavel.services;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taldavel.db.DbHelper;
import com.taldavel.utils.Constants;
import com.taldavel.utils.JSONUtils;
import com.taldavel.utils.MyApplication;
import com.taldavel.utils.SharedPreference;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    SharedPreference sharedPreference;
    /**
     * Defaults set in the constructor; the data branch overwrites all six, the notification branch
     * only title, body and image.
     */
    String type, title, body, image, post_id, n_id;

    public MyFirebaseMessagingService() {

        sharedPreference = MyApplication.getAppSharedPreference();
        type = "normal";
        title = "";
        body = "";
        image = "";
        post_id = "";
        n_id = "";

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("ASB_NEWS", remoteMessage.toString());

        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            Uri imageUrl = remoteMessage.getNotification().getImageUrl();
            image = imageUrl != null ? imageUrl.toString() : "";

        } else {
            Map<String, String> mapData = remoteMessage.getData();
            n_id = get(mapData, "n_id");
            type = get(mapData, "n_type");
            title = get(mapData, "title");
            body = get(mapData, "body");
            image = get(mapData, "image");
            post_id = get(mapData, "post_id");

            // All six keys must be non-empty. For example, a message without an image key gets ""
            // from get, so it is logged but never stored or shown.
            if (!n_id.isEmpty() && !type.isEmpty() && !title.isEmpty() && !body.isEmpty() && !image.isEmpty() && !post_id.isEmpty()) {
                callNotification();
            }

            Log.d("ASB_NEWSNOTI", "TYPE : " + type + "\nNOTI ID : " + n_id + "\nPOST ID : " + post_id + "\nTITLE : " + title + "\nBODY : " + body + "\nIMAGE : " + image);
        }

    }

    /**
     * Turns a missing or null value into "" so the isEmpty checks in onMessageReceived never meet
     * null.
     */
    private String get(Map<String, String> mapData, String key) {
        if (mapData.get(key) != null) {
            return mapData.get(key);
        }
        return "";
    }

    private void callNotification() {
        JSONUtils json = new JSONUtils();
        json.put("POST_ID", post_id);
        json.put("NOTI_ID", n_id);
        json.put("TITLE", title);
        json.put("BODY", body);
        json.put("IMAGE", image);
        json.put("TIMESTAMP", Constants.getTimeStamp());
        // The row id returned by insertNotification becomes ID, which MyNotificationHandler saves
        // so MyService can later delete this row.
        json.put("ID", new DbHelper(getApplicationContext()).insertNotification(json.getContentValues()));
        // A first display always alerts; MyService re-shows later entries with ALERT_ONCE set to
        // true.
        json.put("ALERT_ONCE", false);

        if (type.equalsIgnoreCase("image") && !post_id.isEmpty()) {
            new NotificationImage(this, json);
        } else {
            new MyNotificationHandler(getApplicationContext(), json);
        }
    }
}
