/*
 * Checks that the time zone lookup returns the raw offset in seconds for coordinates that answer
 * with UTC+9, that is 9*3600 = 32400.
 */
package zalnedex.solunar.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.HttpServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class TimezoneTest {

    @Test
    public void givesThePlacesRawOffset() {
        // HttpServiceStandIn is started first, so the lookup is sent to it.
        HttpServiceStandIn.start();
        Timezone.Input in = new Timezone.Input();
        in.context = RuntimeEnvironment.getApplication();
        in.latitude = 35.7;
        in.longitude = 139.7;
        assertEquals(9 * 3600, Timezone.getData(in).timeZoneRawOffsetSeconds);
    }
}
