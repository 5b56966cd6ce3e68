/*
 * Holds app-wide state in static fields: downloaded JSON content, the banner rotation position,
 * weather results and the analytics tracker. Screens read and write these fields directly, so each
 * field must be filled before any screen that reads it opens.
 */
package com.norriren.BillDance;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores global variables for the Application
 * This include pointers for temp cache locations,
 * downloaded content, weather data and the analytics tracker.
 *
 * All properties are static.
 *
 */
public class BDData {
    /**
     * Set once by initInstance; the static fields below do not depend on it.
     */
    private static BDData instance=null;
    public static JSONArray bytes;
    public static JSONArray photoGallery;
    public static JSONArray qa;
    public static String latCoord;
    public static String longCoord;
    public static String currentVideoURL;
    public static String imageCachePath = "/sdcard/com.norriren.BillDance/imageCache/";
    public static JSONArray bannerImages;
    /**
     * Must be non-null before updateCurrentBannerIndex runs, because that method unboxes it to
     * increment.
     */
    public static Integer currentBannerIndex;
    public static JSONArray featuredVideo;
    public static JSONObject billsFavorites;
    public static JSONArray rebelMovies;
    public static JSONArray hiSeasMovies;
    public static JSONArray mysticMovies;
    public static DarkSkyCurrentConditions currentConditions;
    public static DarkSkyForecastDetails currentForecast[];
    public static Tracker mTracker;


    public static void initInstance(){
        if(instance==null){
            instance  = new BDData();
        }
    }


    /**
     * Advances to the next banner and wraps around: with three banners, index 2 becomes 3, which
     * reaches the length and resets to 0. bannerImages must already be loaded.
     */
    public static void updateCurrentBannerIndex() {
        currentBannerIndex++;
        if (currentBannerIndex >= bannerImages.length()){
            currentBannerIndex = 0;
        }
    }


    /**
     * Creates the tracker on the first call and returns that same tracker on every later call.
     */
    public static Tracker getDefaultTracker(Context context) {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }


}
