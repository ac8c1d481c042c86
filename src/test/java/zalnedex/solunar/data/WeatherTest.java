/*
 * Checks the weather lookup for Bucharest at the current clock time, shifted by a number of days.
 * at builds the request and distance measures how far the returned forecast time lies from the
 * asked instant. The cases cover a day a week ahead, today, a failed request and a date too far
 * ahead. Because at reads the device clock, the exact inputs change from run to run, and only
 * ranges are asserted.
 */
package zalnedex.solunar.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.HttpServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * One hour in milliseconds, the unit that out.time and getDateToMilliseconds use.
     */
    private static final long HOUR_MS = 3600 * 1000;

    @Before
    public void setUp() {
        HttpServiceStandIn.start();
    }

    /** Bucharest, at the current hour and minute the given number of days from today. */
    private static Weather.Input at(int days) {
        // The date is moved by calendar days, so month and year roll over as needed. The month is
        // Calendar's zero-based value and is passed to Weather unchanged.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        Weather.Input in = new Weather.Input();
        in.year = c.get(Calendar.YEAR);
        in.month = c.get(Calendar.MONTH);
        in.day = c.get(Calendar.DATE);
        in.hour = c.get(Calendar.HOUR_OF_DAY);
        in.min = c.get(Calendar.MINUTE);
        in.latitude = 44.4268;
        in.longitude = 26.1025;
        in.context = RuntimeEnvironment.getApplication();
        return in;
    }

    private static long distance(Weather.Input in, Weather.Output out) {
        // Absolute gap in milliseconds between the forecast entry's time and the requested
        // instant.
        return Math.abs(out.time - Weather.getDateToMilliseconds(in.year, in.month, in.day, in.hour, in.min));
    }

    @Test
    public void dayWithinTheFortnightIsFetchedThenAnsweredFromTheCache() {
        Weather.Input in = at(7);
        Weather.Output out = Weather.getData(in);
        // The entry a week ahead lies within a day of the asked time.
        assertTrue(distance(in, out) < 24 * HOUR_MS);
        // The condition is a two-digit code from a fixed set, followed by d or n.
        assertTrue(out.condition.matches("(01|02|03|04|09|10|11|13|50)[dn]"));
        // The temperature must lie strictly between 220 and 330.
        assertTrue(out.temperature > 220 && out.temperature < 330);

        ConnectivityManager cm = (ConnectivityManager) in.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second call can only be answered from what the first call
        // stored. The asserts below require the identical entry.
        shadowOf(cm).setActiveNetworkInfo(null);
        Weather.Output cached = Weather.getData(in);
        assertEquals(out.time, cached.time);
        assertEquals(out.condition, cached.condition);
        assertEquals(out.windSpeed, cached.windSpeed, 0);
    }

    @Test
    public void todayIsAnsweredFromTheThreeHourForecast() {
        Weather.Input in = at(0);
        // The entry for today lies at most 90 minutes from the asked time.
        assertTrue(distance(in, Weather.getData(in)) <= 90 * 60 * 1000);
    }

    @Test
    public void failedRequestGivesNothingAndTheNextCallFetches() {
        // The proxy now points at a closed port, so both forecast requests fail.
        System.setProperty("http.proxyPort", "1");
        // With the request failing, the call returns null instead of an Output.
        assertNull(Weather.getData(at(0)));
        // Starting HttpServiceStandIn again clears the closed port. The next calls then fetch, so
        // the earlier failure left nothing that blocks a new request.
        HttpServiceStandIn.start();
        assertNotNull(Weather.getData(at(0)));
        assertNotNull(Weather.getData(at(7)));
    }

    @Test
    public void dateBeyondTheForecastGivesNothing() {
        // Twenty days ahead no entry is returned, so the result is null.
        assertNull(Weather.getData(at(20)));
    }
}
