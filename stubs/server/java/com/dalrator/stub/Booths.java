package com.dalrator.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The nursery-stock marketplace of the miaomu app: users' booths (a shop with
 * its place, kinds and picture), each booth's category and the products
 * published in it with their pictures.
 *
 * CR_Release_the_Booth, CR_Modify_Booth_Pic, CR_Release_the_Category and
 * CR_Release_the_product take a multipart "requestData" (and pictures) and
 * answer {"err":0,"id":..}; CR_get_All_Booths, CR_get_All_category and
 * CR_get_All_product list the user's own. The merchant data of the level sync
 * (operation 4: one booth by id, or the booths matching a word; 7: the products
 * matching a word) and the merchant search by place (CR_Search_URL, booths
 * within the radius, nearest first) answer the miaomu app from here; other apps'
 * asks go on to the area that was there before.
 */
public class Booths {
	static final String APP = "miaomu";
	static final int PAGE = 10;

	final StubServer server;
	final Map<Long, JSONObject> booths = new LinkedHashMap<Long, JSONObject>();
	final Map<Long, JSONObject> categories = new LinkedHashMap<Long, JSONObject>();
	final Map<Long, JSONObject> products = new LinkedHashMap<Long, JSONObject>();
	/** The owner (user id) of each booth. */
	final Map<Long, Long> owners = new LinkedHashMap<Long, Long>();
	private long nextId = 60001;

