/*
 * Holds the application-wide state that other classes reach through static methods. These are the
 * shared preference, one Picasso instance and the analytics helpers. onCreate fills all three
 * statics, so the getters return null if they are called before it runs. The trackers send every
 * analytics report as a SELECT_CONTENT event that differs only in content type, id and name.
 */
package com.taldavel.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.taldavel.R;

/**
 * Ready before any screen: screens read the shared preference in their field initialisers.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static SharedPreference sharedPreference;
    private static Picasso picasso;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sharedPreference = new SharedPreference(this);
        // Built once and shared, so every image load goes through the same Picasso cache.
        picasso = new Picasso.Builder(this).build();
    }

    public static Context getContext() {
        return instance;
    }

    public static SharedPreference getAppSharedPreference() {
        return sharedPreference;
    }

    public static void setScreenTracker(String screenName) {
        // A screen has no separate id, so its name serves as both item id and item name.
        track("screen", screenName, screenName);
    }

    public static void setActionTracker(String link, String rendered) {
        // The article link is the item id and the rendered text is the item name.
        track("article", link, rendered);
    }

    private static void track(String type, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        FirebaseAnalytics.getInstance(instance).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * An empty url leaves the placeholder.
     */
    public static void setImageView(Context context, ImageView imageView, String url) {
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(R.drawable.logo);
        } else {
            // The logo also shows while the download runs, and it stays if the download fails.
            picasso.load(url).placeholder(R.drawable.logo).into(imageView);
        }
    }
}
