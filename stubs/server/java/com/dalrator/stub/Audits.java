package com.dalrator.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Qualification audits with their photos and their review state.
 *
 * CR_Audit (toubiaobao): multipart "submit" = the enterprise's data (userType
 * "0" new user, "1" old user; organizationName, legalRepresentative, contact
 * ...) and the photos imgCodeCertificate, imgBusinessLicense, imgContactID,
 * imgForm. A new user must send all four photos. An audit kept puts the user
 * under review: the profile then holds auditState 1 (0 none, 1 under review),
 * auditInfo (the data sent) and the organization's name. Answers {"error":0},
 * or {"error":n,"message":..} when refused.
 *
 * The merchant join of meimeidejia (MMDJAuditModule, CR_Subsidy_Upload_File):
 * "requestData" = {"comment": "类别,姓名,电话"} and the certificate photo
 * ("images"), which every kind but 工作室 needs. Answers {"err":0}. Other apps'
 * uploads go on to the area that was there before.
 */
public class Audits {
	static final String TOUBIAOBAO = "toubiaobao";
	static final String MEIMEI = "YOUR_SECRET_KEY";
	static final String[] PHOTOS = { "imgCodeCertificate", "imgBusinessLicense", "imgContactID", "imgForm" };
	static final String[] REQUIRED = { "organizationName", "legalRepresentative", "organizationPhone", "contactName",
			"contactPhone" };
	static final String[] JOIN_KINDS = { "化妆师", "工作室", "婚庆", "影楼" };

	final StubServer server;
	/** Every audit kept: {appKey, userId, data, photos (picture ids by name), state}. */
	private final List<JSONObject> audits = new ArrayList<JSONObject>();

	Audits(StubServer server) {
		this.server = server;
		server.audits = this;
		server.route("/zapp/audit", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return audit(request);
			}
		});
		final StubServer.Route otherUpload = server.routeOf("/zapp/upload");
		server.route("/zapp/upload", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				if (!MEIMEI.equals(request.appKey())) {
					return otherUpload == null ? StubServer.Reply.text(404, "{\"err\":404}") : otherUpload.handle(request);
				}
				return join(request);
			}
		});
	}

	/** The audits (copies) a user sent from an app. */
	public synchronized List<JSONObject> auditsOf(String appKey, long userId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject audit : audits) {
			if (audit.getString("appKey").equals(appKey) && audit.getLong("userId") == userId) {
				found.add(new JSONObject(audit.toString()));
			}
		}
		return found;
	}

	private JSONObject keep(String appKey, JSONObject user, JSONObject data, StubServer.Request request) throws Exception {
		JSONObject photos = new JSONObject();
		for (String name : request.files.keySet()) {
			List<byte[]> one = new ArrayList<byte[]>();
			one.add(request.files.get(name));
			photos.put(name, server.pictures.keep(one).getJSONObject(0).getString("id"));
		}
		JSONObject audit = new JSONObject();
		audit.put("appKey", appKey);
		audit.put("userId", user.getLong("id"));
		audit.put("data", data);
		audit.put("photos", photos);
		audit.put("state", 1);
		audits.add(audit);
		return audit;
	}

	private static StubServer.Reply refused(String key, int code, String message) throws Exception {
		return StubServer.Reply.text(new JSONObject().put(key, code).put("message", message).toString());
	}

	/** CR_Audit: the qualification audit of an enterprise. */
	private StubServer.Reply audit(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
		}
		synchronized (this) {
			JSONObject data = new JSONObject(request.form.containsKey("submit") ? request.form.get("submit") : "{}");
			if (user.optInt("auditState", 0) == 1) {
				return refused("error", 3, "正在审核中,请稍后...");
			}
			for (String field : REQUIRED) {
				if (data.optString(field).trim().length() == 0) {
					return refused("error", 1, "信息不完整: " + field);
				}
			}
			if ("0".equals(data.optString("userType"))) {
				for (String photo : PHOTOS) {
					if (!request.files.containsKey(photo)) {
						return refused("error", 2, "请按提示上传所有图片");
					}
				}
			}
			keep(request.appKey(), user, data, request);
			JSONObject info = new JSONObject(data.toString());
			info.remove("appKey");
			user.put("auditState", 1);
			user.put("reviewComment", "");
			user.put("auditInfo", info);
			user.put("organizationName", data.getString("organizationName"));
			return StubServer.Reply.text(new JSONObject().put("error", 0).toString());
		}
	}

	/** The merchant join of meimeidejia: kind, name and phone in "comment", and the certificate photo. */
	private StubServer.Reply join(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
		}
		synchronized (this) {
			String data = request.form.get("requestData");
			JSONObject asked = new JSONObject(data == null || data.length() == 0 ? "{}" : data);
			String[] parts = asked.optString("comment").split(",", -1);
			if (parts.length != 3 || parts[1].trim().length() == 0 || parts[2].trim().length() == 0) {
				return refused("err", 1, "资料不完整");
			}
			if (!Arrays.asList(JOIN_KINDS).contains(parts[0])) {
				return refused("err", 1, "没有这个加盟类别");
			}
			if (!parts[0].equals("工作室") && request.fileCount == 0) {
				return refused("err", 2, "请上传证件照片");
			}
			JSONObject join = new JSONObject().put("kind", parts[0]).put("name", parts[1]).put("phone", parts[2]);
			keep(MEIMEI, user, join, request);
			return StubServer.Reply.text(new JSONObject().put("err", 0).toString());
		}
	}
}
