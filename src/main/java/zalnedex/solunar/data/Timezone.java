/*
 * Looks up a place's raw UTC offset over HTTP: getData checks for a data connection, HttpClient
 * fetches the JSON answer for the coordinates at the current time, and JsonTimezoneParser reads
 * rawOffset from it. Any failure along the way, whether no network, a failed request, malformed
 * JSON or a status other than OK, ends in a null output, so callers must handle null. Android does
 * not allow network calls on the main thread, so getData has to be called from a background
 * thread.
 */
package zalnedex.solunar.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place's time zone from the Google time zone JSON service.
 */
public class Timezone {

    public static class Input {
        public Context context;		// Activity launching this data request
        public double latitude;
        public double longitude;
    };

    public static class Output {
        public int timeZoneRawOffsetSeconds;	// Offset from UTC without daylight saving
    };

    /**
     * Null without a data connection or a readable answer.
     */
    public static Output getData(Input input) {
        Output output = null;

        if(Utils.checkDataConnection(input.context)) {

            // [1] Invoke HTTP provider with the coordinates
            String data = new HttpClient().getTimezoneData(input.latitude, input.longitude, System.currentTimeMillis() / 1000);

            // A null from HttpClient passes through the parser as a null output; only malformed
            // JSON or a missing rawOffset reaches the catch.
            try {
                // [2] Invoke JSON parser with HTTP transmission data
                output = JsonTimezoneParser.getTimezoneObject(data);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return output;
    }

    /**
     * This class provides HTTP client service for fetching time zone data
     */
    public static class HttpClient {
        private static String TIMEZONE_URL = "http://maps.googleapis.com/maps/api/timezone/json?location=";

        public String getTimezoneData(double latitude, double longitude, long timestampSeconds) {
            InputStream in = null;
            HttpURLConnection connection = null;
            String data = null;

            // Coordinates are appended with Java's default double formatting, e.g. 40.4 and -3.7
            // give location=40.4,-3.7, and the timestamp is in seconds since the epoch.
            String url = TIMEZONE_URL + latitude + "," + longitude + "&timestamp=" + timestampSeconds + "&sensor=false";
            try {
                URL jsonUrl = new URL(url);
                connection = (HttpURLConnection)jsonUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();

                StringBuffer strBuffer = new StringBuffer();
                in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader (in));
                String line;
                // Lines are joined again with CRLF, which the JSON parser treats as whitespace.
                while((line = reader.readLine()) != null) {
                    strBuffer.append(line + "\r\n");
                }
                data = strBuffer.toString();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            finally {
                // Each cleanup has its own catch, so a stream or connection that is still null
                // after an early failure is skipped without stopping the other cleanup.
                try {in.close();} catch (Throwable t) {}
                try {connection.disconnect();} catch (Throwable t) {}
            }

            return data;
        }
    }

    public static class JsonTimezoneParser {

        /**
         * Null for null data or an answer whose status is not "OK".
         */
        public static Output getTimezoneObject(String data) throws JSONException {
            Output timezoneOutput = null;

            if(data != null) {
                JSONObject jObj = new JSONObject(data);
                // optString does not throw when status is missing, so such an answer also yields
                // null rather than an exception.
                if("OK".equals(jObj.optString("status"))) {
                    timezoneOutput = new Output();
                    timezoneOutput.timeZoneRawOffsetSeconds = jObj.getInt("rawOffset");
                }
            }

            return timezoneOutput;
        }
    }
}
