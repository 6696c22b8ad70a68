package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.clean.CleanOrder;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderClass;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buyer. Holds the shopping cart (kept in the preferences, so it survives a restart), the goods
 * being bought now ("buy shops": one goods from "buy now", or the chosen cart lines), the delivery
 * addresses, and the choices of the order being confirmed (comment, invoice, payment). It makes the
 * order on the server and hands it to Alipay, or sends a cash-on-delivery order.
 */
public class ShoppingPeople {

	/**
	 * The one shared instance. The statics below hold the state of the single order being
	 * confirmed.
	 */
	public static ShoppingPeople shoppingPeople = new ShoppingPeople();

	/** Comment of the order being confirmed. */
	public static String order_comment = "";
	/** School the goods go to (campus shop app). */
	public static String order_comment_choose_school = "";
	/** 1 Alipay, 2 UnionPay. */
	public static int payWay = 1;
	/** 0 no invoice, 1 personal, 2 company. */
	public static int invoiceInfo = 0;
	/**
	 * Sent only when invoiceInfo is not 0.
	 */
	public static String invoiceInfo_title = "";
	/** Delivery contact of the order being made (from the chosen address). */
	public static String receiveName = "";
	public static String receivePhone = "";
	public static String postShopAddress = "";

	/** Names shown for the attribute keys of goods. */
	public static Map key_attr_value_Map = new HashMap();

	static {
		// Keys missing from this map are shown under their own name.
		key_attr_value_Map.put("color", "颜色");
		key_attr_value_Map.put("size", "尺码");
		key_attr_value_Map.put("style", "款式");
		key_attr_value_Map.put("weight", "重量");
	}

	/** Tag of goods that are a service at a shop, not posted. */
	static final String service_tag = "服务类型商品";
	/**
	 * These are preference keys. Changing them loses the saved cart and addresses.
	 */
	private static final String key_cart = "shoppingCat_goods";
	private static final String key_addresses = "shopping_address_infos";

	/**
	 * Stays null until the first getShops loads it from the preferences.
	 */
	private List<Goods> shops;
	/**
	 * The add methods replace this list rather than clear it, so a list taken from getBuyShops
	 * earlier keeps the old goods.
	 */
	private List<Goods> buyShops = new ArrayList<Goods>();

	// ------------------------------------------------------------------ cart

	/** The goods in the cart. */
	public List<Goods> getShops() {
		// With no userInfo the cart starts empty and lives only in memory. A later userInfo does
		// not reload it, because shops is no longer null.
		if (shops == null) {
			shops = new ArrayList<Goods>();
			if (SpotLiveEngine.userInfo != null) {
				String saved = SpotLiveEngine.userInfo.getString(key_cart, "");
				if (saved.length() > 0) {
					shops.addAll(Goods.getGoodsList(saved));
				}
			}
		}
		return shops;
	}

	/** Keeps the cart (quantities, ticks) in the preferences. */
	void saveShops() {
		if (SpotLiveEngine.userInfo != null) {
			// commit writes to storage on the calling thread.
			SpotLiveEngine.userInfo.edit().putString(key_cart, Goods.getGoodsListJsonArrayStr(getShops())).commit();
		}
	}

	/** Puts goods in the cart, ticked for the checkout; the same goods already there get the new quantity added. */
	public void addGoodsToShoppingCart(Goods goods) {
		// Null goods or a quantity of 0 or less add nothing.
		if (goods == null || goods.getGoodsNum() <= 0)
			return;
		normalize(goods);
		Goods same = findSame(getShops(), goods);
		if (same == null) {
			// Only a new line gets ticked; a merged line keeps its own tick.
			goods.isCheck = true;
			getShops().add(goods);
		} else {
			int num = same.getGoodsNum() + goods.getGoodsNum();
			// Inventory of 0 or less means no cap. Example: 3 in the cart plus 4 more with stock 5
			// gives 5.
			if (same.getGoodsInventory() > 0 && num > same.getGoodsInventory())
				num = same.getGoodsInventory();
			same.setGoodsNum(num);
		}
		saveShops();
	}

