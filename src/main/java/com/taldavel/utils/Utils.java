/*
 * Static helpers that show a long toast or a one-button alert dialog.
 */
package com.taldavel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void toast(String msg) {
        // Uses the application context, so callers without an activity can toast.
        toast(MyApplication.getContext(), msg);
    }

    /**
     * Ad load errors reach the user through this toast.
     */
    public static void adToast(String msg) {
        toast(msg);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void alertError(Activity activity, String msg, boolean cancelable) {
        // The OK button has no listener and only closes the dialog; with cancelable false, back
        // and outside taps do not close it.
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton("OK", null)
                .show();
    }
}
