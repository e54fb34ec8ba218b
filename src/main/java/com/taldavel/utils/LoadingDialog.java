/*
 * Keeps one app-wide loading dialog in static fields: show builds and displays it only when none
 * exists, setMessage changes its label, and dismiss or hide closes it and clears the reference so
 * the next show builds a new one.
 */
package com.taldavel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.taldavel.R;

public class LoadingDialog {
    private static Dialog dialog;
    private static TextView loadingTv;

    public static void show(Context activity) {
        if (dialog == null) {

            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.color.trans);

            dialog.setContentView(R.layout.loading);
            // Back presses and outside touches cannot close it; it has to be closed through
            // dismiss.
            dialog.setCancelable(false);

            loadingTv = dialog.findViewById(R.id.loadingTv);
            loadingTv.setText("Loading");
            dialog.show();
        }
    }

    public static void setMessage(String msg) {
        if (loadingTv != null)
            loadingTv.setText(msg);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog =   null;
        }
    }

    /**
     * The same as dismiss.
     */
    public static void hide() {
        dismiss();
    }

}