	/** Fast order: the cart holds exactly the quantity of the goods (0 takes it out). */
	public void addFastGoodsToShoppingCart(Goods goods) {
		if (goods == null)
			return;
		normalize(goods);
		Goods same = findSame(getShops(), goods);
		if (goods.getGoodsNum() <= 0) {
			if (same != null)
				getShops().remove(same);
		} else if (same == null) {
			getShops().add(goods);
		} else if (same != goods) {
			same.setGoodsNum(goods.getGoodsNum());
		}
		saveShops();
	}

	public void removeCurrentGoodsFromCart(Goods goods) {
		// With no match, the cart and the preferences are left untouched.
		Goods same = findSame(getShops(), goods);
		if (same != null) {
			getShops().remove(same);
			saveShops();
		}
	}

	public void clearShoppingCat() {
		getShops().clear();
		saveShops();
	}

	/** How many of the goods of this item are in the cart. */
	public int getCountWithItemFromShops(Item item) {
		// Matches on the image id, which holds the item id. Only the first match counts, so
		// attribute variants of one item are not added up.
		String id = "" + item.getItemId();
		for (Goods goods : getShops()) {
			if (id.equals(goods.getGoodsImageId()))
				return goods.getGoodsNum();
		}
		return 0;
	}

	/** Stock of the goods of this item (option7); no stock given means no limit. */
	public int getFastOrderItemKucun(Item item) {
		try {
			// Zero, negative, blank or non-number stock gives unLimitedNumber.
			int stock = Integer.parseInt(item.getOption7().trim());
			if (stock > 0)
				return stock;
		} catch (Exception e) {
		}
		return ControlNumberButton.unLimitedNumber;
	}

	/** The goods of an item (type 27) that has no attribute choices. */
	public Goods getGoodsNoAttrWithItem(Item item) {
		Goods goods = new Goods();
		goods.setRate(text(item.getOption4()));
		goods.setSku(text(item.getOption8()));
		goods.setGoodsName(item.getTitle());
		goods.setGoodsSerialnumber("" + item.getItemId());
		goods.setGoodsImageId("" + item.getItemId());
		goods.setModifyTime(text(item.getTime()));
		goods.setHasImage(text(item.getImage()));
		goods.setOriginalPrice(text(item.getOption6()));
		goods.setGoodsShippingFee("" + MousekeTools.getThePostage(item));
		goods.setParentId(item.getParentId());
		goods.setAttrJsonStr(new JSONObject());
		goods.setGoodsPrice(text(item.getOption9()));
		// Unreadable stock gives 0, which addGoodsToShoppingCart reads as no cap.
		int inventory = 0;
		try {
			inventory = Integer.parseInt(item.getOption7().trim());
		} catch (Exception e) {
		}
		goods.setGoodsInventory(inventory);
		return goods;
	}

	// ------------------------------------------------------------------ goods being bought

	public List<Goods> getBuyShops() {
		return buyShops;
	}

	/** "Buy now": the order is this one goods. */
	public void addSingleShopToBuyShops(Goods goods) {
		buyShops = new ArrayList<Goods>();
		if (goods != null) {
			normalize(goods);
			buyShops.add(goods);
		}
	}

	/** The order is these goods (the cart). */
	public void addShopsToBuyShops(List shopList) {
		// The cart's own Goods objects are added, so normalize changes them too. Any element that
		// is not a Goods throws ClassCastException.
		buyShops = new ArrayList<Goods>();
		for (Object o : shopList) {
			Goods goods = (Goods) o;
			normalize(goods);
			buyShops.add(goods);
		}
	}

