package com.dalrator.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The laundry (净衣坊) of an app: the top-up cards it sells (data/giftcards.json, by app key),
 * sent with the remote settings ("giftCards": [{value, currency, price, sku, name}]) that the
 * app reads at its start. A card is bought as an order of its price (CR_New_Goods_OrderNumber_Zhifubao,
 * kept by Orders like the laundry orders, whose pickup time is in the order's comment); the card's
 * value would go on the account once that order is paid, which the app's payment stand-ins never do.
 */
public class Laundry {
	final StubServer server;
	private final JSONObject cards;

	Laundry(StubServer server) throws Exception {
		this.server = server;
		server.laundry = this;
		cards = new JSONObject(Data.read(server.dataDir, "giftcards.json"));
		final StubServer.Route settings = server.routeOf("/zapp/settings");
		server.route("/zapp/settings", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				StubServer.Reply reply = settings.handle(request);
				JSONArray sold = cardsOf(request.appKey());
				if (reply.status != 200 || sold.length() == 0) {
					return reply;
				}
				JSONObject answer = new JSONObject(new String(reply.body, "UTF-8")).put("giftCards", sold);
				return StubServer.Reply.text(answer.toString());
			}
		});
	}

	/** The cards an app sells (a copy; none for an app without a laundry). */
	public synchronized JSONArray cardsOf(String appKey) throws Exception {
		JSONArray sold = appKey == null ? null : cards.optJSONArray(appKey);
		return sold == null ? new JSONArray() : new JSONArray(sold.toString());
	}
}
