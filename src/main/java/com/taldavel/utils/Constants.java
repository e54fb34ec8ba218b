package com.taldavel.utils;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constants {

    /**
     * Settings: the news site's WordPress REST API and its JSON web service. They point at a news
     * server on this machine; tests and the start set them to the server in stubs/.
     */
    public static String BASE_URL = "http://localhost:8080/wp-json/wp/v2/";
    public static String WEB_SERVICE_URL = "http://localhost:8080/webservice/";

    public static final int GOOGLE_AD = 1;
    public static final int FACEBOOK_AD = 2;
    /**
     * Picks the ad network; any other value places no ads.
     */
    public static int AD_TYPE = GOOGLE_AD;
    /**
     * A native ad goes in every AD_REPEAT rows.
     */
    public static final int AD_REPEAT = 5;

    /**
     * Local time in the form of the TIMESTAMP column.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Text that is not a JSON array gives an empty array.
     */
    public static JSONArray stringToJSONArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
