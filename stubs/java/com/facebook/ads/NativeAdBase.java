// Plain stand-in for the Audience Network SDK class NativeAdBase.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/** Shared by NativeAd and NativeBannerAd: loadAd reports one placeholder ad later. */
public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener adListener;
    private boolean loaded;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) { this.adListener = adListener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    public String getAdHeadline() { return loaded ? "Ad" : null; }
    public String getAdCallToAction() { return loaded ? "Open" : null; }
    public String getAdvertiserName() { return loaded ? "Advertiser" : null; }

    /** Clicks on clickableViews report onAdClicked; registering reports one impression. */
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        for (View v : clickableViews) {
            if (v != null) v.setOnClickListener(c -> { if (adListener != null) adListener.onAdClicked(this); });
        }
        if (adListener != null) adListener.onLoggingImpression(this);
    }
}
