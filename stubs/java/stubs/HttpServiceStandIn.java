package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the web services the app calls over HTTP, which these machines cannot reach: the
 * OpenWeatherMap forecast (hourly and daily) and place search, the Google geocoding place search
 * and the Google time zone service. It is a small server on 127.0.0.1; start() points the JVM's
 * http.proxyHost and http.proxyPort at it, so the app's own http:// URLs reach it unchanged, and it
 * routes each request by the host and path of its full URL. Every answer is worked out from the
 * request and the current time: places come from stubs/places.csv (relative to the working
 * directory, the project root), the weather from simple formulas of place and time.
 */
public final class HttpServiceStandIn {

	/** Holds the port once a server runs, for copies of this class in other class loaders. */
	private static final String PORT_PROPERTY = "stubs.HttpServiceStandIn.port";
	private static final String[] ICONS = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};
	private static final long SLOT_S = 3 * 3600, DAY_S = 24 * 3600;

	private HttpServiceStandIn() {
	}

	/**
	 * Starts the server once per JVM and returns its port; later calls return the same port. Each
	 * call sets http.proxyHost and http.proxyPort again.
	 */
	public static synchronized int start() {
		String port = System.getProperty(PORT_PROPERTY);
		if (port == null) {
			FutureTask<Integer> task = new FutureTask<Integer>(HttpServiceStandIn::bind);
			Thread thread = new Thread(task, "HttpServiceStandIn");
			// The server's own threads inherit this, so they don't keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
			try {
				port = String.valueOf(task.get());
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server failed to start", e);
			}
			System.setProperty(PORT_PROPERTY, port);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return Integer.parseInt(port);
	}

	private static int bind() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", HttpServiceStandIn::answer);
		server.start();
		return server.getAddress().getPort();
	}

	private static void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null)
			host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		exchange.getRequestBody().readAllBytes(); // a POST's body, if any, is not used
		String json;
		try {
			json = json(host + uri.getPath(), query);
		} catch (RuntimeException e) { // a missing or malformed parameter
			// A bad or missing parameter gives a bare 400 here; OpenWeatherMap answers with a JSON
			// error, and Google's services with a JSON status such as INVALID_REQUEST.
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		if (json == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	/** The answer for a host and path, or null when the stand-in knows no such service. */
	private static String json(String route, Map<String, String> query) throws IOException {
		switch (route) {
		// The appid parameter is never checked, whereas OpenWeatherMap refuses a request without a
		// valid key. The units parameter is ignored too, so temperatures always come in kelvin
		// even where the real service would give Celsius.
		case "api.openweathermap.org/data/2.5/forecast":
			// cnt is ignored here and the answer always has 40 entries, while the real forecast
			// honours cnt.
			return hourly(number(query, "lat"), number(query, "lon"));
		case "api.openweathermap.org/data/2.5/forecast/daily":
			return daily(number(query, "lat"), number(query, "lon"), (int) count(query, 7));
		case "api.openweathermap.org/data/2.5/find":
			return find(query.get("q"), count(query, 10));
		// Each result carries only formatted_address and geometry.location, without the address
		// components the real geocoder sends.
		case "maps.google.com/maps/api/geocode/json":
			return geocode(query.get("address"));
		// The timestamp parameter is ignored and dstOffset is always 0, while the real service
		// reports the daylight saving offset in force at that time.
		case "maps.googleapis.com/maps/api/timezone/json":
			String[] location = query.get("location").split(",");
			return timezone(Double.parseDouble(location[0].trim()), Double.parseDouble(location[1].trim()));
		default:
			return null;
		}
	}

	private static double number(Map<String, String> query, String name) {
		return Double.parseDouble(query.get(name));
	}

	private static long count(Map<String, String> query, int otherwise) {
		return query.containsKey("cnt") ? Long.parseLong(query.get("cnt")) : otherwise;
	}

	/** 40 entries, 3 hours apart, from the start of the current 3-hour slot (UTC). */
	private static String hourly(double lat, double lon) {
		long first = System.currentTimeMillis() / 1000 / SLOT_S * SLOT_S;
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			long dt = first + i * SLOT_S;
			long[] w = weather(lat, lon, dt);
			list.append(i == 0 ? "" : ",").append("{\"dt\":").append(dt)
					.append(",\"main\":{\"temp\":").append(kelvin(lat, lon, dt))
					.append("},\"weather\":[{\"icon\":\"").append(icon(w, lon, dt))
					.append("\"}],\"wind\":{\"speed\":").append(w[1] / 10.0).append(",\"deg\":").append(w[2]).append("}}");
		}
		return "{\"list\":[" + list + "]}";
	}

	/** cnt days from today (UTC), each at the place's solar noon. */
	private static String daily(double lat, double lon, int cnt) {
		long today = System.currentTimeMillis() / 1000 / DAY_S * DAY_S;
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < cnt; i++) {
			long dt = today + i * DAY_S + DAY_S / 2 - Math.round(lon * 240);
			long[] w = weather(lat, lon, dt);
			list.append(i == 0 ? "" : ",").append("{\"dt\":").append(dt)
					.append(",\"temp\":{\"day\":").append(kelvin(lat, lon, dt))
					.append("},\"weather\":[{\"icon\":\"").append(icon(w, lon, dt))
					.append("\"}],\"speed\":").append(w[1] / 10.0).append(",\"deg\":").append(w[2]).append("}");
		}
		return "{\"list\":[" + list + "]}";
	}

	private static double localHour(double lon, long seconds) {
		return ((seconds % DAY_S) / 3600.0 + lon / 15 + 48) % 24;
	}

	/**
	 * Warmer near the equator, in the hemisphere's summer (warmest mid July in the north) and in
	 * the afternoon (warmest at 15:00 solar time).
	 */
	private static double kelvin(double lat, double lon, long seconds) {
		double season = Math.cos(2 * Math.PI * ((seconds / (double) DAY_S) % 365.2425 - 196) / 365.2425) * Math.signum(lat);
		double day = Math.cos(2 * Math.PI * (localHour(lon, seconds) - 15) / 24);
		double celsius = 28 - 0.45 * Math.abs(lat) + 0.3 * Math.abs(lat) * season + 5 * day;
		return Math.round((celsius + 273.15) * 100) / 100.0;
	}

	/** Icon index, wind speed in tenths of m/s and wind direction in degrees, mixed from place and 3-hour slot. */
	private static long[] weather(double lat, double lon, long seconds) {
		long h = Math.round(lat * 100) * 0x9E3779B97F4A7C15L + Math.round(lon * 100) * 0xC2B2AE3D27D4EB4FL
				+ (seconds / SLOT_S) * 0x165667B19E3779F9L;
		h ^= h >>> 29;
		h *= 0xBF58476D1CE4E5B9L;
		h = (h ^ (h >>> 32)) & Long.MAX_VALUE;
		return new long[] {h % ICONS.length, (h >>> 8) % 150, (h >>> 20) % 360};
	}

	private static String icon(long[] weather, double lon, long seconds) {
		double hour = localHour(lon, seconds);
		return ICONS[(int) weather[0]] + (hour >= 6 && hour < 18 ? "d" : "n");
	}

	/** Rows of stubs/places.csv: name, country code, lat, lon, UTC offset in hours. */
	private static List<String[]> places() throws IOException {
		List<String[]> places = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File("stubs/places.csv").getAbsoluteFile().toPath()))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				places.add(line.split(","));
		return places;
	}

	/** A place matches when its name contains the text or the text contains its name, case aside. */
	private static List<String[]> matching(String text) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		for (String[] place : places()) {
			String name = place[0].toLowerCase(Locale.ROOT);
			if (!t.isEmpty() && (name.contains(t) || t.contains(name)))
				found.add(place);
		}
		return found;
	}

	private static String find(String text, long cnt) throws IOException {
		StringBuilder list = new StringBuilder();
		for (String[] p : matching(text)) {
			if (cnt-- <= 0)
				break;
			list.append(list.length() == 0 ? "" : ",").append("{\"name\":\"").append(p[0])
					.append("\",\"coord\":{\"lat\":").append(p[2]).append(",\"lon\":").append(p[3])
					.append("},\"sys\":{\"country\":\"").append(p[1]).append("\"}}");
		}
		return "{\"list\":[" + list + "]}";
	}

	private static String geocode(String text) throws IOException {
		StringBuilder results = new StringBuilder();
		for (String[] p : matching(text))
			results.append(results.length() == 0 ? "" : ",").append("{\"formatted_address\":\"").append(p[0])
					.append(", ").append(new Locale("", p[1]).getDisplayCountry(Locale.ENGLISH))
					.append("\",\"geometry\":{\"location\":{\"lat\":").append(p[2]).append(",\"lng\":").append(p[3]).append("}}}");
		return "{\"results\":[" + results + "],\"status\":\"" + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "\"}";
	}

	/** The offset of the nearest place within 10 degrees, else whole hours from the longitude. */
	private static String timezone(double lat, double lon) throws IOException {
		double hours = Math.round(lon / 15), nearest = 10;
		for (String[] p : places()) {
			double distance = Math.hypot(lat - Double.parseDouble(p[2]), lon - Double.parseDouble(p[3]));
			if (distance < nearest) {
				nearest = distance;
				hours = Double.parseDouble(p[4]);
			}
		}
		return "{\"status\":\"OK\",\"rawOffset\":" + Math.round(hours * 3600) + ",\"dstOffset\":0}";
	}
}
