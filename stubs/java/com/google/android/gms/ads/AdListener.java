// Plain stand-in for the AdMob SDK class AdListener.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError adError) {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
}
