/*
 * Starts the app's launcher activity under Robolectric and prints what its home screen shows. The
 * main steps are: set an optional GPS fix, pick the nearest place from stubs/places.csv as the
 * geocoder's answer, launch, and let queued work finish. The output is the location and date
 * labels, the week header, each month's rows of day numbers with a rating read from the cell
 * colour, and whether the ad layout has a child. AsyncTask work runs inline, and the main looper
 * is idled once after setup, so the screen is already filled when it is read.
 */
package zalnedex.solunar.frontend.es;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.HttpServiceStandIn;

/**
 * Starts the app under Robolectric, its host here, and prints what the home screen shows:
 * mvn -q test -Dtest=AppStart [-Dlat=45.79 -Dlon=24.15]
 * The device's last GPS fix is -Dlat/-Dlon when given (else it has none), its geocoder names the
 * nearest place of stubs/places.csv, and the HTTP stand-in answers the app's own URLs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		HttpServiceStandIn.start();
		// Each AsyncTask body runs on the calling thread as soon as it is executed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();

		// With no fix the app itself takes Bucharest.
		double latitude = 44.4275, longitude = 26.1029;
		// lon is read only when lat is set, so giving lat without lon makes parseDouble fail on
		// null.
		if (System.getProperty("lat") != null) {
			latitude = Double.parseDouble(System.getProperty("lat"));
			longitude = Double.parseDouble(System.getProperty("lon"));
			android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}
		String[] nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		// Every line is split as name, country, latitude, longitude. Distance is the plain
		// hypotenuse in degrees, which is enough to choose the closest entry.
		for (String line : Files.readAllLines(Paths.get("stubs/places.csv"))) {
			String[] place = line.split(",");
			// Comment lines and lines with fewer than four fields are skipped. Because of this, a
			// file with no usable line leaves nearest null.
			if (line.startsWith("#") || place.length < 4) {
				continue;
			}
			// For example, a fix at 45.79,24.15 and a row at 45.80,24.15 give a distance of 0.01.
			double distance = Math.hypot(Double.parseDouble(place[2]) - latitude, Double.parseDouble(place[3]) - longitude);
			if (distance < nearestDistance) {
				nearest = place;
				nearestDistance = distance;
			}
		}
		// Fails with a NullPointerException when no row was accepted.
		GeocoderShadow.answer(nearest[0], nearest[1]);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class is looked up by name from the launch intent, so whatever the manifest
		// marks as launcher is started.
		Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Runs what the activity posted during setup, so the labels and grid have been filled
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + launch.getComponent().getShortClassName());
		System.out.println("Location: " + ((TextView) home.findViewById(R.id.homepage_layout_location_textview)).getText());
		System.out.println("Date: " + ((TextView) home.findViewById(R.id.homepage_layout_location_date_textview)).getText());
		StringBuilder week = new StringBuilder("Week:");
		GridView weekView = home.findViewById(R.id.homepage_layout_grid_view_week);
		for (int i = 0; i < weekView.getAdapter().getCount(); i++) {
			// Each cell in the week header adapter holds one weekday label.
			week.append(' ').append(((MainActivity.GridListWeek) weekView.getAdapter().getItem(i)).getWeek());
		}
		System.out.println(week);
		ViewGroup months = home.findViewById(R.id.homepage_layout_scroll_content_view);
		// Child 0 of each month is its title, and children from 1 on are week rows of day cells.
		for (int m = 0; m < months.getChildCount(); m++) {
			ViewGroup month = (ViewGroup) months.getChildAt(m);
			System.out.println(((TextView) month.getChildAt(0)).getText());
			for (int w = 1; w < month.getChildCount(); w++) {
				StringBuilder days = new StringBuilder();
				ViewGroup row = (ViewGroup) month.getChildAt(w);
				for (int d = 0; d < row.getChildCount(); d++) {
					TextView day = (TextView) row.getChildAt(d);
					// Each cell is right-aligned in 9 characters, for example "  25:good". An
					// empty cell stays blank and gets no rating.
					days.append(String.format("%9s", day.getText().length() == 0 ? "" : day.getText() + ":" + rating(app, day)));
				}
				System.out.println(days);
			}
		}
		System.out.println("Ad banner: " + (((ViewGroup) home.findViewById(R.id.homepage_layout_iAD_layout)).getChildCount() > 0 ? "shown" : "none"));
	}

	/** The rating that a day's colour tells. */
	private static String rating(Application app, TextView day) {
		// The cast needs a ColorDrawable background. The cell colour is compared with the app's
		// own colour resources.
		int color = ((ColorDrawable) day.getBackground()).getColor();
		if (color == app.getResources().getColor(R.color.color_solunar_grid_green)) {
			return "good";
		}
		// Any colour that is neither green nor yellow is reported as poor.
		return (color == app.getResources().getColor(R.color.color_solunar_grid_yellow)) ? "fair" : "poor";
	}
}
