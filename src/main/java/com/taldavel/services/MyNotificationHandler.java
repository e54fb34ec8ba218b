/*
 * Builds the single ongoing text notification, first fetching an optional image off the main
 * thread. The constructor copies the record's fields, then either starts the AsyncTask or calls
 * showNotification directly with no bitmap. The task downloads and decodes the image in
 * doInBackground, and onPostExecute passes the result to showNotification. showNotification saves
 * the record id to shared preferences, wires the refresh button to NotificationReceiver and the
 * body tap to a detail or home screen, then posts under id 0, so each call replaces the previous
 * notification.
 */
package com.taldavel.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.taldavel.R;
import com.taldavel.activity.HomePage;
import com.taldavel.activity.NewsDetails;
import com.taldavel.db.DbHelper;
import com.taldavel.receiver.NotificationReceiver;
import com.taldavel.utils.JSONUtils;
import com.taldavel.utils.MyApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyNotificationHandler extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    private String id, title, body, image, post_id;
    private Integer noti_id;
    private Boolean alertOnce;
    private DbHelper dbHelper;

    public MyNotificationHandler(Context context, JSONUtils json) {
        this.context = context;
        dbHelper = new DbHelper(context);

        id = json.getString("ID");
        post_id = json.getString("POST_ID");
        noti_id = json.getInt("NOTI_ID");
        title = json.getString("TITLE");
        body = json.getString("BODY");
        image = json.getString("IMAGE");
        alertOnce = json.getBoolean("ALERT_ONCE");

        // A null or empty image skips the network fetch and shows the logo at once.
        if (image != null && !image.isEmpty()) {
            this.execute();
        } else {
            showNotification(null);
        }
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Stays null when the URL is malformed, the connection fails or the stream can't be
        // decoded; showNotification then falls back to the logo.
        Bitmap myBitmap = null;
        try {
            URL url = new URL(image);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            // The code is only logged; for an error status getInputStream throws, and the catch
            // below leaves the bitmap null.
            int responseCode = connection.getResponseCode();
            Log.d("ASB_NEWSCODE", "" + responseCode);
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap aBitmap) {
        super.onPostExecute(aBitmap);
        showNotification(aBitmap);
    }

    @SuppressLint("WrongConstant")
    private void showNotification(Bitmap aBitmap) {
        // Records the database row id of the notification about to be shown; MyService reads this
        // key to delete that row when refresh is tapped.
        MyApplication.getAppSharedPreference().putString("ID", id);

        Intent refreshIntent = new Intent(context, NotificationReceiver.class);
        refreshIntent.putExtra("POST_ID", post_id);
        refreshIntent.putExtra("NOTI_ID", noti_id);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast and replaces its
        // extras, so a tap carries the latest post's ids.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent openIntent = new Intent(context, NewsDetails.class);
        // An empty post id has no detail page, so the tap opens HomePage instead; the same extras
        // are still attached.
        if (post_id.isEmpty()) {
            openIntent = new Intent(context, HomePage.class);
        }
        openIntent.putExtra("INTENT_FROM", "NOTI_BAR");
        openIntent.putExtra("NOTI_TYPE_CLICK", "normal");
        openIntent.putExtra("id", post_id);
        openIntent.putExtra("NOTI_ID", noti_id);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Also request code 0, so each new notification updates the same pending activity intent
        // with its own extras.
        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.customnotification);
        remoteViews.setOnClickPendingIntent(R.id.imageRefresh, refreshPendingIntent);

        // A null bitmap covers both the no-image case and a failed download.
        if (aBitmap == null) {
            remoteViews.setImageViewResource(R.id.imageLeft, R.drawable.logo);
        } else {
            remoteViews.setImageViewBitmap(R.id.imageLeft, aBitmap);
        }

        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.text, body);

        NotificationCompat.Builder mBuilder;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // A fresh random channel per notification
            String NOTIFICATION_CHANNEL_ID = Integer.toString(new Random().nextInt(1000));

            // The channel name and description take this notification's title and body.
            // nextInt(1000) gives ids 0 to 999, so a later notification may land on a channel id
            // that already exists.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(body);
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);

            // Ongoing with auto-cancel off, so the user can't swipe it away; it stays until
            // MyService cancels id 0 when no entries remain.
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCustomContentView(remoteViews)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setOnlyAlertOnce(alertOnce)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(context, R.color.trans))
                    .setAutoCancel(false)
                    .setContentIntent(openPendingIntent)
                    .setOngoing(true);

        } else {
            // Before Android O there are no channels, so the same settings go on a builder without
            // a channel id.
            mBuilder = new NotificationCompat.Builder(context)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCustomContentView(remoteViews)
                    .setOnlyAlertOnce(alertOnce)
                    .setAutoCancel(false)
                    .setColor(ContextCompat.getColor(context, R.color.trans))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setContentIntent(openPendingIntent)
                    .setOngoing(true);
        }

        // The badge shows the current stored count; a count of zero leaves the badge unset.
        int notificationCount = dbHelper.getNotificationCount();
        if (notificationCount > 0) {
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            mBuilder.setNumber(notificationCount);
        }

        // The fixed id 0 makes every call replace the shown text notification rather than stack a
        // new one.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
