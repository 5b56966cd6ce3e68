/*
 * Checks the weather conversions the forecast classes share: compass points from bearings,
 * temperatures cut to whole degrees, Unix seconds as dates or 12-hour times, and unit changes for
 * pressure and humidity. It also checks how parsing copes with a key that is missing. Both
 * DarkSkyCurrentConditions and DarkSkyForecastDetails must give the same answers.
 */
package com.norriren.BillDance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversions that the weather screen shows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @Test
    public void windBearingsNameSixteenPointsAndWrapBackToNorth() {
        // The sixteen points are 22.5 degrees apart and change halfway between them, so 11.2 is
        // still N and 11.25 is NNE; from 348.75 up to 359 the bearing wraps back to N.
        String[][] cases = {{"0", "N"}, {"11.2", "N"}, {"11.25", "NNE"}, {"45", "NE"}, {"100", "E"},
                {"202.5", "SSW"}, {"337.5", "NNW"}, {"348.75", "N"}, {"359", "N"}};
        for (String[] bearing : cases) {
            // Each bearing is also used as the assertion message, so a failure names the case.
            assertEquals(bearing[0], bearing[1], DarkSkyCurrentConditions.windDirectionFromDegrees(bearing[0]));
            assertEquals(bearing[0], bearing[1], DarkSkyForecastDetails.windDirectionFromDegrees(bearing[0]));
        }
    }

    @Test
    public void temperaturesAreCutAtTheDecimalPoint() {
        // The decimal part is dropped, not rounded: 72.9 gives 72, -3.5 gives -3, and a value
        // without a point is returned as it is.
        assertEquals("72", DarkSkyCurrentConditions.removeDecimalFromTemp("72.9"));
        assertEquals("-3", DarkSkyForecastDetails.removeDecimalFromTemp("-3.5"));
        assertEquals("65", DarkSkyForecastDetails.removeDecimalFromTemp("65"));
    }

    @Test
    public void unixSecondsBecomeADateOrATwelveHourTime() {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the expected strings independent of the machine; the finally block restores
        // the previous zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("3/5/2026", DarkSkyForecastDetails.convertSecondsToStringDate("1772668800", false));
            // 1772733900 is 65100 seconds after the midnight above, which is 18:05 UTC, shown in
            // 12-hour form with no AM or PM as 6:05; likewise 32820 seconds gives 9:07.
            assertEquals("6:05", DarkSkyForecastDetails.convertSecondsToStringDate("1772733900", true));
            assertEquals("9:07", DarkSkyForecastDetails.convertSecondsToStringDate("1772701620", true));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void currentConditionsGivePressureInInchesAndHumidityInPercent() throws Exception {
        JSONObject currently = new JSONObject().put("temperature", "72.9").put("windBearing", "100")
                .put("pressure", "1013.25").put("humidity", "0.65").put("icon", "fog")
                .put("summary", "Foggy").put("windSpeed", "4.2");
        DarkSkyCurrentConditions.initWithResponses(currently);
        DarkSkyCurrentConditions conditions = BDData.currentConditions;
        // 1013.25 hPa is 29.92 inches of mercury; only the start is checked because more digits
        // can follow.
        assertTrue(conditions.pressure, conditions.pressure.startsWith("29.92"));
        // A humidity fraction of 0.65 becomes the string "65.0".
        assertEquals("65.0", conditions.humidity);
        assertEquals("72", conditions.currentTempF);
        assertEquals("E", conditions.windDirection);

        currently.remove("summary");
        DarkSkyCurrentConditions.initWithResponses(currently);
        // With "summary" missing, parsing does not replace the object stored in
        // BDData.currentConditions.
        assertSame(conditions, BDData.currentConditions);
    }

    @Test
    public void aForecastDayMissingAKeyKeepsWhatCameBeforeIt() throws Exception {
        JSONObject day = new JSONObject().put("humidity", "0.5").put("windBearing", "180")
                .put("windSpeed", "3").put("summary", "Clear").put("icon", "clear-day")
                .put("temperatureMax", "80.6").put("temperatureMin", "61.2");
        // The day has no time or sunrise keys; the fields read before the missing key are filled,
        // and the later ones stay null.
        DarkSkyForecastDetails details = DarkSkyForecastDetails.initWithResponse(day);
        assertEquals("S", details.avgWindDirection);
        assertEquals("80", details.high);
        assertEquals("61", details.low);
        assertNull(details.day);
        assertNull(details.sunrise);
    }
}
