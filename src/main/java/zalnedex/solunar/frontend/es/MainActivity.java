/*
 * Shows the home screen: today's date, the stored location, a weekday header and a scroll of month
 * grids that grows as it is scrolled. On start, UpdateTask looks up and stores a location with its
 * name and time zone only when none is stored yet, then hands off to PopulateWithMonthsAsync,
 * which builds six MonthGridViews in the background and appends them. Scrolling near the bottom
 * asks for six more, continuing from a calendar shared across runs. Each task keeps a static
 * instance so that only one of each runs at a time, and onDestroy cancels both with their dialogs.
 */
package zalnedex.solunar.frontend.es;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import zalnedex.solunar.data.Location;
import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Timezone;
import zalnedex.solunar.data.Utils;
import zalnedex.solunar.frontend.es.views.MonthGridView;
import zalnedex.solunar.frontend.es.views.ObservableScrollView;

/**
 * Homepage for application.
 */
public class MainActivity extends Activity implements ScrollViewListener {

	//Class which is responsable for updating the location info on the homepage.
	public static class UpdateTask extends AsyncTask<Void, String, Void> {
		
		/**
		 * Holds the running task; execute() starts a new one only while this is null, and
		 * onPostExecute() or cancel() clears it, so at most one update runs at a time.
		 */
		private static UpdateTask instance = null;
		
		/**
		 * The screen whose views and dialog the task uses; onPostExecute reads its location label
		 * from it.
		 */
		private MainActivity context = null;
		/**
		 * Static so that the static cancel() can dismiss the dialog opened by the running task.
		 */
		private static ProgressDialog myProgressDialog = null;
		/**
		 * Passed on to PopulateWithMonthsAsync, where true replaces the month views instead of
		 * appending to them.
		 */
		private boolean reset = false;

		private UpdateTask(MainActivity context, boolean reset) {
			super();
			this.context = context;
			this.reset = reset;
		}
		
		/**
		 * Should be used instead of instance(...).execute() or instance.execute() to make sure you do not get concurrent instances running.
		**/
		public static void execute(MainActivity context, boolean reset) {
			// While a task is running, the call is dropped silently, along with its reset flag.
			if (instance == null) {
				instance = new UpdateTask(context, reset);
				instance.execute();
			}
		}
		
		/**
		 * Stops the running task with its screen, so that a recreated screen starts its own. A
		 * lookup already running is not interrupted, so the location it finds is still saved.
		 */
		public static void cancel() {
			if (instance != null) {
				instance.cancel(false);
				myProgressDialog.dismiss();
				instance = null;
			}
		}
		
