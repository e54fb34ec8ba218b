// Plain stand-in for the Taboola SDK class SdkDetailsHelper.
package com.taboola.android.utils;

import android.content.Context;

public class SdkDetailsHelper {
    /** Display height in pixels, from the context's resources. */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
