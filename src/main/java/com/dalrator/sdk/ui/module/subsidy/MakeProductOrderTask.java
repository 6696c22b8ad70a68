/*
 * Builds a product order from a list of Goods, sends it off the UI thread and reports the result
 * to a listener. onPreExecute shows the progress dialog. doInBackground then builds an
 * OrderSubmitItem from the goods and from shared static state: the saved car choice, the
 * ShoppingPeople shipping fields, the SubsidyOrderClass install store and the chosen coupon. It
 * serializes that item into a Req_Make_product_Order and posts it through
 * MousekeTools.sendRequest. onPostExecute dismisses the dialog and calls onSuccess or onFailed.
 * The static getOrderSubmitItem and makeNewProductOrderJson build other forms of the same cart.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Make_product_Order;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderClass;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCart;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeProductOrderTask extends AsyncTask<String, Void, AyResponse>
{
	Context context;
	/**
	 * Raw list; every element is cast to Goods when the cart is built.
	 */
	List goods;

	private CustomProgressDialog dialog;
	
	/**
	 * Kept from doInBackground so onPostExecute can pass the cart total to the listener.
	 */
	OrderSubmitItem orderSubmitItem;
	
	public MakeProductOrderTask(Context c, List goods, CustomProgressDialog dialog)
	{
		this.context = c;
		this.goods = goods;
		this.dialog = dialog;
	}

	public void setOrderListener(ProductOrderListener orderListener)
	{
		this.orderListener = orderListener;
	}

	/**
	 * If this is null when the task finishes, the outcome is dropped and only the dialog is
	 * dismissed.
	 */
	ProductOrderListener orderListener;

	protected AyResponse doInBackground(String... arg0)
	{
		HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
		Req_Make_product_Order makeOrder;
		// The item is built before the coupon is cleared below, so the chosen coupon is applied to
		// this order and then used up, so the next order does not reuse it.
		orderSubmitItem = getOrderSubmitItem(goods);
		makeOrder = new Req_Make_product_Order(orderSubmitItem.toJsonString());
		
		if (UserInfoCouponListModule.chooseCoupon != null)
		{
			UserInfoCouponListModule.chooseCoupon = null;
		}

		makeOrder.processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, context);
	}

	@Override
	protected void onPostExecute(AyResponse result)
	{
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		// The result is read without a null check, so sendRequest must return a response object
		// here.
		AyLog.d("新订单接口", result.getContent());
		if (result.getResultCode() == 0)
		{
			if (orderListener != null)
			{
				// The total passed on is the cart total after any coupon deduction, not the
				// server's figure.
				orderListener.onSuccess(result.getContent(), orderSubmitItem.getCart().total);
			}
		}
		else
		{
			if (orderListener != null)
			{
				orderListener.onFailed();
			}
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (dialog != null && !dialog.isShowing())
		{
			dialog.show();
		}
	}

	public static interface ProductOrderListener
	{
		public void onSuccess(String content, double total);

		public void onFailed();
	}

	/**
	 * Builds the order from the goods, adding the saved car name as an option, a shipping or
	 * install-store address and the chosen coupon.
	 */
	private OrderSubmitItem getOrderSubmitItem(List goods)
	{
		OrderSubmitItem orderSubmitItem = new OrderSubmitItem();
		JSONObject optionsJson = new JSONObject();
		// Stays as this placeholder when no cars are saved locally.
		String name = "暂未选择";
		List<SaveLocalCarInfo> list = SaveLocalCarInfo.getLocalCarsList(context);
		if (list.size() > 0)
		{
			StringBuffer stringBuffer = new StringBuffer();
			SaveLocalCarInfo saveLocalCarInfo = SaveLocalCarInfo.getSelectCars(list);
			String oneName = saveLocalCarInfo.mainName;
			String secondName = saveLocalCarInfo.childName;
			String thridName = saveLocalCarInfo.pailiang;
			String fourName = saveLocalCarInfo.productionYear;
			stringBuffer.append(oneName + "-");
			// With a non-empty pailiang the name reads main-child-pailiang-year; otherwise only
			// main-child, so an empty year is never appended.
			if(thridName != null && !"".equals(thridName)){
				stringBuffer.append(secondName + "-");
				stringBuffer.append(thridName + "-");
				stringBuffer.append(fourName);
			} else {
				stringBuffer.append(secondName);
			}
			name = stringBuffer.toString();
		}
		try
		{
			// Only the Yangche app records the car name; other apps still get an empty options
			// object set.
			if (CurrentApp.currentAppIsYangche())
			{
				optionsJson.put("用户车型", name);
			}
			orderSubmitItem.setOptions(optionsJson);
		} catch (JSONException e2)
		{
			e2.printStackTrace();
		}
		List addressInfos = new ArrayList();
		// Without installation the delivery address comes from the ShoppingPeople receiver fields
		// (placeType 50). With installation the install store becomes both the selected booth and
		// the address (placeType 30). If needPost() is false, the address list stays empty in both
		// cases.
		if (!SubsidyOrderClass.currentSubsidyOrderClass.isHasInstall())// 没有安装的情况
		{
			if (ShoppingPeople.needPost())
			{
				SuyunSingleAddressInfo suyunSingleAddressInfo = new SuyunSingleAddressInfo();
				suyunSingleAddressInfo.street = ShoppingPeople.postShopAddress;
				suyunSingleAddressInfo.lastname = ShoppingPeople.receiveName;
				suyunSingleAddressInfo.phone = ShoppingPeople.receivePhone;
				suyunSingleAddressInfo.placeType = 50;
				addressInfos.add(suyunSingleAddressInfo);
			}
		} else
		{
			// The store id is parsed as an int, so a non-numeric id throws NumberFormatException
			// here and the task fails.
			orderSubmitItem.setSelectedBooth(Integer.parseInt(SubsidyOrderClass.currentSubsidyOrderClass.getInstallStore().id));
			if (ShoppingPeople.needPost())
			{
				SuyunSingleAddressInfo suyunSingleAddressInfo = new SuyunSingleAddressInfo();
				suyunSingleAddressInfo.street = SubsidyOrderClass.currentSubsidyOrderClass.getInstallStore().storeAddress;
				suyunSingleAddressInfo.lastname = SubsidyOrderClass.currentSubsidyOrderClass.getInstallStore().storeName;
				suyunSingleAddressInfo.phone = SubsidyOrderClass.currentSubsidyOrderClass.getInstallStore().storePhone;
				suyunSingleAddressInfo.placeType = 30;
				// 安装地点需要回传店铺ID
				suyunSingleAddressInfo.relatedBoothId = SubsidyOrderClass.currentSubsidyOrderClass.getInstallStore().id;
				addressInfos.add(suyunSingleAddressInfo);
			}
		}
		orderSubmitItem.setAddresses(addressInfos);

		SuyunOrderCart cart = new SuyunOrderCart();
		List<SuyunOrderProduct> orderProducts = new ArrayList<SuyunOrderProduct>();

		int size = goods.size();
		for (int i = 0; i < size; i++)
		{
			SuyunOrderProduct orderProduct = new SuyunOrderProduct();
			Goods g = (Goods) goods.get(i);
			orderProduct.groupPricingId = g.getGroupPricingId();
			orderProduct.pid = g.getPid();
			orderProduct.price = g.getGoodsPrice();
			orderProduct.quantity = g.getGoodsNum();
			// A null or non-numeric shipping fee string makes parseDouble throw.
			orderProduct.shippingFee = Double.parseDouble(g.getGoodsShippingFee());
			orderProduct.subTotal = g.getSubTotal();
			orderProduct.type = g.type;
			orderProduct.valueSetId = g.getValueSetId();
			orderProduct.relatedBoothId = g.getRelatedBoothId();
			orderProducts.add(orderProduct);
		}

		cart.subTotal = ShoppingPeople.shoppingPeople.getShopsTotalPrice(goods);
		// The total is the shop price plus postage. For example, shops 100 and postage 10 give 110
		// before any coupon.
		cart.total = ShoppingPeople.shoppingPeople.getPriceForShops(goods) + ShoppingPeople.shoppingPeople.getPriceForPostage(goods);

		// The coupon value is taken off both subTotal and total. With a coupon of 20, the 110
		// total becomes 90 and the postage field is not changed.
		if (UserInfoCouponListModule.chooseCoupon != null)
		{
			List list21 = new ArrayList();
			list21.add(UserInfoCouponListModule.chooseCoupon);
			cart.coupons = list21;
			cart.subTotal = cart.subTotal - UserInfoCouponListModule.chooseCoupon.value;
			cart.total = cart.total - UserInfoCouponListModule.chooseCoupon.value;
		}
		cart.items = orderProducts;

		cart.shippingFee = ShoppingPeople.shoppingPeople.getPriceForPostage(goods);

		orderSubmitItem.setCart(cart);
		orderSubmitItem.setComment(ShoppingPeople.order_comment);
		// Payment mode is always 1 for orders built here.
		orderSubmitItem.setPaymentMode(1);
		return orderSubmitItem;
	}

	/**
	 * A static builder that uses the caller's address list and tiered per-item pricing instead of
	 * the ShoppingPeople totals and coupon. It reads neither the saved car nor the install store.
	 */
	public static OrderSubmitItem getOrderSubmitItem(List goods, List addressInfos)
	{
		OrderSubmitItem orderSubmitItem = new OrderSubmitItem();
		// Addresses are attached only when these goods need posting. Each one is numbered as a
		// path step "1", "2", … in list order, so the list order sets the route order.
		if (ShoppingPeople.needPost(goods))
		{
			int size1 = addressInfos.size();
			for (int j = 0; j < size1; j++)
			{
				((SuyunSingleAddressInfo) addressInfos.get(j)).pathStep = new StringBuilder(String.valueOf(j + 1)).toString();
			}
			orderSubmitItem.setAddresses(addressInfos);
		}

		SuyunOrderCart cart = new SuyunOrderCart();
		List<SuyunOrderProduct> orderProducts = new ArrayList<SuyunOrderProduct>();
		int size = goods.size();
		double orderSubTotal = 0;
		double orderTotal = 0;
		for (int i = 0; i < size; i++)
		{
			SuyunOrderProduct orderProduct = new SuyunOrderProduct();
			Goods g = (Goods) goods.get(i);
			orderProduct.groupPricingId = g.getGroupPricingId();
			orderProduct.pid = g.getPid();
			orderProduct.price = g.getGoodsPrice();
			orderProduct.quantity = g.getGoodsNum();
			orderProduct.shippingFee = Double.parseDouble(g.getGoodsShippingFee());
			double baseMoney = g.getBaseMoney();
			int baseCount = g.getBaseCount();
			double moreMoney = g.getMoreMoney();
			int goodsNum = g.getGoodsNum();
			// A baseCount of 0 means no tier, so the ShoppingPeople price is used. Otherwise
			// baseMoney covers up to baseCount units and each extra unit adds moreMoney. For
			// example, base 30 for 2 units, 10 more per unit and 5 units give 30 + 10×3 = 60.
			if (baseCount == 0)
			{
				orderProduct.subTotal = ShoppingPeople.shoppingPeople.getPriceFromGoods(g);
			} else
			{
				if (goodsNum <= baseCount)
				{
					orderProduct.subTotal = baseMoney;
				} else
				{
					orderProduct.subTotal = baseMoney + (moreMoney * (goodsNum - baseCount));
				}
			}
			orderSubTotal += orderProduct.subTotal;
			// The total adds each item's own shipping fee. cart.shippingFee below comes from
			// getPriceForPostage instead, so the two figures are computed separately.
			orderTotal += orderProduct.shippingFee + orderProduct.subTotal;
			AyLog.d("计算价格", "orderSubTotal => " + orderSubTotal);
			AyLog.d("计算价格", "orderTotal => " + orderTotal);

			orderProduct.type = g.type;
			orderProduct.valueSetId = g.getValueSetId();
			orderProducts.add(orderProduct);
		}

		cart.items = orderProducts;

		cart.shippingFee = ShoppingPeople.shoppingPeople.getPriceForPostage(goods);
		cart.subTotal = orderSubTotal;
		cart.total = orderTotal;

		orderSubmitItem.setCart(cart);
		orderSubmitItem.setComment(ShoppingPeople.order_comment);
		orderSubmitItem.setPaymentMode(1);
		return orderSubmitItem;
	}

	/**
	 * Builds the order as raw JSON. The invoice and shipping addresses have every field as an
	 * empty string, and the comment is fixed text.
	 */
	private JSONObject makeNewProductOrderJson(List goods)
	{
		JSONObject final_json = new JSONObject();
		JSONObject invoiceAddress = null;
		JSONObject shippingAddress = null;
		JSONArray jsonArray = null;
		JSONObject cart = null;
		JSONObject jsonObject = null;
		try
		{
			final_json.put("paymentMode", 1);
			final_json.put("comment", "Some comment here");

			invoiceAddress = new JSONObject();
			invoiceAddress.put("firstname", "");
			invoiceAddress.put("lastname", "");
			invoiceAddress.put("organization", "");
			invoiceAddress.put("street", "");
			invoiceAddress.put("street2", "");
			invoiceAddress.put("city", "");
			invoiceAddress.put("region", "");
			invoiceAddress.put("zipcode", "");
			invoiceAddress.put("country", "");
			invoiceAddress.put("phone", "");

			shippingAddress = new JSONObject();
			shippingAddress.put("firstname", "");
			shippingAddress.put("lastname", "");
			shippingAddress.put("organization", "");
			shippingAddress.put("street", "");
			shippingAddress.put("street2", "");
			shippingAddress.put("city", "");
			shippingAddress.put("region", "");
			shippingAddress.put("zipcode", "");
			shippingAddress.put("country", "");
			shippingAddress.put("phone", "");

			cart = new JSONObject();
			jsonArray = new JSONArray();
			int size = goods.size();
			for (int i = 0; i < size; i++)
			{
				Goods g = (Goods) goods.get(i);
				jsonObject = new JSONObject();
				jsonObject.put("quantity", g.getGoodsNum());
				jsonObject.put("type", g.type);
				jsonObject.put("pid", g.getPid());
				// A valueSetId of -1 means none, so the key is left out.
				if (g.getValueSetId() != -1)
				{
					jsonObject.put("valueSetId", g.getValueSetId());
				}
				jsonObject.put("price", g.getGoodsPrice());
				jsonObject.put("currency", g.getCurrency());
				jsonObject.put("groupPricingId", g.getGroupPricingId());
				jsonObject.put("subTotal", g.getSubTotal());
				jsonObject.put("shippingFee", g.getGoodsShippingFee());

				jsonArray.put(jsonObject);
			}
			cart.put("items", jsonArray);
			cart.put("subTotal", ShoppingPeople.shoppingPeople.getShopsTotalPrice(goods));
			// The cart currency is taken from the first item, so an empty goods list throws
			// IndexOutOfBoundsException here.
			cart.put("currency", ((Goods) goods.get(0)).getCurrency());
			cart.put("shippingFee", ShoppingPeople.shoppingPeople.getPriceForPostage(goods));
			cart.put(
					"total",
					ShoppingPeople.shoppingPeople.getPriceForShops(goods).doubleValue()
							+ ShoppingPeople.shoppingPeople.getPriceForPostage(goods).doubleValue());

			final_json.put("invoiceAddress", invoiceAddress);
			final_json.put("shippingAddress", shippingAddress);
			final_json.put("cart", cart);

			if (SubsidyOrderClass.currentSubsidyOrderClass.isHasInstall())
			{
				// Here the booth id is put as it is, without the int parsing done in
				// getOrderSubmitItem.
				final_json.put("selectedBooth", SubsidyOrderClass.currentSubsidyOrderClass.getInstallStore().id);
			}
		} catch (JSONException e)
		{
			// On a JSONException the partly filled object is still returned.
			e.printStackTrace();
		}
		return final_json;
	}
}
