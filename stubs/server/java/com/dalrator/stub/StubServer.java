package com.dalrator.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on
 * 127.0.0.1 that answers the endpoints of DalratorConfSetting from state kept
 * in memory and seeded from stubs/server/data. Each area (levels, users, ...)
 * registers its paths with route().
 */
public class StubServer {
	/** What a route answers: a status, a content type and the body. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> cookies = new LinkedHashMap<String, String>();
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply text(String text) {
			return text(200, text);
		}

		public static Reply text(int status, String text) {
			try {
				return new Reply(status, "application/json; charset=UTF-8", text.getBytes("UTF-8"));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public Reply cookie(String name, String value) {
			cookies.put(name, value);
			return this;
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/** One request as the routes see it. */
	public static class Request {
		public final String path;
		public String method;
		public final Map<String, String> query = new HashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public final Map<String, String> cookies = new HashMap<String, String>();
		/** Text parts of a multipart or url-encoded body. */
		public final Map<String, String> form = new HashMap<String, String>();
		/** File parts of a multipart body, by part name (the last one wins), and their count. */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public int fileCount;
		/** Every file part of a multipart body, in order (several may share a name, as "images[]" do). */
		public final java.util.List<byte[]> fileParts = new java.util.ArrayList<byte[]>();
		public byte[] body = new byte[0];
		public Session session;

		Request(String path) {
			this.path = path;
		}

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}

		/** The raw body as text (JSON bodies come this way). */
		public String text() {
			try {
				return new String(body, "UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/** The app key of the white-label app that asks. */
		public String appKey() {
			String key = header("Aysecret");
			return key == null ? header("Secretkey") : key;
		}
	}

	/** A client's session (cookie PHPSESSID); a logged-in user also has AYSSID and AYCNX=online. */
	public static class Session {
		public final String id = UUID.randomUUID().toString();
		public String userId;
	}

	public interface Route {
		Reply handle(Request request) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	public final String base;
	Levels levels;
	/** The merchant data of the level sync (operations 4 to 7), given by the merchants area. */
	Route merchantSync;
	/** The merchant search of CR_Search_URL (Req_MerchantsSearch), given by the merchants area. */
	Route merchantSearch;
	/** The contact/feedback messages and the other forms of CR_MESSAGE_URL. */
	public Messages messages;
	/** Users and sessions. */
	public Users users;
	/** The pictures users uploaded with posts, ratings and forum messages. */
	final Pictures pictures = new Pictures();
	/** Favorites, the message board, reports and shares. */
	public Community community;
	/** Ratings (with their pictures) of items, products, shops and users. */
	public Ratings ratings;
	/** The forums: threads and their replies. */
	public Forum forum;
	/** The shop's orders. */
	public Orders orders;
	/** The coupons users claimed. */
	public Coupons coupons;
	/** The nursery-stock booths, categories and products (miaomu). */
	public Booths booths;
	/** The qualification audits and merchant joins. */
	public Audits audits;
	/** The laundry's top-up cards. */
	public Laundry laundry;
	/** The wallets: balance, records, withdrawals. */
	public Wallet wallet;
	/** Freight orders: their drivers, positions and states. */
	public Freight freight;
	/** The merchant platform: merchants, their goods and the call counter. */
	public Merchants merchants;
	/** Logistics bidding of the wuliushijie app: cargo, bids, their orders. */
	public Bidding bidding;
	/** Routes that one white-label app answers in its own way (app key + path), asked before the common ones. */
	private final Map<String, Route> appRoutes = new HashMap<String, Route>();
	public final String dataDir;

	public StubServer(int port, String dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", new Dispatcher());
		server.setExecutor(Executors.newFixedThreadPool(4));
	}

	/** Starts a server with every area on the given port (0: any free one). */
	public static StubServer start(int port) throws Exception {
		StubServer stub = new StubServer(port, "stubs/server/data");
		new Levels(stub);
		new Search(stub);
		new Pages(stub);
		new Messages(stub);
		new Media(stub);
		new Weather(stub);
		new Users(stub);
		new Community(stub);
		new Ratings(stub);
		new Forum(stub);
		new Coupons(stub);
		new Orders(stub);
		new Merchants(stub);
		new CarCare(stub);
		new Booths(stub);
		new Audits(stub);
		new Laundry(stub);
		new Wallet(stub);
		new Freight(stub);
		new Bidding(stub);
		new BabyMall(stub);
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A route of one app only (its key as the app sends it); other apps keep the common route of the path. */
	public void appRoute(String appKey, String path, Route route) {
		appRoutes.put(appKey + " " + path, route);
	}

	/** The route of a path so far (an area that shares a path with another hands it the asks that are not its own), or null. */
	public Route routeOf(String path) {
		return routes.get(path);
	}

	Reply merchants(Request request, org.json.JSONObject ask) throws Exception {
		if (bidding != null && Bidding.APP.equals(request.appKey()) && ask.optInt("operation") == 7) {
			return bidding.cargoSync(request, ask);
		}
		return merchantSync == null ? Reply.text("{\"options\":\"\"}") : merchantSync.handle(request);
	}

	private class Dispatcher implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Request request = read(exchange);
			Reply reply;
			Route route = appRoutes.get(request.appKey() + " " + request.path);
			if (route == null) {
				route = routes.get(request.path);
			}
			try {
				reply = route == null ? Reply.text(404, "{\"err\":404}") : route.handle(request);
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.text(500, "{\"err\":500,\"message\":\"" + e + "\"}");
			}
			if (!request.cookies.containsKey("PHPSESSID")) {
				reply.cookie("PHPSESSID", request.session.id);
			}
			for (Map.Entry<String, String> cookie : reply.cookies.entrySet()) {
				exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
			}
			for (Map.Entry<String, String> header : reply.headers.entrySet()) {
				exchange.getResponseHeaders().set(header.getKey(), header.getValue());
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
	}

	private Request read(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestURI().getPath());
		request.method = exchange.getRequestMethod();
		parsePairs(exchange.getRequestURI().getRawQuery(), request.query);
		for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
			request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
		}
		String cookieHeader = request.header("Cookie");
		if (cookieHeader != null) {
			for (String pair : cookieHeader.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		synchronized (sessions) {
			request.session = sessions.get(request.cookies.get("PHPSESSID"));
			if (request.session == null) {
				request.session = new Session();
				sessions.put(request.session.id, request.session);
			}
		}
		request.body = readAll(exchange.getRequestBody());
		String type = request.header("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(request, type.substring(type.indexOf("boundary=") + 9));
		} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parsePairs(request.text(), request.form);
		}
		return request;
	}

	static void parsePairs(String pairs, Map<String, String> into) throws IOException {
		if (pairs == null) {
			return;
		}
		for (String pair : pairs.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server on its own: java ... com.dalrator.stub.StubServer [port]. */
	public static void main(String[] args) throws Exception {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("stub server on " + stub.base);
	}
}
