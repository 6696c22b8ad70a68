package com.dalrator.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The merchant platform (data/merchants.json: each app's merchants, by app key,
 * and the products of "KEY-products"):
 * the level sync's merchant operations (Req_Merchants_sync: 4 a merchant by
 * parentId, or the merchants of filter "boothIds=[..]", or those whose name or
 * keywords hold the filter; 5 the category names; 6 the merchants of the category
 * filter; 7 the products whose words hold every word of the filter, and fit its car:
 * a product's "cars" are the cars it fits, as the app names the chosen car), answered as
 * {"options": "----mer----{..}----mer----{..}----mer----"} (MerStringOperator's tag-delimited
 * list); the merchant search of CR_Search_URL (Req_MerchantsSearch: the merchants
 * within "radius" metres of latitude/longitude whose category, name or keywords
 * hold the keywords, as the same tag-delimited list; with idSet/tagSet the shops
 * that offer the service tags, as a JSON array); and the call counter
 * (CR_call_phone_count: {"actionCounter": calls of the number}, a call counted
 * unless countOnly is given). The server sends merchants in its own order
 * (priority); the app puts the nearest first.
 */
public class Merchants {
	static final String TAG = "----mer----";

	final StubServer server;
	private final JSONObject data;
	private final Map<String, Integer> calls = new HashMap<String, Integer>();

