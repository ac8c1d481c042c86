package zalnedex.solunar.frontend.es;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import zalnedex.solunar.data.Preferences;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void fahrenheitIsStored() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_fahrenheit_radiobutton).performClick();
		assertEquals("fahrenheit", Preferences.getMeasurementsPrefs(menu, "temperatura"));
	}

	@Test
	public void mapOpensOnNewLocationWhileNoneSaved() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_map_button).performClick();
		Intent map = shadowOf(menu).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("new_location", false));
	}
}
