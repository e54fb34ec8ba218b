/*
 * Shows the page named by the launching intent's "url" extra in a WebView with JavaScript enabled,
 * after reporting the screen to analytics.
 */
package com.taldavel.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.taldavel.R;
import com.taldavel.utils.MyApplication;

/**
 * Opens the home banner's target, the "url" extra, in a WebView.
 */
public class BannerDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_details);
        MyApplication.setScreenTracker("Banner Details");

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
