package com.dalrator.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users and their sessions (seeded from data/users.json): the SMS code, the
 * login with the code or the password, the registration form with its avatar,
 * the profile and its edits, follow/unfollow, the followers and the followed,
 * the answers to the user's messages (system messages) and the web login page.
 *
 * A login sets the cookies AYSSID (the credential) and AYCNX=online beside the
 * session's PHPSESSID; a request belongs to the user of its AYSSID.
 */
public class Users {
	/** How long an SMS code is good, and how long before another one is sent. */
	static final long CODE_LIFE = 10 * 60 * 1000L;
	static final long CODE_GAP = 60 * 1000L;

	static class Code {
		final String code;
		final long sent;

		Code(String code, long sent) {
			this.code = code;
			this.sent = sent;
		}
	}

	final StubServer server;
	/** Users by id; each user's "following" holds the item ids it follows (a user's item id is its id). */
	private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final Map<String, Long> credentials = new HashMap<String, Long>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private long nextId = 500001;
	private long nextPicture = 1;

	Users(StubServer server) throws Exception {
		this.server = server;
		server.users = this;
		JSONArray seed = new JSONArray(Data.read(server.dataDir, "users.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject user = seed.getJSONObject(i);
			user.put("id", nextId++);
			if (!user.has("following")) {
				user.put("following", new JSONArray());
			}
			users.put(user.getLong("id"), user);
		}
		route("/zapp/smscode", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return smsCode(request);
			}
		});
		route("/zapp/login", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return login(request);
			}
		});
		route("/zapp/register/check", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return checkPhone(request);
			}
		});
		route("/zapp/register", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return signup(request);
			}
		});
		route("/zapp/user", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return profile(request);
			}
		});
		route("/zapp/user/all", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return lists(request);
			}
		});
		route("/zapp/user/update", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return update(request);
			}
		});
		route("/zapp/user/edit", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return editOrganization(request);
			}
		});
		route("/zapp/reviews", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return reviews(request);
			}
		});
		route("/zapp/weblogin", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return webLogin(request);
			}
		});
		// the follow form of CR_MESSAGE_URL
		server.messages.form("follow", new Messages.Form() {
			public String handle(StubServer.Request request, JSONObject data) throws Exception {
				return follow(request, data);
			}
		});
	}

	private void route(String path, StubServer.Route route) {
		server.route(path, route);
	}

	// ------------------------------------------------------------ what tests read

	/** The SMS code last sent to the phone (what the user reads on the phone), or null. */
	public synchronized String codeSentTo(String phone) {
		Code code = codes.get(phone);
		return code == null ? null : code.code;
	}

	/** The stored user of a phone number (a copy), or null. */
	public synchronized JSONObject userOfPhone(String phone) throws Exception {
		JSONObject user = byPhone(phone);
		return user == null ? null : new JSONObject(user.toString());
	}

	/** The stored user of an id, or null. */
	synchronized JSONObject byId(long id) {
		return users.get(id);
	}

	/** A picture a user uploaded (an avatar), by the image id the profile gives; null when there is none. */
	synchronized byte[] picture(String id) {
		return id == null ? null : pictures.get(id);
	}

	// ------------------------------------------------------------ login and registration

	private JSONObject byPhone(String phone) throws Exception {
		for (JSONObject user : users.values()) {
			if (user.getString("phone").equals(phone)) {
				return user;
			}
		}
		return null;
	}

	private static boolean validPhone(String phone) {
		return phone != null && phone.matches("1[0-9]{10}");
	}

	/** CR_Get_SmsCode {phoneNumber}: result 0 (sent, isNewUser 1/0), 1 (one was sent a moment ago), 2 (not a phone number). */
	private synchronized StubServer.Reply smsCode(StubServer.Request request) throws Exception {
		String phone = new JSONObject(request.text()).optString("phoneNumber", null);
		JSONObject answer = new JSONObject();
		if (!validPhone(phone)) {
			return StubServer.Reply.text(answer.put("result", 2).toString());
		}
		long now = System.currentTimeMillis();
		Code last = codes.get(phone);
		if (last != null && now - last.sent < CODE_GAP) {
			return StubServer.Reply.text(answer.put("result", 1).toString());
		}
		codes.put(phone, new Code(String.valueOf(100000 + random.nextInt(900000)), now));
		System.out.println("SMS to " + phone + ": your code is " + codes.get(phone).code); // the SMS gateway's part
		answer.put("result", 0);
		answer.put("isNewUser", byPhone(phone) == null ? 1 : 0);
		return StubServer.Reply.text(answer.toString());
	}

	/**
	 * CR_Login_With_SmsOrPsd {phoneNumber, smsCode?, password?}. With a code:
	 * result 1 when it is not the code sent, 2 when it is too old; a good code
	 * registers a new number with the password, or gives a known one the new
	 * password. Without a code: HTTP 400 {"err":40170} for a number not
	 * registered, {"err":40171} for a wrong password. result 0 logs in.
	 */
	private synchronized StubServer.Reply login(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		String phone = ask.optString("phoneNumber", "");
		String password = ask.optString("password", "");
		JSONObject user = byPhone(phone);
		if (ask.has("smsCode")) {
			Code code = codes.get(phone);
			if (code == null || !code.code.equals(ask.getString("smsCode"))) {
				return StubServer.Reply.text(new JSONObject().put("result", 1).toString());
			}
			if (System.currentTimeMillis() - code.sent > CODE_LIFE) {
				return StubServer.Reply.text(new JSONObject().put("result", 2).toString());
			}
			if (password.length() < 6) {
				return StubServer.Reply.text(new JSONObject().put("result", 3).toString());
			}
			codes.remove(phone);
			if (user == null) {
				user = newUser(phone, request.appKey());
			}
			user.put("password", password);
		} else if (user == null) {
			return StubServer.Reply.text(400, new JSONObject().put("err", 40170).toString());
		} else if (!user.getString("password").equals(password)) {
			return StubServer.Reply.text(400, new JSONObject().put("err", 40171).toString());
		}
		return logIn(StubServer.Reply.text(new JSONObject().put("result", 0).toString()), user);
	}

	private JSONObject newUser(String phone, String appKey) throws Exception {
		JSONObject user = new JSONObject();
		user.put("id", nextId++);
		user.put("phone", phone);
		user.put("provider", "SmsLogin");
		user.put("appKey", appKey == null ? "" : appKey);
		user.put("memberLevel", "普通会员");
		user.put("point", "0");
		user.put("following", new JSONArray());
		user.put("reviews", new JSONArray());
		users.put(user.getLong("id"), user);
		return user;
	}

	/** Gives the reply the cookies of a logged-in user. */
	private StubServer.Reply logIn(StubServer.Reply reply, JSONObject user) throws Exception {
		String credential = UUID.randomUUID().toString().replace("-", "");
		credentials.put(credential, user.getLong("id"));
		return reply.cookie("AYSSID", credential).cookie("AYCNX", "online");
	}

	/** The user a request comes from (by its AYSSID), or null. */
	synchronized JSONObject user(StubServer.Request request) {
		Long id = credentials.get(request.cookies.get("AYSSID"));
		return id == null ? null : users.get(id);
	}

	private static StubServer.Reply notLoggedIn() {
		return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
	}

	/** CR_Registration_Check_UserName {phone}: reserved 1 when the number is registered, 0 when free. */
	private synchronized StubServer.Reply checkPhone(StubServer.Request request) throws Exception {
		String phone = new JSONObject(request.text()).optString("phone", "");
		return StubServer.Reply.text(new JSONObject().put("reserved", byPhone(phone) == null ? 0 : 1).toString());
	}

	/**
	 * CR_Registration_Signup: multipart "signup" = {appkey, profile:{phone,
	 * password, displayname, firstname, lastname, gender, age, email,
	 * organization:{name, address}}} and the file "avatar". error 0 with the
	 * result to show; 1 the number is registered; 2 no number or password.
	 */
	private synchronized StubServer.Reply signup(StubServer.Request request) throws Exception {
		JSONObject signup = new JSONObject(request.form.containsKey("signup") ? request.form.get("signup") : "{}");
		JSONObject profile = signup.optJSONObject("profile");
		if (profile == null || profile.optString("phone").length() == 0 || profile.optString("password").length() == 0) {
			return StubServer.Reply.text(new JSONObject().put("error", 2).toString());
		}
		if (byPhone(profile.getString("phone")) != null) {
			return StubServer.Reply.text(new JSONObject().put("error", 1).toString());
		}
		JSONObject user = newUser(profile.getString("phone"), signup.optString("appkey", request.appKey()));
		user.put("provider", "Registration");
		user.put("password", profile.getString("password"));
		user.put("displayName", profile.optString("displayname"));
		user.put("firstname", profile.optString("firstname"));
		user.put("lastname", profile.optString("lastname"));
		user.put("email", profile.optString("email"));
		user.put("gender", profile.optInt("gender", 0) == 1 ? "M" : profile.optInt("gender", 0) == 2 ? "F" : "");
		JSONObject organization = profile.optJSONObject("organization");
		if (organization != null) {
			user.put("organizationName", organization.optString("name"));
			user.put("address", organization.optString("address"));
		}
		if (request.files.containsKey("avatar")) {
			user.put("avatar", keepPicture(request.files.get("avatar")));
		}
		JSONObject result = new JSONObject();
		result.put("loginKind", 2);
		result.put("title", "注册成功");
		result.put("message", "账号 " + user.getString("phone") + " 已注册，请用手机号和密码登录");
		return StubServer.Reply.text(new JSONObject().put("error", 0).put("result", result).toString());
	}

	private String keepPicture(byte[] bytes) {
		String id = String.valueOf(nextPicture++);
		pictures.put(id, bytes);
		return id;
	}

	// ------------------------------------------------------------ the profile

	/** The name a user is shown by: the display name, else the name, else the phone number. */
	private static String showName(JSONObject user) {
		String name = user.optString("displayName");
		if (name.length() == 0) {
			name = (user.optString("firstname") + " " + user.optString("lastname")).trim();
		}
		return name.length() == 0 ? user.optString("phone") : name;
	}

	/** What the app is told of a user: the profile without the password and the lists. */
	JSONObject profileOf(JSONObject user) throws Exception {
		JSONObject profile = new JSONObject(user.toString());
		profile.remove("password");
		profile.remove("following");
		profile.remove("reviews");
		profile.remove("switches");
		profile.put("socialId", String.valueOf(user.getLong("id")));
		profile.put("following", String.valueOf(user.getJSONArray("following").length()));
		profile.put("follower", String.valueOf(followersOf(user.getLong("id")).size()));
		return profile;
	}

	/** CR_UserInfo_URL: the profile of the user logged in; 403 {"errcode":"1"} for a request without one. */
	private synchronized StubServer.Reply profile(StubServer.Request request) throws Exception {
		JSONObject user = user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject profile = profileOf(user);
		// the coupons the user claimed in the asking app, where the order confirmation chooses one
		profile.put("coupon", server.coupons.ofUser(user.getLong("id"), request.appKey()));
		return StubServer.Reply.text(profile.toString());
	}

	/**
	 * CR_Edit_UserInfo_URL_New: multipart "requestData" = {username,
	 * firstName, lastName, gender, email, contactPhone, street, country, region,
	 * city, organization, birthYear, birthMonth, birthDay} and an optional picture ("images"),
	 * the new avatar. Answers {"err":0,"info":profile}.
	 */
	private synchronized StubServer.Reply update(StubServer.Request request) throws Exception {
		JSONObject user = user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject data = new JSONObject(request.form.containsKey("requestData") ? request.form.get("requestData") : "{}");
		String[][] fields = { { "username", "displayName" }, { "firstName", "firstname" }, { "lastName", "lastname" },
				{ "gender", "gender" }, { "email", "email" }, { "contactPhone", "contactPhone" }, { "street", "address" },
				{ "country", "country" }, { "region", "region" }, { "city", "city" } };
		for (String[] field : fields) {
			if (data.has(field[0])) {
				user.put(field[1], data.optString(field[0]));
			}
		}
		if (data.optString("organization").length() > 0) {
			user.put("organizationName", data.getString("organization"));
		}
		String year = data.optString("birthYear"), month = data.optString("birthMonth"), day = data.optString("birthDay");
		if (year.length() > 0 && month.length() > 0 && day.length() > 0) {
			user.put("birthdate", year + "-" + month + "-" + day);
		}
		if (request.fileCount > 0) {
			user.put("avatar", keepPicture(request.files.values().iterator().next()));
		}
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("info", profileOf(user).toString()).toString());
	}

	/** CR_Edit_UserInfo_URL, operation socialInfo: the organization's name, phone and e-mail (and a new avatar). */
	private synchronized StubServer.Reply editOrganization(StubServer.Request request) throws Exception {
		JSONObject user = user(request);
		if (user == null) {
			return notLoggedIn();
		}
		if (!"socialInfo".equals(request.form.get("operation"))) {
			return StubServer.Reply.text(new JSONObject().put("result", "unknown operation").toString());
		}
		user.put("organizationName", request.form.containsKey("organizationName") ? request.form.get("organizationName") : "");
		user.put("organizationPhone", request.form.containsKey("organizationPhone") ? request.form.get("organizationPhone") : "");
		user.put("organizationEmail", request.form.containsKey("organizationEmail") ? request.form.get("organizationEmail") : "");
		if (request.fileCount > 0) {
			user.put("avatar", keepPicture(request.files.values().iterator().next()));
		}
		return StubServer.Reply.text(new JSONObject().put("result", "ok").toString());
	}

	/** CR_Read_Reviews: the user's messages to the app with the app's answers ({id, message, review, created}). */
	private synchronized StubServer.Reply reviews(StubServer.Request request) throws Exception {
		JSONObject user = user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONArray reviews = user.optJSONArray("reviews");
		return StubServer.Reply.text(reviews == null ? "[]" : reviews.toString());
	}

	// ------------------------------------------------------------ following

	private List<JSONObject> followersOf(long itemId) throws Exception {
		List<JSONObject> followers = new ArrayList<JSONObject>();
		for (JSONObject user : users.values()) {
			JSONArray following = user.getJSONArray("following");
			for (int i = 0; i < following.length(); i++) {
				if (following.getLong(i) == itemId) {
					followers.add(user);
				}
			}
		}
		return followers;
	}

	/** The item a follow names: a user's item (by its id), else an item of the app's levels; null if none. */
	private JSONObject followedItem(StubServer.Request request, long itemId) throws Exception {
		JSONObject user = users.get(itemId);
		if (user != null) {
			JSONObject item = new JSONObject();
			item.put("item_id", itemId);
			item.put("type", "25");
			item.put("title", showName(user));
			item.put("subtitle", user.optString("memberLevel"));
			Levels.Tree tree = server.levels.trees.get(user.optString("appKey"));
			item.put("appName", tree == null ? "" : tree.app.optString("server_name"));
			return item;
		}
		Levels.Tree tree = server.levels.trees.get(request.appKey());
		JSONObject item = tree == null ? null : tree.items.get(itemId);
		if (item != null) {
			item = new JSONObject(item.toString());
			item.put("appName", tree.app.optString("server_name"));
		}
		return item;
	}

	/**
	 * The "follow" form {item_id, action 1 follow / 0 unfollow}: answers [1]
	 * when done, [0] when not (no user logged in, no such item, not followed).
	 */
	synchronized String follow(StubServer.Request request, JSONObject data) throws Exception {
		JSONObject user = user(request);
		long itemId = data == null ? 0 : data.optLong("item_id");
		if (user == null || followedItem(request, itemId) == null || itemId == user.getLong("id")) {
			return "[0]";
		}
		JSONArray following = user.getJSONArray("following");
		int at = -1;
		for (int i = 0; i < following.length(); i++) {
			if (following.getLong(i) == itemId) {
				at = i;
			}
		}
		if (data.optInt("action") == 1 && at < 0) {
			following.put(itemId);
			return "[1]";
		}
		if (data.optInt("action") == 0 && at >= 0) {
			following.remove(at);
			return "[1]";
		}
		return "[0]";
	}

	/** CR_UserInfo_ALL_URL {operation, size?, page}: "following" the followed items, "favorite" the favorited ones, "follower" the users who follow, "switch" the apps switched to. */
	private synchronized StubServer.Reply lists(StubServer.Request request) throws Exception {
		JSONObject user = user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject ask = new JSONObject(request.text());
		String operation = ask.optString("operation");
		List<JSONObject> all = new ArrayList<JSONObject>();
		if (operation.equals("following")) {
			JSONArray following = user.getJSONArray("following");
			for (int i = 0; i < following.length(); i++) {
				JSONObject item = followedItem(request, following.getLong(i));
				if (item != null) {
					all.add(item);
				}
			}
		} else if (operation.equals("favorite")) {
			all.addAll(server.community.favoriteItems(request, user.getLong("id")));
		} else if (operation.equals("follower")) {
			for (JSONObject follower : followersOf(user.getLong("id"))) {
				all.add(profileOf(follower));
			}
		} else if (operation.equals("switch")) {
			// the apps switched to, the last one first; the app counts an app's rows
			JSONArray switches = user.optJSONArray("switches");
			for (int i = switches == null ? -1 : switches.length() - 1; i >= 0; i--) {
				JSONObject app = server.levels.trees.get(switches.getString(i)).app;
				all.add(new JSONObject().put("appKey", app.getString("appKey")).put("name", app.optString("server_name"))
						.put("description", app.optString("description")).put("appId", app.optString("app_id")));
			}
		} else {
			return StubServer.Reply.text(400, new JSONObject().put("err", 400).put("message", "no list " + operation).toString());
		}
		int size = ask.optInt("size", 0) > 0 ? ask.getInt("size") : all.size();
		int from = Math.max(0, (ask.optInt("page", 1) - 1) * size);
		JSONArray answer = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			answer.put(all.get(i));
		}
		return StubServer.Reply.text(answer.toString());
	}

	/** Req_Switch_App with switching true (the user confirmed): the logged-in user switched to the app. */
	synchronized void switched(StubServer.Request request, String appKey) throws Exception {
		JSONObject user = user(request);
		if (user != null) {
			if (!user.has("switches")) {
				user.put("switches", new JSONArray());
			}
			user.getJSONArray("switches").put(appKey);
		}
	}

	// ------------------------------------------------------------ the web login

	/**
	 * The web login page (LoginActivity's WebView): GET gives the form; the
	 * form's POST (phone, password) sets the login cookies and sends the page
	 * to ay-login://loginSuccess, or to ay-login://loginFailed.
	 */
	private synchronized StubServer.Reply webLogin(StubServer.Request request) throws Exception {
		if (!request.form.containsKey("phone")) {
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
					+ "<form method=\"post\" action=\"/zapp/weblogin\">"
					+ "<input name=\"phone\" placeholder=\"手机号\"><input name=\"password\" type=\"password\" placeholder=\"密码\">"
					+ "<button type=\"submit\">登录</button></form></body></html>";
			return new StubServer.Reply(200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
		}
		JSONObject user = byPhone(request.form.get("phone"));
		boolean good = user != null && user.getString("password").equals(request.form.get("password"));
		StubServer.Reply reply = new StubServer.Reply(302, "text/html; charset=UTF-8", new byte[0]);
		reply.header("Location", good ? "ay-login://loginSuccess" : "ay-login://loginFailed");
		return good ? logIn(reply, user) : reply;
	}
}
