/*
 * Sends one JSON POST to Constants.WEB_SERVICE_URL plus a method name on the shared VolleyRequest
 * queue. The request is queued as soon as the object is constructed. Replies are wrapped in
 * JSONUtils, and failures carry an HTTP status and a readable message.
 */
package com.taldavel.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * POSTs params as JSON to the web service's method (Constants.WEB_SERVICE_URL + method). The
 * request starts here; the reply arrives on the main thread after setResponseListner.
 */
public class WebJsonService {
    private ResponseListner responseListner;
    private ErrorListner errorListner;

    public WebJsonService(String method, JSONUtils params) {
        Log.d("ASB_NEWS", "POST " + Constants.WEB_SERVICE_URL + method);
        // The callbacks read the listener fields only when the reply arrives, so
        // setResponseListner must be called right after construction; a reply that finds them
        // unset dereferences null.
        VolleyRequest.getRequestQueue().add(new JsonObjectRequest(Request.Method.POST,
                Constants.WEB_SERVICE_URL + method, params.getJSONObject(),
                response -> responseListner.onResponse(new JSONUtils(response)),
                error -> errorListner.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0,
                        VolleyRequest.getMessage(error))));
    }

    public void setResponseListner(ResponseListner responseListner, ErrorListner errorListner) {
        this.responseListner = responseListner;
        this.errorListner = errorListner;
    }

    public interface ResponseListner {
        void onResponse(JSONUtils response);
    }

    public interface ErrorListner {
        void onError(int code, String error);
    }
}
