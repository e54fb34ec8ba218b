// Plain stand-in for the AdMob SDK class InterstitialAd.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** loadAd reports onAdLoaded later; show() opens a plain dialog reading "Ad". */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextSize(32);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 200, 0, 200);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.setOnDismissListener(d -> { if (adListener != null) adListener.onAdClosed(); });
        dialog.show();
        if (adListener != null) adListener.onAdOpened();
    }
}
