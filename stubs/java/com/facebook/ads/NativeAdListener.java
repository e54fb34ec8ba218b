// Plain stand-in for the Audience Network SDK interface NativeAdListener.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
