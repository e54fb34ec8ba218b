/*
 * Tests three list screens: the category tab inside HomePage, MoreCatNews and MultiCatNews. Each
 * test fills a list from the news server and then drives it: paging by scrolling to the last item,
 * pull-to-refresh through refresh, and failure by stopping the server partway through. Item counts
 * and the server's request log show which pages the screen asked for. Calling startServer again
 * inside a test brings up a fresh server and rewrites the URLs in Constants, so from then on count
 * reads only the new server's log.
 */
package com.taldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldavel.activity.HomePage;
import com.taldavel.activity.MoreCatNews;
import com.taldavel.activity.MultiCatNews;
import com.taldavel.activity.NewsDetails;
import com.taldavel.fragment.NewsCatList;
import com.taldavel.utils.MyApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTest {

    /**
     * Brings the last adapter position into view; the paging checks rely on this to trigger the
     * request for the next page.
     */
    private static void scrollToLast(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void categoryTabListsTwelvePagesRefreshesAndOpensPost() throws Exception {
        HomePage home = (HomePage) launch();
        // The loop keeps the last NewsCatList it finds; the test needs at least one such fragment
        // to be attached after launch, or tab stays null.
        NewsCatList tab = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsCatList) {
                tab = (NewsCatList) fragment;
            }
        }
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(12, list.getAdapter().getItemCount());
        // Position 0 uses view type 1 and later positions use type 2, so the first post gets its
        // own layout.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(2, list.getAdapter().getItemViewType(1));

        scrollToLast(list);
        // Pages hold 12 posts, so loading one more page gives 24.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        list.scrollToPosition(0);
        refresh(tab.getView().findViewById(R.id.swipeRefreshLayout));
        // The refresh drops the appended page and reloads page 1, bringing the list back to 12;
        // the page-1 query for 133 has now been sent twice.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(2, count("categories=133&per_page=12&page=1"));

        // The holder for position 0 exists only after the list has laid out again following the
        // refresh.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.click).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        JSONArray posts = get("posts?categories=133&per_page=12&page=1");
        assertEquals(NewsDetails.class.getName(), intent.getComponent().getClassName());
        // The started intent carries the tapped post's id and title from the server data, plus the
        // tab's category.
        assertEquals(posts.getJSONObject(0).getString("id"), intent.getStringExtra("id"));
        assertEquals(posts.getJSONObject(0).getJSONObject("title").getString("rendered"), intent.getStringExtra("title"));
        assertEquals("133", intent.getStringExtra("catId"));

        // With the server down, a refresh and further paging both fail; the list must keep its old
        // items, so after scrolling, the first child sits past position 0 and still shows the
        // server's title for that position.
        server.stop();
        refresh(tab.getView().findViewById(R.id.swipeRefreshLayout));
        scrollToLast(list);
        settle();
        View row = list.getChildAt(0);
        assertTrue(list.getChildAdapterPosition(row) > 0);
        assertEquals(posts.getJSONObject(list.getChildAdapterPosition(row)).getJSONObject("title").getString("rendered"),
                text(row, R.id.title));
    }

    @Test
    public void moreCatNewsPagesUntilEmptyRefreshesAndGoesBack() throws Exception {
        MoreCatNews more = open(MoreCatNews.class, new Intent().putExtra("catId", "133"));
        RecyclerView list = more.findViewById(R.id.recyclerView);
        // Counts follow adapter items rather than posts: 13 after page 1, 26 after page 2 and 32
        // after page 3, so page 3 adds fewer items than the others.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // A failed page request shows a toast; the test then restarts the server and checks that
        // paging resumes.
        server.stop();
        scrollToLast(list);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // startServer replaces server, so every count after this line reads only requests sent
        // from this point on.
        startServer();
        list.scrollToPosition(0);
        settle();
        scrollToLast(list);
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        scrollToLast(list);
        waitFor(() -> list.getAdapter().getItemCount() == 32);
        scrollToLast(list);
        // Once page 4 has been requested, going to the top and back to the end must not ask for
        // page 4 again, or for page 5.
        waitFor(() -> count("page=4") == 1);
        settle();
        list.scrollToPosition(0);
        scrollToLast(list);
        settle();
        assertEquals(1, count("page=4"));
        assertEquals(0, count("page=5"));

        list.scrollToPosition(0);
        // This layout's id is swipyRefreshLayout, but it is still a SwipeRefreshLayout, so refresh
        // can read its listener field by reflection.
        refresh(more.findViewById(R.id.swipyRefreshLayout));
        // The refresh resets the list to the first page's 13 items.
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        server.stop();
        SwipeRefreshLayout pull = more.findViewById(R.id.swipyRefreshLayout);
        // With the server stopped, the refresh clears the list at once, so even after a scroll
        // there are no child views; the spinner must still stop once the request fails.
        refresh(pull);
        list.scrollBy(0, 300);
        assertEquals(0, list.getChildCount());
        waitFor(() -> !pull.isRefreshing());

        more.findViewById(R.id.back).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void multiCatNewsCachesRefreshesOpensMoreAndShowsOneInterstitial() throws Exception {
        // With no INTENT_FROM extra, the screen fetches every block from the server.
        MultiCatNews multi = open(MultiCatNews.class, new Intent());
        LinearLayout blocks = multi.findViewById(R.id.addView);
        // There are eight category blocks, each filled by its own per_page=5 request, which gives
        // eight such requests.
        waitFor(() -> blocks.getChildCount() == 8);
        View first = blocks.getChildAt(0);
        assertEquals("Khabre Jara hatke", text(first, R.id.catName));
        assertEquals(5, ((RecyclerView) first.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(8, count("&per_page=5&page=1"));
        // Exactly one interstitial dialog is left showing after loading.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        // When opened from the home page, the screen rebuilds all eight blocks from the stored
        // data, and the server sees no new per_page=5 requests.
        MultiCatNews again = open(MultiCatNews.class, new Intent().putExtra("INTENT_FROM", "HOME_PAGE"));
        LinearLayout cached = again.findViewById(R.id.addView);
        waitFor(() -> cached.getChildCount() == 8);
        assertEquals(5, ((RecyclerView) cached.getChildAt(7).findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(8, count("&per_page=5&page=1"));

        refresh(again.findViewById(R.id.swipeRefreshLayout));
        // A refresh fetches all eight blocks again (8 + 8 = 16) and saves the result under
        // MULTI_DATA.
        waitFor(() -> count("&per_page=5&page=1") == 16);
        waitFor(() -> cached.getChildCount() == 8);
        assertTrue(MyApplication.getAppSharedPreference().getString("MULTI_DATA").contains("\"data\""));

        // With the server down, the refresh must still end, and all eight blocks must stay in
        // place.
        server.stop();
        SwipeRefreshLayout pull = again.findViewById(R.id.swipeRefreshLayout);
        refresh(pull);
        settle();
        waitFor(() -> !pull.isRefreshing() && cached.getChildCount() == 8);

        // The more button of block 1 opens the list for that block's category, 130.
        cached.getChildAt(1).findViewById(R.id.more).performClick();
        assertEquals("130", shadowOf(again).getNextStartedActivity().getStringExtra("catId"));

        // Going back from the instance opened from home starts nothing; going back from the first
        // instance starts HomePage and finishes.
        again.onBackPressed();
        assertNull(shadowOf(again).getNextStartedActivity());
        multi.onBackPressed();
        Intent home = shadowOf(multi).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        assertTrue(multi.isFinishing());
    }
}
