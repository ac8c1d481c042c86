/*
 * Checks both place searches, OpenWeather and Geocoder, against the answers HttpServiceStandIn
 * gives for short queries. Each result entry is one underscore-joined string. The OpenWeather form
 * carries name, country, latitude and longitude, and the Geocoder form carries a "place, country"
 * label, latitude and longitude.
 */
package zalnedex.solunar.data;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.HttpServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {

    @Before
    public void setUp() {
        // Runs before every test, so each search sends its request to a running
        // HttpServiceStandIn.
        HttpServiceStandIn.start();
    }

    @Test
    public void openWeatherSearchGivesTheMatchingPlaces() {
        SearchLocationOpenWeather.Input in = new SearchLocationOpenWeather.Input();
        in.context = RuntimeEnvironment.getApplication();
        // "bu" matches two places, and they come back in the order shown.
        in.searchText = "bu";
        assertEquals(Arrays.asList("Bucharest_RO_44.4268_26.1025", "Buenos Aires_AR_-34.6037_-58.3816"),
                SearchLocationOpenWeather.getData(in).locationData);
    }

    @Test
    public void geocoderSearchGivesTheMatchingPlaces() {
        SearchLocationGeocoder.Input in = new SearchLocationGeocoder.Input();
        in.context = RuntimeEnvironment.getApplication();
        // The upper-case query still matches Paris, and the result has a single entry.
        in.searchText = "PARIS";
        assertEquals(Arrays.asList("Paris, France_48.8566_2.3522"), SearchLocationGeocoder.getData(in).locationData);
    }
}
