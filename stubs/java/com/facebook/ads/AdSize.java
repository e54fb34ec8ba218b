// Plain stand-in for the Audience Network SDK class AdSize.
package com.facebook.ads;

/** Banner height in dp; banners take the full width. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() { return height; }
}
