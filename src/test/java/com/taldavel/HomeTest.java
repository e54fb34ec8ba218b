/*
 * Tests the home screen as the manifest launches it: the paired feed, the category tabs, the
 * banner and the block for the last category tab shown. Each test starts with launch, then pumps
 * the main looper through waitFor until the views are filled from the per-test news server. It
 * compares what the views show with what the same server returns through get. Request counts from
 * count show which calls the screen made, so the asserts depend on the exact query strings the
 * screen builds. Shared preferences carry the chosen tab from one launch to the next within a
 * test.
 */
package com.taldavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.taldavel.activity.BannerDetails;
import com.taldavel.activity.HomePage;
import com.taldavel.activity.MoreCatNews;
import com.taldavel.utils.MyApplication;

import org.json.JSONArray;
import org.junit.Test;

public class HomeTest extends AppTest {
    /**
     * The test fetches this query itself to get the left-column posts; it is the same category
     * list the screen asks for, so the rows line up index by index with the answer.
     */
    private static final String HOME_CATS = "131,83,130,133,129,87,89,147,134,132";

    @Test
    public void launcherOpensHomeFeedAndTabsReachEachCategory() throws Exception {
        // launch resolves the activity from the manifest, so this cast holds only while HomePage
        // is the launcher.
        HomePage home = (HomePage) launch();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Rows appear only after the feed reply is delivered on the main looper, which waitFor
        // keeps running.
        waitFor(() -> list.getChildCount() > 0);

        ViewPager pager = home.findViewById(R.id.viewPager);
        // Nine pages: the Home page at index 0 plus one tab for each of the eight ids below.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals("Home", pager.getAdapter().getPageTitle(0));
        // The ids are in tab order from page 1, so page i must request ids[i - 1]; for example,
        // page 3 must trigger "categories=89&per_page=12&page=1".
        String[] ids = {"133", "130", "89", "87", "129", "134", "132", "147"};
        for (int i = 1; i <= ids.length; i++) {
            pager.setCurrentItem(i);
            String request = "categories=" + ids[i - 1] + "&per_page=12&page=1";
            // A tab loads its first page of 12 once it becomes current; waitFor ends as soon as
            // the server has logged that query at least once.
            waitFor(() -> count(request) > 0);
        }
        // Selecting a tab stores its id and title in shared preferences, so after the loop the
        // last tab, 147, is the stored one.
        assertEquals("147", MyApplication.getAppSharedPreference().getString("selectCatId"));
        assertEquals("Lifestyle", MyApplication.getAppSharedPreference().getString("selectCatNm"));
    }

    @Test
    public void homeFeedPairsPostsRefreshesPagesAndPlacesAds() throws Exception {
        HomePage home = (HomePage) launch();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // At least five rows are needed so that both row 3 and row 4 exist for the ad checks.
        waitFor(() -> list.getChildCount() >= 5);

        // Each row pairs two feeds by the same index: title1 comes from the multi-category feed,
        // while title2 and name2 come from category 140.
        JSONArray cats = get("posts?categories=" + HOME_CATS + "&per_page=12&page=1");
        JSONArray top = get("posts?categories=140&per_page=12&page=1");
        View row = list.getChildAt(3);
        assertEquals(cats.getJSONObject(3).getJSONObject("title").getString("rendered"), text(row, R.id.title1));
        assertEquals(top.getJSONObject(3).getJSONObject("title").getString("rendered"), text(row, R.id.title2));
        assertEquals(top.getJSONObject(3).getJSONObject("author_meta").getString("display_name"), text(row, R.id.name2));
        // Whether the ad slot shows depends on the row's position: index 3 has it hidden and index
        // 4 shows it.
        assertEquals(View.GONE, row.findViewById(R.id.cardAdLay).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.cardAdLay).getVisibility());

        // Baseline count of page-1 requests; a refresh must add exactly two, one for each feed.
        long pageOnes = count("page=1");
        refresh(home.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> count("page=1") == pageOnes + 2);
        // settle lets both replies arrive; the list then holds a single fresh page of 12, so the
        // refresh replaces rows rather than appending them.
        settle();
        assertEquals(12, list.getAdapter().getItemCount());

        NestedScrollView scroll = home.findViewById(R.id.nestedScrollView);
        // Scrolling to the bottom (content height minus viewport height) asks for the next page of
        // both feeds: 12 + 12 gives 24 items and two page=2 requests.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals(2, count("page=2"));
    }

    @Test
    public void bannerShowsPageImageAndOpensItsUrl() throws Exception {
        HomePage home = (HomePage) launch();
        ImageView banner = home.findViewById(R.id.image);
        // The banner stays hidden until its reply arrives and makes it visible.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);

        banner.performClick();
        // The click only records the start intent; open then builds BannerDetails from that
        // intent, as the system would.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BannerDetails.class.getName(), intent.getComponent().getClassName());
        BannerDetails details = open(BannerDetails.class, intent);
        assertEquals("https://example.com/offer",
                shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void shownCategoryFillsSelectedBlockWhenHomeOpensAgain() throws Exception {
        // The first launch only moves the pager to page 2, which stores that tab's category, 130,
        // as the selected one; the second launch reads it back.
        HomePage first = (HomePage) launch();
        ((ViewPager) first.findViewById(R.id.viewPager)).setCurrentItem(2);

        HomePage home = (HomePage) launch();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Only the category block has a catName view, so waitFor checks that row 2 exists and also
        // that it has that layout.
        waitFor(() -> list.getChildCount() > 2 && list.getChildAt(2).findViewById(R.id.catName) != null);
        View block = list.getChildAt(2);
        assertEquals("Health", text(block, R.id.catName));
        // The block asks for only three posts (per_page=3), so it must hold exactly three rows,
        // and the first must match the server's first post.
        JSONArray health = get("posts?categories=130&per_page=3&page=1");
        ViewGroup rows = block.findViewById(R.id.addNewsViews);
        assertEquals(3, rows.getChildCount());
        assertEquals(health.getJSONObject(0).getJSONObject("title").getString("rendered"), text(rows.getChildAt(0), R.id.title));

        // The more button opens the full list for the same category id as the block.
        block.findViewById(R.id.more).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreCatNews.class.getName(), intent.getComponent().getClassName());
        assertEquals("130", intent.getStringExtra("catId"));
    }
}
