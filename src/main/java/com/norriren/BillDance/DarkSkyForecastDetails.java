/*
 * Turns one daily forecast JSON object into display strings: temperatures cut to whole numbers,
 * the wind bearing named as a compass point, and Unix times shown as a date or a clock time. Every
 * field is kept as a string.
 */
package com.norriren.BillDance;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DarkSkyForecastDetails{
    public String avgWindDegrees;
    public String avghumidity;
    public String avgWindMPH;
    public String day;
    public String weekDay;
    public String high;
    public String low;
    public String forecastDesc;
    public String avgWindDirection;
    public String icon;
    public String maxHumidity;
    public String moonPhase;
    public String moonIcon;
    public String sunrise;
    public String sunset;

    public DarkSkyForecastDetails(){
    }

    /**
     * A missing key throws JSONException, which is printed; fields assigned after that key stay
     * null, and the partly filled object is still returned. avghumidity and maxHumidity both take
     * the same "humidity" value.
     */
    public static DarkSkyForecastDetails initWithResponse(JSONObject forecast){
        DarkSkyForecastDetails myDetails = new DarkSkyForecastDetails();
        try{
            myDetails.avghumidity = forecast.getString("humidity");
            myDetails.avgWindDegrees = forecast.getString("windBearing");
            myDetails.avgWindMPH = forecast.getString("windSpeed");
            myDetails.forecastDesc = forecast.getString("summary");
            myDetails.icon = forecast.getString("icon");
            myDetails.maxHumidity = forecast.getString("humidity");
            myDetails.avgWindDirection = windDirectionFromDegrees(myDetails.avgWindDegrees);
            myDetails.high =  removeDecimalFromTemp(forecast.getString("temperatureMax"));
            myDetails.low =  removeDecimalFromTemp(forecast.getString("temperatureMin"));
            myDetails.day = convertSecondsToStringDate(forecast.getString("time"), false);
            myDetails.sunset =  convertSecondsToStringDate(forecast.getString("sunsetTime"), true);
            myDetails.sunrise =  convertSecondsToStringDate(forecast.getString("sunriseTime"), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myDetails;
    }

    // The input is a Unix timestamp in seconds
    public static String convertSecondsToStringDate(String seconds, Boolean provideTimeFormat){
        // Multiplying the seconds by 1000 gives the milliseconds Date expects; Calendar then reads
        // the fields in the device's default time zone.
        Date date = new Date(Long.parseLong(seconds) * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int mYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added.
        int mMonth = calendar.get(Calendar.MONTH) + 1;
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR is the 12-hour field, running from 0 to 11 with no AM/PM marker, so 1 PM gives 1.
        int mHour = calendar.get(Calendar.HOUR);
        int mMinute = calendar.get(Calendar.MINUTE);
        String strResult;

        if(provideTimeFormat){
            // A minute below 10 gets a leading zero, so hour 6 and minute 5 give "6:05". Without
            // the flag the result is month/day/year, with no padding.
            strResult = mHour +":"+(mMinute < 10 ? "0" : "")+mMinute;
        } else {
            strResult = mMonth+"/"+mDay+"/"+mYear;
        }

        return strResult;

    }


    /**
     * Drops the decimal part of a temperature value
     *
     * @param   temp        string represnation of temp
     * @return  the sanitized temp
     */
    public static String removeDecimalFromTemp(String temp){
        // Keeps the text before the first dot, which truncates rather than rounds: "72.9" gives
        // "72" and "-0.4" gives "-0".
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
        // Each of the 16 points spans 22.5 degrees; rounding picks the nearest point, and modulo
        // 16 folds 16 back to N. For example, 350 gives 15.56, which rounds to 16 and becomes "N",
        // while 100 gives 4.44, which rounds to 4, "E".
        Float i = degrees / 22.5f;
        return directions[Math.round(i) % 16];
    }
}