	Merchants(StubServer server) throws Exception {
		this.server = server;
		server.merchants = this;
		data = new JSONObject(Data.read(server.dataDir, "merchants.json"));
		server.merchantSync = new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return sync(request);
			}
		};
		server.merchantSearch = new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return search(request);
			}
		};
		server.route("/zapp/callcount", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return callCount(request);
			}
		});
	}

	/** The merchants of the asking app, in the server's order (priority). */
	List<JSONObject> merchantsOf(String appKey) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = data.optJSONArray(appKey == null ? "" : appKey);
		for (int i = 0; all != null && i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("priority") - b.optInt("priority");
			}
		});
		return list;
	}

	/** A merchant of an app as it is sent (the install shop of an order), or null. */
	static JSONObject booth(StubServer server, String appKey, String id) throws Exception {
		JSONArray all = new JSONObject(Data.read(server.dataDir, "merchants.json")).optJSONArray(appKey);
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return sent(all.getJSONObject(i));
			}
		}
		return null;
	}

	JSONObject merchant(String appKey, String id) throws Exception {
		for (JSONObject merchant : merchantsOf(appKey)) {
			if (merchant.getString("id").equals(id)) {
				return merchant;
			}
		}
		return null;
	}

	/** The merchant of any app whose cms page (htmlPageUID) has the uid, or null. */
	JSONObject withPage(String uid) throws Exception {
		for (java.util.Iterator<?> keys = data.keys(); keys.hasNext();) {
			JSONArray all = data.optJSONArray((String) keys.next());
			for (int i = 0; all != null && i < all.length(); i++) {
				if (all.getJSONObject(i).optString("htmlPageUID").equals(uid)) {
					return all.getJSONObject(i);
				}
			}
		}
		return null;
	}

	static String tagged(List<JSONObject> objects) {
		StringBuilder text = new StringBuilder();
		for (JSONObject object : objects) {
			text.append(TAG).append(object.toString());
		}
		// the list ends with the tag too: MerStringOperator reads up to the next tag
		return objects.isEmpty() ? "" : text.append(TAG).toString();
	}

	private static StubServer.Reply options(List<JSONObject> objects) throws Exception {
		return StubServer.Reply.text(new JSONObject().put("options", tagged(objects)).toString());
	}

	/** The names of a merchant's categories, its name and keywords. */
	private static String words(JSONObject merchant) throws Exception {
		StringBuilder words = new StringBuilder(merchant.optString("name") + " " + merchant.optString("metaKeywords"));
		JSONArray categories = merchant.optJSONArray("categories");
		for (int i = 0; categories != null && i < categories.length(); i++) {
			words.append(' ').append(categories.getJSONObject(i).optString("name"));
		}
		return words.toString();
	}

	private static boolean holdsAll(String text, String[] words) {
		for (String word : words) {
			if (word.trim().length() > 0 && !text.toLowerCase().contains(word.trim().toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	private static boolean inCategory(JSONObject merchant, String category) throws Exception {
		JSONArray categories = merchant.optJSONArray("categories");
		for (int i = 0; categories != null && i < categories.length(); i++) {
			if (categories.getJSONObject(i).optString("name").equals(category)) {
				return true;
			}
		}
		return false;
	}

	private static final String[] HOURS = { "MS", "ME", "AS", "AE" };

	/**
	 * A merchant as sent: its hot category is its first one; each address has its
	 * opening hours for every day of the week (businessHourDayMS/ME/AS/AE), from
	 * its "hours" [morning start, end, afternoon start, end] (09:00-12:00, 13:00-21:00 when none).
	 */
	private static JSONObject sent(JSONObject merchant) throws Exception {
		JSONObject copy = new JSONObject(merchant.toString());
		JSONArray addresses = copy.optJSONArray("addresses");
		for (int i = 0; addresses != null && i < addresses.length(); i++) {
			JSONObject address = addresses.getJSONObject(i);
			JSONArray hours = address.has("hours") ? (JSONArray) address.remove("hours")
					: new JSONArray().put("09:00").put("12:00").put("13:00").put("21:00");
			for (int day = 1; day <= 7; day++) {
				for (int h = 0; h < 4; h++) {
					address.put("businessHour" + day + HOURS[h], hours.getString(h));
				}
			}
		}
		JSONArray categories = copy.optJSONArray("categories");
		if (categories != null && categories.length() > 0 && !copy.has("hotCategory")) {
			copy.put("hotCategory", categories.getJSONObject(0));
		}
		return copy;
	}

	// ------------------------------------------------------------ level sync, operations 4 to 7

	private StubServer.Reply sync(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		int operation = ask.optInt("operation");
		String filter = ask.optString("filter", "");
		String appKey = request.appKey();
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (operation == 4) {
			if (filter.startsWith("boothIds=[")) {
				for (String id : filter.substring(10, filter.length() - 1).split(",")) {
					JSONObject merchant = merchant(appKey, id.trim());
					if (merchant != null) {
						found.add(sent(merchant));
					}
				}
			} else if (filter.length() > 0) {
				for (JSONObject merchant : merchantsOf(appKey)) {
					if (holdsAll(words(merchant), filter.split("[\\s;]+"))) {
						found.add(sent(merchant));
					}
				}
			} else {
				JSONObject merchant = merchant(appKey, ask.optString("parentId"));
				if (merchant != null) {
					found.add(sent(merchant));
				}
			}
		} else if (operation == 5) {
			List<String> names = new ArrayList<String>();
			for (JSONObject merchant : merchantsOf(appKey)) {
				JSONArray categories = merchant.optJSONArray("categories");
				for (int i = 0; categories != null && i < categories.length(); i++) {
					String name = categories.getJSONObject(i).optString("name");
					if (!names.contains(name)) {
						names.add(name);
						found.add(new JSONObject().put("id", categories.getJSONObject(i).optString("id")).put("name", name));
					}
				}
			}
		} else if (operation == 6) {
			for (JSONObject merchant : merchantsOf(appKey)) {
				if (inCategory(merchant, filter)) {
					found.add(sent(merchant));
				}
			}
		} else if (operation == 7) {
			// terms split by ";"; a term with "-" is the chosen car ("brand series-model-displacement-year"), one word
			List<String> words = new ArrayList<String>();
			for (String term : filter.split(";")) {
				words.addAll(java.util.Arrays.asList(term.contains("-") ? new String[] { term } : term.split("\\s+")));
			}
			for (JSONObject product : products(appKey)) {
				String text = product.optString("name") + " " + product.optString("brand") + " " + product.optString("keywords")
						+ " " + product.optString("shortDescription") + " " + product.optString("cars");
				if (holdsAll(text, words.toArray(new String[0]))) {
					found.add(product);
				}
			}
			JSONObject answer = new JSONObject().put("options", tagged(found));
			answer.put("totalProducts", found.size());
			answer.put("pageSize", 20);
			return StubServer.Reply.text(answer.toString());
		}
		return options(found);
	}

	/** The name of the app's product with the id (its goods, a category's product or a shop's service), or null. */
	String productName(String appKey, int id) throws Exception {
		List<JSONObject> all = products(appKey);
		for (JSONObject merchant : merchantsOf(appKey)) {
			JSONArray services = merchant.optJSONArray("taggedProducts");
			for (int i = 0; services != null && i < services.length(); i++) {
				all.add(services.getJSONObject(i));
			}
		}
		for (JSONObject product : all) {
			if (product.optInt("id") == id) {
				return product.optString("name");
			}
		}
		return null;
	}

	/** The products of the app's goods ("KEY-products") and of its merchants' categories. */
	private List<JSONObject> products(String appKey) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray goods = data.optJSONArray(appKey + "-products");
		for (int i = 0; goods != null && i < goods.length(); i++) {
			list.add(goods.getJSONObject(i));
		}
		for (JSONObject merchant : merchantsOf(appKey)) {
			JSONArray categories = merchant.optJSONArray("categories");
			for (int i = 0; categories != null && i < categories.length(); i++) {
				JSONArray products = categories.getJSONObject(i).optJSONArray("products");
				for (int j = 0; products != null && j < products.length(); j++) {
					JSONObject product = new JSONObject(products.getJSONObject(j).toString());
					product.put("cloudBooth", new JSONObject().put("id", Long.parseLong(merchant.getString("id"))).put("name", merchant.optString("name")));
					product.put("cloudCategory", new JSONObject().put("id", Long.parseLong(categories.getJSONObject(i).optString("id", "0"))).put("name", categories.getJSONObject(i).optString("name")));
					list.add(product);
				}
			}
		}
		return list;
	}

	// ------------------------------------------------------------ CR_Search_URL (Req_MerchantsSearch)

	private StubServer.Reply search(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		double lat = ask.optDouble("latitude", 0);
		double lon = ask.optDouble("longitude", 0);
		boolean located = Math.abs(lat) > 0.0001 || Math.abs(lon) > 0.0001;
		if (ask.has("tagSet")) {
			// the install shops: those that offer every service tag the goods need
			String[] tags = ask.optString("tagSet").split(",");
			JSONArray shops = new JSONArray();
			for (JSONObject merchant : merchantsOf(request.appKey())) {
				if (offers(merchant, tags)) {
					shops.put(sent(merchant));
				}
			}
			return StubServer.Reply.text(shops.toString());
		}
		String keywords = ask.optString("keywords", "").trim();
		int radius = ask.optInt("radius", 50000);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject merchant : merchantsOf(request.appKey())) {
			if (keywords.length() > 0 && !holdsAll(words(merchant), keywords.split("[\\s;]+"))) {
				continue;
			}
			if (located && nearest(merchant, lat, lon) > radius) {
				continue;
			}
			found.add(sent(merchant));
		}
		return StubServer.Reply.text(tagged(found));
	}

	private static boolean offers(JSONObject merchant, String[] tags) throws Exception {
		JSONArray services = merchant.optJSONArray("taggedProducts");
		for (String tag : tags) {
			boolean has = false;
			for (int i = 0; services != null && i < services.length(); i++) {
				has = has || services.getJSONObject(i).optString("tag").equals(tag.trim());
			}
			if (!has) {
				return false;
			}
		}
		return services != null;
	}

	/** The distance in metres from the place to the merchant's nearest address. */
	static double nearest(JSONObject merchant, double lat, double lon) throws Exception {
		double best = Double.MAX_VALUE;
		JSONArray addresses = merchant.optJSONArray("addresses");
		for (int i = 0; addresses != null && i < addresses.length(); i++) {
			JSONObject address = addresses.getJSONObject(i);
			best = Math.min(best, metres(lat, lon, address.optDouble("latitude", 0), address.optDouble("longitude", 0)));
		}
		return best;
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.toRadians(lat1 - lat2);
		double b = Math.toRadians(lon1 - lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137;
	}

	// ------------------------------------------------------------ CR_call_phone_count

	private synchronized StubServer.Reply callCount(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		String key = request.appKey() + "/" + ask.optString("object") + "/" + ask.optString("objectId") + "/" + ask.optString("value");
		int count = calls.containsKey(key) ? calls.get(key) : 0;
		if (!ask.has("countOnly") && "phonecall".equals(ask.optString("action"))) {
			count++;
			calls.put(key, count);
		}
		return StubServer.Reply.text(new JSONObject().put("actionCounter", count).toString());
	}

	/** How often a merchant's number was called (what the counter says). */
	public synchronized int callsOf(String appKey, String merchantId, String number) {
		Integer count = calls.get(appKey + "/address/" + merchantId + "/" + number);
		return count == null ? 0 : count;
	}
}
