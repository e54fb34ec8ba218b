/*
 * Robolectric tests of ad placement, run through the MoreCatNews and NewsDetails screens. They
 * check that banner containers start hidden and become visible only after an ad loads, and they
 * check banner sizes and native ad fields. Other tests cover interstitials, the every-fifth-row
 * rule in the news list and the Taboola feed on an article. AD_TYPE is a mutable static, so each
 * test that changes it relies on the @After reset.
 */
package com.taldavel;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.taboola.android.TaboolaWidget;
import com.taldavel.activity.MoreCatNews;
import com.taldavel.activity.NewsDetails;
import com.taldavel.utils.Constants;
import com.taldavel.utils.FaceBookAd;
import com.taldavel.utils.GoogleAdMob;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends AppTest {

    @After
    public void restoreAdType() {
        // AD_TYPE is static and outlives a test, so it is reset here to keep the default network
        // for the next test.
        Constants.AD_TYPE = Constants.GOOGLE_AD;
    }

    private static MoreCatNews moreCatNews() {
        return open(MoreCatNews.class, new Intent().putExtra("catId", "133"));
    }

    private static LinearLayout slot(MoreCatNews screen) {
        LinearLayout slot = new LinearLayout(screen);
        // Starts GONE, like the real ad containers, so a test can tell when the loader makes it
        // visible.
        slot.setVisibility(View.GONE);
        return slot;
    }

    private static void assertInterstitialShown(Runnable load) {
        load.run();
        // The interstitial is shown from its load callback, so the test must wait for a dialog to
        // appear.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenBannerShowsOnceAdLoads() {
        LinearLayout banner = moreCatNews().findViewById(R.id.fbAdlay);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // Under the default type the screen's banner holder carries a Google AdView.
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void googleBannersNativeAdAndInterstitial() {
        MoreCatNews screen = moreCatNews();
        GoogleAdMob admob = new GoogleAdMob(screen);
        float dp = screen.getResources().getDisplayMetrics().density;
        LinearLayout large = slot(screen), medium = slot(screen), nativeSlot = slot(screen);
        admob.setGoogleAdLargerBanner(large);
        admob.setGoogleAdMediumBanner(medium);
        // Checked right after the request: the container stays hidden until the ad loads.
        assertEquals(View.GONE, large.getVisibility());
        waitFor(() -> large.getVisibility() == View.VISIBLE && medium.getVisibility() == View.VISIBLE);
        // Sizes are in dp, so they are scaled by density; at density 2.0 they are 200 and 500
        // pixels.
        assertEquals((int) (100 * dp), adHeight(large));
        assertEquals((int) (250 * dp), adHeight(medium));

        admob.setUnifiedNativeAd(nativeSlot, R.layout.admob_native_unified2);
        waitFor(() -> nativeSlot.getChildCount() > 0);
        View ad = nativeSlot.getChildAt(0);
        assertTrue(ad instanceof UnifiedNativeAdView);
        assertEquals("Ad", text(ad, R.id.ad_headline));
        assertEquals("Open", text(ad, R.id.ad_call_to_action));
        assertEquals(View.GONE, ad.findViewById(R.id.ad_app_icon).getVisibility());

        assertInterstitialShown(admob::setInterstitialAd);
    }

    /** Height of the ad in the banner: from its AdSize. */
    private static int adHeight(LinearLayout banner) {
        // The AdView's own first child carries the height given by the banner size.
        return ((ViewGroup) banner.getChildAt(0)).getChildAt(0).getLayoutParams().height;
    }

    @Test
    public void facebookAdsUnderFacebookType() {
        // Set before the screen opens, so the screen builds its banner from the Facebook network.
        Constants.AD_TYPE = Constants.FACEBOOK_AD;
        MoreCatNews screen = moreCatNews();
        LinearLayout banner = screen.findViewById(R.id.fbAdlay);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);

        FaceBookAd fb = new FaceBookAd(screen);
        LinearLayout nativeSlot = slot(screen), bannerSlot = slot(screen);
        fb.setFacebookNativeAd(nativeSlot);
        fb.setFacebookNativeBannerAd(bannerSlot, R.layout.fb_native_banner2);
        waitFor(() -> nativeSlot.getVisibility() == View.VISIBLE && bannerSlot.getVisibility() == View.VISIBLE);
        View ad = bannerSlot.getChildAt(0);
        assertEquals("Ad", text(ad, R.id.native_ad_title));
        assertEquals("Open", text(ad, R.id.native_ad_call_to_action));
        assertEquals("Advertiser", text(ad, R.id.native_ad_sponsored_label));
        // fb_native_ad is a column, fb_native_banner2 a row
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) nativeSlot.getChildAt(0)).getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) bannerSlot.getChildAt(0)).getOrientation());

        assertInterstitialShown(fb::setInterstitialAd);
    }

    /**
     * Rebinds the same holder at another position, which is how a recycled row behaves.
     */
    private static View cardAd(RecyclerView.ViewHolder row, int position, RecyclerView list) {
        list.getAdapter().bindViewHolder(row, position);
        return row.itemView.findViewById(R.id.cardAdLay);
    }

    @Test
    public void listPutsNativeAdInEveryFifthRowOnly() {
        MoreCatNews screen = moreCatNews();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // At least 10 items, so positions 3, 4, 5 and 9 all exist.
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 1);
        // Position 3, the fourth row, carries no ad; position 4, the fifth row, does.
        assertEquals(View.GONE, cardAd(row, 3, list).getVisibility());
        ViewGroup card = (ViewGroup) cardAd(row, 4, list);
        assertEquals(View.VISIBLE, card.getVisibility());
        ViewGroup adsLay = (ViewGroup) card.getChildAt(0);
        waitFor(() -> adsLay.getChildCount() > 0);
        assertTrue(adsLay.getChildAt(0) instanceof UnifiedNativeAdView);

        // the recycled row drops its ad; no ad network places none
        ViewGroup next = (ViewGroup) cardAd(row, 5, list);
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(0, next.getChildCount());
        // Position 9 is the tenth row and would hold an ad, but with no network selected it shows
        // none.
        Constants.AD_TYPE = 0;
        assertEquals(View.GONE, cardAd(row, 9, list).getVisibility());
    }

    @Test
    public void articleSizesTaboolaFeedAndFetchesIt() {
        // Supplies every extra that NewsDetails reads when opened from the home page.
        Intent intent = new Intent().putExtra("INTENT_FROM", "HOME_PAGE").putExtra("id", "2")
                .putExtra("catId", "133").putExtra("title", "Title").putExtra("content", "<p>Body</p>")
                .putExtra("link", "https://news.example/post-2").putExtra("image", "")
                .putExtra("time", "2024-01-01").putExtra("display_name", "Author");
        NewsDetails article = open(NewsDetails.class, intent);
        TaboolaWidget feed = article.findViewById(R.id.taboola_feed);
        // The feed is sized to twice the screen height.
        assertEquals(2 * article.getResources().getDisplayMetrics().heightPixels, feed.getLayoutParams().height);
        // The feed has one child once its content has been fetched.
        assertEquals(1, feed.getChildCount());
    }
}
