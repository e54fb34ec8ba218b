// Plain stand-in for the AdMob SDK class AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** loadAd shows one placeholder "Ad" box sized from the AdSize, then reports onAdLoaded. */
public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.SMART_BANNER;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            float dp = getResources().getDisplayMetrics().density;
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.BLACK);
            placeholder.setBackgroundColor(Color.LTGRAY);
            int w = adSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * dp);
            addView(placeholder, new LayoutParams(w, (int) (adSize.getHeight() * dp), Gravity.CENTER));
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
