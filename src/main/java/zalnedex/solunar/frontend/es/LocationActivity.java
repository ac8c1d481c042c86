/*
 * Lists the locations saved in the "locations" preferences and lets the user pick, delete or
 * search for one. savedNames and savedValues are parallel lists rebuilt together by
 * showSavedLocations, so one list position indexes both; searchResults is filled by an AsyncTask
 * and read by the search list's click handler. Picking a saved place writes it as the current
 * location and closes the screen, while picking a search result or the new button hands off to
 * MapActivity through an intent extra.
 */
package zalnedex.solunar.frontend.es;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.SearchLocationGeocoder;

/**
 * The saved locations (values name_latitude_longitude_timezone of the "locations" preference):
 * a tap makes one the current location, a long press deletes it. A place can be searched for and
 * a result opened on the map, or a new place set on the map.
 */
public class LocationActivity extends Activity {

	private List<String> savedNames = new ArrayList<String>();
	/**
	 * Parallel to savedNames: position i of both lists is the same preference entry.
	 */
	private List<String> savedValues = new ArrayList<String>();
	/**
	 * Search results, each address_latitude_longitude as MapActivity reads its "search_location".
	 */
	private List<String> searchResults = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_layout);

		ListView savedList = (ListView) findViewById(R.id.location_saved_listview);
		savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Back on the home screen the new current location is shown
				Preferences.saveCurrentLocationPrefs(LocationActivity.this, "current_location", savedValues.get(position));
				finish();
			}
		});
		savedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Latitude and longitude as stored, which name the location's cached data
				String[] values = savedValues.get(position).split("_");
				// The preference key is the name shown in the list, so savedNames.get(position)
				// identifies the tapped entry.
				Preferences.deleteLocationsPrefs(LocationActivity.this, savedNames.get(position), values[1], values[2]);
				// Rebuilding refreshes both parallel lists from the preferences, so later
				// positions match the new list.
				showSavedLocations();
				return true;
			}
		});

		ListView searchList = (ListView) findViewById(R.id.location_search_listview);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent map = new Intent(LocationActivity.this, MapActivity.class);
				// The whole address_latitude_longitude string is passed, not just the address that
				// the list shows.
				map.putExtra("search_location", searchResults.get(position));
				startActivity(map);
				// As the map does when it opens this screen
				finish();
			}
		});

		showSavedLocations();
	}

	private void showSavedLocations() {
		savedNames.clear();
		savedValues.clear();
		// Sorted by name
		TreeMap<String, Object> keys = new TreeMap<String, Object>(getSharedPreferences("locations", MODE_PRIVATE).getAll());
		for (Map.Entry<String, Object> entry : keys.entrySet()) {
			savedNames.add(entry.getKey());
			// toString accepts any stored type; these value strings are what the click handlers
			// later split.
			savedValues.add(entry.getValue().toString());
		}
		ListView savedList = (ListView) findViewById(R.id.location_saved_listview);
		savedList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, savedNames));
	}

	public void locationClick(View v)
	{
		switch (v.getId()) {
		case R.id.location_search_button:
			// The search text is passed as typed; encoding happens later in the background task.
			searchLocation(((EditText) findViewById(R.id.location_search_edittext)).getText().toString());
			break;
		case R.id.location_new_button:
			Intent map = new Intent(this, MapActivity.class);
			map.putExtra("new_location", true);
			startActivity(map);
			// This screen closes as the map opens, so going back from the map skips this screen.
			finish();
			break;
		default: break;
		}
	}

	/**
	 * Runs SearchLocationGeocoder off the UI thread and lists the addresses it finds.
	 */
	private void searchLocation(String searchText) {
		AsyncTask<String, Void, SearchLocationGeocoder.Output> searchAsync = new AsyncTask<String, Void, SearchLocationGeocoder.Output>() {
			// Lives for one search only: created in onPreExecute and dismissed in onPostExecute,
			// both of which run on the UI thread.
			ProgressDialog myProgressDialog = null;

			@Override
			protected void onPreExecute() {
				myProgressDialog = new ProgressDialog(LocationActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				myProgressDialog.setIndeterminate(true);
				myProgressDialog.setCancelable(false);
				myProgressDialog.setMessage(LocationActivity.this.getResources().getString(R.string.please_wait));
				myProgressDialog.show();

				super.onPreExecute();
			}

			@Override
			protected SearchLocationGeocoder.Output doInBackground(String... params) {
				SearchLocationGeocoder.Input searchInput = new SearchLocationGeocoder.Input();
				searchInput.context = LocationActivity.this;
				try {
					// The text is appended to the service's URL as given
					searchInput.searchText = URLEncoder.encode(params[0], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported
				}
				// Runs on the background thread; the result goes to onPostExecute, the only place
				// where the lists and views are touched.
				return SearchLocationGeocoder.getData(searchInput);
			}

			@Override
			protected void onPostExecute(SearchLocationGeocoder.Output output) {
				// Old results are cleared first, so a failed search with a null output leaves an
				// empty list rather than stale entries.
				searchResults.clear();
				if (output != null && output.locationData != null) {
					searchResults.addAll(output.locationData);
				}

				// Show the addresses only
				List<String> addresses = new ArrayList<String>();
				for (String result : searchResults) {
					// Only the part before the first underscore is shown.
					addresses.add(result.split("_")[0]);
				}
				ListView searchList = (ListView) findViewById(R.id.location_search_listview);
				searchList.setAdapter(new ArrayAdapter<String>(LocationActivity.this, android.R.layout.simple_list_item_1, addresses));

				if (searchResults.isEmpty()) {
					Toast.makeText(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.no_results), Toast.LENGTH_LONG).show();
				}
				// Dismissed last, after the list and any no-results toast are in place.
				myProgressDialog.dismiss();
				super.onPostExecute(output);
			}
		};
		// execute runs tasks one at a time on AsyncTask's serial executor, so a second search
		// waits for the first to finish.
		searchAsync.execute(searchText);
	}
}
