/*
 * Sends two requests through VolleyRequest from the constructor, parses each reply into a
 * JSONArray and reports both arrays together once both have completed. A shared counter joins the
 * two callbacks; errors and parse failures still count, leaving the matching array empty.
 */
package com.taldavel.utils;

import android.util.Log;

import org.json.JSONArray;

public class HTTPReqTask {

    /**
     * Starting empty means a failed or unparsable reply reports as a zero-length array, not null.
     */
    private JSONArray jsonArray1 = new JSONArray();
    private JSONArray jsonArray2 = new JSONArray();

    private int count =0;

    private ResponseListner responseListner;
    /**
     * Requests start here, so getResponse must register the listener before both replies have
     * arrived.
     */
    public HTTPReqTask(String top,String state) {
        execute(top,state);
    }

    public void getResponse(ResponseListner responseListner) {
        this.responseListner = responseListner;
    }
    private void execute(String top,String state) {
        Log.d("ASB_NEWS", "URL 1 :" + top);
        Log.d("ASB_NEWS", "URL 2 :" + state);
        new VolleyRequest().getResponse(top,
                response -> {
                    try {
                        jsonArray1 = new JSONArray(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onPostExecute();
                },
                error -> {
                    onPostExecute();
                });

        new VolleyRequest().getResponse(state,
                response -> {
                    try {
                        jsonArray2 = new JSONArray(response);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    onPostExecute();

                },
                error -> {
                    onPostExecute();
                });
    }

    // Reports once both requests have finished, successfully or not
    private void onPostExecute(){
        count++;
        Log.d("ASB_NEWS", "Count :" +count);
        // Status is OK only when both arrays are non-empty and equal in length, e.g. 5 and 5; 5
        // and 4, or 0 and 0, give the error text. Resetting count lets a later pair report again.
        if(count>= 2){
            count = 0;
            if (jsonArray1.length() > 0 && jsonArray2.length() > 0 && jsonArray1.length() == jsonArray2.length()) {
                responseListner.onResponse("OK", jsonArray1, jsonArray2);
            } else {
                responseListner.onResponse("Something went wrong!", jsonArray1, jsonArray2);
            }
        }
    }

    public interface ResponseListner {
        void onResponse(String status, JSONArray jsonArray1, JSONArray jsonArray2);
    }
}