		protected void onPreExecute() {
			// The dialog cannot be cancelled by the user; it closes only in onPostExecute() or
			// cancel().
			myProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
	        myProgressDialog.setIndeterminate(true);
	        myProgressDialog.setCancelable(false);
	        myProgressDialog.setMessage(SolunarApp.getInstance().getResources().getString(R.string.please_wait));
	        myProgressDialog.show();
			
			super.onPreExecute();
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			//Get location name, lat & long.
			double timeZoneHours = 0;
			// The lookup runs only when no location is stored; otherwise the task just refreshes
			// the label and reloads the months.
			if(Preferences.getCurrentLocationPrefs(context, "current_location") == null){
				Location.Input locationInput = new Location.Input();
				locationInput.context = context;
				Location.Output locationOutput = Location.getData(locationInput);
				
				double latitude = 0.0;
				double longitude = 0.0;
				
				// The fallback is taken when the lookup returns null or when either coordinate is
				// exactly 0.0.
				if(locationOutput != null && (locationOutput.latitude != 0.0) && (locationOutput.longitude != 0.0)) {
					// Coordinates that come with a gps_error are still used; the message goes
					// through publishProgress so the toast is shown on the UI thread.
					if(locationOutput.error.matches("gps_error")){
						publishProgress(SolunarApp.getInstance().getResources().getString(R.string.gps_disabled));
					}
					latitude = locationOutput.latitude;
					longitude = locationOutput.longitude;					
				} else {
					//Bucharest.
					latitude = 44.4275;
					longitude = 26.1029;
					timeZoneHours = 2;
				}
				
				Location.Name.Input locationNameInput = new Location.Name.Input();
				locationNameInput.context = context;
				locationNameInput.latitude = latitude;
				locationNameInput.longitude = longitude;
				
				Location.Name.Output locationNameOutput = Location.Name.getData(locationNameInput);
				
				String currentLocation;
				if(locationNameOutput != null){
					currentLocation = (locationNameOutput.featureName != null) ? locationNameOutput.featureName : "";
					// Non-null parts are joined with ", ", so a null featureName with adminArea A,
					// locality L and country C gives "A, L, C".
					currentLocation += (locationNameOutput.adminArea != null) ? (((currentLocation.length() != 0) ? ", " : "") + locationNameOutput.adminArea) : "";
					currentLocation += (locationNameOutput.locality != null) ? (((currentLocation.length() != 0) ? ", " : "") + locationNameOutput.locality) : "";
					currentLocation += (locationNameOutput.countryName != null) ? (((currentLocation.length() != 0) ? ", " : "") + locationNameOutput.countryName) : "";
				} else {
					currentLocation = SolunarApp.getInstance().getResources().getString(R.string.unknown_location);
				}
				
				// The saved value has the form name_lat_lon_hours, e.g. for the fallback with an
				// offset of 7200 seconds: "..._44.4275_26.1029_2.0".
				Timezone.Output timeZoneOutput = null;
				
				Timezone.Input timezoneInput = new Timezone.Input();
				timezoneInput.latitude = latitude;
				timezoneInput.longitude = longitude;
				timezoneInput.context = context;
				
				timeZoneOutput = Timezone.getData(timezoneInput);
				
				// On null, timeZoneHours keeps 0, or 2 for the fallback.
				if (timeZoneOutput != null) {
					// Seconds to hours, e.g. 7200 gives 2.0 and 19800 (UTC+5:30) gives 5.5.
					timeZoneHours = timeZoneOutput.timeZoneRawOffsetSeconds/60.0/60;
				}
				
				//Save current location preference.
				Preferences.saveCurrentLocationPrefs(context, "current_location", currentLocation + "_" + latitude + "_" + longitude + "_" + timeZoneHours);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void values) {
			// Runs on the UI thread and reads the location through SolunarApp rather than from
			// this task.
			TextView locationTextView = (TextView) context.findViewById(R.id.homepage_layout_location_textview);
			if (SolunarApp.getCurrentLocation() != null && SolunarApp.getCurrentLocation().length() > 0) {
				locationTextView.setText(SolunarApp.getCurrentLocation());
			} else {
				locationTextView.setText(SolunarApp.getInstance().getResources().getString(R.string.unknown_location));
			}
			
			// The months load only after the location step finishes, so they are replaced when
			// onStart asked for a reset.
			PopulateWithMonthsAsync.execute(context, reset);
			
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			// Cleared before returning so that a later execute() can start a new update.
			instance = null;
			super.onPostExecute(values);
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
		    super.onProgressUpdate(values);
		    // Each value comes from publishProgress in doInBackground and is shown as a long
		    // toast.
		    if (values.length > 0) {
		    	Toast.makeText(context, values[0], Toast.LENGTH_LONG).show();
		    }
		}
	}

	/**
	 * Builds months into the home scroll in batches of MONTHS_TO_DISPLAY, one batch per run.
	 */
	public static class PopulateWithMonthsAsync extends AsyncTask<Calendar, Void, Void> {
		
		public static PopulateWithMonthsAsync instance = null;
		
		private MainActivity context = null;
		private static ProgressDialog myProgressDialog = null;
		private boolean reset = false;
		/**
		 * Shared across runs so that each batch starts where the previous one stopped.
		 */
		private static Calendar calendar = null;
		/**
		 * Filled in the background and added to the layout in onPostExecute.
		 */
		private List<MonthGridView> monthGridViewList = new ArrayList<MonthGridView>();
		private MonthGridView monthGridView = null;
		private final int MONTHS_TO_DISPLAY = 6;
		
		public static void execute(MainActivity context, boolean reset) {			
			if (instance == null) {
				// A reset, or the first run, starts again from the current date; otherwise the
				// calendar keeps its position.
				if (calendar == null || reset) {
					calendar = Calendar.getInstance(Locale.getDefault());
				}
				instance = new PopulateWithMonthsAsync(context, reset);
				// The calendar is passed as a parameter, but doInBackground works on the static
				// field.
				instance.execute(calendar);
			}
		}
		
		/**
		 * Stops the running load with its screen, so that a recreated screen starts its own.
		 */
		public static void cancel() {
			if (instance != null) {
				instance.cancel(false);
				myProgressDialog.dismiss();
				instance = null;
			}
		}
		
