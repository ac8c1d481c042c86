/*
 * Drives the map screen. setUp makes every geocoder lookup answer "Lake, India". save clicks the
 * action bar's right label and returns the name field of the dialog it opens. name types a name
 * and presses the positive button. The tests check saving a searched place, refusing bad or taken
 * names, and moving the point of a new location by tapping.
 */
package zalnedex.solunar.frontend.es;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubs.HttpServiceStandIn;
import zalnedex.solunar.data.Preferences;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MapActivityTest {

	@Before
	public void setUp() {
		HttpServiceStandIn.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GeocoderShadow.reset();
		// Any lookup, whatever the coordinates, returns this single address.
		GeocoderShadow.answer("Lake", "India");
	}

	private static MapActivity map(Intent intent) {
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	/** Clicks Save; returns the name field of the dialog it opens. */
	private static EditText save(MapActivity map) {
		// The action bar's right label is the Save action, and the dialog it opens is the latest
		// AlertDialog.
		map.findViewById(R.id.custom_action_bar_view_right_label_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void name(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		// The positive button tries the save. After a refused name the dialog is still the latest
		// one, so name can be called again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savesSearchedPlaceUnderChosenName() {
		// search_location holds a label, latitude and longitude joined by underscores.
		MapActivity map = map(new Intent().putExtra("search_location", "Mumbai, India_19.076_72.8777"));
		// The name field is prefilled with the geocoder's feature and country, not with the label
		// that was searched.
		assertEquals("Lake, India", save(map).getText().toString());
		name("Powai lake");
		// Mumbai's UTC+5:30 is kept with its half hour.
		String saved = "Powai lake_19.076_72.8777_5.5";
		// The saved value adds the zone offset in hours after the coordinates, with the half hour
		// kept.
		assertEquals(saved, Preferences.getLocationsPrefs(map, "Powai lake"));
		assertEquals(saved, Preferences.getCurrentLocationPrefs(map, "current_location"));
		// A successful save also makes the place current and closes the map.
		assertTrue(map.isFinishing());
	}

	@Test
	public void refusesNameWithUnderscoreOrTaken() {
		Preferences.saveLocationsPrefs(RuntimeEnvironment.getApplication(), "Taken", "Taken_1.0_2.0_3");
		MapActivity map = map(new Intent().putExtra("search_location", "Mumbai_19.076_72.8777"));
		save(map);
		// The refusal is shown as a toast, and nothing is saved.
		name("Powai_lake");
		assertEquals(map.getString(R.string.name_invalid), ShadowToast.getTextOfLatestToast());
		name("Taken");
		assertEquals(map.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
		// After both refusals, the locations preferences still hold only the one entry.
		assertEquals(1, map.getSharedPreferences("locations", 0).getAll().size());
		assertEquals("Taken_1.0_2.0_3", Preferences.getLocationsPrefs(map, "Taken"));
		// No current location is set, and the screen stays open.
		assertNull(Preferences.getCurrentLocationPrefs(map, "current_location"));
		assertFalse(map.isFinishing());
	}

	@Test
	public void tapMovesNewLocation() {
		Preferences.saveCurrentLocationPrefs(RuntimeEnvironment.getApplication(), "current_location", "Home_45.0_25.0_2");
		// new_location opens the map on the current location, here 45.0, 25.0.
		MapActivity map = map(new Intent().putExtra("new_location", true));
		View view = map.getSupportFragmentManager().findFragmentById(R.id.map_layout).getView();
		// Below and right of the centre: south and east of the current location
		float x = view.getWidth() / 2f + 100, y = view.getHeight() / 2f + 100;
		// A tap 100 px right and 100 px down of the view's centre. Screen y grows downward, so the
		// new point lies south and east.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		save(map);
		name("Tapped");
		// The fields are the name, latitude and longitude, so index 1 is latitude and index 2 is
		// longitude.
		String[] saved = Preferences.getLocationsPrefs(map, "Tapped").split("_");
		assertTrue(Double.parseDouble(saved[1]) < 45.0);
		assertTrue(Double.parseDouble(saved[2]) > 25.0);
	}
}
