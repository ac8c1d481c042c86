/*
 * Reads the device's last known coordinates through LocationManager and turns coordinates into
 * address parts through Geocoder. getData prefers a GPS fix, falls back to the network provider,
 * and sets gps_error when GPS is off. Name.getData takes coordinates back and returns the parts of
 * the first address found, or null. The two calls share no state, so Name.getData can be given any
 * coordinates, including the 0.0 pair left when no fix exists.
 */
package zalnedex.solunar.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known position, and the name of a place.
 */
public class Location {

	public static class Input {
		public Context context;
	}

	/**
	 * latitude and longitude stay 0.0 when no fix is known. error is "gps_error" when GPS is off,
	 * else "".
	 */
	public static class Output {
		public double latitude;
		public double longitude;
		public String error = "";
	}

	/**
	 * The last fix of the GPS provider, else of the network provider.
	 */
	public static Output getData(Input input) {
		Output output = new Output();
		LocationManager locationManager = (LocationManager) input.context.getSystemService(Context.LOCATION_SERVICE);

		android.location.Location lastFix = null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			lastFix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else {
			output.error = "gps_error";
		}
		// Reached both when GPS is off and when GPS is on but has no cached fix, so the network
		// provider is tried in either case, while error reports only that GPS is off.
		if (lastFix == null) {
			lastFix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (lastFix != null) {
			output.latitude = lastFix.getLatitude();
			output.longitude = lastFix.getLongitude();
		}
		return output;
	}

	/**
	 * The parts of a place's address, from android.location.Geocoder.
	 */
	public static class Name {

		public static class Input {
			public Context context;
			public double latitude;
			public double longitude;
		}

		public static class Output {
			public String featureName;
			public String adminArea;
			public String locality;
			public String countryName;
		}

		/**
		 * Null when the geocoder finds no address or fails.
		 */
		public static Output getData(Input input) {
			Output output = null;
			try {
				Geocoder geocoder = new Geocoder(input.context, Locale.getDefault());
				// Asks for at most one result; getFromLocation can throw on an I/O failure or
				// out-of-range coordinates, and the catch below turns that into a null output.
				List<Address> addresses = geocoder.getFromLocation(input.latitude, input.longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					output = new Output();
					output.featureName = address.getFeatureName();
					output.adminArea = address.getAdminArea();
					output.locality = address.getLocality();
					output.countryName = address.getCountryName();
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			return output;
		}
	}
}