		public PopulateWithMonthsAsync(MainActivity context, boolean reset){
			super();
			this.context = context;
			this.reset = reset;
		}
		
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
	        myProgressDialog.setIndeterminate(true);
	        myProgressDialog.setCancelable(false);
	        myProgressDialog.setMessage(SolunarApp.getInstance().getResources().getString(R.string.please_wait));
	        myProgressDialog.show();
			
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Calendar... c) {
			if(!isCancelled()){
				monthGridViewList.clear();
				
		        for(int i = 0; i < MONTHS_TO_DISPLAY; i++){
		        	monthGridView = new MonthGridView(context, calendar);
					monthGridViewList.add(monthGridView);
					
					// Adding a month before setting day 1 moves each step to the 1st of the next
					// month. For example, Jan 31 becomes Feb 28 or 29 and then Feb 1. Starting on
					// the 15th of a month, only the first view gets the 15th, and after six passes
					// the calendar sits on the 1st of the sixth month after the start.
					calendar.add(Calendar.MONTH, 1);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
		        }
			}else{
		    	if(myProgressDialog.isShowing()){
		    		myProgressDialog.dismiss();
		    	}
			}
			return null;
		}
		
		@Override
		protected void  onPostExecute(Void result) {
		        LinearLayout homepageLayoutScrollContentView = (LinearLayout) context.findViewById(R.id.homepage_layout_scroll_content_view);
		        
		        // A reset removes the months already shown, so the scroll restarts from the
		        // current date.
		        if (reset) {
		        	homepageLayoutScrollContentView.removeAllViews();
		        }
		        // Views are added in build order, so later months appear lower in the scroll.
		        for (int i=0; i < monthGridViewList.size(); i++) {
		        	homepageLayoutScrollContentView.addView(monthGridViewList.get(i));
		        }
		        
		        if(myProgressDialog.isShowing()){
		    		myProgressDialog.dismiss();
		    	}
		        instance = null;
		        super.onPostExecute(result);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.homepage_layout);
        
        //First check if the GPS, data connection & location services are enabled/disabled.
        this.checkServices();
        
        // Registers this screen so that onScrollChanged can load more months near the bottom.
        final ObservableScrollView homepageLayoutScrollView = (ObservableScrollView) findViewById(R.id.homepage_layout_scroll_view);
        homepageLayoutScrollView.setScrollViewListener(this);
        
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        final TextView homepageLayoutCurrentDateTextView = (TextView) findViewById(R.id.homepage_layout_location_date_textview);
        final TextView homepageLayoutCurrentLocationTextView = (TextView) findViewById(R.id.homepage_layout_location_textview);
		Typeface robotoCondensedTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Condensed.ttf");
        homepageLayoutCurrentDateTextView.setTypeface(robotoCondensedTypeface);
        homepageLayoutCurrentLocationTextView.setTypeface(robotoCondensedTypeface);
        
        // Calendar.MONTH is zero-based and indexes SolunarApp.monthsDescr directly, so March uses
        // index 2; the text reads day, month label, then year.
        homepageLayoutCurrentDateTextView.setText(new StringBuilder().append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(getResources().getString(SolunarApp.monthsDescr[calendar.get(Calendar.MONTH)])).append(" ").append(calendar.get(Calendar.YEAR)).toString());
        
        //Display week day header labels.
        List<GridListWeek> gridWeekList = new ArrayList<GridListWeek>();
        // The labels start on Sunday, and the adapter shows them in list order.
        gridWeekList.add(new GridListWeek(getResources().getString(R.string.sunday)));
        gridWeekList.add(new GridListWeek(getResources().getString(R.string.monday)));
        gridWeekList.add(new GridListWeek(getResources().getString(R.string.tuesday)));
        gridWeekList.add(new GridListWeek(getResources().getString(R.string.wednesday)));
        gridWeekList.add(new GridListWeek(getResources().getString(R.string.thursday)));
        gridWeekList.add(new GridListWeek(getResources().getString(R.string.friday)));
        gridWeekList.add(new GridListWeek(getResources().getString(R.string.saturday)));
        
        final GridView gridViewWeek = (GridView) findViewById(R.id.homepage_layout_grid_view_week);
        GridListAdapterWeek gridWeekAdapter = new GridListAdapterWeek(MainActivity.this, R.layout.grid_cell_week, gridWeekList);
        
        gridViewWeek.setAdapter(gridWeekAdapter);
        
        //Load color info overlay if launched less than 10 times.
        colorInfoOverlay();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	String currentLocation;
    	currentLocation = Preferences.getCurrentLocationPrefs(this, "current_location");
    	// An update starts when this screen has no recorded location or the stored value compares
    	// unequal; the field is refreshed first. The update always reloads the months with reset.
    	if (this.currentLocation == null || currentLocation != this.currentLocation) {
        	this.currentLocation = Preferences.getCurrentLocationPrefs(this, "current_location");
        	//Update location info.
        	UpdateTask.execute(this, true);
    	}
    	
    	LinearLayout iADLayout = (LinearLayout) findViewById(R.id.homepage_layout_iAD_layout);
        
	    // Ads are created unless a no-ads purchase is recorded; if it is, anything already in the
	    // ad layout is removed.
	    if(!SolunarApp.checkNoAdsPurchased(this)){
	    	SolunarApp.createAds(this, iADLayout);
	    }else{
	    	iADLayout.removeAllViews();
	    }
    }
    
