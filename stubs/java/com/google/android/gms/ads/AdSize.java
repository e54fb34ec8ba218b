// Plain stand-in for the AdMob SDK class AdSize.
package com.google.android.gms.ads;

/** Width and height in dp; a width of -1 means the full width of the parent. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
