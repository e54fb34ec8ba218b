/*
 * Shows an expanded notification for image posts, downloading the image off the main thread. The
 * constructor keeps the JSONUtils record and starts the AsyncTask. doInBackground fetches the
 * IMAGE URL, and onPostExecute passes the bitmap to showNotification. Unlike
 * MyNotificationHandler, each notification is posted under its own NOTI_ID, is not set ongoing,
 * wires no refresh receiver and saves no row id to preferences, so several image notifications can
 * stack.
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.taldavel.R;
import com.taldavel.activity.HomePage;
import com.taldavel.activity.NewsDetails;
import com.taldavel.db.DbHelper;
import com.taldavel.utils.JSONUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationImage extends AsyncTask<String, Void, Bitmap> {

    private Context context;

    @SuppressLint("StaticFieldLeak")
    private JSONUtils json;

    public NotificationImage(Context context, JSONUtils json) {
        this.context = context;
        this.json = json;
        // The task starts at construction, so callers only need to create the object.
        this.execute();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return getBitmapfromUrl();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        showNotification(bitmap);
    }

    /**
     * Any exception returns the decoded logo instead; a stream that decodeStream can't read gives
     * null, which showNotification also turns into the logo.
     */
    private Bitmap getBitmapfromUrl() {
        try {
            URL url = new URL(json.getString("IMAGE"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        }
    }

    @SuppressLint("WrongConstant")
    private void showNotification(Bitmap aBitmap) {
        Uri defSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String post_id = json.getString("POST_ID");
        // NOTI_ID arrives as a string and must parse as an int, or parseInt throws before anything
        // is shown.
        Integer noti_id = Integer.parseInt(json.getString("NOTI_ID"));
        String title = json.getString("TITLE");

        Intent openIntent = new Intent(context, NewsDetails.class);
        if (post_id.isEmpty()) {
            openIntent = new Intent(context, HomePage.class);
        }
        openIntent.putExtra("INTENT_FROM", "NOTI_BAR");
        openIntent.putExtra("id", post_id);
        openIntent.putExtra("NOTI_ID", noti_id);
        openIntent.putExtra("NOTI_TYPE_CLICK", "image");
        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using noti_id as the request code keeps each image notification's pending intent and
        // extras separate; FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, noti_id, openIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_image);
        // Only the image area is wired here; the content intent set on the builder covers the rest
        // of the notification.
        remoteViews.setOnClickPendingIntent(R.id.image, pendingIntent);
        if (aBitmap == null) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.logo);
        } else {
            remoteViews.setImageViewBitmap(R.id.image, aBitmap);
        }

        remoteViews.setTextViewText(R.id.title, title);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every image notification shares the fixed channel "0". The channel's visible name is
            // the literal text title, and its description is the current title.
            String channel_id = "0";
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, "title", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(title);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);

            // Only the expanded view is custom; the collapsed view is left to the system.
            mBuilder = new NotificationCompat.Builder(context, channel_id)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setCustomBigContentView(remoteViews)
                    .setSound(defSoundUri)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(ContextCompat.getColor(context, R.color.trans))
                    .setContentIntent(pendingIntent);
        } else {
            mBuilder = new NotificationCompat.Builder(context)
                    .setCustomBigContentView(remoteViews)
                    .setColor(ContextCompat.getColor(context, R.color.trans))
                    .setSound(defSoundUri)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setContentIntent(pendingIntent);
        }

        // With auto-cancel off, tapping opens the post but leaves the notification in the bar.
        mBuilder.setAutoCancel(false);

        DbHelper dbHelper = new DbHelper(context);
        int notificationCount = dbHelper.getNotificationCount();
        if (notificationCount > 0) {
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            mBuilder.setNumber(notificationCount);
        }

        // A repeated noti_id replaces that notification. A noti_id of 0 would replace the text
        // notification that MyNotificationHandler posts under id 0.
        notificationManager.notify(noti_id, mBuilder.build());
    }
}
