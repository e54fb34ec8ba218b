// Plain stand-in for the AdMob SDK class MediaContent.
package com.google.android.gms.ads;

/** Placeholder media: a plain coloured area. */
public class MediaContent {
    public int getColor() { return 0xFF90A4AE; }
}
