package com.dalrator.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallets of the wuliushijie users (seeded from data/wallet.json): the withdrawable
 * balance ("mainCredit") and what was withdrawn ("mainProfit") are part of the user's profile
 * (CR_UserInfo_URL), the records are read by CR_wallet_credit (?page=&op=credit|PAYREQ&sort=ASC:
 * [[time, text], ...], ten a page; "credit" the income and expenses, "PAYREQ" the withdrawals).
 * A withdrawal to Alipay comes as the upload form of CR_Subsidy_Upload_File whose requestData
 * comment holds 支付宝姓名, 支付宝账号, 提现金额 and PAYREQ: 100 to 10000 yuan, at most 10000 a day,
 * never above the balance; it leaves the balance at once and is recorded. Other uploads go on
 * to the route that was there before.
 */
public class Wallet {
	static final int MIN = 100, MAX = 10000, DAY_MAX = 10000, PAGE = 10;

	final StubServer server;
	/** The records of each user (id), oldest first: {op, time, name, money}. */
	private final java.util.Map<Long, List<JSONObject>> records = new java.util.HashMap<Long, List<JSONObject>>();

	Wallet(StubServer server) throws Exception {
		this.server = server;
		server.wallet = this;
		JSONArray seed = new JSONArray(Data.read(server.dataDir, "wallet.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject account = seed.getJSONObject(i);
			JSONObject copy = server.users.userOfPhone(account.getString("phone"));
			if (copy == null) {
				continue;
			}
			JSONObject user = server.users.byId(copy.getLong("id"));
			if (!user.has("userType")) {
				user.put("userType", account.optString("userType"));
			}
			user.put("mainCredit", account.optDouble("mainCredit", 0));
			user.put("mainProfit", account.optDouble("mainProfit", 0));
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray seeded = account.optJSONArray("records");
			for (int j = 0; seeded != null && j < seeded.length(); j++) {
				list.add(seeded.getJSONObject(j));
			}
			records.put(user.getLong("id"), list);
		}
		server.route("/zapp/wallet/credit", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return credit(request);
			}
		});
		final StubServer.Route upload = server.routeOf("/zapp/upload");
		server.route("/zapp/upload", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				if (isWithdrawal(request) || upload == null) {
					return withdraw(request);
				}
				return upload.handle(request);
			}
		});
	}

	private static StubServer.Reply notLoggedIn() {
		return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
	}

	/** The form of a withdrawal (its requestData comment), or null. */
	private static JSONObject form(StubServer.Request request) throws Exception {
		String data = request.form.get("requestData");
		if (data == null || !data.trim().startsWith("{")) {
			return null;
		}
		String comment = new JSONObject(data).optString("comment");
		if (!comment.trim().startsWith("{")) {
			return null;
		}
		JSONObject form = new JSONObject(comment);
		return form.has("PAYREQ") && form.has("提现金额") ? form : null;
	}

	/** An upload that asks for a withdrawal to Alipay. */
	public static boolean isWithdrawal(StubServer.Request request) throws Exception {
		return form(request) != null;
	}

	/** Answers {"err":0} when the withdrawal is recorded, else {"err":1,"msg":why}. */
	public synchronized StubServer.Reply withdraw(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject form = form(request);
		if (form == null) {
			return refuse("不是提现申请");
		}
		int money;
		try {
			money = Integer.parseInt(form.getString("提现金额").trim());
		} catch (NumberFormatException e) {
			return refuse("请输入提现金额");
		}
		String account = form.optString("支付宝账号").trim();
		if (account.length() == 0 || form.optString("支付宝姓名").trim().length() == 0) {
			return refuse("请输入账户信息");
		}
		if (money < MIN) {
			return refuse("最低提现100元");
		}
		if (money > MAX || withdrawnToday(user.getLong("id")) + money > DAY_MAX) {
			return refuse("每日提现不能超过10000元");
		}
		double balance = user.optDouble("mainCredit", 0);
		if (money > balance) {
			return refuse("账户余额不足");
		}
		user.put("mainCredit", balance - money);
		user.put("mainProfit", user.optDouble("mainProfit", 0) + money);
		long now = System.currentTimeMillis() / 1000;
		List<JSONObject> list = recordsOf(user.getLong("id"));
		list.add(new JSONObject().put("op", "credit").put("time", now).put("name", "提现到支付宝 -" + money + "元"));
		list.add(new JSONObject().put("op", "PAYREQ").put("time", now).put("money", money)
				.put("name", "提现到支付宝 " + money + "元 (" + account + ") 处理中"));
		return StubServer.Reply.text(new JSONObject().put("err", 0).toString());
	}

	private static StubServer.Reply refuse(String why) throws Exception {
		return StubServer.Reply.text(new JSONObject().put("err", 1).put("msg", why).toString());
	}

	private List<JSONObject> recordsOf(long userId) {
		List<JSONObject> list = records.get(userId);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			records.put(userId, list);
		}
		return list;
	}

	private int withdrawnToday(long userId) throws Exception {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		long start = day.getTimeInMillis() / 1000;
		int sum = 0;
		for (JSONObject record : recordsOf(userId)) {
			if ("PAYREQ".equals(record.optString("op")) && record.optLong("time") >= start) {
				sum += record.optInt("money");
			}
		}
		return sum;
	}

	/** The records of a user of one kind (credit or PAYREQ), oldest first (copies). */
	public synchronized List<JSONObject> recordsOf(long userId, String op) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject record : recordsOf(userId)) {
			if (op.equals(record.optString("op"))) {
				found.add(new JSONObject(record.toString()));
			}
		}
		return found;
	}

	/** CR_wallet_credit ?page=&op=&sort=ASC|DESC: one page of [time, text] rows. */
	private synchronized StubServer.Reply credit(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		String op = request.query.containsKey("op") ? request.query.get("op") : "credit";
		List<JSONObject> rows = recordsOf(user.getLong("id"), op);
		if ("DESC".equalsIgnoreCase(request.query.get("sort"))) {
			java.util.Collections.reverse(rows);
		}
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(request.query.get("page")));
		} catch (Exception e) {
			page = 1;
		}
		JSONArray answer = new JSONArray();
		for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
			JSONObject row = rows.get(i);
			answer.put(new JSONArray().put(String.valueOf(row.getLong("time"))).put(row.getString("name")));
		}
		return StubServer.Reply.text(answer.toString());
	}
}
