package zalnedex.solunar.frontend.es;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import zalnedex.solunar.data.Preferences;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapActivityTest.LakeGeocoder.class)
public class MapActivityTest {

	/** Every place is "Lake" in "Romania". */
	@Implements(Geocoder.class)
	public static class LakeGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.US);
			address.setFeatureName("Lake");
			address.setCountryName("Romania");
			return Collections.singletonList(address);
		}
	}

	private MapActivity map(String extra, Object value) {
		Intent intent = new Intent();
		if (value instanceof String) intent.putExtra(extra, (String) value);
		else intent.putExtra(extra, (Boolean) value);
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	/** Clicks Save and waits for the name dialog. */
	private EditText save(MapActivity map) throws Exception {
		map.findViewById(R.id.custom_action_bar_view_right_label_text).performClick();
		for (int i = 0; i < 300 && (ShadowAlertDialog.getLatestAlertDialog() == null
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private void name(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savesSearchedPlaceUnderChosenName() throws Exception {
		MapActivity map = map("search_location", "Snagov, Romania_44.7_26.15");
		assertEquals("Lake, Romania", save(map).getText().toString());
		name("Snagov lake");
		String saved = "Snagov lake_44.7_26.15_2";
		assertEquals(saved, Preferences.getLocationsPrefs(map, "Snagov lake"));
		assertEquals(saved, Preferences.getCurrentLocationPrefs(map, "current_location"));
		assertTrue(map.isFinishing());
	}

	@Test
	public void refusesNameWithUnderscoreOrTaken() throws Exception {
		Preferences.saveLocationsPrefs(RuntimeEnvironment.getApplication(), "Taken", "Taken_1.0_2.0_3");
		MapActivity map = map("search_location", "Snagov_44.7_26.15");
		save(map);
		name("Snagov_lake");
		assertEquals(map.getString(R.string.name_invalid), ShadowToast.getTextOfLatestToast());
		name("Taken");
		assertEquals(map.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, map.getSharedPreferences("locations", 0).getAll().size());
		assertEquals("Taken_1.0_2.0_3", Preferences.getLocationsPrefs(map, "Taken"));
		assertNull(Preferences.getCurrentLocationPrefs(map, "current_location"));
		assertFalse(map.isFinishing());
	}

	@Test
	public void tapMovesNewLocation() throws Exception {
		Preferences.saveCurrentLocationPrefs(RuntimeEnvironment.getApplication(), "current_location", "Home_45.0_25.0_2");
		MapActivity map = map("new_location", true);
		View view = map.getSupportFragmentManager().findFragmentById(R.id.map_layout).getView();
		float x = view.getWidth() / 2f + 100, y = view.getHeight() / 2f + 100;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		save(map);
		name("Tapped");
		String[] saved = Preferences.getLocationsPrefs(map, "Tapped").split("_");
		assertTrue(Double.parseDouble(saved[1]) < 45.0);
		assertTrue(Double.parseDouble(saved[2]) > 25.0);
	}
}
