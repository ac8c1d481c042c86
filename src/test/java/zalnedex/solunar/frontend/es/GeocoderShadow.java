package zalnedex.solunar.frontend.es;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder for tests: every Geocoder answers the address that a test gives here
 * (Robolectric's own shadow answers per instance, and the app makes a new one per lookup).
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

	private static List<Address> answer = new ArrayList<Address>();

	public static void answer(String featureName, String countryName) {
		Address address = new Address(Locale.getDefault());
		address.setFeatureName(featureName);
		address.setCountryName(countryName);
		answer.add(address);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return answer;
	}

	@Resetter
	public static void reset() {
		answer = new ArrayList<Address>();
	}
}
