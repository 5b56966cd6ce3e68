package com.norriren.BillDance;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DarkSkyNetwork class responsible for weather information
 *
 * Standard network class, uses AsyncHttp library and JSON to access the
 * weather network. Sets BDData.currentConditions and BDData.currentForecast,
 * which can be used through out the application accessing weather information.
 *
 * getForecast Method is the only method and it is used
 * to gather weather information.
 *
 */
public class DarkSkyNetwork {
    private static final String darkSkyURL = "https://api.forecast.io/forecast/YOUR_DARK_SKY_API_KEY/";

    /**
     * One client shared by every request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static AsyncHttpResponseHandler responseHandler;


    // Constructor set
    public DarkSkyNetwork(){
    };

    /**
     * getForecast is used the gather and parse weather infomration
     *
     * <p>
     *     Main network method get is used gather weather information for the
     *     coordinates stored in BDData
     * </p>
     *
     * @param darkSkyNetworkCallableDelegate callback to the class that is calling the get
     */
    public static void getForecast(final darkSkyNetworkCallable darkSkyNetworkCallableDelegate) {
        client.setLoggingEnabled(false);
        BDData.initInstance();
        // Coordinates are read at call time. If either one is still null, the URL contains the
        // text "null".
        String myURL = darkSkyURL + BDData.latCoord + "," + BDData.longCoord;

        client.get(myURL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Current conditions are stored first, so a later failure in the daily data
                    // leaves them updated anyway.
                    DarkSkyCurrentConditions.initWithResponses(response.getJSONObject("currently"));
                    JSONArray currentForecast;
                    JSONObject daily = response.getJSONObject("daily");
                    currentForecast = daily.getJSONArray("data");
                    DarkSkyForecastDetails[] myForecast = new DarkSkyForecastDetails[currentForecast.length()];
                    for(int i = 0; i < currentForecast.length(); i++){
                        JSONObject forecastObject = currentForecast.getJSONObject(i);
                        DarkSkyForecastDetails details = DarkSkyForecastDetails.initWithResponse(forecastObject);
                        myForecast[i] = details;
                    }
                    // The array is assigned only after every day is built, so readers never see a
                    // partly filled forecast.
                    BDData.currentForecast = myForecast;
                    // Called only after a successful parse. On an HTTP failure or a JSONException
                    // the delegate is not called.
                    if (darkSkyNetworkCallableDelegate != null) {
                        darkSkyNetworkCallableDelegate.darkSkyComplete();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


}
