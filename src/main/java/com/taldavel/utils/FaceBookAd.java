package com.taldavel.utils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.taldavel.R;

import java.util.Arrays;

/**
 * Builds Audience Network ads into views of the given activity, in the same way as GoogleAdMob.
 * Each call creates and loads a new ad; nothing is kept between calls.
 */
public class FaceBookAd {
    private Activity activity;

    public FaceBookAd(Activity activity) {
        this.activity = activity;
    }

    private void adToast (String msg) {
        Utils.adToast(msg);
    }

    /**
     * Loads one interstitial and shows it as soon as it loads. Load failures are only logged.
     */
    public void setInterstitialAd(){
        InterstitialAd interstitialAd = new InterstitialAd(activity,
                activity.getString(R.string.fb_interstitial_id));
        interstitialAd.loadAd();

        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d("ASB_NEWS","onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("ASB_NEWS",adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("ASB_NEWS","onAdLoaded");
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("ASB_NEWS","onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("ASB_NEWS","onLoggingImpression");
            }
        });
    }

    /**
     * Adds a 50 dp banner to adLayout but makes the layout visible only after an ad loads, so the
     * container can start hidden. Load errors go to the user through adToast.
     */
    public void setFaceBookBanner50Height(LinearLayout adLayout){
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner_id),
                AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        adLayout.addView(adView);

        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                adToast("Facebook Error: "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Requests one native banner ad and inflates the layout resource into linearLayout when it
     * arrives. That layout must contain every native_ad_* id used in setNativeAdView.
     */
    public void setFacebookNativeBannerAd(LinearLayout linearLayout, int layout){
        NativeBannerAd nativeBannerAd = new NativeBannerAd(activity,
                activity.getString(R.string.fb_native_banner_id));
        nativeBannerAd.loadAd();
        nativeBannerAd.setAdListener(nativeAdListener(nativeBannerAd, linearLayout, layout));
    }

    /**
     * Same flow as the native banner, with the native unit id and R.layout.fb_native_ad.
     */
    public void setFacebookNativeAd(LinearLayout linearLayout){
        NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.fb_native_id));
        nativeAd.loadAd();
        nativeAd.setAdListener(nativeAdListener(nativeAd, linearLayout, R.layout.fb_native_ad));
    }

    /**
     * Shared listener of both native ads. As with the banners, linearLayout is made visible only
     * when the ad loads, so it can start hidden. Load errors are logged and go to adToast.
     */
    private NativeAdListener nativeAdListener(NativeAdBase nativeAd, LinearLayout linearLayout, int layout){
        return new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("ASB_NEWS", "Failed to load native ad: " + adError.getErrorMessage());
                adToast("Failed to load native ad: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                setNativeAdView(nativeAd, linearLayout, layout);
                linearLayout.setVisibility(View.VISIBLE);
                Log.d("ASB_NEWS","NativeAd Loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    /**
     * id is a layout resource holding native_ad_title, native_ad_call_to_action and
     * native_ad_sponsored_label; a missing one gives null and the fill-in steps below throw.
     */
    private void setNativeAdView(NativeAdBase nativeAd, LinearLayout linearLayout, int id) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View adView = inflater.inflate(id, null);
        linearLayout.addView(adView);

        TextView title = adView.findViewById(R.id.native_ad_title);
        Button callToAction = adView.findViewById(R.id.native_ad_call_to_action);
        TextView sponsored = adView.findViewById(R.id.native_ad_sponsored_label);

        title.setText(nativeAd.getAdHeadline());
        if (nativeAd.getAdCallToAction() == null) {
            callToAction.setVisibility(View.INVISIBLE);
        } else {
            callToAction.setVisibility(View.VISIBLE);
            callToAction.setText(nativeAd.getAdCallToAction());
        }
        sponsored.setText(nativeAd.getAdvertiserName());

        nativeAd.registerViewForInteraction(adView, Arrays.asList(title, callToAction));
    }
}
