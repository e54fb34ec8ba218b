// Plain stand-in for the Taboola SDK class TaboolaWidget.
package com.taboola.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The setters only store their values; fetchContent shows one placeholder "Taboola feed" view. */
public class TaboolaWidget extends FrameLayout {
    private String publisher, pageType, pageUrl, placement, mode, targetType;
    private boolean interceptScroll;
    private TextView placeholder;

    public TaboolaWidget(Context context) {
        super(context);
    }

    public TaboolaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaboolaWidget setPublisher(String publisher) { this.publisher = publisher; return this; }
    public TaboolaWidget setPageType(String pageType) { this.pageType = pageType; return this; }
    public TaboolaWidget setPageUrl(String pageUrl) { this.pageUrl = pageUrl; return this; }
    public TaboolaWidget setPlacement(String placement) { this.placement = placement; return this; }
    public TaboolaWidget setMode(String mode) { this.mode = mode; return this; }
    public TaboolaWidget setTargetType(String targetType) { this.targetType = targetType; return this; }
    public TaboolaWidget setInterceptScroll(boolean interceptScroll) { this.interceptScroll = interceptScroll; return this; }

    public void fetchContent() {
        if (placeholder != null) return;
        placeholder = new TextView(getContext());
        placeholder.setText("Taboola feed");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
