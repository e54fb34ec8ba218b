/*
 * Moves on to the next stored notification when the refresh button is tapped. onStartCommand first
 * deletes the database row whose id MyNotificationHandler saved under ID. It then shows the first
 * remaining row with ALERT_ONCE set, or cancels notification 0 and shows a toast when none remain.
 * Finally it stops itself for that start id.
 */
package com.taldavel.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.taldavel.db.DbHelper;
import com.taldavel.utils.JSONUtils;
import com.taldavel.utils.MyApplication;

import org.json.JSONArray;

public class MyService extends Service {

    public MyService() {
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, MyService.class);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ASB_NEWS", MyService.class.getName() + " onDestroy");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ASB_NEWS", MyService.class.getName() + " onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showNextNotification(intent);
        // stopSelf(startId) stops the service only if no later start request has arrived;
        // START_NOT_STICKY keeps a killed service from being restarted.
        stopSelf(startId);

        return START_NOT_STICKY;
    }

    public void showNextNotification(Intent intent) {
        String id = MyApplication.getAppSharedPreference().getString("ID");

        DbHelper dbHelper = new DbHelper(this);
        dbHelper.deleteNotification(id);

        Log.d("ASB_NEWSDB", " Deleted : " + id);

        // Show the next stored notification, or clear the bar when none remain
        JSONArray jsonArray = dbHelper.getNotification("1");
        if (jsonArray.length() > 0) {
            // Takes element 0 of the fetched array; ALERT_ONCE true keeps the replacement from
            // sounding or vibrating again.
            JSONUtils json = new JSONUtils(jsonArray, 0);
            json.put("ALERT_ONCE", true);
            new MyNotificationHandler(MyService.this, json);
        } else {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 matches the id MyNotificationHandler posts under.
            mNotificationManager.cancel(0);

            Toast.makeText(MyService.this, Html.fromHtml("<b>No more Notifications!</b>"), Toast.LENGTH_LONG).show();
        }

    }

}
