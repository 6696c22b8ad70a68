package com.dalrator.stub;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Videos and other media: each app's own files (data/media/<app_id>/, served at
 * /media/<app_id>/<name>) and the CDN's (data/media/cdn/, served at /cdn/<name>); the remote
 * settings that tell the app its company id and CDN; and the check at CR_FlyerOrPdf_URL that tells
 * the app whether a file is kept here ("1") or must come from the CDN ("0").
 */
class Media {
	private final StubServer server;
	/** The files of each company (app id), by name. */
	private final Map<String, Map<String, byte[]>> companies = new HashMap<String, Map<String, byte[]>>();
	private final Map<String, byte[]> cdn = new HashMap<String, byte[]>();

	Media(StubServer server) throws Exception {
		this.server = server;
		File[] folders = new File(server.dataDir, "media").listFiles();
		if (folders != null) {
			for (File folder : folders) {
				if (folder.getName().equals("cdn")) {
					load(folder, cdn, "/cdn/");
				} else {
					Map<String, byte[]> files = new HashMap<String, byte[]>();
					companies.put(folder.getName(), files);
					load(folder, files, "/media/" + folder.getName() + "/");
				}
			}
		}
		server.route("/zapp/settings", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return settings(request);
			}
		});
		server.route("/zapp/flyer", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return flyer(request);
			}
		});
	}

	/** Keeps the files of a folder and serves each at prefix + name. */
	private void load(File folder, Map<String, byte[]> into, String prefix) throws Exception {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			FileInputStream in = new FileInputStream(file);
			try {
				into.put(file.getName(), StubServer.readAll(in));
			} finally {
				in.close();
			}
			final byte[] bytes = into.get(file.getName());
			final String type = type(file.getName());
			server.route(prefix + file.getName(), new StubServer.Route() {
				public StubServer.Reply handle(StubServer.Request request) throws Exception {
					return new StubServer.Reply(200, type, bytes);
				}
			});
		}
	}

	private static String type(String name) {
		if (name.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (name.endsWith(".pdf")) {
			return "application/pdf";
		}
		return "application/octet-stream";
	}

	/** The company id of the app that asks; null for a plain player's GET, which names no app. */
	private String companyId(StubServer.Request request) throws Exception {
		return request.appKey() == null ? null : server.levels.tree(request).app.getString("app_id");
	}

	/** The remote settings: the app's company id and the CDN base ({"https": ...}, as a JSON string). */
	private StubServer.Reply settings(StubServer.Request request) throws Exception {
		JSONObject settings = new JSONObject();
		settings.put("cdn", new JSONObject().put("https", server.base + "/cdn").toString());
		settings.put("companyId", companyId(request));
		return StubServer.Reply.text(settings.toString());
	}

	/**
	 * POST ?n=NAME {"repoName": NAME}: "1" when the app's company keeps the file here, "0" when it is
	 * to be had from the CDN. GET ?n=NAME: the file itself (the company's, else the CDN's).
	 */
	private StubServer.Reply flyer(StubServer.Request request) throws Exception {
		String name = request.query.get("n");
		if (request.body.length > 0) {
			name = new JSONObject(request.text()).optString("repoName", name);
		}
		String company = companyId(request);
		Map<String, byte[]> own = company == null ? null : companies.get(company);
		boolean kept = own != null && name != null && own.containsKey(name);
		if (request.body.length > 0 || !"GET".equals(request.method)) {
			return StubServer.Reply.text(kept ? "1" : "0");
		}
		byte[] bytes = kept ? own.get(name) : cdn.get(name);
		return bytes == null ? StubServer.Reply.text(404, "{\"err\":404}") : new StubServer.Reply(200, type(name), bytes);
	}
}
