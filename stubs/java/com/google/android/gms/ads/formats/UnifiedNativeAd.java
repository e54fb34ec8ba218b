// Plain stand-in for the AdMob SDK class UnifiedNativeAd.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public interface Image {
        Drawable getDrawable();
    }

    private final String headline;
    private final String callToAction;
    private final String advertiser;
    private final MediaContent mediaContent;

    public UnifiedNativeAd(String headline, String callToAction, String advertiser, MediaContent mediaContent) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.mediaContent = mediaContent;
    }

    public String getHeadline() { return headline; }
    public String getCallToAction() { return callToAction; }
    public String getAdvertiser() { return advertiser; }
    public MediaContent getMediaContent() { return mediaContent; }
    /** The placeholder ad has no icon. */
    public Image getIcon() { return null; }
}
