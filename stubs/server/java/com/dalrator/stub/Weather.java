/*
 * Answers canned data instead of live weather. The constructor reads the seed array once and
 * registers yql as the server's route. Each request picks its table by a substring test on the
 * query, takes the position or WOEID with a regex, then scans the kept places in order. Conditions
 * and forecast days are copies of the seed entries with only their dates rewritten, so the seed
 * stays unchanged and each later forecast day is one calendar day on.
 */
package com.dalrator.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The outside weather and geocoding service the weather screen calls, in the shape of Yahoo's YQL
 * (/v1/public/yql?q=...&format=json): "geo.placefinder where text="LAT,LON"" finds the kept place
 * nearest to a position (within 50 km) and answers its WOEID and city; "weather.forecast where
 * woeid=W" answers that place's conditions and five days of forecast (°F), dated from today in the
 * place's time zone. Places are seeded from data/weather.json. Nothing found: count 0, results null.
 */
class Weather {
	private static final double NEAR_KM = 50;
	private static final Pattern POSITION = Pattern.compile("text\\s*=\\s*\"\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*\"");
	private static final Pattern WOEID = Pattern.compile("woeid\\s*=\\s*\"?(\\w+)");

	private final List<JSONObject> places = new ArrayList<JSONObject>();

	Weather(StubServer server) throws Exception {
		JSONArray seed = new JSONArray(Data.read(server.dataDir, "weather.json"));
		for (int i = 0; i < seed.length(); i++) {
			places.add(seed.getJSONObject(i));
		}
		server.route("/v1/public/yql", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return yql(request.query.get("q"));
			}
		});
	}

	private StubServer.Reply yql(String q) throws Exception {
		if (q == null) {
			return StubServer.Reply.text(400, "{\"error\":{\"description\":\"no query\"}}");
		}
		JSONObject results = null;
		if (q.contains("geo.placefinder")) {
			Matcher m = POSITION.matcher(q);
			JSONObject place = m.find() ? nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))) : null;
			if (place != null) {
				results = new JSONObject().put("Result", placeResult(place));
			}
		} else if (q.contains("weather.forecast")) {
			Matcher m = WOEID.matcher(q);
			JSONObject place = m.find() ? byWoeid(m.group(1)) : null;
			if (place != null) {
				results = new JSONObject().put("channel", channel(place));
			}
		} else {
			return StubServer.Reply.text(400, "{\"error\":{\"description\":\"no such table\"}}");
		}
		JSONObject query = new JSONObject();
		query.put("count", results == null ? 0 : 1);
		query.put("created", format("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date(), TimeZone.getTimeZone("UTC")));
		query.put("lang", "zh-CN");
		query.put("results", results == null ? JSONObject.NULL : results);
		return StubServer.Reply.text(new JSONObject().put("query", query).toString());
	}

	private JSONObject nearest(double lat, double lon) throws Exception {
		JSONObject best = null;
		double bestKm = NEAR_KM;
		for (JSONObject place : places) {
			double km = distanceKm(lat, lon, place.getDouble("latitude"), place.getDouble("longitude"));
			if (km <= bestKm) {
				best = place;
				bestKm = km;
			}
		}
		return best;
	}

	private JSONObject byWoeid(String woeid) throws Exception {
		for (JSONObject place : places) {
			if (place.getString("woeid").equals(woeid)) {
				return place;
			}
		}
		return null;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	private static JSONObject placeResult(JSONObject place) throws Exception {
		JSONObject result = new JSONObject();
		result.put("quality", "99");
		result.put("latitude", String.valueOf(place.getDouble("latitude")));
		result.put("longitude", String.valueOf(place.getDouble("longitude")));
		result.put("city", place.getString("city"));
		result.put("country", place.getString("country"));
		result.put("woeid", place.getString("woeid"));
		return result;
	}

	/** The place's weather channel: conditions now, and the kept forecast days dated from today there. */
	private static JSONObject channel(JSONObject place) throws Exception {
		TimeZone zone = TimeZone.getTimeZone(place.getString("timezone"));
		Calendar day = Calendar.getInstance(zone, Locale.US);
		JSONObject channel = new JSONObject();
		channel.put("title", "Yahoo! Weather - " + place.getString("city"));
		channel.put("location", new JSONObject().put("city", place.getString("city")).put("country", place.getString("country")));
		channel.put("units", new JSONObject().put("temperature", "F"));
		channel.put("lastBuildDate", format("EEE, d MMM yyyy h:mm a z", day.getTime(), zone));
		JSONObject now = new JSONObject(place.getJSONObject("now").toString());
		now.put("date", format("EEE, d MMM yyyy h:mm a z", day.getTime(), zone));
		JSONArray forecast = new JSONArray();
		JSONArray days = place.getJSONArray("days");
		for (int i = 0; i < days.length(); i++) {
			JSONObject kept = days.getJSONObject(i);
			JSONObject one = new JSONObject(kept.toString());
			one.put("date", format("d MMM yyyy", day.getTime(), zone));
			one.put("day", format("EEE", day.getTime(), zone));
			forecast.put(one);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		channel.put("item", new JSONObject().put("title", "Conditions for " + place.getString("city"))
				.put("condition", now).put("forecast", forecast));
		return channel;
	}

	private static String format(String pattern, Date date, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(zone);
		return format.format(date);
	}
}
