/*
 * Keeps the application instance in a static field so code without a Context can reach it, and
 * reads the current location from one preference string on each call. The getters split that
 * string again every time and return 0 values, or a null name, while nothing is stored. It also
 * asks the store whether the no-ads product is owned and fills a layout with one ad banner.
 */
package zalnedex.solunar.frontend.es;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.LinearLayout;

import stubs.AdBannerStandIn;
import stubs.StoreStandIn;
import zalnedex.solunar.data.Preferences;

/**
 * The application: the current location and the month names that the screens share, and the
 * ads unless the no-ads purchase is owned.
 */
public class SolunarApp extends Application {

	/**
	 * The store's product that removes the ads.
	 */
	public static final String NO_ADS_PRODUCT = "no_ads";

	/**
	 * Indexed by Calendar.MONTH, so January is 0.
	 */
	public static final int[] monthsDescr = new int[]{
			R.string.january,
			R.string.february,
			R.string.march,
			R.string.april,
			R.string.may,
			R.string.june,
			R.string.july,
			R.string.august,
			R.string.september,
			R.string.october,
			R.string.november,
			R.string.december};

	/**
	 * Set in onCreate, which runs before any activity; getContext and the location getters throw a
	 * NullPointerException if called before that.
	 */
	private static SolunarApp instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SolunarApp getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	/**
	 * The "current_location" preference split into name, latitude, longitude and time zone
	 * (hours, e.g. 5.5 for UTC+5:30); null while none is stored.
	 */
	private static String[] getCurrentLocationValues() {
		String currentLocation = Preferences.getCurrentLocationPrefs(instance, "current_location");
		// The fields come out in the order name, latitude, longitude, time zone; e.g.
		// "Home_36.5_-6.3_1.0" gives 36.5, -6.3 and a time zone of 1.0 hours.
		return (currentLocation == null) ? null : currentLocation.split("_");
	}

	public static String getCurrentLocation() {
		String[] values = getCurrentLocationValues();
		return (values == null) ? null : values[0];
	}

	public static double getCurrentLatitude() {
		String[] values = getCurrentLocationValues();
		return (values == null) ? 0.0 : Double.parseDouble(values[1]);
	}

	public static double getCurrentLongitude() {
		String[] values = getCurrentLocationValues();
		return (values == null) ? 0.0 : Double.parseDouble(values[2]);
	}

	public static double getCurrentTimezone() {
		String[] values = getCurrentLocationValues();
		return (values == null) ? 0 : Double.parseDouble(values[3]);
	}

	/**
	 * Asks the store whether the no-ads product is owned.
	 */
	public static boolean checkNoAdsPurchased(Context context) {
		return StoreStandIn.isOwned(NO_ADS_PRODUCT);
	}

	/**
	 * Puts one ad banner into the given layout.
	 */
	public static void createAds(Activity activity, LinearLayout adLayout) {
		// Old views are removed first, so calling this again leaves one banner rather than two.
		adLayout.removeAllViews();
		adLayout.addView(new AdBannerStandIn(activity));
	}
}