    /**
     * Starts OverlayColorInformationActivity on top of this screen while the stored launch count
     * is below 10.
     */
    private void colorInfoOverlay(){
        //Load color info overlay if launched less than 10 times.
        int launchCount = 0;
        launchCount = Preferences.getLaunchCountPrefs(this);
        // The save call runs before the overlay starts, only on the launches that show it.
        if(launchCount < 10){
            Preferences.saveLaunchCountPrefs(this);
            Intent overlayColorInformationActivity = new Intent(MainActivity.this, OverlayColorInformationActivity.class);
            MainActivity.this.startActivity(overlayColorInformationActivity);
        }
    }
    
    /**
     * Each of the three checks is separate, so one onCreate can raise up to three alerts.
     */
    private void checkServices() {
        //Check for GPS connectivity.
    	if(!Utils.checkGPSConnection(this)) {
    		Utils.showGPSDisabledAlertToUser(this, getResources().getString(R.string.gps_disabled));
    	}
    	
        if(!Utils.checkDataConnection(this)){
        	Utils.showDataConnectionDisabledAlertToUser(this, getResources().getString(R.string.data_connection_disabled));
        }
        
        if(!Utils.checkLocationServiceStatus(this)){
        	// Reuses the GPS alert helper, with the location-services message.
        	Utils.showGPSDisabledAlertToUser(this, getResources().getString(R.string.location_service_disabled));
        }
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    }
    
    @Override
    protected void onDestroy(){
    	// The tasks hold this screen and its dialogs; a recreated screen runs them again from onStart().
    	UpdateTask.cancel();
    	PopulateWithMonthsAsync.cancel();
    	super.onDestroy();
    }
 
    /**
     * Buttons' click from the custom action bar.
     */
	public void actionBarClick(View view) {            
    	// Ids other than the two action bar buttons do nothing.
    	switch(view.getId()){
            case R.id.custom_action_bar_view_left_button:
            	final Intent menu = new Intent(this, MenuActivity.class);
                startActivity(menu);
                break;
            case R.id.custom_action_bar_view_right_button: 
            	final Intent changeLocation = new Intent(this, LocationActivity.class);
                startActivity(changeLocation);
                break;
    	}
    }
    
    /**
     * Fills the weekday header: each getView inflates a new cell from the resource and sets its
     * text from the item at that position.
     */
    public class GridListAdapterWeek extends ArrayAdapter<GridListWeek> {
        private Context context;
        private int resource;
        private LayoutInflater inflater;
 
        public GridListAdapterWeek(Context context, int resourceId, List<GridListWeek> objects) {
            super(context, resourceId, objects);
            resource = resourceId;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
 
            RelativeLayout gridWeekListItem;
 
            gridWeekListItem = (RelativeLayout) inflater.inflate(resource, null);
 
            GridListWeek gridListWeek = getItem(position);
 
            TextView textViewWeek = (TextView) gridWeekListItem.findViewById(R.id.grid_cell_week_textview);
            textViewWeek.setText(gridListWeek.getWeek());
 
            return gridWeekListItem;
        }
    }
 
    /**
     * Holds one weekday header label.
     */
    public class GridListWeek {
        private String tWeek;
 
        public GridListWeek(String week) {
            tWeek = week;
        }
 
        public String getWeek() {
            return tWeek;
        }
 
        public void setWeek(String week) {
            tWeek = week;
        }
    }
    
    /**
     * Loads more months when the scroll view gets near its bottom.
     */
    @Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        //Set delay for updating the scroll view.
        final int MILLISECS_PER_FRAME = 1000/30;
       
        // 1000/30 is integer division and gives 33 ms, so the bottom check runs at most once per
        // 33 ms of scrolling.
        if ((System.currentTimeMillis() - updateScroll) > MILLISECS_PER_FRAME) {
	       	//We take the last child in the scrollview
	        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
	        // This is the distance from the bottom of the visible area to the bottom of the last
	        // child. For example, a bottom of 2000, a height of 800 and a scrollY of 1195 give 5,
	        // which triggers a load.
	        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

	        if (diff < 10) {
	        	// Passing false appends to the months already shown and continues the shared
	        	// calendar; the call is ignored while a batch is still loading.
	        	PopulateWithMonthsAsync.execute(this, false);
	        }	        
	        updateScroll = System.currentTimeMillis();
        }
	}
    
    /**
     * The location string last read from preferences in onStart.
     */
    private String currentLocation = null;
    /**
     * Time of the last bottom check; starting at 0 lets the first scroll event check at once.
     */
    private long updateScroll = 0;
}
