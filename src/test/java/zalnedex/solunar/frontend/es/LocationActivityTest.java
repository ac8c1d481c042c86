/*
 * Drives the saved-locations screen. setUp stores two places, with Arad as current, and opens the
 * screen. The tests then pick a saved entry, delete one with a long press, and search for a place
 * that opens on the map. Stored values join name, latitude, longitude and zone offset with
 * underscores, and the list shows only the names.
 */
package zalnedex.solunar.frontend.es;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.HttpServiceStandIn;
import zalnedex.solunar.data.Preferences;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

	private LocationActivity screen;
	private ListView saved;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// The first argument is the key the name is listed under, and the second is the stored
		// value.
		Preferences.saveLocationsPrefs(app, "Brasov", "Brasov_45.65_25.6_2");
		Preferences.saveLocationsPrefs(app, "Arad", "Arad_46.18_21.31_2");
		// Arad is made current so that deleting it can be shown to clear the current location as
		// well.
		Preferences.saveCurrentLocationPrefs(app, "current_location", "Arad_46.18_21.31_2");
		screen = Robolectric.buildActivity(LocationActivity.class).setup().get();
		saved = (ListView) screen.findViewById(R.id.location_saved_listview);
	}

	@Test
	public void pickingSavedLocationMakesItCurrent() {
		// The list shows Arad at position 0 and Brasov at position 1.
		assertEquals("Brasov", saved.getItemAtPosition(1));
		// A tap on position 1 stores Brasov's value as current and closes the screen.
		saved.performItemClick(null, 1, 0);
		assertEquals("Brasov_45.65_25.6_2", Preferences.getCurrentLocationPrefs(screen, "current_location"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void longPressDeletesLocation() {
		// The listener is called directly on position 0, which is Arad, the current location.
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, 0, 0);
		assertNull(Preferences.getLocationsPrefs(screen, "Arad"));
		// Deleting the location that is current also removes the current location entry.
		assertNull(Preferences.getCurrentLocationPrefs(screen, "current_location"));
		assertEquals(1, saved.getCount());
	}

	@Test
	public void searchResultOpensOnMap() {
		HttpServiceStandIn.start();
		// The search's AsyncTask runs inline, and idling the looper after the click delivers its
		// result to the list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		((EditText) screen.findViewById(R.id.location_search_edittext)).setText("Cape Town");
		screen.findViewById(R.id.location_search_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView results = (ListView) screen.findViewById(R.id.location_search_listview);
		// The list shows only the label part of the search result.
		assertEquals("Cape Town, South Africa", results.getItemAtPosition(0));
		results.performItemClick(null, 0, 0);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map receives the result string in full, with the label first, then latitude, then
		// longitude.
		assertEquals("Cape Town, South Africa_-33.9249_18.4241", map.getStringExtra("search_location"));
	}
}
