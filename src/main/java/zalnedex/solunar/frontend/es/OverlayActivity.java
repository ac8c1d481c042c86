/*
 * Shows a one-day panel for the current location: the date, the weather (temperature, wind and a
 * condition icon) and solunar data (sun and moon times, moon phase, a day rating and graphs).
 * onCreate loads the unit preferences or saves defaults for them, stores the date passed in the
 * intent as the shared current-date preference, then calls refreshOverlay. refreshOverlay can move
 * that stored date by one day, redraws the date, and starts two background tasks, one for weather
 * and one for solunar data, each filling its own views when done. The arrow buttons go through
 * overlayClick back into refreshOverlay, and both tasks make the arrows unclickable when they
 * start.
 */
package zalnedex.solunar.frontend.es;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Solunar2;
import zalnedex.solunar.data.Utils;
import zalnedex.solunar.data.Weather;
import zalnedex.solunar.frontend.es.views.OverlayGraphHoursView;
import zalnedex.solunar.frontend.es.views.OverlayGraphView;

public class OverlayActivity extends Activity {
	/**
	 * Values for refreshOverlay's second argument: step back one day, step forward one day, or
	 * redraw the stored date unchanged.
	 */
	public final static int PREVIOUS_DATE = 0;
	public final static int NEXT_DATE = 1;
	public final static int CURRENT_DATE = 2;
	  /**
	   * Holds two entries built in onCreate. Index 0 is either the Kelvin offset as a string or
	   * the marker "fahrenheit", which selects the Fahrenheit formula; index 1 is the unit suffix.
	   */
	  private ArrayList<String> temperatureDisplay = new ArrayList<String>();
	  /**
	   * Index 0 is a multiplier applied to the fetched wind speed and index 1 is the unit suffix;
	   * for example "3.6" turns 5 into 18 km/h.
	   */
	  private ArrayList<String> windDisplay = new ArrayList<String>();
	/**
	 * String resources indexed by Calendar.MONTH, which is 0-based, so index 0 is January.
	 */
	final int[] months = new int[]{ 
			R.string.january,
			R.string.february,
			R.string.march,
			R.string.april,
			R.string.may,
			R.string.june,
			R.string.july,
			R.string.august,
			R.string.september,
			R.string.october,
			R.string.november,
			R.string.december};
	
