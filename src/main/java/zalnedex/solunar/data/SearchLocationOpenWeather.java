/*
 * Searches place names through the OpenWeatherMap find endpoint and turns each match into a string
 * of name, country code, latitude and longitude joined by KEY_SEPARATOR. getData checks for a
 * connected network, has HttpClient fetch the response body as text, then hands it to
 * JsonSearchLocationParser. A null Output means no network or a JSONException during parsing. An
 * Output whose locationData is null means the HTTP fetch produced no body.
 */
package zalnedex.solunar.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocationOpenWeather {

    /**
     * Joins the four fields of each result string, giving for example "London_GB_51.51_-0.13".
     */
    public static final String KEY_SEPARATOR = "_";

    public static class Input {
        public Context context;		// Activity launching this data request
        public String searchText;	// Search text to search data for
    };

    public static class Output {
        public List<String> locationData;
    };

    /**
     * 1. Check for network connection
     * 2. Invoke HTTP data provider with Locations argument
     * 3. Invoke JSON parsing and package results into output object
     * 4. Return output object to caller activity
     */
    public static Output getData(Input input) {
        // Stays null unless the network check passes and parsing completes without a
        // JSONException.
        Output output = null;

        if(checkDataConnection(input.context)) {

            // [1] Invoke HTTP provided with search location argument
            String data = new HttpClient().getSearchData(input.searchText);

            try {
                // [2] Invoke JSON parser with HTTP transmission data
                output = JsonSearchLocationParser.getLocationObjects(data);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return output;
    }

    public static boolean checkDataConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Counts a network as available only when one is active and reports connected. No active
        // network gives null and therefore false.
        return ((networkInfo != null) && networkInfo.isConnected());
    }

    /**
     * This class provides HTTP client service for fetching location data
     */
    public static class HttpClient {
        private static String SEARCH_URL = "http://api.openweathermap.org/data/2.5/find?q=";

        private String getData(String url) {
            InputStream in = null;
            HttpURLConnection connection = null;
            String data = null;

            // Places the search text between SEARCH_URL and the fixed cnt=8 and type=like
            // parameters.
            url = SEARCH_URL + url + "&cnt=8&type=like";

            try {
                URL jsonUrl = new URL(url);
                connection = (HttpURLConnection)jsonUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.connect();

                // Collects the body line by line, ending each with "\r\n"; the JSON parser treats
                // those breaks as whitespace.
                StringBuffer strBuffer = new StringBuffer();
                in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader (in));
                String line;
                while((line = reader.readLine()) != null) {
                    strBuffer.append(line + "\r\n");
                }

                in.close();
                connection.disconnect();
                data = strBuffer.toString();
            }
            catch (Throwable t) {
                // Any failure, including an error status that getInputStream reports as an
                // IOException, leaves data null.
                t.printStackTrace();
            }
            finally {
                // Also runs after a successful read, so close and disconnect happen a second time.
                // The empty catches absorb the NullPointerException when in or connection was
                // never assigned.
                try {in.close();} catch (Throwable t) {}
                try {connection.disconnect();} catch (Throwable t) {}
            }

            return data;
        }

        public String getSearchData(String location) {
            return getData(location);
        }
    }

    public static class JsonSearchLocationParser {

        public static Output getLocationObjects(String data) throws JSONException {

            ArrayList<String> errors = new ArrayList<String>();
            ArrayList<String> results = new ArrayList<String>();

            Output searchLocationOutput = new Output();

            // A null body yields an Output whose locationData stays null rather than an empty
            // list.
            if(data != null) {

                JSONObject jObj = new JSONObject(data);

                // Matches arrive in a "list" array. If it is missing, a JSONException leaves this
                // method and getData catches it.
                JSONArray jArr = jObj.getJSONArray("list");

                for(int i=0; i < jArr.length(); i++) {

                    // All four fields default to empty strings, so a match lacking its sys object
                    // still yields "London__51.51_-0.13".
                    String name = "";
                    String country = "";
                    String lat = "";
                    String lon = "";

                    JSONObject jItem = jArr.getJSONObject(i);

                    try {
                        name = getString("name", jItem);
                    }
                    catch (JSONException e) {
                        errors.add("timezone error");
                    }
                    try {
                        // The coord object holds lat and lon as separate keys. A failure on lat
                        // leaves both coordinates empty, while a failure on lon leaves only lon
                        // empty.
                        JSONObject jObjMain = jItem.getJSONObject("coord");
                        lat = getString("lat", jObjMain);
                        lon = getString("lon", jObjMain);
                    }
                    catch (JSONException e) {
                        errors.add("get coord object[" + i + "] error");
                    }
                    try {
                        // The country comes from a separate sys object, read in its own try so
                        // that its absence does not drop the name or coordinates.
                        JSONObject jObjMain = jItem.getJSONObject("sys");
                        country = getString("country", jObjMain);

                    }
                    catch (JSONException e) {
                        errors.add("get coord object[" + i + "] error");
                    }

                    // Fields go in the order name, country, lat, lon, one more field than the
                    // geocoder's address form. There is one entry per list element, in response
                    // order.
                    results.add(name + KEY_SEPARATOR + country + KEY_SEPARATOR + lat + KEY_SEPARATOR + lon);
                }
                searchLocationOutput.locationData = results;
            }

            return searchLocationOutput;
        }


        private static JSONObject getObject(String tagName, JSONObject jObj) throws JSONException {
            JSONObject subObj = jObj.getJSONObject(tagName);
            return subObj;
        }

        private static String getString(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getString(tagName);
        }

        private static double getDouble(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getInt(tagName);
        }
    }
}