	/** Adds the install services of the chosen shop to the order. */
	public void addServiceGoodsToBuyShops(List serviceGoods) {
		// Appends to the current list, so call it after addSingleShopToBuyShops or
		// addShopsToBuyShops, which replace the list.
		for (Object o : serviceGoods) {
			Goods goods = (Goods) o;
			normalize(goods);
			buyShops.add(goods);
		}
	}

	// ------------------------------------------------------------------ prices

	/** Price of one line: unit price x quantity, or base price plus the price of each piece over the base count. */
	public double getPriceFromGoods(Goods goods) {
		int num = goods.getGoodsNum();
		double price;
		// Example: base count 2, base money 10, more money 3 and quantity 5 give 10 + 3 × 3 = 19.
		// A quantity below the base count still pays the base money.
		if (goods.getBaseCount() > 0) {
			price = goods.getBaseMoney();
			if (num > goods.getBaseCount())
				price += goods.getMoreMoney() * (num - goods.getBaseCount());
		} else {
			// An unreadable price counts as 0.
			price = toDouble(goods.getGoodsPrice()) * num;
		}
		return round(price);
	}

	public Double getPriceForShops(List goodsList) {
		double total = 0;
		for (Object o : goodsList) {
			total += getPriceFromGoods((Goods) o);
		}
		// Each line is rounded, then the sum is rounded again.
		return Double.valueOf(round(total));
	}

	/** Sum of unit price x quantity (the cart's sub-total). */
	public double getShopsTotalPrice(List goodsList) {
		double total = 0;
		for (Object o : goodsList) {
			Goods goods = (Goods) o;
			// Base count pricing is not used here, so for such goods this can differ from
			// getPriceForShops.
			total += toDouble(goods.getGoodsPrice()) * goods.getGoodsNum();
		}
		return round(total);
	}

	/** Postage: each line of goods pays its shipping fee once. */
	public Double getPriceForPostage(List goodsList) {
		double total = 0;
		for (Object o : goodsList) {
			// The fee is not multiplied by the quantity.
			total += toDouble(((Goods) o).getGoodsShippingFee());
		}
		return Double.valueOf(round(total));
	}

	public double getPriceForBuyShops() {
		return getPriceForShops(buyShops).doubleValue();
	}

	public double getTotalMoneyForPostageOfBuyShops() {
		return getPriceForPostage(buyShops).doubleValue();
	}

