/*
 * Tests how the Firebase messaging service turns data messages into stored rows and status-bar
 * notifications, and how the notification's refresh control and taps behave. push builds the data
 * bundle and calls onMessageReceived directly. image points at the test server, so image downloads
 * show up in its request log, and stored reads the saved rows back through DbHelper. Normal
 * messages share notification id 0, with number equal to the count of stored rows, while image
 * messages are posted under their n_id.
 */
package com.taldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.taldavel.activity.NewsDetails;
import com.taldavel.db.DbHelper;
import com.taldavel.services.MyFirebaseMessagingService;
import com.taldavel.services.MyService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

public class NotificationsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * bar is the shadow of the app's NotificationManager; the tests use it to read posted
     * notifications by id.
     */
    private final ShadowNotificationManager bar =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final MyFirebaseMessagingService fcm =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /** Hands the service a data message as Firebase does. */
    private void push(String nId, String type, String title, String image) {
        Bundle data = new Bundle();
        // The message id combines nId and the title, so each push is distinct.
        data.putString("google.message_id", "m" + nId + title);
        data.putString("n_id", nId);
        data.putString("n_type", type);
        data.putString("title", title);
        data.putString("body", "Body of " + title);
        data.putString("image", image);
        data.putString("post_id", "1001");
        fcm.onMessageReceived(new RemoteMessage(data));
    }

    private String image(String name) {
        // The leading slash makes resolve drop the base URL's path while keeping the scheme, host
        // and port, so the server logs GET /images/<name>.
        return URI.create(server.getBaseUrl()).resolve("/images/" + name).toString();
    }

    private JSONArray stored() {
        // Reads the stored notification rows back as a JSON array, one object per row.
        return new DbHelper(app).getNotification("10");
    }

    /** Taps the refresh control of notification 0 and runs the service that the receiver starts. */
    private void tapRefresh() {
        Notification shown = bar.getNotification(0);
        FrameLayout parent = new FrameLayout(app);
        // contentView is a RemoteViews; applying it inflates real views so the refresh button can
        // be clicked, and idling the looper then delivers the resulting broadcast.
        shown.contentView.apply(app, parent).findViewById(R.id.imageRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the test builds MyService
        // from the recorded intent and starts it.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void dataMessageIsStoredAndShownAsNotificationZero() throws Exception {
        push("7", "normal", "Red news", image("red.png"));
        // The notification is posted after the image download finishes, so the test waits for it.
        waitFor(() -> bar.getNotification(0) != null);
        Notification shown = bar.getNotification(0);

        JSONArray rows = stored();
        assertEquals(1, rows.length());
        assertEquals("Red news", rows.getJSONObject(0).getString("TITLE"));
        assertEquals("1001", rows.getJSONObject(0).getString("POST_ID"));
        assertEquals(R.layout.customnotification, shown.contentView.getLayoutId());
        // number matches the count of stored rows, which is 1 here.
        assertEquals(1, shown.number);
        assertTrue(server.requests().contains("GET /images/red.png"));
    }

    @Test
    public void dataMessageWithEmptyImageIsNeitherStoredNorShown() {
        // A message with an empty image is dropped: nothing is stored and nothing is shown.
        push("7", "normal", "No image", "");
        assertEquals(0, stored().length());
        assertTrue(bar.getAllNotifications().isEmpty());
    }

    @Test
    public void imageMessageShowsItsOwnNotification() {
        push("42", "image", "Blue picture", image("blue.png"));
        waitFor(() -> bar.getNotification(42) != null);
        Notification shown = bar.getNotification(42);

        // The image message uses 42, its n_id, as the notification id and leaves id 0 unused.
        assertNull(bar.getNotification(0));
        assertEquals(R.layout.notification_image, shown.bigContentView.getLayoutId());
        // The tap target is read from the intent saved in the pending intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NewsDetails.class.getName(), tap.getComponent().getClassName());
        assertEquals("image", tap.getStringExtra("NOTI_TYPE_CLICK"));
    }

    @Test
    public void refreshShowsNextStoredThenCancelsWithToast() throws Exception {
        push("7", "normal", "First", image("red.png"));
        waitFor(() -> bar.getNotification(0) != null);
        push("8", "normal", "Second", image("green.png"));
        // The second push reposts notification 0 and raises number to 2.
        waitFor(() -> bar.getNotification(0).number == 2);

        // A refresh deletes one stored row and reposts the remaining row, "First", with
        // FLAG_ONLY_ALERT_ONCE set; the test waits on that flag to know the repost has happened.
        tapRefresh();
        waitFor(() -> (bar.getNotification(0).flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        assertEquals(1, stored().length());
        assertEquals("First", stored().getJSONObject(0).getString("TITLE"));
        assertEquals(1, bar.getNotification(0).number);

        // With one row left, a refresh deletes it, cancels notification 0 and shows a toast.
        tapRefresh();
        assertNull(bar.getNotification(0));
        assertEquals(0, stored().length());
        assertEquals("No more Notifications!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnNotificationOpensPostAndStartsService() {
        push("7", "normal", "Red news", image("red.png"));
        waitFor(() -> bar.getNotification(0) != null);
        Intent tap = shadowOf(bar.getNotification(0).contentIntent).getSavedIntent();
        assertEquals("NOTI_BAR", tap.getStringExtra("INTENT_FROM"));

        // Opening the post from NOTI_BAR fetches post 1001 by id and also starts MyService.
        open(NewsDetails.class, tap);
        waitFor(() -> count("posts/1001") > 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tapOnImageNotificationCancelsIt() {
        push("42", "image", "Blue picture", image("blue.png"));
        waitFor(() -> bar.getNotification(42) != null);

        // Opening the tap intent of an image notification cancels notification 42.
        open(NewsDetails.class, shadowOf(bar.getNotification(42).contentIntent).getSavedIntent());
        assertNull(bar.getNotification(42));
    }
}
