package com.dalrator.stub;

import org.json.JSONObject;

/**
 * Car care (yangche): the customer's side of an install order's state
 * (CR_yangche_Update_Order_state, Req_yangche_update_OrderState: {"operation":
 * "service", "order": number, "status": "done"}). An order of the shop's store
 * (Orders) that was delivered to its install shop (shipped) is installed when the
 * customer confirms it; then it is complete (received). Answers {"err":0}, or
 * {"err":1,"msg":..} when the order is not in that state. Asks about other orders
 * (freight, logistics) go to the route the path had before.
 */
class CarCare {
	final StubServer server;
	private final StubServer.Route before;

	CarCare(StubServer server) {
		this.server = server;
		before = server.routeOf("/zapp/order/state/update");
		server.route("/zapp/order/state/update", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return update(request);
			}
		});
	}

	private static StubServer.Reply err(int err, String msg) throws Exception {
		JSONObject answer = new JSONObject().put("err", err);
		if (msg != null) {
			answer.put("msg", msg);
		}
		return StubServer.Reply.text(answer.toString());
	}

	private StubServer.Reply update(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		JSONObject order = server.orders.order(ask.optString("order"));
		if (order == null) {
			return before != null ? before.handle(request) : err(1, "订单不存在");
		}
		JSONObject user = server.users.user(request);
		if (user == null || order.getLong("userId") != user.getLong("id")) {
			return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
		}
		synchronized (server.orders) {
			if (!"service".equals(ask.optString("operation")) || !"done".equals(ask.optString("status"))) {
				return err(1, "订单当前状态不能这样操作");
			}
			if (order.getInt("status") != Orders.SHIPPED) {
				return err(1, "商品尚未送到安装门店");
			}
			order.put("status", Orders.RECEIVED);
			return err(0, null);
		}
	}
}