	/** "颜色:红 尺码:L" for the attributes the goods was chosen with. */
	public String getAttrText(Goods goods) {
		JSONObject attrs = goods.getAttrJsonStr();
		if (attrs == null)
			return "";
		StringBuilder sb = new StringBuilder();
		Iterator keys = attrs.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String name = (String) key_attr_value_Map.get(key);
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(name == null ? key : name).append(":").append(attrs.optString(key));
		}
		return sb.toString();
	}

	/** The goods being bought need a delivery address. */
	public static boolean needPost() {
		return needPost(shoppingPeople.getBuyShops());
	}

	/**
	 * Goods from a shop level or a merchant product are posted; service goods, electronic
	 * coupons and cards (top-up) are not.
	 */
	public static boolean needPost(List goodsList) {
		for (Object o : goodsList) {
			Goods goods = (Goods) o;
			// Service goods and goods with eDelivery set never need posting. Goods with neither a
			// parent id nor a pid don't either.
			if (service_tag.equals(goods.getServiceTag()) || goods.geteDelivery() != 0)
				continue;
			boolean fromLevel = goods.getParentId() != null && goods.getParentId().longValue() != 0;
			if (fromLevel || goods.getPid() != 0)
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ addresses

	public List<AddressInfo> getAddressInfosFromSharedP() {
		List<AddressInfo> infos = new ArrayList<AddressInfo>();
		if (SpotLiveEngine.userInfo == null)
			return infos;
		try {
			// A missing key reads as an empty array. A parse error is logged, and the entries read
			// before it are returned.
			JSONArray array = new JSONArray(SpotLiveEngine.userInfo.getString(key_addresses, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				AddressInfo info = new AddressInfo();
				info.username = json.optString("username");
				info.phone = json.optString("phone");
				info.address = json.optString("address");
				info.timeTag = json.optString("timeTag");
				info.buyerIDNumber = json.optString("buyerIDNumber");
				info.defaultAddress = json.optBoolean("defaultAddress");
				infos.add(info);
			}
		} catch (JSONException e) {
			AyLog.d("ShoppingPeople", "addresses: " + e.getMessage());
		}
		return infos;
	}

	private void saveAddressInfos(List<AddressInfo> infos) {
		JSONArray array = new JSONArray();
		try {
			for (AddressInfo info : infos) {
				JSONObject json = new JSONObject();
				json.put("username", info.username);
				json.put("phone", info.phone);
				json.put("address", info.address);
				json.put("timeTag", info.timeTag);
				json.put("buyerIDNumber", info.buyerIDNumber);
				json.put("defaultAddress", info.defaultAddress);
				array.put(json);
			}
		} catch (JSONException e) {
			AyLog.d("ShoppingPeople", "addresses: " + e.getMessage());
		}
		// Writes even after an error, keeping the entries built before it.
		SpotLiveEngine.userInfo.edit().putString(key_addresses, array.toString()).commit();
	}

	/** Adds an address; a default address takes the default from the others. */
	public void saveOneAddress2SharedP(AddressInfo info) {
		List<AddressInfo> infos = getAddressInfosFromSharedP();
		// At most one address stays the default.
		if (info.defaultAddress) {
			for (AddressInfo other : infos)
				other.defaultAddress = false;
		}
		infos.add(info);
		saveAddressInfos(infos);
	}

	/** Replaces the address with the same time tag. */
	public void saveExitAddress2SharedP(AddressInfo info) {
		List<AddressInfo> infos = getAddressInfosFromSharedP();
		for (int i = 0; i < infos.size(); i++) {
			AddressInfo old = infos.get(i);
			// timeTag identifies an address, and a stored address with a null tag never matches.
			if (old.timeTag != null && old.timeTag.equals(info.timeTag)) {
				// An edit never takes the default away from an address; only another default
				// address does.
				info.defaultAddress = info.defaultAddress || old.defaultAddress;
				if (info.defaultAddress) {
					for (AddressInfo other : infos)
						other.defaultAddress = false;
				}
				infos.set(i, info);
				saveAddressInfos(infos);
				return;
			}
		}
		// With no match, the address is added as a new one.
		saveOneAddress2SharedP(info);
	}

	/** The default address, else the first one, else null. */
	public AddressInfo getAddressInfoFromShared() {
		List<AddressInfo> infos = getAddressInfosFromSharedP();
		for (AddressInfo info : infos) {
			if (info.defaultAddress)
				return info;
		}
		// Null when no address is saved.
		return infos.size() > 0 ? infos.get(0) : null;
	}

	// ------------------------------------------------------------------ ordering and paying

	/**
	 * Makes the order of the goods being bought on the server (order number from
	 * CR_New_Goods_OrderNumber_Zhifubao) and pays it with Alipay. Posted goods need an address.
	 */
	public void payForGoods(Context context, CustomProgressDialog dialog) {
		List<Goods> goods = getBuyShops();
		// An empty order does nothing and shows no hint.
		if (goods.size() == 0)
			return;
		if (!fillReceiver(context, goods))
			return;
		// An order class already set by another flow is kept as it is.
		if (SubsidyOrderClass.currentSubsidyOrderClass == null) {
			SubsidyOrderClass.currentSubsidyOrderClass = new SubsidyOrderClass();
			SubsidyOrderClass.currentSubsidyOrderClass.setHasInstall(false);
			SubsidyOrderClass.currentSubsidyOrderClass.setGoodsList(goods);
		}
		// The comment with the school and the time is written back to order_comment before the
		// task is built.
		order_comment = makeComment();
		MakeProductOrderTask task = new MakeProductOrderTask(context, goods, dialog);
		// A copy is passed, so later changes to the buy list do not change which goods leave the
		// cart.
		task.setOrderListener(new OrderListener(context, new ArrayList<Goods>(goods)));
		task.execute();
	}

	/** Cash on delivery: sends the order to CR_Shopping_Order ("submitOrder"); the answer carries "orderSN". */
	public void getOrderNumber(Context context, GoodsOrderNumberTask.PayResponseListener listener) {
		List<Goods> goods = new ArrayList<Goods>(getBuyShops());
		if (goods.size() == 0)
			return;
		if (!fillReceiver(context, goods))
			return;
		// Goods plus postage, rounded to cents.
		double total = round(getPriceForShops(goods).doubleValue() + getPriceForPostage(goods).doubleValue());
		JSONObject order = new JSONObject();
		JSONArray detail = new JSONArray();
		StringBuilder names = new StringBuilder();
		try {
			for (Goods g : goods) {
				JSONObject line = new JSONObject();
				line.put("itemId", g.getGoodsImageId());
				line.put("parentId", g.getParentId());
				line.put("pid", g.getPid());
				line.put("number", g.getGoodsNum());
				line.put("goodsKey", g.getGoodsSerialnumber());
				line.put("goodsName", g.getGoodsName());
				line.put("price", g.getGoodsPrice());
				line.put("rate", g.getRate());
				if (g.getAttrJsonStr() != null)
					line.put("options", g.getAttrJsonStr().toString());
				detail.put(line);
				names.append(g.getGoodsName()).append(" ");
			}
			order.put("operation", "submitOrder");
			order.put("payment", 3);
			order.put("consignee", receiveName);
			order.put("phone", receivePhone);
			order.put("address", postShopAddress);
			order.put("deliveryAt", CheckOrderModule.deliveryAt);
			order.put("invoiceType", invoiceInfo);
			order.put("invoiceTitle", invoiceInfo == 0 ? "" : invoiceInfo_title);
			order.put("comment", makeComment());
			order.put("totalMoney", total);
			order.put("detail", detail);
		} catch (JSONException e) {
			AyLog.d("ShoppingPeople", "cash order: " + e.getMessage());
		}
		GoodsOrderNumberTask task = new GoodsOrderNumberTask(context, names.toString().trim(), order.toString(), total);
		task.setObject(order);
		task.setPayResponseListener(new CashOrderListener(context, goods, listener));
		task.execute();
	}

	/** Shows the outcome of an order: 1 made (not paid yet), 2 paid. */
	public void showPayCallBackModule(int state, double total, String orderNumber) {
		// Any state other than 2 shows the order-submitted text.
		String text = (state == 2 ? "支付成功" : "订单已提交") + "\n订单号: " + orderNumber + "\n金额: ¥" + round(total);
		Toast.makeText(ActivityStack.getRoot(), text, Toast.LENGTH_LONG).show();
	}

	/** Shows the outcome of a cash-on-delivery order from its JSON (orderNumber, totalMoney). */
	public void showPayCallBackModule(String orderInfo) {
		String number = "";
		double total = 0;
		try {
			JSONObject json = new JSONObject(orderInfo);
			number = json.optString("orderNumber");
			// A missing totalMoney shows as 0.
			total = json.optDouble("totalMoney", 0);
		} catch (JSONException e) {
			AyLog.d("ShoppingPeople", "order info: " + e.getMessage());
		}
		String text = "下单成功 (货到付款)\n订单号: " + number + "\n金额: ¥" + round(total);
		Toast.makeText(ActivityStack.getRoot(), text, Toast.LENGTH_LONG).show();
	}

	/** Takes the delivery contact from the chosen address; false (and a hint) when posted goods have none. */
	private boolean fillReceiver(Context context, List<Goods> goods) {
		// The receiver fields are always overwritten, and cleared when no address is saved, so a
		// former order's contact never carries over.
		AddressInfo address = getAddressInfoFromShared();
		if (address != null) {
			receiveName = address.username;
			receivePhone = address.phone;
			postShopAddress = address.address;
		} else {
			receiveName = "";
			receivePhone = "";
			postShopAddress = "";
		}
		// Goods that need no posting go with an empty contact.
		if (address == null && needPost(goods)) {
			Toast.makeText(context, "请先填写联系人地址", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** The comment with the chosen school and the booked time. */
	private static String makeComment() {
		StringBuilder sb = new StringBuilder();
		if (order_comment_choose_school != null && order_comment_choose_school.length() > 0)
			sb.append("学校: ").append(order_comment_choose_school).append(" ");
		if (CleanOrder.orderPickupTime != null && CleanOrder.orderPickupTime.length() > 0)
			sb.append("预约时间: ").append(CleanOrder.orderPickupTime).append(" ");
		String comment = order_comment == null ? "" : order_comment;
		// A comment that already starts with the prefix is returned unchanged, so calling this
		// again does not repeat the prefix. With an empty prefix the comment is returned
		// untrimmed.
		if (comment.startsWith(sb.toString()))
			return comment;
		return sb.append(comment).toString().trim();
	}

	/** The bought goods leave the cart once the order exists. */
	private void removeBoughtGoods(List<Goods> bought) {
		for (Goods goods : bought) {
			// Matched by findSame, so equal goods leave the cart, not only the same objects.
			Goods same = findSame(getShops(), goods);
			if (same != null)
				getShops().remove(same);
		}
		saveShops();
		buyShops = new ArrayList<Goods>();
		// The booked time and the order class are reset for the next order.
		CleanOrder.orderPickupTime = "";
		SubsidyOrderClass.currentSubsidyOrderClass = null;
	}

	// ------------------------------------------------------------------ helpers

	/** Fills what the stored cart format needs. */
	private static void normalize(Goods goods) {
		if (goods.getGoodsName() == null)
			goods.setGoodsName("");
		if (goods.getRate() == null)
			goods.setRate("");
		if (goods.getGoodsImageId() == null)
			goods.setGoodsImageId("");
		if (goods.getGoodsSerialnumber() == null)
			goods.setGoodsSerialnumber("");
		if (goods.getHasImage() == null)
			goods.setHasImage("");
		if (goods.getModifyTime() == null)
			goods.setModifyTime("");
		if (goods.getSku() == null)
			goods.setSku("");
		if (goods.getOriginalPrice() == null)
			goods.setOriginalPrice("");
		// A blank fee becomes "0" as well, not only a null one.
		if (goods.getGoodsShippingFee() == null || goods.getGoodsShippingFee().trim().length() == 0)
			goods.setGoodsShippingFee("0");
		if (goods.getStartTime() == null)
			goods.setStartTime("");
		if (goods.getEndTime() == null)
			goods.setEndTime("");
		if (goods.getParentId() == null)
			goods.setParentId(Long.valueOf(0));
		if (goods.getGoodsPrice() == null)
			goods.setGoodsPrice("0");
	}

	/** The same goods: same serial number, item, product, attribute set and attributes. */
	private static Goods findSame(List<Goods> list, Goods goods) {
		for (Goods g : list) {
			// The same object is checked first, so a goods is found even when its fields changed.
			if (g == goods)
				return g;
		}
		for (Goods g : list) {
			// Null and empty count as equal. Attributes are compared as JSON text, so the same
			// attributes in another key order count as different.
			if (equal(g.getGoodsSerialnumber(), goods.getGoodsSerialnumber())
					&& equal(g.getGoodsImageId(), goods.getGoodsImageId())
					&& g.getPid() == goods.getPid() && g.getValueSetId() == goods.getValueSetId()
					&& equal(attrText(g), attrText(goods)))
				return g;
		}
		return null;
	}

	private static String attrText(Goods goods) {
		JSONObject attrs = goods.getAttrJsonStr();
		return attrs == null || attrs.length() == 0 ? "" : attrs.toString();
	}

	private static boolean equal(String a, String b) {
		return (a == null || a.length() == 0) ? (b == null || b.length() == 0) : a.equals(b);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Null or unreadable text gives 0.
	 */
	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double round(double money) {
		// Rounds to cents; for example 19.996 gives 20.0.
		return Math.round(money * 100) / 100.0;
	}

	/** The order is made: the goods leave the cart, then Alipay is asked to pay it. */
	static class OrderListener implements MakeProductOrderTask.ProductOrderListener {
		final Context context;
		final List<Goods> bought;

		OrderListener(Context context, List<Goods> bought) {
			this.context = context;
			this.bought = bought;
		}

		@Override
		public void onSuccess(String content, double total) {
			String orderNumber = "";
			try {
				orderNumber = new JSONObject(content).optString("orderNumber");
			} catch (JSONException e) {
				AyLog.d("ShoppingPeople", "order: " + e.getMessage());
			}
			// An empty order number counts as a failure, and the goods stay in the cart.
			if (orderNumber.length() == 0) {
				onFailed();
				return;
			}
			StringBuilder subject = new StringBuilder();
			for (Goods goods : bought) {
				subject.append(goods.getGoodsName()).append(" ");
			}
			// The goods leave the cart before paying, so after a failed or cancelled payment they
			// are not in the cart. The dialogs point to the order list.
			shoppingPeople.removeBoughtGoods(bought);
			order_comment = "";
			// context must be an Activity, or the cast throws.
			Fiap fiap = new Fiap((Activity) context, orderNumber, subject.toString().trim(), true);
			fiap.setAlipayListener(new PayListener(context, total, orderNumber));
			fiap.android_pay(total);
		}

		@Override
		public void onFailed() {
			SubsidyOrderClass.currentSubsidyOrderClass = null;
			Toast.makeText(context, "订单提交失败,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	/** Outcome of the Alipay payment of a new order. */
	static class PayListener implements Fiap.AlipayListener {
		final Context context;
		final double total;
		final String orderNumber;

		PayListener(Context context, double total, String orderNumber) {
			this.context = context;
			this.total = total;
			this.orderNumber = orderNumber;
		}

		@Override
		public void onSuccess() {
			shoppingPeople.showPayCallBackModule(2, total, orderNumber);
			ActivityStack.removeLast();
		}

		@Override
		public void onFailed() {
			AyDialog dialog = new AyDialog(context);
			dialog.show("温馨提示", "支付失败,您可以到订单列表继续支付");
			dialog.hideCancelBtn();
		}

		@Override
		public void onCancel() {
			AyDialog dialog = new AyDialog(context);
			dialog.show("温馨提示", "支付已取消,您可以到订单列表继续支付");
			dialog.hideCancelBtn();
		}
	}

	/** A cash-on-delivery order: the goods leave the cart when the server took it. */
	static class CashOrderListener implements GoodsOrderNumberTask.PayResponseListener {
		final Context context;
		final List<Goods> bought;
		final GoodsOrderNumberTask.PayResponseListener next;

		CashOrderListener(Context context, List<Goods> bought, GoodsOrderNumberTask.PayResponseListener next) {
			this.context = context;
			this.bought = bought;
			this.next = next;
		}

		@Override
		public void onSuccess(String response, Object object) {
			// The goods leave the cart before the next listener runs.
			shoppingPeople.removeBoughtGoods(bought);
			order_comment = "";
			if (next != null)
				next.onSuccess(response, object);
		}

		@Override
		public void onFailed(String msg) {
			Toast.makeText(context, "下单失败,请稍后再试", Toast.LENGTH_SHORT).show();
			if (next != null)
				next.onFailed(msg);
		}
	}
}
