/*
 * Checks two settings of the menu. Choosing Fahrenheit changes the temperature unit later shown on
 * the day screen. With no location saved, the map button opens the map in new-location mode.
 */
package zalnedex.solunar.frontend.es;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.HttpServiceStandIn;
import zalnedex.solunar.data.Preferences;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void fahrenheitShowsOnDayScreen() {
		HttpServiceStandIn.start();
		// The day screen's weather lookup runs inline, and idling delivers it to the views.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The day screen needs a current location for its weather lookup, so one is saved before
		// it is opened.
		Preferences.saveCurrentLocationPrefs(menu, "current_location", "Bucharest_44.4268_26.1025_2");
		menu.findViewById(R.id.menu_fahrenheit_radiobutton).performClick();

		Calendar today = Calendar.getInstance();
		// The date extra uses Calendar's zero-based month, as the home screen sends it.
		String[] date = {"" + today.get(Calendar.YEAR), "" + today.get(Calendar.MONTH), "" + today.get(Calendar.DAY_OF_MONTH)};
		OverlayActivity day = Robolectric.buildActivity(OverlayActivity.class, new Intent().putExtra("date", date)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String temperature = ((TextView) day.findViewById(R.id.overlay_panel_temperature_textview)).getText().toString();
		// The text must end with the Fahrenheit sign. On failure, the text itself is printed.
		assertTrue(temperature, temperature.endsWith("℉"));
	}

	@Test
	public void mapOpensOnNewLocationWhileNoneSaved() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// No location is saved in this test, so the map is asked to start a new one.
		menu.findViewById(R.id.menu_map_button).performClick();
		Intent map = shadowOf(menu).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("new_location", false));
	}
}
