package com.norriren.BillDance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DarkSkyCurrentConditions used to create instances of current conditions
 * which are used through-out the app.
 *
 */
public class DarkSkyCurrentConditions{
    public String currentTempF;
    public String humidity;
    public String windSpeed;
    public String windDirection;
    public String pressure;
    public String icon;
    public String visibility;
    public String summary;

    // Constructor set
    public DarkSkyCurrentConditions(){
    }


    /**
     * Initializes the class with values
     *
     * <p>
     *     extracts the streamed responses and sets
     *     class properties
     * </p>
     *
     * @param   currentConditions    a streamed repsonse w/ current conditions
     */
    public static void initWithResponses(JSONObject currentConditions){
        // Any missing field ends parsing silently and leaves BDData.currentConditions unchanged.
        // This method does not set visibility.
        try {
            DarkSkyCurrentConditions myConditions = new DarkSkyCurrentConditions();
            // Converts hPa to inches of mercury: 1013.25 / 33.8639 ≈ 29.92.
            Float pressure = Float.parseFloat(currentConditions.getString("pressure")) / 33.8639f ;
            // Humidity arrives as a fraction, so 0.65 becomes 65.0.
            Float humidty = Float.parseFloat(currentConditions.getString("humidity")) * 100f ;
            myConditions.currentTempF = removeDecimalFromTemp(currentConditions.getString("temperature"));
            myConditions.windDirection = windDirectionFromDegrees(currentConditions.getString("windBearing"));
            myConditions.pressure = Float.toString(pressure);
            myConditions.humidity = Float.toString(humidty);
            myConditions.icon = currentConditions.getString("icon");
            myConditions.summary = currentConditions.getString("summary");
            myConditions.windSpeed = currentConditions.getString("windSpeed");
            BDData.currentConditions = myConditions;
        } catch (JSONException e) {
        }
    }


    /**
     * Drops the decimal part of a temperature value
     *
     * @param   temp        string represnation of temp
     * @return  the sanitized temp
     */
    public static String removeDecimalFromTemp(String temp){
        // Cuts the text at the first dot, with no rounding: "72.9" gives "72" and "-3.5" gives
        // "-3".
        return  temp.split("\\.")[0];
    }


    /**
     * windDirectionFromDegrees returns cardinal wind directions (N,NE,NNE...)
     *
     * <p>
     *     Parses the wind bearing to a cardinal message
     * </p>
     *
     * @param strDegrees wind bearing in degrees
     * @return string of wind direction
     */
    public static String windDirectionFromDegrees(String strDegrees){
        Float degrees = Float.parseFloat(strDegrees);
        String[] directions = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        // Each of the 16 points covers 22.5 degrees, and rounding centres each point on its
        // bearing. For example, 100 / 22.5 = 4.44 rounds to 4, which is "E". The % 16 sends 349
        // degrees and above back to "N".
        Float i = degrees / 22.5f;
        return directions[Math.round(i) % 16];
    }
}
