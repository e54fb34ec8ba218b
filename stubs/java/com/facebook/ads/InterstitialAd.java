// Plain stand-in for the Audience Network SDK class InterstitialAd.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** loadAd reports onAdLoaded later; show() opens a plain dialog reading "Ad". */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) { this.adListener = adListener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextSize(32);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 200, 0, 200);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.setOnDismissListener(d -> { if (adListener != null) adListener.onInterstitialDismissed(this); });
        dialog.show();
        if (adListener != null) adListener.onInterstitialDisplayed(this);
        return true;
    }
}
