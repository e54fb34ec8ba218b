/*
 * Sends GET requests to paths under Constants.BASE_URL on one shared Volley queue, which
 * WebJsonService also uses. A listener-interface overload adapts to Volley's two callbacks. Error
 * replies are turned into a readable message by getMessage.
 */
package com.taldavel.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;

/**
 * GETs a path of the news site's REST API (Constants.BASE_URL) on one app-wide Volley queue;
 * replies arrive on the main thread.
 */
public class VolleyRequest {
    private static RequestQueue requestQueue;

    /**
     * Created lazily on first use with the application context, so the queue outlives any one
     * screen.
     */
    static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MyApplication.getContext());
        }
        return requestQueue;
    }

    public void getResponse(String path, OnStringResponseListner listner) {
        // Turns Volley's error object into a message string before it reaches the interface
        // listener.
        getResponse(path, listner::onResponse, error -> listner.onError(getMessage(error)));
    }

    public void getResponse(String path, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // BASE_URL is read on every call, so a change to it applies to the next request.
        Log.d("ASB_NEWS", "GET " + Constants.BASE_URL + path);
        getRequestQueue().add(new StringRequest(Request.Method.GET, Constants.BASE_URL + path, listener, errorListener));
    }

    /**
     * The server's "message" when its error body has one.
     */
    static String getMessage(VolleyError error) {
        // A failure with no HTTP response, such as a timeout, has no networkResponse and falls to
        // toString.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // A body of {"message":"Not found"} returns "Not found". A body that is not JSON, or
            // has no message, reads as "" and also falls through.
            String message = new JSONUtils(new String(error.networkResponse.data, StandardCharsets.UTF_8)).getString("message");
            if (!message.isEmpty()) {
                return message;
            }
        }
        return error.toString();
    }

    public interface OnStringResponseListner {
        void onResponse(String response);

        void onError(String message);
    }
}
