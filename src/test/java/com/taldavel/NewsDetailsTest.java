/*
 * Tests NewsDetails, which shows a post either from intent extras or, when given only an id, by
 * fetching it from the server. post builds the full set of extras that most tests use, with
 * escaped HTML in the title and a link in the body; started reads the class of the next started
 * activity. The tests cover the two post lists, link handling in the web view, back navigation
 * chosen by INTENT_FROM, the paths for a bad or missing id, sharing, text-to-speech and the toast
 * from the trending call.
 */
package com.taldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavel.activity.HomePage;
import com.taldavel.activity.MoreCatNews;
import com.taldavel.activity.MultiCatNews;
import com.taldavel.activity.NewsDetails;
import com.taldavel.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailsTest extends AppTest {
    /**
     * The body holds one link, which gives the web view client a URL to intercept.
     */
    private static final String BODY = "<p>Body <a href=\"https://example.com/story\">link</a></p>";

    private static Intent post(String from) {
        // catId holds two ids: the screen asks once for the whole string and once for the last id
        // alone, 133, and the 133 answer fills the latest list.
        return new Intent().putExtra("INTENT_FROM", from).putExtra("id", "1001").putExtra("catId", "131,133")
                .putExtra("link", "https://news.example/1001").putExtra("content", BODY).putExtra("image", "")
                .putExtra("title", "A &amp; B").putExtra("time", "2026-11-30T10:15:00").putExtra("display_name", "Asha");
    }

    private static String started(NewsDetails details) {
        return shadowOf(details).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsPostFromExtrasWithBothListsMoreNewsLinksAndBack() throws Exception {
        NewsDetails details = open(NewsDetails.class, post("HOME_PAGE"));
        // The title extra arrives HTML-escaped; the screen shows it decoded as "A & B".
        assertEquals("A & B", text(details.getWindow().getDecorView(), R.id.title));
        assertEquals("Asha", text(details.getWindow().getDecorView(), R.id.author_name));
        assertEquals("2026-11-30T10:15:00", text(details.getWindow().getDecorView(), R.id.time));
        WebView webView = details.findViewById(R.id.webView);
        // The body is loaded with a base URL and must end with BODY unchanged; anything the screen
        // puts in front is not checked.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.endsWith(BODY));

        RecyclerView related = details.findViewById(R.id.recyclerView0);
        RecyclerView latest = details.findViewById(R.id.recyclerView1);
        waitFor(() -> related.getChildCount() > 0 && latest.getChildCount() > 0);
        // Each list sends exactly one request for 10 posts.
        assertEquals(1, count("categories=131,133&per_page=10&page=1"));
        assertEquals(1, count("categories=133&per_page=10&page=1"));
        JSONObject first = get("posts?categories=133&per_page=10&page=1").getJSONObject(0);
        View row = latest.getChildAt(0);
        assertEquals(first.getJSONObject("title").getString("rendered"), text(row, R.id.title));

        // Tapping a row opens another NewsDetails marked NEWS_PAGE, with that post's id and
        // category, and finishes this instance.
        row.findViewById(R.id.click).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals("NEWS_PAGE", opened.getStringExtra("INTENT_FROM"));
        assertEquals(first.getString("id"), opened.getStringExtra("id"));
        assertEquals("133", opened.getStringExtra("catId"));
        assertTrue(details.isFinishing());

        // A new instance is opened because the previous one has finished.
        details = open(NewsDetails.class, post("HOME_PAGE"));
        details.findViewById(R.id.more_news).performClick();
        Intent more = shadowOf(details).getNextStartedActivity();
        assertEquals(MoreCatNews.class.getName(), more.getComponent().getClassName());
        assertEquals("131,133", more.getStringExtra("catId"));

        WebView body = details.findViewById(R.id.webView);
        // The screen handles link taps itself: it returns true and starts a VIEW intent for the
        // link.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://example.com/story"));
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/story"), link.getData());
        // With checkActivities(true), Robolectric throws when no activity resolves an intent; the
        // client must still return true for a URL that nothing handles.
        shadowOf(details.getApplication()).checkActivities(true);
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "nothing:handles-this"));

        // The back target depends on INTENT_FROM: HOME_PAGE leads to MultiCatNews and NOTI_BAR
        // leads to HomePage.
        details.onBackPressed();
        assertEquals(MultiCatNews.class.getName(), started(details));
        NewsDetails fromBar = open(NewsDetails.class, post("NOTI_BAR"));
        fromBar.onBackPressed();
        assertEquals(HomePage.class.getName(), started(fromBar));
    }

    @Test
    public void fetchesPostByIdOrReportsTheError() throws Exception {
        // With only an id, the screen shows a loading dialog, fetches the post by id and reveals
        // the scroll view when the post arrives.
        Intent byId = new Intent().putExtra("INTENT_FROM", "TREND_NEWS").putExtra("id", "1002");
        NewsDetails details = open(NewsDetails.class, byId);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Loading", ((TextView) loading.findViewById(R.id.loadingTv)).getText().toString());
        waitFor(() -> details.findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE);
        assertEquals(1, count("GET /wp-json/wp/v2/posts/1002"));
        assertTrue(text(details.getWindow().getDecorView(), R.id.title).length() > 0);
        // The loading dialog must be dismissed once the post is shown.
        assertTrue(!loading.isShowing());

        // The server rejects id 99, and its error message appears unchanged in an alert dialog.
        open(NewsDetails.class, new Intent().putExtra("INTENT_FROM", "NOTI_BAR").putExtra("id", "99"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid post ID.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With no id at all, the screen reports the error in a toast.
        open(NewsDetails.class, new Intent().putExtra("INTENT_FROM", "NOTI_BAR"));
        assertEquals("POST ID Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesAndReadsAloud() {
        // The controller is kept so the activity can be paused and resumed later in the test.
        ActivityController<NewsDetails> screen = Robolectric.buildActivity(NewsDetails.class, post("MORE_CAT")).setup();
        NewsDetails details = screen.get();
        details.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text starts with the decoded title, the link and a "via" line naming the app.
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("A & B\nhttps://news.example/1001\nvia " + details.getString(R.string.app_name)));

        details.findViewById(R.id.speaker).performClick();
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // The spoken text is the title and body joined by a blank line, with the HTML removed as
        // Html.fromHtml removes it.
        assertEquals(Html.fromHtml("A &amp; B\n\n" + BODY).toString(), spoken);

        // After a pause and resume, speaking again must use an engine that has not been shut down.
        screen.pause().resume();
        details.findViewById(R.id.speaker).performClick();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void trendingNewsToastsOnlyOnError() {
        NewsDetails details = open(NewsDetails.class, post("MORE_CAT"));
        // getTrendingNewsApp is called directly; when the call succeeds, no toast appears.
        details.getTrendingNewsApp();
        waitFor(() -> count("POST /webservice/getTrendingNewsApp") == 1);
        settle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Adding "missing/" to the URL makes the web service answer with an error, and its message
        // becomes the toast.
        Constants.WEB_SERVICE_URL = server.getWebServiceUrl() + "missing/";
        details.getTrendingNewsApp();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown method", ShadowToast.getTextOfLatestToast());
    }
}
