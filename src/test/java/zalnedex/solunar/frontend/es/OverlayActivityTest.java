/*
 * Drives OverlayActivity under Robolectric against the local server of HttpServiceStandIn, with
 * Bucharest saved as the current location. It opens the activity on today's date and polls the
 * main looper until two things hold: the sunrise shown equals the value Solunar2 computes for the
 * same place and day, and the weather has loaded. It then checks the other fields, presses the
 * right header button and checks the next day. HttpServiceStandIn.start must run before the
 * activity is built so that its requests reach that server.
 */
package zalnedex.solunar.frontend.es;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubs.HttpServiceStandIn;
import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Solunar2;

@RunWith(RobolectricTestRunner.class)
public class OverlayActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Solunar2.Output bucharest(Calendar day) {
		Solunar2.Input input = new Solunar2.Input();
		input.year = day.get(Calendar.YEAR);
		// Calendar months count from zero but this input counts from one, so March is 2 in
		// Calendar and 3 here; the date extra below keeps the zero-based value.
		input.month = day.get(Calendar.MONTH) + 1;
		input.day = day.get(Calendar.DAY_OF_MONTH);
		// Fixed offset of 2 hours, matching the last field of the saved location string.
		input.timeZone = 2;
		input.latitude = 44.4268;
		input.longitude = 26.1025;
		return Solunar2.getData(input);
	}

	/** Runs the main looper until the solunar data, with the expected sunrise, and the weather have arrived. */
	private static void waitFor(OverlayActivity activity, String sunrise) throws InterruptedException {
		// At most 200 passes with a 50 ms sleep, so roughly ten seconds. idle() runs the tasks
		// posted to the main thread, and the sleep gives background requests time to finish.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View sunriseView = activity.findViewById(R.id.overlay_panel_sunrise_textview);
			// Checking the sunrise text, not just its visibility, keeps the wait after the click
			// from ending on the previous day's values.
			if (sunriseView.getVisibility() == View.VISIBLE && text(activity, R.id.overlay_panel_sunrise_textview).equals(sunrise)
					&& activity.findViewById(R.id.overlay_panel_footer_loading).getVisibility() != View.VISIBLE) {
				return;
			}
			Thread.sleep(50);
		}
		fail("the day's data did not arrive");
	}

	@Test
	public void showsTheDayAndStepsToTheNext() throws Exception {
		HttpServiceStandIn.start();
		Preferences.saveCurrentLocationPrefs(RuntimeEnvironment.getApplication(), "current_location",
				"Bucharest_44.4268_26.1025_2");
		Calendar today = Calendar.getInstance();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayActivity.class);
		intent.putExtra("date", new String[]{String.valueOf(today.get(Calendar.YEAR)),
				String.valueOf(today.get(Calendar.MONTH)), String.valueOf(today.get(Calendar.DAY_OF_MONTH))});
		OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class, intent).setup().get();

		Solunar2.Output expected = bucharest(today);
		waitFor(activity, expected.sunrise);
		assertEquals("Bucharest", text(activity, R.id.overlay_panel_location_text));
		assertEquals(expected.sunset, text(activity, R.id.overlay_panel_sunset_textview));
		assertEquals(expected.moonrise, text(activity, R.id.overlay_panel_moonrise_textview));
		assertEquals(expected.moonset, text(activity, R.id.overlay_panel_moonset_textview));
		// Accepts a whole number with an optional minus sign, e.g. "-3 ℃" or "21 ℃".
		assertTrue(text(activity, R.id.overlay_panel_temperature_textview).matches("-?\\d+ ℃"));

		activity.findViewById(R.id.overlay_panel_header_button_right).performClick();
		// Cloned so today stays unchanged; add carries over month and year ends, e.g. 31 December
		// gives 1 January of the next year.
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		waitFor(activity, bucharest(tomorrow).sunrise);
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) + " "
				+ activity.getString(activity.months[tomorrow.get(Calendar.MONTH)]) + " " + tomorrow.get(Calendar.YEAR),
				text(activity, R.id.overlay_panel_date_textview));
	}
}
