/*
 * Checks the home screen end to end under Robolectric. The device fix, geocoder answer, network
 * state, stored preferences and store ownership are set up first. The tests then check the saved
 * current location, the labels, the month grid and its ratings, and what the screen starts or
 * shows. setUp restarts HttpServiceStandIn and resets the shared geocoder list before each test,
 * because that list is static. AsyncTask work runs inline, so each start idles the main looper
 * once to deliver the results. One test instead queues the work, so it can run after the screen is
 * recreated.
 */
package zalnedex.solunar.frontend.es;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.HttpServiceStandIn;
import stubs.StoreStandIn;
import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.frontend.es.views.MonthGridView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MainActivityTest {

	private Application app;

	@Before
	public void setUp() {
		HttpServiceStandIn.start();
		// Without reset, addresses added by an earlier test would still be returned.
		GeocoderShadow.reset();
		// Each AsyncTask's work runs at once, and idling the main looper finishes it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Setup creates the activity through resume, and idling lets its background results reach the
	 * views.
	 */
	private static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void homeSavesDevicePlaceShowsRatedMonthsAndOpensTappedDay() {
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(19.076);
		fix.setLongitude(72.8777);
		// The fix is given to the GPS provider, which is where the home screen reads the device
		// place.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		GeocoderShadow.answer("Mumbai", "India");

		MainActivity activity = start().get();

		// UTC+5:30 is saved with its half hour.
		assertEquals("Mumbai, India_19.076_72.8777_5.5", Preferences.getCurrentLocationPrefs(app, "current_location"));
		// The shown name is the geocoder's feature and country joined by ", ".
		assertEquals("Mumbai, India", text(activity.findViewById(R.id.homepage_layout_location_textview)));
		Calendar today = Calendar.getInstance();
		// The date label starts with today's day of the month and a space.
		assertTrue(text(activity.findViewById(R.id.homepage_layout_location_date_textview)).startsWith(today.get(Calendar.DAY_OF_MONTH) + " "));

		LinearLayout content = activity.findViewById(R.id.homepage_layout_scroll_content_view);
		// The scroll content holds six month grids before any scrolling.
		assertEquals(6, content.getChildCount());
		MonthGridView month = (MonthGridView) content.getChildAt(0);
		// The first grid's title is the current month's name and the year.
		String title = app.getString(SolunarApp.monthsDescr[today.get(Calendar.MONTH)]) + " " + today.get(Calendar.YEAR);
		assertEquals(title, text((TextView) month.getChildAt(0)));

		// The first shown day is today, in its week day's column, and has a rating colour.
		LinearLayout firstWeek = (LinearLayout) month.getChildAt(1);
		// Columns start at Sunday, so the column is DAY_OF_WEEK - SUNDAY. A Wednesday is 4 - 1 =
		// 3.
		TextView todayCell = (TextView) firstWeek.getChildAt(today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
		assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(todayCell));
		// A rated day always has a background set.
		assertTrue(todayCell.getBackground() != null);

		todayCell.performClick();
		Intent started;
		// Other screens, such as the colour legend, may have been started first. The loop skips
		// them until OverlayActivity is found, and fails with a NullPointerException if it is
		// never started.
		do {
			started = shadowOf(activity).getNextStartedActivity();
		} while (!started.getComponent().getClassName().equals(OverlayActivity.class.getName()));
		// The date extra holds strings, with the month as Calendar's zero-based value.
		assertArrayEquals(new String[]{String.valueOf(today.get(Calendar.YEAR)), String.valueOf(today.get(Calendar.MONTH)),
				String.valueOf(today.get(Calendar.DAY_OF_MONTH))}, started.getStringArrayExtra("date"));
	}

	@Test
	public void withoutFixBucharestIsSavedAndScrollingAddsMonths() {
		MainActivity activity = start().get();
		// The saved value holds the Bucharest coordinates even though the shown name is the
		// unknown-location text.
		assertTrue(Preferences.getCurrentLocationPrefs(app, "current_location").contains("_44.4275_26.1029_"));
		assertEquals(app.getString(R.string.unknown_location), text(activity.findViewById(R.id.homepage_layout_location_textview)));

		android.widget.ScrollView scrollView = activity.findViewById(R.id.homepage_layout_scroll_view);
		// Scrolling to the bottom appends six more months, which gives 12.
		scrollView.scrollTo(0, 1000000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, ((LinearLayout) activity.findViewById(R.id.homepage_layout_scroll_content_view)).getChildCount());
	}

	@Test
	public void newCurrentLocationRefreshesOnReturn() {
		ActivityController<MainActivity> controller = start();
		Preferences.saveCurrentLocationPrefs(app, "current_location", "Lake_46.1_25.2_2");
		// The location changed while the screen was stopped. Running the restart path makes the
		// screen reload it from preferences.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();
		assertEquals("Lake", text(activity.findViewById(R.id.homepage_layout_location_textview)));
	}

	@Test
	public void recreatedHomeGetsItsOwnUpdateAndMonths() {
		// Background work waits here, so the screen is recreated while its update runs.
		java.util.ArrayDeque<Runnable> waiting = new java.util.ArrayDeque<Runnable>();
		// Tasks are only queued here, so none of them finishes before recreate.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.recreate();
		// Each task is run and the looper is then idled to deliver its result. Tasks queued during
		// that run are picked up by the same loop.
		while (!waiting.isEmpty()) {
			waiting.poll().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		MainActivity activity = controller.get();
		assertEquals(app.getString(R.string.unknown_location), text(activity.findViewById(R.id.homepage_layout_location_textview)));
		// The recreated screen shows its own location and six months, not the results of work
		// started by the destroyed one.
		assertEquals(6, ((LinearLayout) activity.findViewById(R.id.homepage_layout_scroll_content_view)).getChildCount());
		// No dialog opened during the update may still be showing.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void startChecksAlertWhenGpsDataAndLocationServiceAreOff() {
		// GPS is turned off and no network is active, so the start raises three separate alerts.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		StringBuilder messages = new StringBuilder();
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof android.app.AlertDialog) {
				// Every alert's message is joined with '|', so one string can be searched for all
				// three.
				messages.append(shadowOf((android.app.AlertDialog) dialog).getMessage()).append('|');
			}
		}
		// On failure, the joined messages are printed as the assert message.
		assertTrue(messages.toString(), messages.toString().contains(app.getString(R.string.gps_disabled)));
		assertTrue(messages.toString().contains(app.getString(R.string.data_connection_disabled)));
		assertTrue(messages.toString().contains(app.getString(R.string.location_service_disabled)));
	}

	@Test
	public void colorLegendOpensOnTheFirstTenStartsAndCancelCloses() {
		// Nine launches are counted beforehand, so the next start still opens the legend and the
		// start after it opens nothing.
		for (int i = 0; i < 9; i++) {
			Preferences.saveLaunchCountPrefs(app);
		}
		MainActivity activity = start().get();
		Intent legend = shadowOf(activity).getNextStartedActivity();
		assertEquals(OverlayColorInformationActivity.class.getName(), legend.getComponent().getClassName());
		// The legend is built from the intent the home screen sent.
		OverlayColorInformationActivity legendActivity = Robolectric.buildActivity(OverlayColorInformationActivity.class, legend).setup().get();
		legendActivity.findViewById(R.id.overlay_color_info_button_cancel).performClick();
		assertTrue(legendActivity.isFinishing());

		MainActivity tenth = start().get();
		assertNull(shadowOf(tenth).getNextStartedActivity());
	}

	@Test
	public void bannerShowsUntilNoAdsIsOwned() {
		ActivityController<MainActivity> controller = start();
		LinearLayout ads = controller.get().findViewById(R.id.homepage_layout_iAD_layout);
		// At first the ad layout's first child is a TextView reading "Ad".
		assertEquals("Ad", text((TextView) ads.getChildAt(0)));
		StoreStandIn.setOwned(SolunarApp.NO_ADS_PRODUCT, true);
		try {
			// Going through the restart path makes the screen check ownership again, and the
			// banner is then removed.
			controller.pause().stop().restart().start().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, ads.getChildCount());
		} finally {
			// Ownership is cleared again even if an assert fails, so later tests still see the
			// banner.
			StoreStandIn.setOwned(SolunarApp.NO_ADS_PRODUCT, false);
		}
	}
}
