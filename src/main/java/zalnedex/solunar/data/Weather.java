package zalnedex.solunar.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
	/**
	 * Both fit in int, since a day is 86,400,000 ms.
	 */
	private static final int HOUR_MS = 1000 * 60 * 60;  
	private static final int DAY_MS = 1000 * 60 * 60 * 24;
			
	private static int MAX_PREDICTION_DAYS = 14; //max prediction days from API
	
	private static String STAMPTIME_HOUR_UPDATE = "shu";
	private static String STAMPTIME_DAY_UPDATE = "sdu";
	private static String GLOBAL_SETTINGS = "gs";
	private static String FORECAST_HOURLY = "fh";
	private static String FORECAST_DAILY = "fd";
	
	public static class Output { //output parameters class
		public String condition;
		public float temperature;
		public float windSpeed;
		public float windDegrees;
		public long time;
	}
	
	public static class Input { //input parameters class
		public int year, month, day, hour, min;
		public double timeZone;
		public String location;
		public double latitude, longitude;
		public Context context;
	}
	
	/*
	 * get weather by given (date, location) parameters
	 */
	public static Output getData(Input input) {
		long inputTimeMs = getDateToMilliseconds(input.year, input.month, input.day, input.hour, input.min);
		long crtTimeMs = System.currentTimeMillis();
		String hourlyOrDailyDb, dbName;
		// Both flags compare whole days since the epoch in UTC. With today as day 100, an input on
		// day 102 or later is more than one day ahead, and one on day 98 or earlier is in the
		// past. Days 99 to 101 use the hourly store.
		boolean forceUpdate = false, isMoreThanOneDay = (((crtTimeMs / DAY_MS) + 1) < (inputTimeMs / DAY_MS));
		boolean isInThePast = (((inputTimeMs / DAY_MS) + 1) < (crtTimeMs / DAY_MS));
		Map.Entry<String, ?> outputBestMatchedValue = null;
		
		dbName = (isMoreThanOneDay || isInThePast) ? FORECAST_DAILY : FORECAST_HOURLY;
		// The store name holds the coordinates as written by double's toString, so the same place
		// must be passed with the same doubles to reach the same store.
		hourlyOrDailyDb = dbName + "_" + input.latitude + "_" + input.longitude;
		
		SharedPreferences db = input.context.getSharedPreferences(hourlyOrDailyDb, Context.MODE_PRIVATE); //open/create database(e.g. weather_name/coordinates)
		// A past date only triggers a fetch when its store is empty. update() itself skips a store
		// whose last refresh is under an hour old (hourly) or under a day old (daily).
		if (db.getAll().isEmpty() || !isInThePast)
			update(input);
			
		Map.Entry<String, ?> resultSecond = null, resultFirst = null;
		// Keys are compared as strings, which matches numeric time order only while all keys have
		// the same number of digits.
		TreeMap<String, ?> sorted = new TreeMap<String, Object>(db.getAll());
		for (Map.Entry<String, ?> entry : sorted.entrySet()) { //get the first and second "events" from database
			if (Long.valueOf(entry.getKey()) > inputTimeMs) {
				resultSecond = entry;
				break;
			}
			resultFirst = entry;
		}
		
		// Both are null only when the store has no entries.
		if (resultFirst ==  null && resultSecond == null) //is database empty ?
			forceUpdate = true; //force update
		else {
			//estimate the difference between given and database times
			long distanceToFirst = (Long.MAX_VALUE), distanceToSecond = (Long.MAX_VALUE);
			if (resultFirst != null)
				distanceToFirst = inputTimeMs - Long.valueOf(resultFirst.getKey());
			// An entry 24 hours or more away, or a missing one (already Long.MAX_VALUE), counts as
			// no match.
			if ((distanceToFirst / DAY_MS) >= 1) //check if the time is less than 24 hours
				distanceToFirst = Long.MAX_VALUE;
			
			if (resultSecond != null)
				distanceToSecond = Long.valueOf(resultSecond.getKey()) - inputTimeMs;
			if ((distanceToSecond / DAY_MS) >= 1) //check if the time is less than 24 hours
				distanceToSecond = Long.MAX_VALUE;
			
			// On a tie the earlier entry wins. If both are out of range, no entry is chosen and
			// the method returns null.
			if (distanceToFirst <= distanceToSecond) { //get the entries 
				if (distanceToFirst != Long.MAX_VALUE)
					outputBestMatchedValue = resultFirst;
			} else {
				if (distanceToSecond != Long.MAX_VALUE)
					outputBestMatchedValue = resultSecond;
			}
		}
			
		//if a time entry can't be found and the input date is between today and MAX_PREDICTION_DAYS days
		if (outputBestMatchedValue == null && 
				(inputTimeMs / DAY_MS) >= (crtTimeMs / DAY_MS - 1) && //lower boundary
				(inputTimeMs / DAY_MS) < (crtTimeMs / DAY_MS + MAX_PREDICTION_DAYS)) { //upper boundary(max forecast days)
			forceUpdate = true; //force update
		}
		
		if ((resultFirst == null && resultSecond == null) || forceUpdate) {
			update(input); //update database from API(online)
			for (Map.Entry<String, ?> entry : sorted.entrySet()) //walk the previously read entries
				if (Long.valueOf(entry.getKey()) > inputTimeMs) 
					break;
		}
		
		Output out = null;
		if (outputBestMatchedValue != null) {
			// Stored values have the form condition_temperature_windDegrees_windSpeed, so index 2
			// is degrees and index 3 is speed. A condition that contains "_" would shift every
			// field.
			String values[] = outputBestMatchedValue.getValue().toString().split("_"); //get entry string values
			out = new Output();
			out.condition = values[0];
			out.temperature = Float.parseFloat(values[1]);
			out.windSpeed = Float.parseFloat(values[3]);
			out.windDegrees = Float.parseFloat(values[2]);
			// This is the matched entry's time, which may be up to 24 hours away from the
			// requested time.
			out.time = Long.parseLong(outputBestMatchedValue.getKey()); //get entry start time(date)
		}
		
		return out;
	}
	
	/*
	 * update weather database from internet
	 */
	public static void update(Input input) {
		// Without an active connected network nothing is fetched, and the stores stay as they are.
		if (checkDataConnection(input.context)) {
			SharedPreferences db = input.context.getSharedPreferences(FORECAST_HOURLY + "_" + input.latitude + "_" + 
					input.longitude, Context.MODE_PRIVATE); //open/create database(e.g. weather_name/coordinates)
			updateHourlyData(db, input); //update hour database
			db = input.context.getSharedPreferences(FORECAST_DAILY + "_" + input.latitude + "_" + 
					input.longitude, Context.MODE_PRIVATE); //open/create database(e.g. weather_name/coordinates)
			updateDailyData(db, input); //update daily database
		}
	}
	
	public static void updateHourlyData(SharedPreferences db, Input input) { //update hour database from internet
		long crtTimeMs = System.currentTimeMillis();
		long updateMs = 0;
		SharedPreferences dbs = input.context.getSharedPreferences(GLOBAL_SETTINGS, Context.MODE_PRIVATE); //open/create settings database
		updateMs = dbs.getLong(STAMPTIME_HOUR_UPDATE + "_" + input.latitude + "_" + 
				input.longitude, 0); //get time when hour weather was update last time
		try {
			// This is throttled per coordinate pair through a stamp in GLOBAL_SETTINGS. A stamp of
			// 0 (never updated) always passes.
			if (crtTimeMs >= updateMs + HOUR_MS) { //if more than 1 hour
				HttpClient http = new HttpClient();
				// This overload ignores the empty location and always queries by coordinates.
				String dataJson = http.getWeatherHourData("", input.latitude, input.longitude); //get json from internet
				// Parsing happens before the store is cleared, so a JSONException or a failed request
				// (null data) leaves the old entries and the old stamp in place, and the next call retries.
				ArrayList<Output> weatherObjects = JsonHourParser.getWeatherHourObjects(dataJson); //parse json
				if (weatherObjects == null)
					return;
				SharedPreferences.Editor editor = db.edit(); //init database file editor
				// The hourly store is replaced, not merged, so only the latest forecast stays.
				editor.clear(); //delete all entries in the file
				editor.commit(); //commit cleared entries
				for (int i = 0; i < weatherObjects.size(); i++) { //for all parsed forecast from online
					Output weatherObject = weatherObjects.get(i); //get object value
					//save default data(from server)
					editor.putString(String.valueOf(weatherObject.time), 
						weatherObject.condition + "_" + weatherObject.temperature + "_" +
						weatherObject.windDegrees + "_" + weatherObject.windSpeed);
				}
				editor.commit(); //commit entry
				
				// The stamp is written only after the new entries are committed.
				SharedPreferences.Editor editorStamp = dbs.edit(); //init database file editor
				editorStamp.putLong(STAMPTIME_HOUR_UPDATE + "_" + input.latitude + "_" + 
						input.longitude, crtTimeMs); //update last updated time(crt time)
				editorStamp.commit(); //commit changes
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void updateDailyData(SharedPreferences db, Input input) { //update daily database from internet
		SharedPreferences.Editor editor = db.edit(); //init database file editor
		long crtTimeMs = System.currentTimeMillis();
		long updateMs = 0;
		SharedPreferences dbs = input.context.getSharedPreferences(GLOBAL_SETTINGS, Context.MODE_PRIVATE); //open/create settings database
		updateMs = dbs.getLong(STAMPTIME_DAY_UPDATE + "_" + input.latitude + "_" + 
				input.longitude, 0); //get the time of last update
		
		try {
			if (crtTimeMs >= updateMs + DAY_MS) { //update once in 24 hours
				HttpClient http = new HttpClient();
				String dataJson = http.getWeatherDayData(input.latitude, input.longitude); //get json from internet
				ArrayList<Output> weatherObjects = JsonDayParser.getWeatherDayObjects(dataJson); //parse json
				
				Map<String, ?> results = db.getAll(); //get all data from database
				// Daily entries are kept for 30 days after their time. Example: today is day 200,
				// so an entry on day 169 is removed (169 + 30 < 200) and one on day 170 stays. New
				// entries with equal keys overwrite old ones.
				for (Map.Entry<String, ?> entry : results.entrySet()) //check for each elements
					if ((Long.valueOf(entry.getKey()) / DAY_MS) + 30 < (crtTimeMs / DAY_MS)) //if entry is older than 30 days
						editor.remove(entry.getKey()); //remove not used entries
				editor.commit(); //commit changes to database file
				for (int i = 0; i < weatherObjects.size(); i++) { //for all parsed forecast from online
					Output weatherObject = weatherObjects.get(i); //get current object
					//save default data(from server)
					editor.putString(String.valueOf(weatherObject.time), 
						weatherObject.condition + "_" + weatherObject.temperature + "_" +
						weatherObject.windDegrees + "_" + weatherObject.windSpeed);
				}
				editor.commit(); //commit entries
				
				SharedPreferences.Editor editorStamp = dbs.edit(); //init database file editor
				editorStamp.putLong(STAMPTIME_DAY_UPDATE + "_" + input.latitude + "_" + 
						input.longitude, crtTimeMs); //save update time
				editorStamp.commit(); //commit changes
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static String getMillisecondsToDate(long milliSeconds, String dateFormat) {
		DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	
	public static int getMillisecondsToDay(String milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(milliSeconds));
		return calendar.get(Calendar.DATE);
	}
	
	public static int getMillisecondsToHour(String milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(milliSeconds));
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * month is zero-based, as in GregorianCalendar (January is 0). The time is taken in the
	 * default time zone, with seconds and milliseconds set to zero.
	 */
	public static Long getDateToMilliseconds(int year, int month, int day, int hour, int min) {
		Calendar xDate = new GregorianCalendar(year, month, day, hour, min);
		return xDate.getTimeInMillis();
	}
	
	/**
	 * Returns 0 if the date can't be parsed with the given format.
	 */
	public static Long getDateToMilliseconds(String date, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
		long timeInMilliseconds = 0;
		try {  
			Date mDate = sdf.parse(date);  
			timeInMilliseconds = mDate.getTime();  
		} catch (ParseException e) {  
			e.printStackTrace();  
		}
		return timeInMilliseconds;
	}
	
	public static void saveLastRequestTime(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences("lastRequestTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * 0 means no time was saved for this key.
	 */
	public static long getLastRequestTime(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("lastRequestTime", Context.MODE_PRIVATE);
		return prefs.getLong(key, 0);
	}
	
	public static boolean checkDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) 
			return true;

		return false;
	}
	
	public static class JsonHourParser {
		/**
		 * Returns null for null data. A field that fails to parse keeps its default (0 or null),
		 * and the entry is still added. A missing "weather" array ends the list at that entry,
		 * keeping the ones before it.
		 */
		public static ArrayList<Output> getWeatherHourObjects(String data) throws JSONException {
			ArrayList<String> errors = new ArrayList<String>();
			ArrayList<Output> weatherObjects = new ArrayList<Output>();
			if (data != null) {
				JSONObject jObj = new JSONObject(data);
				try {
					JSONArray jArr = jObj.getJSONArray("list"); //get the list information
					for (int y = 0; y < jArr.length(); y++) {
						Output weather = new Output(); //weather class
						JSONObject jArrObjCurrent = jArr.getJSONObject(y); //get current value
						JSONArray jArrWeather = jArrObjCurrent.getJSONArray("weather");
						
						try {
							// "dt" is in seconds, while keys are stored in milliseconds.
							weather.time = getLong("dt", jArrObjCurrent) * 1000;
						} catch (JSONException e) {
							errors.add("time of object[" + y + "] error");
						}
						
						try {
							JSONObject jArrWeatherObj = jArrWeather.getJSONObject(0); //item cluster field "weather" from forecast weather
							weather.condition = getString("icon", jArrWeatherObj); //get the weather string condition
						} catch (JSONException e) {
							errors.add("weather object[" + y + "] error");
						}
			
						try {
							JSONObject jObjMain = jArrObjCurrent.getJSONObject("main");
							weather.temperature = getFloat("temp", jObjMain); //main cluster field "temp" from forecast weather
						} catch (JSONException e) {
							errors.add("get temperature object[" + y + "] error");
						}
						
						try {
							JSONObject jObjWind = jArrObjCurrent.getJSONObject("wind");
							weather.windSpeed = getFloat("speed", jObjWind); //main cluster field "wind" from forecast weather
							weather.windDegrees = getFloat("deg", jObjWind); //main cluster field "wind" from forecast weather
						} catch (JSONException e) {
							errors.add("get wind object[" + y + "] error");
						}
						
						weatherObjects.add(weather); //create new entry for forecast weather information
					}			
				} catch (JSONException e) {
					errors.add("weather list error");
				}
			} else
				weatherObjects = null;
			
			return weatherObjects;
		}
		
		/*
		 * get item from a given object
		 */
		private static JSONObject getObject(String tagName, JSONObject jObj) throws JSONException {
			JSONObject subObj = jObj.getJSONObject(tagName);
			return subObj;
		}

		private static String getString(String tagName, JSONObject jObj) throws JSONException {
			return jObj.getString(tagName);
		}

		private static float getFloat(String tagName, JSONObject jObj) throws JSONException {
			return (float) jObj.getDouble(tagName);
		}
		
		private static long getLong(String tagName, JSONObject jObj) throws JSONException {
			return jObj.getLong(tagName);
		}
		
		private static int getInt(String tagName, JSONObject jObj) throws JSONException {
			return jObj.getInt(tagName);
		}

		private static double getDouble(String tagName, JSONObject jObj) throws JSONException {
			return jObj.getInt(tagName);
		}
	}
	
	public static class JsonDayParser {
		/**
		 * Null data (a failed request) throws a JSONException, like data that is not JSON.
		 */
		public static ArrayList<Output> getWeatherDayObjects(String data) throws JSONException {
			ArrayList<String> errors = new ArrayList<String>();
			ArrayList<Output> weatherObjects = new ArrayList<Output>();
			if (data == null)
				throw new JSONException("no data");
			JSONObject jObj = new JSONObject(data);
			
			try {
				JSONArray jArr = jObj.getJSONArray("list"); //get the list information
				for (int y = 0; y < jArr.length(); y++) {
					Output weather = new Output(); //weather class
					JSONObject jArrObjCurrent = jArr.getJSONObject(y); //get current value
					
					try {
						JSONObject jArrTemperature = jArrObjCurrent.getJSONObject("temp");
						weather.temperature = getFloat("day", jArrTemperature); //main cluster field "temp" from forecast weather
					} catch (JSONException e) {
						errors.add("temperature object[" + y + "] error");
					}
					
					JSONArray jArrWeather = jArrObjCurrent.getJSONArray("weather");
					try {
						weather.time = jArrObjCurrent.getLong("dt");
					} catch (JSONException e) {
						errors.add("time of object[" + y + "] error");
					}
					
					// Daily entries carry wind at the top level. A missing "deg" or "speed" throws
					// out of the loop and ends the list at that entry, keeping those before it.
					weather.windDegrees = getFloat("deg", jArrObjCurrent); //main cluster field "wind" from forecast weather
					weather.windSpeed = getFloat("speed", jArrObjCurrent); //main cluster field "wind" from forecast weather
					// This replaces the seconds value read above with milliseconds.
					weather.time = getLong("dt", jArrObjCurrent) * 1000;
					
					try {
						JSONObject jArrWeatherObj = jArrWeather.getJSONObject(0); //item cluster field "weather" from forecast weather
						weather.condition = getString("icon", jArrWeatherObj); //get the weather string condition
					} catch (JSONException e) {
						errors.add("condition object[" + y + "] error");
					}
		
					weatherObjects.add(weather); //create new entry for forecast weather information
				}			
			} catch (JSONException e) {
				errors.add("weather list error");
			}
			
			return weatherObjects;
		}
		
		/*
		 * get item from a given object
		 */
		private static JSONObject getObject(String tagName, JSONObject jObj) throws JSONException {
			JSONObject subObj = jObj.getJSONObject(tagName);
			return subObj;
		}

		private static String getString(String tagName, JSONObject jObj) throws JSONException {
			return jObj.getString(tagName);
		}

		private static float getFloat(String tagName, JSONObject jObj) throws JSONException {
			return (float) jObj.getDouble(tagName);
		}
		
		private static long getLong(String tagName, JSONObject jObj) throws JSONException {
			return jObj.getLong(tagName);
		}
		
		private static int getInt(String tagName, JSONObject jObj) throws JSONException {
			return jObj.getInt(tagName);
		}

		private static double getDouble(String tagName, JSONObject jObj) throws JSONException {
			return jObj.getInt(tagName);
		}
	}
	
	public static class HttpClient {
		private static String HOUR_URL = "http://api.openweathermap.org/data/2.5/forecast?";
		private static String DAY_URL = "http://api.openweathermap.org/data/2.5/forecast/daily?";
		private String getData(String location, double latitude, double longitude, String url) {
			String result = null;
			String theUrl = null;
			// URLs are compared by reference, so only the HOUR_URL and DAY_URL constants match.
			// Any other string gives a null result without a request.
			if (url == HOUR_URL)
				theUrl = url + ((location == null) ? ("lat=" + latitude + "&lon=" + longitude) : ("q=" + location));
			else if (url == DAY_URL)
				theUrl = url + ((location == null) ? ("lat=" + latitude + "&lon=" + longitude + "&cnt=14&mode=json") : ("id=" + location));
			if (theUrl != null) {
				HttpURLConnection con = null; 
				InputStream is = null;
				try {
					con = (HttpURLConnection) new URL(theUrl).openConnection();
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.setDoOutput(false);
					con.connect();
					
					//Let's read the response
					StringBuffer buffer = new StringBuffer();
					is = con.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line = null;
					while ( (line = br.readLine()) != null )
						buffer.append(line + "\r\n");
	 
					is.close();
					con.disconnect();
					result = buffer.toString();
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				finally {
					// The stream and connection may already be closed, or be null if connecting
					// failed, so errors here are ignored.
					try { is.close(); } catch(Throwable t) { }
					try { con.disconnect(); } catch(Throwable t) { }
				}
			}
			
			return result;
		} 
	 
		/*
		 * get weather from server
		 */
		public String getWeatherDayData(String location) {
			return getData(location, 0, 0, DAY_URL);
		}
		
		public String getWeatherDayData(double latitude, double longitude) {
			return getData(null, latitude, longitude, DAY_URL);
		}
		
		public String getWeatherHourData(String location) {
			return getData(location, 0, 0, HOUR_URL);
		}
		
		public String getWeatherHourData(String location, double latitude, double longitude) {
			return getData(null, latitude, longitude, HOUR_URL);
		}
	} 
}
