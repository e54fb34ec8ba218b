/*
 * Robolectric tests of the app's shared helpers: analytics trackers, image loading, the loading
 * and progress dialogs, the shared preference and the notification database. A shadow takes the
 * place of FirebaseAnalytics.logEvent and records each event as "name|type|id|name" in a static
 * list. The database tests trace how rows are ordered, limited and deleted by their ID rather than
 * by NOTI_ID.
 */
package com.taldavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldavel.activity.NewsDetails;
import com.taldavel.db.DbHelper;
import com.taldavel.utils.LoadingDialog;
import com.taldavel.utils.MyApplication;
import com.taldavel.utils.ProgressBarDialog;
import com.taldavel.utils.SharedPreference;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The package must be instrumented for Robolectric to apply the shadow to a library class.
 */
@Config(shadows = AppPartsTest.Analytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class AppPartsTest extends AppTest {

    /** Records what FirebaseAnalytics gets: with no Firebase project it logs nothing. */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        /**
         * Static and shared between tests, so each test that reads it clears it first.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle b) {
            events.add(name + "|" + b.get("content_type") + "|" + b.get("item_id") + "|" + b.get("item_name"));
        }
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void trackersReportScreenAndOpenedArticle() {
        Analytics.events.clear();
        NewsDetails article = open(NewsDetails.class, new Intent().putExtra("INTENT_FROM", "HOME_PAGE")
                .putExtra("id", "2").putExtra("catId", "133").putExtra("title", "T").putExtra("content", "C")
                .putExtra("link", "L").putExtra("image", "").putExtra("time", "").putExtra("display_name", ""));
        // A screen event uses the screen name as both id and name.
        assertTrue(Analytics.events.contains("select_content|screen|News Details|News Details"));
        RecyclerView list = article.findViewById(R.id.recyclerView1);
        waitFor(() -> list.getChildCount() > 0);
        // Clicking a related article starts another NewsDetails; opening that screen must log the
        // article event with the intent's link and content.
        list.getChildAt(0).findViewById(R.id.click).performClick();
        Intent next = shadowOf(article).getNextStartedActivity();
        open(NewsDetails.class, next);
        assertEquals("select_content|article|" + next.getStringExtra("link") + "|" + next.getStringExtra("content"),
                Analytics.events.get(Analytics.events.size() - 1));
    }

    @Test
    public void setImageViewDownloadsImageOrKeepsLogo() throws Exception {
        // The image comes from the test's local server, reached on its own port.
        int port = new URL(server.getBaseUrl()).getPort();
        ImageView image = new ImageView(activity()), empty = new ImageView(activity());
        MyApplication.setImageView(null, image, "http://127.0.0.1:" + port + "/images/red.png");
        MyApplication.setImageView(null, empty, "");
        // Picasso loads off the main thread, so the test waits until the decoded 64-pixel-wide
        // bitmap arrives.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        // One pixel is compared with the source file to show the downloaded image is the one
        // displayed.
        assertEquals(BitmapFactory.decodeFile("stubs/images/red.png").getPixel(9, 9),
                ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(9, 9));
        // An empty url leaves the logo drawable set directly from its resource.
        assertEquals(R.drawable.logo, shadowOf(empty.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadingDialogIsSingleAndRebuiltAfterHideOrDismiss() {
        Activity screen = activity();
        try {
            // A second show while one is visible reuses the dialog, so only one is shown.
            LoadingDialog.show(screen);
            Dialog first = ShadowDialog.getLatestDialog();
            LoadingDialog.show(screen);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            LoadingDialog.setMessage("Fetching");
            assertEquals("Fetching", ((TextView) first.findViewById(R.id.loadingTv)).getText().toString());
            // After hide, and after dismiss, the next show builds a new dialog rather than reusing
            // the old one.
            LoadingDialog.hide();
            assertFalse(first.isShowing());
            LoadingDialog.show(screen);
            Dialog second = ShadowDialog.getLatestDialog();
            assertNotSame(first, second);
            assertTrue(second.isShowing());
            LoadingDialog.dismiss();
            assertFalse(second.isShowing());
            LoadingDialog.show(screen);
            assertNotSame(second, ShadowDialog.getLatestDialog());
        } finally {
            // Dismissed in finally so a failed assertion does not leave the static dialog open for
            // later tests.
            LoadingDialog.dismiss();
        }
    }

    @Test
    public void progressBarDialogShowsPercent() {
        Activity screen = activity();
        // The activity window's background is captured so the test can check that showing the
        // dialog leaves it unchanged.
        Drawable background = shadowOf(screen.getWindow()).getBackgroundDrawable();
        ProgressBarDialog progress = new ProgressBarDialog(screen);
        progress.show();
        progress.setProgress(45);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Progress 45 shows as "45 %" and sets the bar to the same value.
        assertEquals("45 %", ((TextView) shown.findViewById(R.id.percent)).getText().toString());
        assertEquals(45, ((ProgressBar) shown.findViewById(R.id.progressBar)).getProgress());
        assertSame(background, shadowOf(screen.getWindow()).getBackgroundDrawable());
        // The dialog's own window gets the trans color as its background.
        assertEquals(screen.getColor(R.color.trans), ((ColorDrawable) shadowOf(shown.getWindow()).getBackgroundDrawable()).getColor());
        progress.dismiss();
    }

    @Test
    public void sharedPreferenceKeepsAndClearsValues() {
        SharedPreference prefs = MyApplication.getAppSharedPreference();
        prefs.putString("s", "v");
        prefs.putIntger("i", 7);
        prefs.putBoolean("b", true);
        // A second instance over the same application sees the same stored values, so storage is
        // not per instance.
        SharedPreference again = new SharedPreference(RuntimeEnvironment.getApplication());
        assertEquals("v", again.getString("s"));
        assertEquals(7, (int) again.getIntger("i"));
        assertTrue(again.getBoolean("b"));
        // Clearing through one instance empties the other too; missing keys then read as "", 0 and
        // false.
        again.clearallSharedPrefernce();
        assertEquals("", prefs.getString("s"));
        assertEquals(0, (int) prefs.getIntger("i"));
        assertFalse(prefs.getBoolean("b"));
    }

    private static long insert(DbHelper db, String notiId, String title) {
        ContentValues row = new ContentValues();
        row.put(DbHelper.NOTI_ID, notiId);
        row.put(DbHelper.TITLE, title);
        // The helper returns the new row's ID.
        return db.insertNotification(row);
    }

    @Test
    public void dbHelperCountsListsAndDeletesById() throws Exception {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        insert(db, "3", "a"); // NOTI_IDs differ from the IDs 1, 2, 3
        insert(db, "1", "b");
        insert(db, "2", "c");
        // Rows get IDs 1, 2 and 3, in order of insertion.
        assertEquals(3, (int) db.getNotificationCount());
        // Limit "2" returns the two newest rows, newest first: "c" (ID 3) and then "b" (ID 2).
        JSONArray newest = db.getNotification("2");
        assertEquals(2, newest.length());
        assertEquals("c", newest.getJSONObject(0).getString("TITLE"));
        assertEquals("b", newest.getJSONObject(1).getString("TITLE"));
        // Deletes ID 1, row "a", even though row "b" has NOTI_ID "1"; what is left is "c" and then
        // "b".
        db.deleteNotification("1");
        // A limit larger than the row count returns every row.
        JSONArray left = db.getNotification("10");
        assertEquals(2, left.length());
        assertEquals("b", left.getJSONObject(1).getString("TITLE"));
    }

    @Test
    public void dbHelperClearsDropsAndFindsTables() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        insert(db, "1", "a");
        insert(db, "1", "b");
        db.deleteTableData("NOTIFY");
        assertEquals(0, (int) db.getNotificationCount());
        // After the table is cleared, the next insert gets ID 1 again, so clearing also resets the
        // ID counter.
        assertEquals(1, insert(db, "3", "c"));
        db.dropAllTable();
        // dropAllTable leaves NOTIFY recreated and empty, and no NOTIFY_OLD table behind.
        assertTrue(db.existsTable("NOTIFY"));
        assertEquals(0, (int) db.getNotificationCount());
        assertFalse(db.existsTable("NOTIFY_OLD"));
    }
}
