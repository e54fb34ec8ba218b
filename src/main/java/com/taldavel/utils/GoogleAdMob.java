/*
 * Builds Google Mobile Ads views for the activity given at construction: an interstitial that
 * shows itself once loaded, three banner sizes sharing one banner unit id, and native ads inflated
 * from a caller-supplied layout. Each public call creates a fresh ad object, starts its load and
 * attaches a listener, and nothing is cached between calls, so every call issues a new request.
 * Load failures are logged or toasted, never thrown.
 */
package com.taldavel.utils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.taldavel.R;

public class GoogleAdMob {
    /**
     * Supplies the context for every ad object and resolves the unit id strings and the layout
     * inflater.
     */
    private Activity activity;

    public GoogleAdMob(Activity activity) {
        this.activity = activity;
    }

    /**
     * Banner and native load failures both go through this one helper to the app-wide toast.
     */
    private void adToast (String msg) {
        Utils.adToast(msg);
    }

    /**
     * The interstitial is shown from onAdLoaded, so it appears as soon as loading finishes without
     * the caller doing anything more; the object is local, so two calls create two independent
     * interstitials, each shown when it loads.
     */
    public void setInterstitialAd(){
        InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdOpened() {
                Log.d("ASB_NEWS","onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                Log.d("ASB_NEWS","onAdLoaded");
                mInterstitialAd.show();
            }

            @Override
            public void onAdClicked() {
                Log.d("ASB_NEWS","onAdClicked");
            }

            // Nothing reloads the interstitial after it closes, so another ad needs another call
            // to setInterstitialAd.
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("ASB_NEWS",adError.getMessage());
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("ASB_NEWS","onAdLeftApplication");
            }
        });

    }

    /**
     * The banner view is added to adLayout at once, before any ad arrives; the layout is only made
     * VISIBLE in onAdLoaded, and nothing here hides it if loading fails.
     */
    public void setGoogleAdSmartBanner(LinearLayout adLayout){
        AdView mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        mAdView.loadAd(new AdRequest.Builder().build());
        adLayout.addView(mAdView);

        mAdView.setAdListener(new AdListener(){

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // The whole LoadAdError is concatenated, so the toast shows its toString form
                // rather than only getMessage().
                adToast("Admob Error: "+adError);
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Same flow as the smart banner with the fixed large banner size; only the size differs.
     */
    public void setGoogleAdLargerBanner(LinearLayout adLayout){
        AdView mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.LARGE_BANNER);
        mAdView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        mAdView.loadAd(new AdRequest.Builder().build());
        adLayout.addView(mAdView);

        mAdView.setAdListener(new AdListener(){

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adToast("Admob Error: "+adError);
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Same flow again with the medium rectangle size and the shared banner unit id.
     */
    public void setGoogleAdMediumBanner(LinearLayout adLayout){
        AdView mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        mAdView.loadAd(new AdRequest.Builder().build());
        adLayout.addView(mAdView);

        mAdView.setAdListener(new AdListener(){

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adToast("Admob Error: "+adError);
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * When the native ad arrives, the callback inflates the layout resource given as layout and
     * appends it to linearLayout, so repeated calls stack several ad views in the same container.
     */
    public void setUnifiedNativeAd(LinearLayout linearLayout,Integer layout){
        AdLoader adLoader = new AdLoader.Builder(activity,
                activity.getString(R.string.admob_native_id))
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    setUnifiedNativeAdView(unifiedNativeAd,linearLayout,layout);
                    Log.d("ASB_NEWS","UnifiedNativeAd Loaded");
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("ASB_NEWS", "Failed to load native ad: " + errorCode);
                        adToast("Failed to load native ad: " + errorCode);
                    }
                }).build();
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * The layout id must inflate to a UnifiedNativeAdView root holding ad_media, ad_headline,
     * ad_call_to_action, ad_app_icon and ad_advertiser children, or the casts and calls below
     * fail.
     */
    private void setUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd,LinearLayout linearLayout,Integer id) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // With a null parent the root's layout_ attributes are not applied; the view gets its
        // params when added to linearLayout on the next line.
        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) inflater.inflate(id, null);
        linearLayout.addView(unifiedNativeAdView);


        // Registering each child as its asset's view lets the SDK attach clicks and impressions to
        // it, and the getters below return these same views.
        unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        unifiedNativeAdView.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

        // Missing call-to-action or advertiser text becomes INVISIBLE and keeps its space, while a
        // missing icon is GONE so the layout closes up around it.
        if (unifiedNativeAd.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getCallToActionView()
                    .setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView())
                    .setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView())
                    .setImageDrawable(
                            unifiedNativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
    }
}
