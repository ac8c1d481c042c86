/*
 * Shows a terrain map with markers and lets the user pick a location and save it. onCreate picks
 * one of three modes from the launch intent extras: a searched place passed as "name_lat_lon", a
 * new location at the app's current coordinates, or a read-only view of every saved location from
 * the "locations" preferences. In the first two modes, tapping the map replaces the marker, and
 * the right action-bar label runs saveMarkerLocation. saveMarkerLocation resolves a place name and
 * time zone off the UI thread and then opens chooseNameDialog, which stores
 * "name_lat_lon_timezone" both as a saved location and as the current location. The marker field
 * is the shared state that links the last placed marker to that save.
 */
package zalnedex.solunar.frontend.es;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalnedex.solunar.data.Location;
import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Timezone;

public class MapActivity extends FragmentActivity {

	/**
	 * Obtained once in onCreate from the map fragment; the helpers below dereference it without a
	 * null check, so they must only run after that setup.
	 */
	private GoogleMap mMap = null;
	/**
	 * FAR frames a wide area around the current position for the saved-locations view; CLOSE is
	 * used whenever a single marker is focused.
	 */
	private static final int MAP_ZOOM_FAR = 6;
	private static final int MAP_ZOOM_CLOSE = 16;

	/**
	 * Decoded and shrunk once in onCreate and reused as the icon of every marker setMarker adds.
	 */
	private Bitmap markerBitmap = null;
	/**
	 * Options of the most recently added marker; saveMarkerLocation reads its position, so with
	 * several markers on the map only the last one added is saved.
	 */
	private MarkerOptions marker = null;
	private final double BUCHAREST_ROMANIA_LATITUDE = 44.4275;
	private final double BUCHAREST_ROMANIA_LONGITUDE = 26.1029;
	/**
	 * Readable values for setMarker's clearMap argument: CLEAR_MAP removes earlier markers so only
	 * one is shown, DONT_CLEAR_MAP lets markers accumulate.
	 */
	private final boolean CLEAR_MAP = true;
	private final boolean DONT_CLEAR_MAP = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);

		// Initialize the marker Bitmap
		markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_icon_blue);
		// Integer division quarters both sides, for example a 200 by 160 icon becomes 50 by 40;
		// the scaled copy replaces the decoded one.
		markerBitmap = Bitmap.createScaledBitmap(markerBitmap, (markerBitmap.getWidth()) / 4, (markerBitmap.getHeight()) / 4, true);

		TextView saveBut = (TextView) findViewById(R.id.custom_action_bar_view_right_label_text);
		saveBut.setClickable(false);

		// iAd begin
		LinearLayout iAdLayout = (LinearLayout) findViewById(R.id.map_iAD_layout);
		// Ads are created in the layout only when the no-ads purchase check returns false.
		if (SolunarApp.checkNoAdsPurchased(this) == false) {
			SolunarApp.createAds(this, iAdLayout);
		}
		// iAd end

		// Initialize the map
		if (mMap == null) {
			// The fragment comes from the layout set above, so setContentView must run first.
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_layout);
			mMap = fm.getMap();
			mMap.setMyLocationEnabled(true);
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}

	    boolean bNewLocation = false;
	    boolean bSearchLocation = false;
		// With no extras both flags stay false, which selects the saved-locations view.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    bNewLocation = extras.getBoolean("new_location", false);

		    // The mere presence of search_location selects search mode, and search mode wins over
		    // new_location when both are sent.
		    if (extras.getString("search_location") != null) {
		        bSearchLocation = true;
		    }
		}

		if (bSearchLocation == true) {
		    // Get searched location
		    saveBut.setVisibility(View.VISIBLE);

            // Expected format is name_latitude_longitude, e.g. "Park_44.43_26.10" gives the name
            // "Park" and coordinates 44.43, 26.10; a name containing an underscore would shift the
            // fields.
            String[] searchData = extras.getString("search_location").split("_");

            if (mMap != null) {// Add new marker
                // setMarker animates to the point at MAP_ZOOM_CLOSE, and setUpMap then animates to
                // the same point at the same zoom.
                setMarker(searchData[0], new LatLng(Double.parseDouble(searchData[1]), Double.parseDouble(searchData[2])), true, true);
    
                setUpMap(Double.parseDouble(searchData[1]), Double.parseDouble(searchData[2]), MAP_ZOOM_CLOSE);
    
                // Each tap clears the map and drops a single new marker, which becomes the one
                // saveMarkerLocation will store.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    // Once the map is clicked this triggers and adds a new marker with clicked location
                    @Override
                    public void onMapClick(LatLng newLatLon) {
                        // Add new marker
                        setMarker(MapActivity.this.getResources().getString(R.string.new_location), newLatLon, true, CLEAR_MAP);
                    }
                });
            }
		} else if (bNewLocation == true) {
			// Menu item map is clicked before any saved locations are found
			saveBut.setVisibility(View.VISIBLE);

			if (mMap != null) {
				// Add new marker
				setUpMap(SolunarApp.getCurrentLatitude(), SolunarApp.getCurrentLongitude() , MAP_ZOOM_CLOSE);

				// Camera and marker both use the app's current coordinates, so saving without
				// tapping stores the current position.
				setMarker(MapActivity.this.getResources().getString(R.string.new_location), new LatLng(SolunarApp.getCurrentLatitude(), SolunarApp.getCurrentLongitude()), true, CLEAR_MAP);

				mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					// Once the map is clicked this triggers and adds a new marker with clicked location
					@Override
					public void onMapClick(LatLng newLatLon) {
						// Add new marker
						setMarker(MapActivity.this.getResources().getString(R.string.new_location), newLatLon, true, CLEAR_MAP);
					}
				});
			}
		} else {
		    // Default. Add map markers for saved locations
			saveBut.setVisibility(View.GONE);

			if (mMap != null) {
				// Move the camera far out
				setUpMap(SolunarApp.getCurrentLatitude(), SolunarApp.getCurrentLongitude() , MAP_ZOOM_FAR);
			}

			// Get saved locations
			SharedPreferences db = getSharedPreferences("locations", MODE_PRIVATE);
			// An empty preferences file leads to a single unnamed marker instead of the saved
			// list.
			boolean bDbEmpty = db.getAll().isEmpty();
			HashMap<String, Object> keys = null;

			if (bDbEmpty == false) {
				keys = new HashMap<String, Object>(db.getAll());
				for(Map.Entry<String, ?> entry : keys.entrySet()) {
					// Stored values look like name_latitude_longitude_timezone; an entry with
					// fewer than three fields is skipped.
					String[] values = entry.getValue().toString().split("_");

					if (values.length  <= 2) {
						// Error. One of the values is empty or missing
					} else {
						// Add a saved location marker, all data is there
						setMarker(values[0], new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[2])), false, DONT_CLEAR_MAP);
					}
				}
			} else {
				// There are no saved locations. Menu item map is clicked
				if (Double.valueOf(SolunarApp.getCurrentLatitude()) != null) {
				    // Add marker for current location
					setMarker("", new LatLng(SolunarApp.getCurrentLatitude(), SolunarApp.getCurrentLongitude()), false , DONT_CLEAR_MAP);
				} else {
				    // Add marker for a default location. This probably will never happen. Just a safeguard scenario is defined
					setMarker("", new LatLng(BUCHAREST_ROMANIA_LATITUDE, BUCHAREST_ROMANIA_LONGITUDE), false , DONT_CLEAR_MAP);
				}
			}
		}

		saveBut.setClickable(true);
	}

	/**
	 * Shows a non-cancelable please-wait dialog on the UI thread and dismisses it once the
	 * background step, which does nothing, completes.
	 */
	public void firstSetUpMap() {
		firstAsync firstSetUpMapAsync = new firstAsync() {
			ProgressDialog myProgressDialog = null;

			@Override
			protected void onPreExecute() {
				myProgressDialog = new ProgressDialog(MapActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				myProgressDialog.setIndeterminate(true);
				myProgressDialog.setCancelable(false);
				myProgressDialog.setMessage(MapActivity.this.getResources().getString(R.string.please_wait));
				myProgressDialog.show();

				super.onPreExecute();
			}

			@Override
			public Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void results) {
				if(myProgressDialog.isShowing())
					myProgressDialog.dismiss();

				super.onPostExecute(results);
			}
		};
		firstSetUpMapAsync.execute();
	}

	/**
	 * Minimal AsyncTask base whose background step returns null; firstSetUpMap subclasses it to
	 * add the dialog handling.
	 */
	public static class firstAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Click handler for the action-bar views, chosen by view id: both left views go back, and the
	 * right label saves the current marker.
	 */
	public void actionBarClick(View v)
	{
		switch (v.getId()) {
		case R.id.custom_action_bar_view_left_button:
			super.onBackPressed();
			break;
		case R.id.custom_action_bar_view_left_label_text:
			super.onBackPressed();
			break;
		case R.id.custom_action_bar_view_right_label_text:
			saveMarkerLocation();
			break;
		default: break;
		}
	}

	/**
	 * Animates, rather than jumps, the camera to the point at the given zoom; markers are left as
	 * they are.
	 */
	private void setUpMap(double latitude, double longitude, int zoom) {
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(latitude, longitude)) // Sets the center of the map to the given location
		.zoom(zoom)     // Sets the zoom
		.build();       // Creates a CameraPosition from the builder
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Adds one draggable marker with the shared scaled icon and keeps its options in the marker
	 * field; when animateToLocation is true, it also animates to the point at MAP_ZOOM_CLOSE.
	 */
	private void setMarker(String locationText, LatLng latLng, boolean animateToLocation, boolean clearMap) {
		if (clearMap == true) {
			mMap.clear();
		}

		marker = new MarkerOptions().position(latLng).draggable(true);
		marker.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        marker.title(locationText);
        mMap.addMarker(marker);

        if (animateToLocation == true) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(latLng) // Sets the center of the map to the marker location
            .zoom(MAP_ZOOM_CLOSE)     // Sets the zoom
            .build();       // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
	}

	/**
	 * Opens LocationActivity and finishes this activity, so going back from there does not return
	 * to the map.
	 */
	public void locationClick(View v)
	{
		switch (v.getId()) {
		case R.id.location_locatii_imageview:

           	Intent intent = new Intent(this, LocationActivity.class);
        	startActivity(intent);
        	finish();
			break;

		default: break;
		}
	}

	public void saveMarkerLocation() {
		// Resolves the marker's location name and timezone, then asks for a name to save it under
		Async locationNameAsync = new Async() {
			// The dialog is non-cancelable, so the user cannot act again until onPostExecute
			// dismisses it.
			ProgressDialog myProgressDialog = null;
			public Location.Name.Output locationNameOutput = null;

			@Override
			protected void onPreExecute() {
			    myProgressDialog = new ProgressDialog(MapActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				myProgressDialog.setIndeterminate(true);
				myProgressDialog.setCancelable(false);
				myProgressDialog.setMessage(MapActivity.this.getResources().getString(R.string.please_wait));
				myProgressDialog.show();

				super.onPreExecute();
			}
	
			@Override
			public List<String> doInBackground(Void... params) {
				ArrayList<String> locationCoordonates = new ArrayList<String>();
				// Reads the last placed marker's position; the list built here holds name,
				// latitude, longitude and timezone in that order, and onPostExecute relies on that
				// order.
				LatLng newLocation = marker.getPosition();

				Location.Name.Input locationNameInput = new Location.Name.Input();
				locationNameInput.context = MapActivity.this;
				locationNameInput.latitude = newLocation.latitude;
				locationNameInput.longitude = newLocation.longitude;
				locationNameOutput = Location.Name.getData(locationNameInput);

				// Get the complete address/location name in the proper format
		   		String location = ""; 
				if (locationNameOutput != null) {
					if (locationNameOutput.featureName != null) {
	    				location = locationNameOutput.featureName; 
	    			}
	    			// Each part is appended only when non-null and gets a comma only if text
	    			// already exists, e.g. a null featureName, adminArea "A" and countryName "C"
	    			// give "A, C".
	    			location += (locationNameOutput.adminArea != null ? (location.length() != 0 ? ", " + locationNameOutput.adminArea : locationNameOutput.adminArea ) : "");
	    			location += (locationNameOutput.locality != null ? (location.length() != 0 ? ", " + locationNameOutput.locality : locationNameOutput.locality ) : "");
	    			location += (locationNameOutput.countryName != null ? (location.length() != 0 ? ", " + locationNameOutput.countryName : locationNameOutput.countryName ) : "");
				} else {
					// The location name could not be resolved
	    			location = MapActivity.this.getResources().getString(R.string.unknown_location); 
				}

				locationCoordonates.add(location);
				locationCoordonates.add(String.valueOf(newLocation.latitude));
				locationCoordonates.add(String.valueOf(newLocation.longitude));

				// Get timezone
				double timezone = 2; // Default
				Timezone.Input timezoneInput = new Timezone.Input();
				timezoneInput.latitude = newLocation.latitude;
				timezoneInput.longitude = newLocation.longitude;
				timezoneInput.context = MapActivity.this;
				Timezone.Output timezoneOutput = Timezone.getData(timezoneInput);
	
				if (timezoneOutput != null) {
					// Seconds to hours, so +19800 s (+5:30) gives 5.5 and -12600 s (-3:30) gives -3.5.
					timezone = ((timezoneOutput.timeZoneRawOffsetSeconds / 60.0) / 60);
				}
				// Stored as a decimal string, so an offset of 5.5 hours is passed on as "5.5".
				locationCoordonates.add(String.valueOf(timezone));
	
	        	return locationCoordonates;
			}
	
			@Override
			protected void onPostExecute(List<String> locationCoordonates) {
				// Indexes 0 to 3 follow the add order in doInBackground: name, latitude,
				// longitude, timezone.
				chooseNameDialog(locationCoordonates.get(0), locationCoordonates.get(1), locationCoordonates.get(2), locationCoordonates.get(3));
	    	    myProgressDialog.dismiss();
				super.onPostExecute(locationCoordonates);
			}
		};
		locationNameAsync.execute();
	}

	/**
	 * Typed base class, so that the anonymous subclass can hand the four-string list to
	 * onPostExecute.
	 */
	public static class Async extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected List<String> doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Prefills an editable field with the resolved name. On Save, the text must contain no
	 * underscore and must not already be a saved name; otherwise the dialog is dismissed and
	 * reopened with the same text, and a toast explains why.
	 */
	public void chooseNameDialog(String location, final String latitude, final String longitude, final String timezone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		final EditText input = new EditText(this);
		builder.setView(input);

		// Set location as a default name
		input.setText(location);

		builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The underscore separates the fields of the stored value, so a name containing
				// one would be split wrongly when the value is read back.
				if(!input.getText().toString().contains("_")) {
					// A null lookup means no saved entry has this name yet.
					if (Preferences.getLocationsPrefs(MapActivity.this, input.getText().toString()) == null) {
						// Name is free
						
						// Save new current location for returning from the activity
						Preferences.saveCurrentLocationPrefs(MapActivity.this, "current_location", input.getText().toString() + "_" + latitude + "_" + longitude + "_" + timezone);

						// Save new location
						Preferences.saveLocationsPrefs(MapActivity.this, input.getText().toString(), input.getText().toString() + "_" + latitude + "_" + longitude + "_" + timezone);
						// Leaves the activity only after both preference entries are written.
						MapActivity.super.onBackPressed();
					} else {
						// Location name already exists
						dialog.dismiss();
						// Reopens with the rejected text so the user can edit it instead of
						// retyping it.
						chooseNameDialog(input.getText().toString(), latitude, longitude, timezone);
		            	// Show the user that the name is already taken
						Toast.makeText(MapActivity.this, MapActivity.this.getResources().getString(R.string.name_exists), Toast.LENGTH_LONG).show();
					}
				} else {
					// Location name is invalid
					dialog.dismiss();
					chooseNameDialog(input.getText().toString(), latitude, longitude, timezone);
	            	// Show the user that an invalid name has been given
					Toast.makeText(MapActivity.this, MapActivity.this.getResources().getString(R.string.name_invalid), Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the dialog; nothing is saved and the map stays open.
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
}
