/*
 * Wraps an untitled, non-cancelable dialog holding a progress bar and a percentage label, sized
 * against the screen width when constructed. Callers show it, push values through setProgress,
 * then hide or dismiss it.
 */
package com.taldavel.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldavel.R;

public class ProgressBarDialog {


    private TextView percent;

    private Dialog dialog;
    private ProgressBar progressBar;

    public ProgressBarDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.trans);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);

        dialog.setContentView(R.layout.prograssbardialog);
        dialog.setCancelable(false);
        LinearLayout linearLayout = dialog.findViewById(R.id.alerterror);
        progressBar = dialog.findViewById(R.id.progressBar);
        percent = dialog.findViewById(R.id.percent);
        progressBar.setProgress(0);
        percent.setText(Html.fromHtml("0 %"));

        // Dialog takes 90% of the screen width
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // Integer arithmetic: a 1080-pixel-wide screen gives 1080 - 108 = 972 pixels.
        params.width = displayMetrics.widthPixels - (displayMetrics.widthPixels * 10 / 100);
        linearLayout.setLayoutParams(params);

    }
    public void setCancelable(Boolean b) {
        dialog.setCancelable(b);
    }
    public void show() {
        dialog.show();
    }

    /**
     * The value goes to the bar unchanged and to the label as HTML, so 42 shows as 42 followed by
     * a colored percent sign.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percent.setText(Html.fromHtml(progress+" <font color='#EE0000'>%</font>"));
    }

    /**
     * hide keeps the dialog for a later show, whereas dismiss removes it.
     */
    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