	/**
	 * Indexed by the wind-bearing bucket computed in the weather task; the ninth entry repeats the
	 * first, so bearings just under 360 get the same string as 0.
	 */
	final int[] directions = new int[]{ 
			R.string.S,
			R.string.SW,
			R.string.W,
			R.string.NW,
			R.string.N,
			R.string.NE,
			R.string.E,
			R.string.SE,
			R.string.S,};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overlayer_activity_layout);  
		
		// A missing unit preference is saved with a default and read back, so both strings are
		// non-null before the comparisons below.
		String measurements_temperatura = Preferences.getMeasurementsPrefs(this, "temperatura");
		String measurements_viteza_vantului = Preferences.getMeasurementsPrefs(this, "viteza_vantului");
		if(measurements_temperatura == null)
		{
			Preferences.saveMeasurementsPrefs(this, "temperatura", "celsius");
			measurements_temperatura = Preferences.getMeasurementsPrefs(this, "temperatura");
		}
		
		if(measurements_viteza_vantului == null)
		{
			Preferences.saveMeasurementsPrefs(this, "viteza_vantului", "metric");
			measurements_viteza_vantului = Preferences.getMeasurementsPrefs(this, "viteza_vantului");
		}
		

	    if(measurements_temperatura.equals("celsius"))
		{
			temperatureDisplay.add("273.15");
			temperatureDisplay.add(" ℃");
		}
		else
		{
		    temperatureDisplay.add("fahrenheit");
		    temperatureDisplay.add(" ℉");
		}
        
        // "us" and "imperial" both leave the speed unscaled; any other speed preference leaves
        // windDisplay empty.
        if(measurements_viteza_vantului.equals("metric"))
        {
	        windDisplay.add("3.6");
	        windDisplay.add(" km/h");   	
        }
        else if(measurements_viteza_vantului.equals("us"))
        {
	        windDisplay.add("1");
	        windDisplay.add(" mps");  
        }
        else if(measurements_viteza_vantului.equals("imperial"))
        {
	        windDisplay.add("1");
	        windDisplay.add(" mps");
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// The intent must carry a "date" string array of year, 0-based month and day.
		final String[] date = getIntent().getExtras().getStringArray("date");
		calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
		
		// Saving must happen before refreshOverlay, which reads the date only from this preference
		// and never from the intent.
		Preferences.saveCurrentDatePrefs(OverlayActivity.this, "currentDate", date[0]+"_"+date[1]+"_"+date[2]);
		
        TextView locationTextView = (TextView)findViewById(R.id.overlay_panel_location_text);
        locationTextView.setText(SolunarApp.getCurrentLocation());

		// CURRENT_DATE only redraws, so the date just saved is shown unchanged.
		refreshOverlay("",CURRENT_DATE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Reads the stored date, shifts it when value is PREVIOUS_DATE or NEXT_DATE, and saves the
	 * shifted date back, so repeated clicks build on each other. The month in the stored string is
	 * the 0-based Calendar.MONTH value.
	 */
	public void refreshOverlay(String test, int value)
	{
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
		final String[] date = Preferences.getCurrentDatePrefs(OverlayActivity.this, "currentDate").split("_");
		final int year = Integer.parseInt(date[0]);
		final int month = Integer.parseInt(date[1]);
		final int day = Integer.parseInt(date[2]);
		calendar.set(year, month, day);
        if(value==PREVIOUS_DATE)
        {
        	// On the first day of a month, step to the previous month and then to its last day;
        	// for example, 1 March 2021 becomes 28 February 2021.
        	if(calendar.getActualMinimum(calendar.DAY_OF_MONTH) == calendar.get(calendar.DAY_OF_MONTH))
        	{
        		calendar.add(Calendar.MONTH, -1);
        		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
        	}
        	else
        	{
        		calendar.add(Calendar.DAY_OF_MONTH, -1);
        	}
    		Preferences.saveCurrentDatePrefs(OverlayActivity.this, "currentDate", calendar.get(Calendar.YEAR)+"_"+calendar.get(Calendar.MONTH)+"_"+calendar.get(Calendar.DAY_OF_MONTH));

        }
        
        if(value==NEXT_DATE)
        {
        	// On the last day of a month, move to day 1 of the next month; for 31 January, adding
        	// a month gives 28 February and setting day 1 gives 1 February, and 31 December rolls
        	// into 1 January of the next year.
        	if(calendar.getActualMaximum(calendar.DAY_OF_MONTH) == calendar.get(calendar.DAY_OF_MONTH))
        	{
        		calendar.add(Calendar.MONTH, 1);
        		calendar.set(Calendar.DAY_OF_MONTH, 1);
        	}
        	else
        	{
        		calendar.add(Calendar.DAY_OF_MONTH, 1);
        	}
    		Preferences.saveCurrentDatePrefs(OverlayActivity.this, "currentDate", calendar.get(Calendar.YEAR)+"_"+calendar.get(Calendar.MONTH)+"_"+calendar.get(Calendar.DAY_OF_MONTH));

        }       
        
        TextView date_Text = (TextView) findViewById(R.id.overlay_panel_date_textview);
        date_Text.setText(calendar.get(Calendar.DAY_OF_MONTH)+" "+getResources().getString(months[calendar.get(Calendar.MONTH)])+" "+calendar.get(Calendar.YEAR));
        
        // Weather gets the 0-based month and midnight of the chosen day, while the solunar input
        // below gets the month plus one.
        Weather.Input weatherInput = new Weather.Input();
        weatherInput.context = this;
        weatherInput.day = calendar.get(Calendar.DAY_OF_MONTH);
        weatherInput.month = calendar.get(Calendar.MONTH);
        weatherInput.year = calendar.get(Calendar.YEAR);
        weatherInput.hour = 0;
        weatherInput.min = 0;
        weatherInput.latitude = SolunarApp.getCurrentLatitude();
        weatherInput.longitude = SolunarApp.getCurrentLongitude();
        weatherInput.timeZone = SolunarApp.getCurrentTimezone();
        weatherInput.location = "";


        
        // The fields of this anonymous task, including the view lookups, are set on the UI thread
        // when it is constructed, before execute runs doInBackground on a worker thread;
        // weatherOutput carries the result from doInBackground to onPostExecute.
        new Async()
        {
        	
        	RelativeLayout nextArrow = (RelativeLayout) findViewById(R.id.overlay_panel_header_button_right);
        	RelativeLayout previousArrow = (RelativeLayout) findViewById(R.id.overlay_panel_header_button_left);

            public Weather.Output weatherOutput = null;

            ImageView weatherCondition = (ImageView) findViewById(R.id.overlay_panel_weather_imageview);
            TextView weatherTemperature = (TextView) findViewById(R.id.overlay_panel_temperature_textview);
            ImageView windDirection = (ImageView) findViewById(R.id.overlay_panel_wind_direction_image);
            TextView windSpeed = (TextView) findViewById(R.id.overlay_panel_wind_speed_textview);
            ProgressBar loadingWeatherProgressBar = (ProgressBar) findViewById(R.id.overlay_panel_loading_weather);
            @Override
            protected void onPreExecute()
            {

            	loadingWeatherProgressBar.setVisibility(View.VISIBLE);
            	loadingWeatherProgressBar.setIndeterminate(true);

            	LinearLayout linearFooterContent = (LinearLayout)findViewById(R.id.overlay_panel_footer);
            	linearFooterContent.setVisibility(View.INVISIBLE);

            	LinearLayout linear_loading = (LinearLayout) findViewById(R.id.overlay_panel_footer_loading);
            	linear_loading.setVisibility(View.VISIBLE);
        		// Both arrows are made unclickable together so a date change cannot start more
        		// tasks while this one runs; each task makes them clickable again only in its
        		// success branch.
        		if(nextArrow.isClickable())
        		{
        			nextArrow.setClickable(false);
        			previousArrow.setClickable(false);
        		}

                super.onPreExecute();
            }


            @Override
			public Void doInBackground(Void... values)
			{
            	try {
					// Waits half a second before fetching; an interrupt only cuts the wait short
					// and the fetch still runs.
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}            	
            	weatherOutput = Weather.getData(weatherInput);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void v)
			{

				if(weatherOutput!=null)
				{
					
	                // Adding half a 45-degree sector before truncating centres each sector on its
	                // direction: 100 degrees gives 122.5 / 45 = 2.72, so index 2; 350 degrees
	                // gives 8.27, so index 8.
	                double degrees = weatherOutput.windDegrees;
	                
	                int finalDirection;
	                
	                // index into the compass directions, one per 45 degrees
	                degrees +=22.5;
	                degrees/= 45;
	                finalDirection = (int) degrees;

					String direction = SolunarApp.getContext().getResources().getString(directions[finalDirection%16]);
					// Multiplies the speed by windDisplay's factor and rounds it; with metric
					// units, 4.2 becomes round(15.12) = 15 km/h.
					windSpeed.setText(direction + " | " + Math.round(Float.parseFloat(windDisplay.get(0)) * weatherOutput.windSpeed) + windDisplay.get(1));

					
					// The temperature is treated as Kelvin: 293.15 becomes (20 × 1.8) + 32 = 68 ℉
					// in this branch, or 293.15 − 273.15 = 20 ℃ in the other.
					if(temperatureDisplay.get(0).matches("fahrenheit"))
            		     weatherTemperature.setText(Math.round(((weatherOutput.temperature - 273.15) * 1.8) + 32) + temperatureDisplay.get(1));
					else
						 weatherTemperature.setText(Math.round((weatherOutput.temperature- Float.parseFloat(temperatureDisplay.get(0))) )+temperatureDisplay.get(1));
					
					windDirection.setRotation(weatherOutput.windDegrees);
					
					windSpeed.setVisibility(View.VISIBLE);
					weatherTemperature.setVisibility(View.VISIBLE);
					windDirection.setVisibility(View.VISIBLE);
					weatherCondition.setVisibility(View.VISIBLE);
					
					String setWeatherImage = weatherOutput.condition;
					
					// With these literal patterns, matches works as an exact comparison. The day
					// (d) and night (n) form of each code share one drawable, codes 03 and 04
					// share the cloud image, and any other code hides the image.
					if(setWeatherImage.matches("01d") || setWeatherImage.matches("01n"))
						weatherCondition.setImageResource(R.drawable.weather_sun);
					else if(setWeatherImage.matches("02d") || setWeatherImage.matches("02n"))
						weatherCondition.setImageResource(R.drawable.weather_cloudy);
					else if(setWeatherImage.matches("03d") || setWeatherImage.matches("03n"))
						weatherCondition.setImageResource(R.drawable.weather_cloud);
					else if(setWeatherImage.matches("04d") || setWeatherImage.matches("04n"))
						weatherCondition.setImageResource(R.drawable.weather_cloud);
					else if(setWeatherImage.matches("09d") || setWeatherImage.matches("09n"))
						weatherCondition.setImageResource(R.drawable.weather_rain);
					else if(setWeatherImage.matches("10d") || setWeatherImage.matches("10n"))
						weatherCondition.setImageResource(R.drawable.weather_sunnyrain);
					else if(setWeatherImage.matches("11d") || setWeatherImage.matches("11n"))
						weatherCondition.setImageResource(R.drawable.weather_storm);
					else if(setWeatherImage.matches("13d") || setWeatherImage.matches("13n"))
						weatherCondition.setImageResource(R.drawable.weather_snow);
					else if(setWeatherImage.matches("50d") || setWeatherImage.matches("50n"))
						weatherCondition.setImageResource(R.drawable.weather_fog);
					else 
						weatherCondition.setVisibility(View.INVISIBLE);
					
	        		if(!nextArrow.isClickable())
	        		{
	        			nextArrow.setClickable(true);
	        			previousArrow.setClickable(true);
	        		}

				}
				else
				{
					// On failure the weather views are hidden and the rotation is reset. The toast
					// appears only when Utils reports no data connection, so other failures show
					// no message.
					windDirection.setRotation(0);
					windSpeed.setVisibility(View.INVISIBLE);
					weatherTemperature.setVisibility(View.INVISIBLE);
					windDirection.setVisibility(View.INVISIBLE);
					weatherCondition.setVisibility(View.INVISIBLE);
					
					if(!Utils.checkDataConnection(OverlayActivity.this))
					{
					    Context context = OverlayActivity.this;
					    CharSequence text = "Please activate data connection to get weather";
					    int duration = Toast.LENGTH_LONG;

					    Toast toast = Toast.makeText(context, text, duration);
					    toast.show();						
					}

				}

            	// Swapping the footer back runs on both paths and ends the loading state set in
            	// onPreExecute.
            	LinearLayout linearFooterContent = (LinearLayout)findViewById(R.id.overlay_panel_footer);
            	linearFooterContent.setVisibility(View.VISIBLE);

            	LinearLayout linear_loading = (LinearLayout) findViewById(R.id.overlay_panel_footer_loading);
            	linear_loading.setVisibility(View.INVISIBLE);

				
				super.onPostExecute(v);
		
            }
        }.execute();       

        // Solunar2 gets a 1-based month, unlike Weather above.
        Solunar2.Input solunarInput = new Solunar2.Input();
        solunarInput.context = this;
        solunarInput.day = calendar.get(Calendar.DAY_OF_MONTH);
        solunarInput.month = calendar.get(Calendar.MONTH)+1;
        solunarInput.year = calendar.get(Calendar.YEAR);
        solunarInput.timeZone = SolunarApp.getCurrentTimezone();
        solunarInput.latitude = SolunarApp.getCurrentLatitude();
        solunarInput.longitude = SolunarApp.getCurrentLongitude();
        
        // A second task that runs alongside the weather task; it hides the five sun and moon texts
        // until its data arrives.
        new Async()
        {
        	RelativeLayout nextArrow = (RelativeLayout) findViewById(R.id.overlay_panel_header_button_right);
        	RelativeLayout previousArrow = (RelativeLayout) findViewById(R.id.overlay_panel_header_button_left);
            public Solunar2.Output solunarOutput = null;

            TextView sunriseText =  (TextView) findViewById(R.id.overlay_panel_sunrise_textview);
            TextView sunsetText =  (TextView) findViewById(R.id.overlay_panel_sunset_textview);
            TextView moonriseText =  (TextView) findViewById(R.id.overlay_panel_moonrise_textview);
            TextView moonsetText =  (TextView) findViewById(R.id.overlay_panel_moonset_textview);
            TextView moonphaseText =  (TextView) findViewById(R.id.overlay_panel_moonphase_textview);
            ImageView fishImageview = (ImageView)findViewById(R.id.overlay_panel_linear_graph_fish_imageview);
            OverlayGraphView graphView = (OverlayGraphView)findViewById(R.id.overlay_panel_graph);
            OverlayGraphHoursView graphHourView = (OverlayGraphHoursView)findViewById(R.id.overlay_panel_graph_hours);



            @Override
            protected void onPreExecute()
            {
        		if(nextArrow.isClickable())
        		{
        			nextArrow.setClickable(false);
        			previousArrow.setClickable(false);
        		}

        		sunriseText.setVisibility(View.INVISIBLE);
				sunsetText.setVisibility(View.INVISIBLE);
				moonriseText.setVisibility(View.INVISIBLE);
				moonsetText.setVisibility(View.INVISIBLE);
				moonphaseText.setVisibility(View.INVISIBLE);

                super.onPreExecute();
            }
			@Override
			public Void doInBackground(Void... values)
			{
            	solunarOutput = Solunar2.getData(solunarInput);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void v)
			{
				
				// If the solunar fetch fails, the texts stay hidden and the graphs are left
				// untouched.
				TextView locationTextView = (TextView) findViewById(R.id.overlay_panel_location_text);

				if (solunarOutput != null)
				{

					sunriseText.setText(solunarOutput.sunrise);
					sunsetText.setText(solunarOutput.sunset);
					moonriseText.setText(solunarOutput.moonrise);
					moonsetText.setText(solunarOutput.moonset);
					
					// Phases are matched by exact string; a phase not listed here leaves the text
					// view as it was.
					if(solunarOutput.moonPhase.equals("NEW"))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_new));
					else if(solunarOutput.moonPhase.equals("FULL"))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_full));
					else if(solunarOutput.moonPhase.equals("First Quarter"))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_first_quarter));
					else if(solunarOutput.moonPhase.equals("Last Quarter"))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_last_quarter));
					else if(solunarOutput.moonPhase.equals("waxing crescent"))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_waxing_crescent));
					else if(solunarOutput.moonPhase.equals("waning crescent"))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_waning_crescent));
					else if(solunarOutput.moonPhase.equals("waxing gibbous"))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_waxing_gibbous));
					else if(solunarOutput.moonPhase.equals("waning gibbous"))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_waning_gibbous));
					else if(solunarOutput.moonPhase.equals(""))
						moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_unknown));

					sunriseText.setVisibility(View.VISIBLE);
					sunsetText.setVisibility(View.VISIBLE);
					moonriseText.setVisibility(View.VISIBLE);
					moonsetText.setVisibility(View.VISIBLE);
					moonphaseText.setVisibility(View.VISIBLE);
					
					// A day rating of 0 hides the fish image. Ratings 1 to 5 pick an image and
					// recolour the location text: red for 1 and 2, yellow for 3, green for 4 and
					// 5. Rating 0 and any other value leave the previous text colour in place.
					if(solunarOutput.dayscale==0)
					{
						fishImageview.setVisibility(View.INVISIBLE);
					}
					else if(solunarOutput.dayscale==1)
					{
						fishImageview.setVisibility(View.VISIBLE);
						fishImageview.setImageResource(R.drawable.peste1);
						locationTextView.setTextColor(getResources().getColor(R.color.color_solunar_grid_red));
					}
					else if(solunarOutput.dayscale==2)
					{
						fishImageview.setVisibility(View.VISIBLE);
						fishImageview.setImageResource(R.drawable.pesti2);
						locationTextView.setTextColor(getResources().getColor(R.color.color_solunar_grid_red));
					}
					else if(solunarOutput.dayscale==3)
					{
						fishImageview.setVisibility(View.VISIBLE);
						fishImageview.setImageResource(R.drawable.pesti3);
						locationTextView.setTextColor(getResources().getColor(R.color.color_solunar_grid_yellow));
					}
					else if(solunarOutput.dayscale==4)
					{
						fishImageview.setVisibility(View.VISIBLE);
						fishImageview.setImageResource(R.drawable.pesti4);
						locationTextView.setTextColor(getResources().getColor(R.color.color_solunar_grid_green));
					}
					else if(solunarOutput.dayscale==5)
					{
						fishImageview.setVisibility(View.VISIBLE);
						fishImageview.setImageResource(R.drawable.pesti5);
						locationTextView.setTextColor(getResources().getColor(R.color.color_solunar_grid_green));
					}
					
					int[] hourscalesFishing = new int[] {1,2,3};
					// Both graph views are refreshed from the same output, and the hour view also
					// gets the day rating.
					graphView.update(OverlayActivity.this, hourscalesFishing, solunarOutput);
					graphHourView.updateHours(OverlayActivity.this, solunarOutput.dayscale);
					
					
					if(!nextArrow.isClickable())
					{
						nextArrow.setClickable(true);
						previousArrow.setClickable(true);
					}

				}
				super.onPostExecute(v);	
			}

        }.execute();
	}  
  
    /**
     * Click handler shared by the header arrows and the cancel button, chosen by view id. The
     * arrows rerun refreshOverlay with a one-day step, and cancel goes through the default back
     * handling.
     */
    public void overlayClick(View view)
    {
	    switch(view.getId())
	    {
	        case R.id.overlay_panel_header_button_right: {
	        	refreshOverlay("",NEXT_DATE);
	            break;
	        }
	        case R.id.overlay_panel_header_button_left: {
	        	refreshOverlay("",PREVIOUS_DATE);
	            break;
	        }
	        case R.id.overlay_panel_button_cancel: {
	        	 super.onBackPressed();
	            break;
	        }
	    }
    }       
    
	/**
	 * Base task with an empty doInBackground; each use in refreshOverlay is an anonymous subclass
	 * that supplies its own work and UI callbacks.
	 */
	public static class Async extends AsyncTask<Void, Void, Void>
        {
            @Override
            protected Void doInBackground(Void... values)
			{
                return null;
            }

        }
   
}
