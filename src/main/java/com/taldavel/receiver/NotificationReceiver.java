/*
 * Handles a tap on the refresh button of the ongoing text notification by starting MyService,
 * which deletes the entry now shown and displays the next stored one.
 */
package com.taldavel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taldavel.services.MyService;

public class NotificationReceiver extends BroadcastReceiver {
    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ASB_NEWS", "NotificationReceiver : " + intent.getStringExtra("POST_ID") );
        MyService.startService(context);
    }
}