	Booths(StubServer server) {
		this.server = server;
		server.booths = this;
		server.route("/zapp/booth/all", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return myBooths(request);
			}
		});
		server.route("/zapp/category/all", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return myCategories(request);
			}
		});
		server.route("/zapp/product/all", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return myProducts(request);
			}
		});
		server.route("/zapp/booth/release", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return releaseBooth(request);
			}
		});
		server.route("/zapp/booth/picture", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return boothPicture(request);
			}
		});
		server.route("/zapp/category/release", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return releaseCategory(request);
			}
		});
		final StubServer.Route otherRelease = server.routeOf("/zapp/product/release");
		server.route("/zapp/product/release", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				if (!APP.equals(request.appKey()) && otherRelease != null) {
					return otherRelease.handle(request);
				}
				return releaseProduct(request);
			}
		});
		final StubServer.Route otherSync = server.merchantSync;
		server.merchantSync = new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				if (!APP.equals(request.appKey())) {
					return otherSync == null ? StubServer.Reply.text("{\"options\":\"\"}") : otherSync.handle(request);
				}
				return sync(request);
			}
		};
		final StubServer.Route otherSearch = server.merchantSearch;
		server.merchantSearch = new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				if (!APP.equals(request.appKey())) {
					return otherSearch == null ? StubServer.Reply.text("") : otherSearch.handle(request);
				}
				return nearBy(request);
			}
		};
	}

	private static StubServer.Reply err(int err, String message) throws Exception {
		return StubServer.Reply.text(new JSONObject().put("err", err).put("message", message).toString());
	}

	private static StubServer.Reply notLoggedIn() {
		return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
	}

	private static JSONObject requestData(StubServer.Request request) throws Exception {
		String data = request.form.get("requestData");
		return new JSONObject(data == null || data.length() == 0 ? "{}" : data);
	}

	private Long userId(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		return user == null ? null : Long.valueOf(user.getLong("id"));
	}

	// ------------------------------------------------------------ what tests read

	/** The booths (copies) whose name is the given one. */
	public synchronized List<JSONObject> boothsNamed(String name) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject booth : booths.values()) {
			if (name.equals(booth.optString("name"))) {
				found.add(new JSONObject(booth.toString()));
			}
		}
		return found;
	}

	/** The products (copies) of a booth. */
	public synchronized List<JSONObject> productsOf(long boothId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : products.values()) {
			if (product.getJSONArray("cloudBooth").getLong(0) == boothId) {
				found.add(new JSONObject(product.toString()));
			}
		}
		return found;
	}

	// ------------------------------------------------------------ the owner's own

	/** CR_get_All_Booths: the user's booths, [{"object": booth json}]. */
	private synchronized StubServer.Reply myBooths(StubServer.Request request) throws Exception {
		Long user = userId(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONArray answer = new JSONArray();
		for (Map.Entry<Long, Long> owned : owners.entrySet()) {
			if (owned.getValue().equals(user)) {
				answer.put(new JSONObject().put("object", full(booths.get(owned.getKey())).toString()));
			}
		}
		return StubServer.Reply.text(answer.toString());
	}

	/** CR_get_All_category: the categories of the user's booths. */
	private synchronized StubServer.Reply myCategories(StubServer.Request request) throws Exception {
		Long user = userId(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONArray answer = new JSONArray();
		for (JSONObject category : categories.values()) {
			if (user.equals(owners.get(category.getLong("booth")))) {
				answer.put(category);
			}
		}
		return StubServer.Reply.text(answer.toString());
	}

	/** CR_get_All_product: the products of the user's booths, [{"object": product json}]. */
	private synchronized StubServer.Reply myProducts(StubServer.Request request) throws Exception {
		Long user = userId(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONArray answer = new JSONArray();
		for (JSONObject product : products.values()) {
			if (user.equals(owners.get(product.getJSONArray("cloudBooth").getLong(0)))) {
				answer.put(new JSONObject().put("object", product.toString()));
			}
		}
		return StubServer.Reply.text(answer.toString());
	}

	/**
	 * CR_Release_the_Booth: a new booth, or (with the id of one of the user's)
	 * its new data. Name, phone, place (latitude/longitude) are required.
	 * Pictures sent with it become the booth's pictures.
	 */
	private synchronized StubServer.Reply releaseBooth(StubServer.Request request) throws Exception {
		Long user = userId(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject data = requestData(request);
		JSONObject booth;
		if (data.has("id") && data.optLong("id") != 0) {
			booth = booths.get(data.optLong("id"));
			if (booth == null || !user.equals(owners.get(booth.getLong("id")))) {
				return err(2, "没有这个商家");
			}
		} else {
			if (data.optString("name").length() == 0) {
				return err(1, "请输入商家名称");
			}
			booth = new JSONObject();
			booth.put("id", String.valueOf(nextId++));
			booth.put("images", new JSONArray());
			booths.put(booth.getLong("id"), booth);
			owners.put(booth.getLong("id"), user);
		}
		if (data.has("name") && data.optString("name").length() > 0) {
			booth.put("name", data.getString("name"));
		}
		String[] fields = { "description", "label", "metaKeywords" };
		for (String field : fields) {
			if (data.has(field)) {
				booth.put(field, data.optString(field));
			}
		}
		booth.put("priority", data.optInt("priority", booth.optInt("priority", 0)));
		JSONObject address = booth.has("addresses") ? booth.getJSONArray("addresses").getJSONObject(0) : new JSONObject();
		address.put("id", booth.getString("id"));
		address.put("boothName", booth.optString("name"));
		String[] addressFields = { "firstname", "lastname", "contactTelephone", "province", "city", "streetAddress",
				"streetAddress2" };
		for (String field : addressFields) {
			if (data.has(field)) {
				address.put(field, data.optString(field));
			}
		}
		if (data.has("latitude") && data.has("longitude")) {
			address.put("latitude", String.valueOf(data.getDouble("latitude")));
			address.put("longitude", String.valueOf(data.getDouble("longitude")));
		}
		booth.put("addresses", new JSONArray().put(address));
		if (!request.fileParts.isEmpty()) {
			booth.put("images", server.pictures.keep(request.fileParts));
		}
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("id", booth.getLong("id")).toString());
	}

	/** CR_Modify_Booth_Pic {sid: the picture replaced, name}: the booth's picture becomes the one sent. */
	private synchronized StubServer.Reply boothPicture(StubServer.Request request) throws Exception {
		Long user = userId(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject data = requestData(request);
		if (request.fileParts.isEmpty()) {
			return err(1, "没有图片");
		}
		for (Map.Entry<Long, JSONObject> entry : booths.entrySet()) {
			JSONArray images = entry.getValue().getJSONArray("images");
			for (int i = 0; i < images.length(); i++) {
				if (images.getJSONObject(i).optString("id").equals(data.optString("sid"))
						&& user.equals(owners.get(entry.getKey()))) {
					JSONObject picture = server.pictures.keep(request.fileParts).getJSONObject(0);
					picture.put("index", i);
					images.put(i, picture);
					return StubServer.Reply.text(new JSONObject().put("err", 0).put("id", picture.getString("id")).toString());
				}
			}
		}
		return err(2, "没有这张图片");
	}

	/** CR_Release_the_Category {booth, name, description, metaKeywords}: a category of one of the user's booths. */
	private synchronized StubServer.Reply releaseCategory(StubServer.Request request) throws Exception {
		Long user = userId(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject data = requestData(request);
		if (!user.equals(owners.get(data.optLong("booth")))) {
			return err(2, "没有这个商家");
		}
		JSONObject category = new JSONObject();
		category.put("id", String.valueOf(nextId++));
		category.put("booth", data.getLong("booth"));
		category.put("name", data.optString("name"));
		category.put("description", data.optString("description"));
		category.put("metaKeywords", data.optString("metaKeywords"));
		category.put("tag", "CLOUD");
		categories.put(category.getLong("id"), category);
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("id", category.getLong("id")).toString());
	}

	/**
	 * CR_Release_the_product {categoryId, name, quantity, price,
	 * shortDescription, metaKeywords, description, ...} with its pictures: a
	 * product in a category of one of the user's booths.
	 */
	private synchronized StubServer.Reply releaseProduct(StubServer.Request request) throws Exception {
		Long user = userId(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject data = requestData(request);
		JSONObject category = categories.get(data.optLong("categoryId"));
		if (category == null || !user.equals(owners.get(category.getLong("booth")))) {
			return err(2, "请您在个人中心申请商家");
		}
		if (data.optString("name").length() == 0) {
			return err(1, "请输入主标题");
		}
		JSONObject product = new JSONObject();
		long id = nextId++;
		product.put("id", id);
		product.put("name", data.getString("name"));
		product.put("sku", data.optString("sku"));
		product.put("priority", data.optInt("priority", 0));
		product.put("description", data.optString("description"));
		product.put("shortDescription", data.optString("shortDescription"));
		product.put("metaKeywords", data.optString("metaKeywords"));
		product.put("brand", data.optString("brand"));
		product.put("disabled", "0");
		product.put("images", server.pictures.keep(request.fileParts));
		product.put("pricing", new JSONObject().put("id", id)
				.put("default", new JSONObject().put("id", id).put("price", data.optDouble("price", 0))));
		product.put("inventory", new JSONObject()
				.put("default", new JSONObject().put("id", id).put("quantity", data.optInt("quantity", 0))));
		product.put("cloudCategory", new JSONObject().put("id", category.getLong("id")).put("name", category.optString("name")));
		product.put("cloudBooth", new JSONArray().put(category.getLong("booth")));
		products.put(id, product);
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("id", id).toString());
	}

	// ------------------------------------------------------------ what buyers see

	/** A booth with its categories, each holding its products (cloudProducts). */
	private JSONObject full(JSONObject booth) throws Exception {
		JSONObject shown = new JSONObject(booth.toString());
		JSONArray cats = new JSONArray();
		for (JSONObject category : categories.values()) {
			if (category.getLong("booth") == booth.getLong("id")) {
				JSONObject withProducts = new JSONObject(category.toString());
				JSONArray inside = new JSONArray();
				for (JSONObject product : products.values()) {
					if (product.getJSONObject("cloudCategory").getLong("id") == category.getLong("id")) {
						inside.put(product);
					}
				}
				withProducts.put("cloudProducts", inside);
				cats.put(withProducts);
			}
		}
		shown.put("categories", cats);
		return shown;
	}

	/**
	 * The tag-delimited string of the merchant data: "----tag----{json}----tag----{json}----tag----"
	 * (the app's MerStringOperator reads up to the closing tag).
	 */
	private static String tagged(List<JSONObject> objects) {
		StringBuilder text = new StringBuilder();
		for (JSONObject object : objects) {
			text.append("----mm----").append(object.toString());
		}
		return objects.isEmpty() ? "" : text.append("----mm----").toString();
	}

	private static boolean matches(String text, String words) {
		String lower = text.toLowerCase();
		for (String word : words.trim().split("\\s+")) {
			if (!lower.contains(word.toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	private static <T> List<T> page(List<T> all, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** The level sync's merchant data: 4 (a booth by id, or the booths matching "filter") and 7 (products matching "filter"). */
	private synchronized StubServer.Reply sync(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		int operation = ask.optInt("operation");
		String filter = ask.optString("filter", "");
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (operation == 4 && filter.length() == 0) {
			JSONObject booth = booths.get(ask.optLong("parentId"));
			if (booth != null) {
				found.add(full(booth));
			}
		} else if (operation == 4) {
			for (JSONObject booth : booths.values()) {
				if (matches(booth.optString("name") + " " + booth.optString("label") + " " + booth.optString("metaKeywords")
						+ " " + booth.optString("description"), filter)) {
					found.add(full(booth));
				}
			}
			found = page(found, ask.optInt("page", 1));
		} else if (operation == 7 && filter.length() > 0) {
			for (JSONObject product : products.values()) {
				if (matches(product.optString("name") + " " + product.optString("metaKeywords"), filter)) {
					found.add(product);
				}
			}
			found = page(found, ask.optInt("page", 1));
		}
		return StubServer.Reply.text(new JSONObject().put("options", tagged(found)).toString());
	}

	/** Distance in metres between two places. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** CR_Search_URL with assetKind booth: the booths within "radius" metres of the asker, nearest first. */
	private synchronized StubServer.Reply nearBy(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		final double lat = ask.optDouble("latitude", 0), lon = ask.optDouble("longitude", 0);
		double radius = ask.optDouble("radius", 50000);
		final Map<JSONObject, Double> away = new LinkedHashMap<JSONObject, Double>();
		for (JSONObject booth : booths.values()) {
			if (!booth.has("addresses")) {
				continue;
			}
			JSONObject address = booth.getJSONArray("addresses").getJSONObject(0);
			if (!address.has("latitude")) {
				continue;
			}
			double far = distance(lat, lon, address.getDouble("latitude"), address.getDouble("longitude"));
			if (far <= radius && (!ask.has("keywords") || matches(booth.optString("name") + " " + booth.optString("label"), ask.getString("keywords")))) {
				away.put(booth, Double.valueOf(far));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>(away.keySet());
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return away.get(a).compareTo(away.get(b));
			}
		});
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject booth : page(found, ask.optInt("page", 1))) {
			shown.add(full(booth));
		}
		return StubServer.Reply.text(tagged(shown));
	}
}
