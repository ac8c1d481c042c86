/*
 * Shows a map button and two radio groups for unit preferences, loads the stored units into the
 * groups on create, and writes a preference each time a radio button is tapped. The map button and
 * all radio buttons go through menuClick, which switches on the view id; each radio case saves one
 * fixed string under the "temperatura" or "viteza_vantului" key.
 */
package zalnedex.solunar.frontend.es;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import zalnedex.solunar.data.Preferences;

/**
 * Opens the map and sets the units the day screen reads: "temperatura" celsius or fahrenheit and
 * "viteza_vantului" metric, us or imperial.
 */
public class MenuActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);

		// Show the stored units; with none stored yet the day screen uses celsius and metric.
		String temperature = Preferences.getMeasurementsPrefs(this, "temperatura");
		String windSpeed = Preferences.getMeasurementsPrefs(this, "viteza_vantului");

		RadioGroup temperatureGroup = (RadioGroup) findViewById(R.id.menu_temperature_radiogroup);
		// Any value other than fahrenheit, including no stored value, checks celsius.
		temperatureGroup.check("fahrenheit".equals(temperature) ? R.id.menu_fahrenheit_radiobutton : R.id.menu_celsius_radiobutton);

		RadioGroup windGroup = (RadioGroup) findViewById(R.id.menu_wind_radiogroup);
		if ("us".equals(windSpeed)) {
			windGroup.check(R.id.menu_us_radiobutton);
		} else if ("imperial".equals(windSpeed)) {
			windGroup.check(R.id.menu_imperial_radiobutton);
		} else {
			windGroup.check(R.id.menu_metric_radiobutton);
		}
	}

	public void menuClick(View v)
	{
		switch (v.getId()) {
		case R.id.menu_map_button:
			Intent map = new Intent(this, MapActivity.class);
			// With no saved location yet the map opens on a new marker at the current location.
			map.putExtra("new_location", getSharedPreferences("locations", MODE_PRIVATE).getAll().isEmpty());
			startActivity(map);
			break;
		case R.id.menu_celsius_radiobutton:
			// Saved on every tap, even on the button that is already checked, which simply writes
			// the same value again.
			Preferences.saveMeasurementsPrefs(this, "temperatura", "celsius");
			break;
		case R.id.menu_fahrenheit_radiobutton:
			Preferences.saveMeasurementsPrefs(this, "temperatura", "fahrenheit");
			break;
		case R.id.menu_metric_radiobutton:
			Preferences.saveMeasurementsPrefs(this, "viteza_vantului", "metric");
			break;
		case R.id.menu_us_radiobutton:
			Preferences.saveMeasurementsPrefs(this, "viteza_vantului", "us");
			break;
		case R.id.menu_imperial_radiobutton:
			Preferences.saveMeasurementsPrefs(this, "viteza_vantului", "imperial");
			break;
		default: break;
		}
	}
}
